import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/*
 * ==================== GameCanvas ====================
 * Canvas principal: laço do jogo, telas, fases e desenho
 */
public class GameCanvas extends Canvas implements Runnable, ScreenMetrics 
{
	// ===== ESTADO DAS TELAS =====
	static int gameState = 0;            // 9 título, 2 menus, 8 jogo
	static int mode = 0;                 // Menu do estado 2: 0 principal, 2 lista de fases
	static boolean paused = false;
	private static int pausedState = 0;  // Estado que a pausa lembra

	// ===== MENUS =====
	/**
	 * Linhas de cada menu como códigos de ação: 0 jogar, 1 fases, 2 sair. Um menu por entrada de
	 * firstRowY; só o principal (0) e a lista de fases (2, uma linha por fase) têm linhas.
	 */
	static int[][] menuTable = { { 0, 1, 2 }, {}, { 0, 0, 0 }, {}, {}, {}, {}, {}, {}, {} };
	/**
	 * This is an index into menuTable[mode]; in the main menu it also counts the hidden levels
	 * row.
	 */
	static int selectedItem = 0;
	static int itemTotal = 0;            // Linhas da lista de fases: as fases abertas
	static int menuOffset = 0;           // Primeira linha mostrada dos menus de sprites
	static int listOffset = 0;           // Primeira linha mostrada da lista de fases
	static int pickMode = 0;             // 1 mostra uma linha só na lista; nenhuma tela daqui o muda
	static boolean lastRowHidden = false; // Esconde a última linha do menu 5; nenhuma tela daqui o muda

	// ===== CENA =====
	static Entity[] entities = new Entity[7];
	static int firstItem = 0;
	static int lastItem = 0;
	static int cursorItem = 0;           // Cursor mostrado com o dedo na tela
	static int releasedCursorItem = 0;   // Cursor mostrado depois que o dedo sai
	/**
	 * Cenas: número, índice da entidade, x, y, sprite, animação. Cena 2 é o menu principal (itens
	 * 0 a 2, cursores 5 e 6); cena 29 a pausa (3 a tecla de função direita, 4 a esquerda).
	 */
	private static final short[][] sceneTable = 
	{
		{ 2, 0, 200, 155, 43, 0 },
		{ 2, 1, 200, 240, 43, 0 },
		{ 2, 2, 200, 325, 43, 0 },
		{ 2, 5, 200, 155, 43, 1 },
		{ 2, 6, 200, 155, 43, 2 },
		{ 29, 3, 700, 400, 43, 3 },
		{ 29, 4, 0, 400, 43, 3 }
	};

	// ===== SPRITES =====
	static Sprite[] sprites = new Sprite[44];     // 43 é a interface; 0, 1 e 2 o jogador, a chave e o bônus
	static Sprite[] spriteSlots = new Sprite[4];  // Sprites do jogo por slot

	// ===== FASES =====
	/**
	 * Por fase: x, y do jogador, da chave e do bônus, e 1 quando a fase tranca as ações extras.
	 * A saída é a borda direita da tela.
	 */
	private static final int[][] levelTable = 
	{
		{ 60, 140, 400, 140, 760, 140, 1 },
		{ 60, 400, 300, 250, 760, 100, 0 },
		{ 60, 240, 400, 420, 600, 80, 0 }
	};
	static Player player = new Player();
	private static Entity keyItem = new Entity();
	private static Entity bonusItem = new Entity();
	static boolean hasKey = false;
	static boolean hasBonus = false;
	static int levelIndex = 0;
	static int openLevels = 1;                    // Fases abertas
	static int[] levelRanks = new int[3];         // Melhor nota de cada fase
	private static final String STORE_NAME = "GloftTITA";  // RecordStore do progresso

	// ===== TECLAS =====
	private static final int KEY_LEFT_SOFT = 1 << 10;
	private static final int KEY_RIGHT_SOFT = 1 << 11;
	private static int keysHeld = 0;              // Bits das teclas apertadas (dígito n no bit n)
	private static int keysPressed = 0;           // Apertadas desde a última atualização
	private static int keysReleased = 0;          // Soltas desde a última atualização

	private GloftTITA midlet;
	private Display display;
	private MenuController menu;
	/**
	 * The game draws in screen coordinates, and paint rotates the whole image onto the canvas.
	 */
	private Image screen = Image.createImage(screenWidth, screenHeight);  // Tela 800x480 do jogo

	// =============================================================
	// Construtor
	// =============================================================
	public GameCanvas(GloftTITA midlet, Display display)
	{
		this.midlet = midlet;
		this.display = display;
		setFullScreenMode(true);
		menu = MenuController.getInstance(this);
	}

	// =============================================================
	// Início: propriedades do JAD, sprites e progresso salvo
	// =============================================================
	public void initialize()
	{
		AppConfig.loadAppProperties();

		sprites[0] = buildSprite(SpriteTables.playerFrames, SpriteTables.playerAnims);
		sprites[1] = buildSprite(SpriteTables.keyFrames, SpriteTables.keyAnims);
		sprites[2] = buildSprite(SpriteTables.bonusFrames, SpriteTables.bonusAnims);
		sprites[43] = buildSprite(SpriteTables.interfaceFrames, SpriteTables.interfaceAnims);
		// The slots hold the same Sprite objects, so playing spriteSlots[0] drives what sprites[0]
		// paints.
		for (int i = 0; i < 3; i++)
		{
			spriteSlots[i] = sprites[i];
		}
		// These are the sprite indices overlaps tests with; data[6] stays 0, which means animation
		// 0.
		keyItem.data[5] = 1;
		bonusItem.data[5] = 2;

		try
		{
			// With false, no store is created here. A missing store or record throws, and the
			// catch keeps the defaults of one open level and level 0.
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
			// Record 1 is the first id addRecord gives in saveState. The read order must match the
			// write order there: openLevels, levelIndex, then the ranks.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			openLevels = in.readInt();
			levelIndex = in.readInt();
			for (int i = 0; i < levelRanks.length; i++)
			{
				levelRanks[i] = in.readInt();
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			// Nada salvo ainda: começa com uma fase aberta
		}

		gameState = 9;
	}

	// Sprite com os frames e as animações de uma tabela de SpriteTables
	private static Sprite buildSprite(short[][] frames, byte[][] anims)
	{
		Sprite sprite = new Sprite();
		sprite.animation = new AnimationData(frames, anims.length);
		for (int i = 0; i < anims.length; i++)
		{
			sprite.loadFrameData(i, anims[i]);
		}
		return sprite;
	}

	// Mostra o canvas e inicia a thread do jogo
	public void startGame()
	{
		display.setCurrent(this);
		new Thread(this).start();
	}

	// =============================================================
	// Laço do jogo: um quadro a cada 66 ms (BASIC_FRAME_DIFFER)
	// =============================================================
	public void run()
	{
		while (true)
		{
			long start = System.currentTimeMillis();
			menu.update();
			update();
			repaint();
			// This waits for paint, so the frame time includes drawing.
			serviceRepaints();
			// Each frame gets 66 ms: 50 ms of work leaves a 16 ms sleep, and a frame longer than
			// 66 ms starts the next one at once.
			long wait = 66 - (System.currentTimeMillis() - start);
			if (wait > 0)
			{
				try
				{
					Thread.sleep(wait);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	// =============================================================
	// Pausa: lembra o estado; só a tecla de função esquerda volta
	// =============================================================
	public void hideNotify()
	{
		// The guard keeps a second hide from overwriting pausedState with 2.
		if (!paused)
		{
			pausedState = gameState;
			gameState = 2;
			paused = true;
		}
	}

	// =============================================================
	// Toques e teclas
	// =============================================================
	protected void pointerPressed(int x, int y)
	{
		menu.onTouchHold(x, y);
	}

	protected void pointerDragged(int x, int y)
	{
		menu.onTouchDrag(x, y);
	}

	protected void pointerReleased(int x, int y)
	{
		menu.onTouchDown(x, y);
	}

	// Guarda a tecla: apertada até soltar, e apertada neste quadro mesmo que já solta
	public void keyPressed(int keyCode)
	{
		// Setting both bits means a key pressed and released within one frame still counts as
		// pressed.
		keysHeld |= keyBit(keyCode);
		keysPressed |= keyBit(keyCode);
	}

	public void keyReleased(int keyCode)
	{
		keysHeld &= ~keyBit(keyCode);
		keysReleased |= keyBit(keyCode);
	}

	// Bit da tecla: dígitos 48-57 nos bits 0-9, função esquerda (-6) e direita (-7) nos bits 10 e 11
	private static int keyBit(int keyCode)
	{
		// Any other code maps to 0 and is ignored.
		if (keyCode >= 48 && keyCode <= 57)
			return 1 << (keyCode - 48);
		else if (keyCode == -6)
			return KEY_LEFT_SOFT;
		else if (keyCode == -7)
			return KEY_RIGHT_SOFT;
		return 0;
	}

	// =============================================================
	// Atualização das telas
	// =============================================================
	// Age sobre as teclas do quadro na tela atual
	private void update()
	{
		// Snapshotting and clearing handles each press or release exactly once.
		int pressed = keysPressed;
		int released = keysReleased;
		keysPressed = 0;
		keysReleased = 0;

		if (paused)
		{
			if ((pressed & KEY_LEFT_SOFT) != 0)
			{
				paused = false;
				gameState = pausedState;
			}
			else if ((pressed & KEY_RIGHT_SOFT) != 0)
			{
				paused = false;
				openMenu(0);
			}
			// While paused, other keys are ignored and the state code is not run.
			return;
		}

		switch (gameState)
		{
		case 9:
			// The title screen reacts when '5' is released, not when it is pressed.
			if ((released & (1 << 5)) != 0)
			{
				openMenu(0);
			}
			break;
		case 2:
			updateMenu(pressed);
			break;
		case 8:
			// Adding this frame's presses makes a tap shorter than a frame still move once.
			updatePlay(keysHeld | pressed, pressed);
			break;
		}
	}

	// Abre um menu do estado 2 na primeira linha
	private static void openMenu(int menuMode)
	{
		gameState = 2;
		mode = menuMode;
		selectedItem = 0;
		listOffset = 0;
		// This is reset on every open, so the level list only ever offers the opened levels.
		itemTotal = openLevels;
	}

	// Menus: '2'/'8' movem a escolha, '5' executa a linha, função direita volta da lista de fases
	private static void updateMenu(int pressed)
	{
		if ((pressed & ((1 << 2) | (1 << 8))) != 0)
		{
			int step = (pressed & (1 << 2)) != 0 ? -1 : 1;
			int next = selectedItem + step;
			// A linha de fases escondida do menu principal é pulada
			if (mode == 0 && next == 1 && hiddenRowCount(0) > 0)
			{
				// With one level open, stepping down from row 0 lands on row 2 (exit), and
				// stepping up from 2 lands on 0.
				next += step;
			}
			if (next >= 0 && next < (mode == 0 ? menuTable[0].length : itemTotal))
			{
				selectedItem = next;
			}
			// This keeps the choice inside a three-row window: selected 4 with offset 0 moves the
			// offset to 2.
			listOffset = Math.max(selectedItem - 2, Math.min(listOffset, selectedItem));
		}

		if ((pressed & (1 << 5)) != 0)
		{
			switch (menuTable[mode][selectedItem])
			{
			case 0:
				if (mode == 2)
				{
					// In the list, the row index is the level index.
					levelIndex = selectedItem;
				}
				startPlay();
				break;
			case 1:
				openMenu(2);
				break;
			case 2:
				GloftTITA.instance.destroyApp(true);
				break;
			}
		}
		else if ((pressed & KEY_RIGHT_SOFT) != 0 && mode == 2)
		{
			openMenu(0);
		}

		// O cursor do menu principal acompanha o item escolhido
		if (mode == 0 && entities[cursorItem] != null)
		{
			// The hidden row removes one entity. With one level open, choice 2 maps to visible row
			// 1 at y 240.
			int row = selectedItem > 1 ? selectedItem - hiddenRowCount(0) : selectedItem;
			// Both cursors move, so the one shown after the finger lifts is already in place.
			entities[cursorItem].y = entities[releasedCursorItem].y = entities[firstItem + row].y;
		}
	}

	// =============================================================
	// Jogo: mover, apanhar a chave e o bônus, fim da fase
	// =============================================================
	private static void updatePlay(int keys, int pressed)
	{
		if (levelEnded())
		{
			// The rank runs from 1 to 4: one, plus the key, the bonus and the exit. It is
			// recomputed every ended frame, and max keeps the best.
			levelRanks[levelIndex] = Math.max(levelRanks[levelIndex], 1 + (hasKey ? 1 : 0) + (hasBonus ? 1 : 0) + (isReady() ? 1 : 0));
			// Finishing level 0 opens at least 2 levels; the cap is the table length, 3.
			openLevels = Math.max(openLevels, Math.min(levelIndex + 2, levelTable.length));
			if ((pressed & KEY_LEFT_SOFT) != 0)
			{
				if (levelIndex + 1 < levelTable.length)
				{
					levelIndex++;
					startPlay();
				}
				else
				{
					openMenu(0);
				}
			}
			else if ((pressed & KEY_RIGHT_SOFT) != 0)
			{
				openMenu(0);
			}
			return;
		}

		if ((pressed & (KEY_LEFT_SOFT | KEY_RIGHT_SOFT)) != 0)
		{
			// Soft keys during play pause the game the same way the system hiding the canvas does.
			GloftTITA.gameCanvas.hideNotify();
			return;
		}

		// Teclas de direção como no teclado: 1 cima-esquerda, 2 cima ... 9 baixo-direita
		int dx = 0;
		int dy = 0;
		// The highest held digit wins. k = 3 gives dx 1, dy -1; k = 8 gives dx 0, dy 1.
		for (int k = 1; k <= 9; k++)
		{
			if (k != 5 && (keys & (1 << k)) != 0)
			{
				dx = (k - 1) % 3 - 1;
				dy = (k - 1) / 3 - 1;
			}
		}
		player.moving = dx != 0 || dy != 0;
		if (dx != 0)
		{
			player.facing = dx > 0 ? 1 : 0;
		}
		// The player moves 10 px per frame, with x kept in 20..780 and y in 60..480.
		player.x = Math.max(20, Math.min(screenWidth - 20, player.x + dx * 10));
		player.y = Math.max(60, Math.min(screenHeight, player.y + dy * 10));
		// The animation is code - 144: 0 idle left, 1 idle right, 2 walking left, 3 walking right.
		// play runs only on a change, so the walk cycle is not restarted every frame.
		if (player.data[6] != player.input.code() - 144)
		{
			player.data[6] = player.input.code() - 144;
			spriteSlots[0].play(player.data[6]);
		}

		if ((pressed & (1 << 5)) != 0)
		{
			// Items are taken only by pressing '5' while the boxes overlap; |= keeps an item once
			// it is taken.
			hasKey |= overlaps(player, keyItem);
			hasBonus |= overlaps(player, bonusItem);
		}
	}

	// As caixas das duas entidades, como os seus sprites as desenham, se cruzam?
	private static boolean overlaps(Entity a, Entity b)
	{
		int[] p = new int[4];
		int[] q = new int[4];
		sprites[a.data[5]].animation.computeBounds(p, a.data[6], 0, a.x, a.y, 0);
		sprites[b.data[5]].animation.computeBounds(q, b.data[6], 0, b.x, b.y, 0);
		// The comparisons are strict, so boxes that only share an edge do not overlap.
		return p[0] < q[2] && q[0] < p[2] && p[1] < q[3] && q[1] < p[3];
	}

	// Começa a fase levelIndex
	static void startPlay()
	{
		int[] level = levelTable[levelIndex];
		gameState = 8;
		player.x = level[0];
		player.y = level[1];
		player.moving = false;
		player.facing = 1;
		keyItem.x = level[2];
		keyItem.y = level[3];
		bonusItem.x = level[4];
		bonusItem.y = level[5];
		hasKey = false;
		hasBonus = false;
		// Clearing keysHeld stops the key that started the level from moving the player.
		keysHeld = 0;
	}

	// A fase termina com o bônus e a chave, ou com o bônus na saída
	private static boolean levelEnded()
	{
		return hasBonus && (hasKey || isReady());
	}

	// O jogador chegou à saída, a borda direita
	static boolean isReady()
	{
		return player.x >= screenWidth - 20;
	}

	// A fase tranca o botão de ação e o '0'
	static boolean isLocked()
	{
		return levelTable[levelIndex][6] != 0;
	}

	// =============================================================
	// Menus e cenas
	// =============================================================
	// Linhas escondidas do menu: a de fases do principal, enquanto só uma fase está aberta
	static int hiddenRowCount(int menuMode)
	{
		// The row is hidden for 0 or 1 open levels.
		return menuMode == 0 && openLevels <= 1 ? 1 : 0;
	}

	// A linha visível row vem depois de uma linha escondida?
	static boolean isAfterHiddenRow(int menuMode, int row)
	{
		return row >= 1 && hiddenRowCount(menuMode) > 0;
	}

	// Fecha a lista de fases quando abre um menu desenhado por sprites
	static void closeMenu()
	{
		itemTotal = 0;
		listOffset = 0;
	}

	// Nenhuma cena
	static void resetScene()
	{
		for (int i = 0; i < entities.length; i++)
		{
			entities[i] = null;
		}
	}

	// Põe a cena nas entidades; a 2 também define os itens e os cursores do menu principal
	static void setScene(int scene)
	{
		for (int i = 0; i < sceneTable.length; i++)
		{
			short[] row = sceneTable[i];
			if (row[0] == scene)
			{
				Entity entity = new Entity();
				entity.x = row[2];
				entity.y = row[3];
				entity.data[5] = row[4];
				entity.data[6] = row[5];
				// row[1] names the slot. Slots not in the scene keep their old entity; resetScene
				// clears them.
				entities[row[1]] = entity;
			}
		}
		if (scene == 2)
		{
			firstItem = 0;
			lastItem = 2 - hiddenRowCount(0);
			cursorItem = 5;
			releasedCursorItem = 6;
			if (lastItem < 2)
			{
				// With one level open, only two item entities remain for the two visible rows.
				entities[2] = null;
			}
		}
	}

	// =============================================================
	// Salva fases abertas, fase e notas num registro RMS (create cria o RecordStore se faltar)
	// =============================================================
	static void saveState(boolean create)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(openLevels);
			out.writeInt(levelIndex);
			for (int i = 0; i < levelRanks.length; i++)
			{
				out.writeInt(levelRanks[i]);
			}
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, create);
			// In an empty store, addRecord returns id 1, the record initialize reads.
			if (store.getNumRecords() == 0)
				store.addRecord(record, 0, record.length);
			else
				store.setRecord(1, record, 0, record.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			// Errors are only printed, so the progress may be left unsaved.
			e.printStackTrace();
		}
	}

	// =============================================================
	// Desenho: a tela 800x480 do jogo, girada um quarto de volta no canvas 480x800
	// =============================================================
	protected void paint(Graphics g)
	{
		Graphics s = screen.getGraphics();
		s.setColor(0x000000);
		s.fillRect(0, 0, screenWidth, screenHeight);
		s.setColor(0xFFFFFF);

		for (int i = 0; i < entities.length; i++)
		{
			Entity entity = entities[i];
			// Do cursor, só o do dedo na tela ou o do dedo solto
			boolean hidden = i == cursorItem && !TouchInput.isDown() || i == releasedCursorItem && TouchInput.isDown();
			if (entity != null && !hidden)
			{
				// Slots paint in order, so later ones cover earlier ones.
				sprites[entity.data[5]].animateAndPaint(s, entity.data[6], true, entity.x, entity.y, 0);
			}
		}

		if (gameState == 9)
		{
			drawButton(s, 5, 0, 0, screenWidth, screenHeight);
		}
		else if (gameState == 8)
		{
			if (!hasKey)
				sprites[1].animateAndPaint(s, 0, true, keyItem.x, keyItem.y, 0);
			if (!hasBonus)
				sprites[2].animateAndPaint(s, 0, true, bonusItem.x, bonusItem.y, 0);
			sprites[0].paintAt(s, player.data[6], player.x, player.y, 0, 0, 0);

			drawButton(s, 5, fireButtonX, fireButtonY, 125, 125);
			drawButton(s, 14, actionButtonX, actionButtonY, 125, 125);
			drawButton(s, 0, zeroButtonX, zeroButtonY, 125, 125);
			if (MenuController.active)
			{
				// O joystick, com o botão deslocado para a direção da tecla que ele aperta
				s.drawArc(-40, 160, 360, 360, 0, 360);
				// 49 is '1', so key 0..8 walks a 3x3 grid and a negative key centers the knob. For
				// example, '6' gives 5, which means x 240 and y at the center.
				int key = MenuController.getJoystickKey() - 49;
				int x = key >= 0 ? 140 + (key % 3 - 1) * 100 : 140;
				int y = key >= 0 ? MenuController.joystickCenterY + (key / 3 - 1) * 100 : MenuController.joystickCenterY;
				s.fillArc(x - 40, y - 40, 80, 80, 0, 360);
			}
		}
		else if (gameState == 2 && mode == 2 && !paused)
		{
			// Linhas da lista de fases, com o número da fase; a escolhida marcada, cheia sob o dedo
			int count = Math.min(3, itemTotal);
			// Fewer rows are centered: one row starts 85 lower.
			int rowY = firstRowY[2] + 85 * (3 - count) / 2;
			for (int i = 0; i < count; i++)
			{
				s.drawRect(listRowX, rowY + 87 * i, 400, 80);
				s.drawString(String.valueOf(listOffset + i + 1), centerX, rowY + 87 * i + 25, Graphics.TOP | Graphics.HCENTER);
				if (listOffset + i == selectedItem)
				{
					if (MenuController.selectionMade)
						s.fillRect(listRowX + 10, rowY + 87 * i + 30, 20, 20);
					else
						s.drawRect(listRowX + 10, rowY + 87 * i + 30, 20, 20);
				}
			}
			drawButton(s, 2, arrowButtonX, 91, 100, 50);
			drawButton(s, 8, arrowButtonX, 380, 100, 100);
		}

		// Teclas de função fora da pausa (na pausa são as entidades da cena 29)
		if (!paused)
		{
			if (menu.isLeftVisible())
			{
				if (gameState == 8)
					drawButton(s, 12, softKeyX, 0, 80, 80);
				else
					drawButton(s, 12, 0, 400, 100, 80);
			}
			if (menu.isRightVisible())
			{
				if (gameState == 8 && !levelEnded())
					drawButton(s, 13, 0, 0, 90, 90);
				else
					drawButton(s, 13, 700, 400, 100, 80);
			}
		}

		// Transform 5 is Sprite.TRANS_ROT90, so game point (x, y) lands at canvas (480 - y, x).
		g.drawRegion(screen, 0, 0, screenWidth, screenHeight, 5, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	// Contorno do botão que o MenuController mostra, cheio enquanto apertado
	private static void drawButton(Graphics g, int index, int x, int y, int width, int height)
	{
		if (MenuController.isButtonVisible(index))
		{
			if (MenuController.isButtonPressed(index))
				g.fillRect(x, y, width, height);
			else
				g.drawRect(x, y, width - 1, height - 1);
		}
	}
}

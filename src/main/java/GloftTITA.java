import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * ==================== GloftTITA ====================
 * Midlet principal do jogo
 */
public class GloftTITA extends MIDlet 
{
	/**
	 * Set in the constructor so static code can reach the running MIDlet, as parseProperty does
	 * when reading application properties.
	 */
	static GloftTITA instance;
	static GameCanvas gameCanvas = null;

	private static Display display = null;

	// =============================================================
	// Construtor
	// =============================================================
	public GloftTITA()
	{
		instance = this;
	}

	// =============================================================
	// Ciclo de vida do jogo
	// =============================================================
	public void startApp()
	{
		// Display is fetched once and cached, since startApp can run again after every pause.
		if (display == null) {
			display = Display.getDisplay(this);
		}

		// Only the first startApp builds the canvas; later calls just show the existing one again.
		if (gameCanvas == null)
		{
			// Cria o canvas principal do jogo
			gameCanvas = new GameCanvas(this, Display.getDisplay(this));

			// initialize runs before startGame, so the game starts on a canvas that is already set
			// up.
			gameCanvas.initialize();

			gameCanvas.startGame();
		}
		else 
		{
			// Se já foi iniciado, apenas volta a exibir o canvas
			display.setCurrent(gameCanvas);
		}
	}

	// =============================================================
	// Quando o jogo é pausado
	// =============================================================
	public void pauseApp()
	{
		// No null check here, so this assumes startApp has already created the canvas.
		gameCanvas.hideNotify();
	}

	// =============================================================
	// Quando o jogo é fechado
	// =============================================================
	public void destroyApp(boolean unconditional)
	{
		// State is saved only when the canvas exists and openLevels is above 1.
		if (gameCanvas != null && GameCanvas.openLevels > 1)
		{
			GameCanvas.saveState(true);
		}

		// Notifica o aparelho de que o jogo foi encerrado
		notifyDestroyed();
	}
}

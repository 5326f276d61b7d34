import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.Test;

public class PlayTouchTest
{
	/**
	 * Read once when the class loads, so it keeps whichever player GameCanvas held at that moment.
	 */
	private static final Player player = GameCanvas.player;

	// Holds the joystick (centre 140, 340) at (x, y) until it presses the key
	private static void joystick(int x, int y, int key)
	{
		Phone.drag(x, y);
		Phone.waitFor(() -> MenuController.getJoystickKey() == key);
	}

	// Taps the '5' button and waits until it picks up
	private static void pick(BooleanSupplier picked)
	{
		Phone.tapButton(5, 590, 400);
		Phone.waitFor(picked);
	}

	@Test
	public void joystickActionButtonPickUpLevelEndAndPause() throws InterruptedException
	{
		Phone.start();
		Phone.tapButton(5, 400, 240);
		Phone.waitFor(() -> GameCanvas.entities[0] != null);
		Phone.tap(400, 190, () -> MenuController.selectionMade);
		Phone.waitFor(() -> GameCanvas.gameState == 8 && MenuController.active);
		assertTrue(GameCanvas.isLocked());

		// The zones of the lower right quarter, another quarter, and the dead zone, then back to the zone before it
		Phone.holdUntil(240, 345, () -> MenuController.getJoystickKey() == '6');
		joystick(240, 440, '9');
		joystick(145, 440, '8');
		joystick(40, 240, '1');
		joystick(240, 340, '6');
		joystick(150, 350, -1);

		// Right to the key, '5'; right to the exit, where the bonus lies, '5': the level ends ranked 4
		joystick(240, 340, '6');
		// Keeps walking right until x 390, so the '5' tap below comes where the key lies.
		Phone.waitFor(() -> player.x >= 390);
		Phone.release(240, 340);
		pick(() -> GameCanvas.hasKey);
		Phone.holdUntil(240, 340, GameCanvas::isReady);
		Phone.release(240, 340);
		pick(() -> GameCanvas.hasBonus);
		Phone.waitFor(() -> GameCanvas.openLevels == 2);
		assertEquals(4, GameCanvas.levelRanks[0]);

		// The left soft key opens the second level, which has the action button: up toward the facing
		Phone.tapButton(12, 760, 40);
		Phone.waitFor(() -> GameCanvas.levelIndex == 1 && MenuController.isButtonVisible(14));
		// Each check takes fresh copies because the lambdas can capture only effectively final
		// locals.
		int x = player.x;
		int y = player.y;
		Phone.holdUntil(720, 270, () -> player.x > x && player.y < y);
		Phone.release(720, 270);
		// Facing 0 turns the action move up and left, as the check below shows.
		Phone.holdUntil(40, 340, () -> player.facing == 0);
		Phone.release(40, 340);
		int x2 = player.x;
		int y2 = player.y;
		Phone.holdUntil(720, 270, () -> player.x < x2 && player.y < y2);

		// A level ranked 4 splits each quarter in two zones only. The pause, with the action button
		// still held, releases its key
		GameCanvas.levelRanks[1] = 4;
		GloftTITA.instance.pauseApp();
		Phone.tapButton(12, 50, 440);
		Phone.waitFor(() -> GameCanvas.gameState == 8);
		int x3 = player.x;
		int y3 = player.y;
		// The position holds still only if the pause dropped the held action key. Comparing
		// strings shows both coordinates on failure.
		Thread.sleep(400);
		assertEquals(x3 + "," + y3, player.x + "," + player.y);
		Phone.release(720, 270);
		Phone.holdUntil(240, 440, () -> MenuController.getJoystickKey() == '6');
		joystick(200, 440, '8');
		Phone.release(200, 440);

		// Either soft key pauses
		Phone.tapButton(13, 45, 45);
		Phone.waitFor(() -> GameCanvas.paused);
	}
}

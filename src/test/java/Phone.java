import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator, headless and in-process, and touches its canvas in game-screen (800x480) coordinates. */
final class Phone
{
	static void start()
	{
		// The RMS is kept in memory, and the device is 480x800 as the rotation in paint expects.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", "GloftTITA.jad",
				"--resizableDevice", "480", "800", "GloftTITA" });
		// start returns only once the title shows its '5' button.
		waitFor(() -> GameCanvas.gameState == 9 && MenuController.isButtonVisible(5));
	}

	/** Polls until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition)
	{
		// On a timeout, the failure message reports the state, the mode and the pause.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out in state " + GameCanvas.gameState + ", mode " + GameCanvas.mode + (GameCanvas.paused ? ", paused" : ""));
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	// The canvas is the 480x800 device: screen (x, y) lies at device (480 - y, x)
	private static void hold(int x, int y)
	{
		// Screen (400, 190) goes to device (290, 400).
		GloftTITA.gameCanvas.pointerPressed(480 - y, x);
	}

	static void drag(int x, int y)
	{
		GloftTITA.gameCanvas.pointerDragged(480 - y, x);
	}

	static void release(int x, int y)
	{
		GloftTITA.gameCanvas.pointerReleased(480 - y, x);
	}

	/**
	 * Keeps the finger down at (x, y) until the condition holds. The touch is sent again while unseen:
	 * the frame after a tap drops a touch that arrived meanwhile.
	 */
	static void holdUntil(int x, int y, BooleanSupplier condition)
	{
		waitFor(() -> {
			// The hold is sent again on every poll until the game shows it.
			hold(x, y);
			return condition.getAsBoolean();
		});
	}

	/** Puts the finger down until the game shows it held, and lifts it at the same place. */
	static void tap(int x, int y, BooleanSupplier held)
	{
		holdUntil(x, y, held);
		release(x, y);
	}

	/** Taps the touch button that MenuController shows at (x, y). */
	static void tapButton(int index, int x, int y)
	{
		waitFor(() -> MenuController.isButtonVisible(index));
		// The tap lifts the finger only once the button shows as pressed.
		tap(x, y, () -> MenuController.isButtonPressed(index));
	}
}

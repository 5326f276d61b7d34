/*
 * Pauses the started MIDlet twice: the left soft key must resume title state 9, the right one must
 * open main menu mode 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void leftSoftKeyResumesAndRightSoftKeyOpensTheMainMenu()
	{
		Phone.start();

		GloftTITA.instance.pauseApp();
		assertEquals(2, GameCanvas.gameState);
		// Scene 29: the left soft key lies at (0, 400), the right one at (700, 400)
		Phone.tapButton(12, 50, 440);
		Phone.waitFor(() -> !GameCanvas.paused);
		assertEquals(9, GameCanvas.gameState);

		// Waits for the resume to hide button 12 before pausing again.
		Phone.waitFor(() -> !MenuController.isButtonVisible(12));
		GloftTITA.instance.pauseApp();
		Phone.tapButton(13, 750, 440);
		Phone.waitFor(() -> !GameCanvas.paused);
		assertEquals(2, GameCanvas.gameState);
		assertEquals(0, GameCanvas.mode);
	}
}

/*
 * Checks that startup shows the game canvas in state 9, and that a second start reuses that same
 * canvas rather than making a new one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import org.junit.Test;

public class StartTest
{
	@Test
	public void startShowsTheTitleAndASecondStartTheSameCanvas()
	{
		Phone.start();
		GameCanvas canvas = GloftTITA.gameCanvas;
		Phone.waitFor(() -> Display.getDisplay(GloftTITA.instance).getCurrent() == canvas);
		assertEquals(9, GameCanvas.gameState);

		GloftTITA.instance.startApp();
		assertSame(canvas, GloftTITA.gameCanvas);
		assertSame(canvas, Display.getDisplay(GloftTITA.instance).getCurrent());
	}
}

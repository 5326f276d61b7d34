import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTouchTest
{
	@Test
	public void titleMainMenuAndLevelListWorkByTouch()
	{
		Phone.start();
		Phone.tapButton(5, 400, 240);
		Phone.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.entities[0] != null);

		// One level open: the rows are PLAY and EXIT, so the second row runs menu row 2
		Phone.holdUntil(400, 190, () -> MenuController.selectionMade && GameCanvas.selectedItem == 0);
		Phone.drag(400, 275);
		// With the levels row hidden, the second visible row is choice 2.
		Phone.waitFor(() -> GameCanvas.selectedItem == 2);
		Phone.drag(400, 190);
		Phone.waitFor(() -> GameCanvas.selectedItem == 0);
		// Lifting the finger at y 450, off every row, runs nothing.
		Phone.release(400, 450);
		Phone.waitFor(() -> !MenuController.selectionMade);

		// With three levels open, a pause and resume lays the menu out again, LEVELS in its second row
		GameCanvas.openLevels = 3;
		GloftTITA.instance.pauseApp();
		Phone.tapButton(12, 50, 440);
		// Resuming lays out scene 2 again, and with three levels open, entity 2 comes back.
		Phone.waitFor(() -> GameCanvas.entities[2] != null);
		Phone.tap(400, 275, () -> MenuController.selectionMade && GameCanvas.selectedItem == 1);
		Phone.waitFor(() -> GameCanvas.mode == 2);

		// The level list: arrow '8' at (350, 380), arrow '2' at (350, 91), three rows of 87 from y 140
		Phone.tapButton(8, 400, 440);
		Phone.waitFor(() -> GameCanvas.selectedItem == 1);
		Phone.tapButton(2, 400, 110);
		Phone.waitFor(() -> GameCanvas.selectedItem == 0);
		// Row 2 spans y 314 to 394 (140 + 87 * 2), so y 350 picks level index 2.
		Phone.tap(400, 350, () -> MenuController.selectionMade && GameCanvas.selectedItem == 2);
		Phone.waitFor(() -> GameCanvas.gameState == 8);
		assertEquals(2, GameCanvas.levelIndex);
	}
}

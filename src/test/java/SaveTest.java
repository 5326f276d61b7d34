/*
 * Checks that quitting stores progress only once a second level is open, and that initializing the
 * canvas restores it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class SaveTest
{
	@Test
	public void exitStoresProgressOnlyWithASecondLevelOpen()
	{
		Phone.start();

		GloftTITA.instance.destroyApp(true);
		// With one level open, quitting leaves no record store at all.
		assertNull(RecordStore.listRecordStores());

		GameCanvas.openLevels = 2;
		GameCanvas.levelIndex = 1;
		GameCanvas.levelRanks = new int[] { 4, 2, 0 };
		GloftTITA.instance.destroyApp(true);

		GameCanvas.openLevels = 1;
		GameCanvas.levelIndex = 0;
		GameCanvas.levelRanks = new int[3];
		// Progress is reset first so the asserts can only pass by reading the stored values back.
		GloftTITA.gameCanvas.initialize();
		assertEquals(2, GameCanvas.openLevels);
		assertEquals(1, GameCanvas.levelIndex);
		assertArrayEquals(new int[] { 4, 2, 0 }, GameCanvas.levelRanks);
	}
}

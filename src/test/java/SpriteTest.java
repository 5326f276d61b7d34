/*
 * Checks sprite frame timing and the bounding boxes computed from frame data. The first test steps
 * a loaded sprite tick by tick. The second builds a sprite by hand and traces how flips and a
 * quarter turn move a part's box.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class SpriteTest
{
	@Test
	public void animateAndPaintStepsFramesByDurationAndWraps()
	{
		Phone.start();
		// The bonus: two frames of four ticks each
		Sprite bonus = GameCanvas.sprites[2];
		Graphics g = Image.createImage(800, 480).getGraphics();
		int[] shown = new int[9];
		for (int i = 0; i < 9; i++)
		{
			bonus.animateAndPaint(g, 0, true, 100, 100, 0);
			shown[i] = bonus.frameIndex[0];
		}
		// Each frame lasts four calls, so the ninth call wraps back to frame 0.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 1, 1, 1, 1, 0 }, shown);

		assertEquals(8, bonus.getTotalDuration(0));
		bonus.visible = false;
		// An invisible sprite reports -1 instead of its duration.
		assertEquals(-1, bonus.getTotalDuration(0));
	}

	@Test
	public void computeBoundsFollowsTheFlipBitsAndTheQuarterTurn()
	{
		// One frame whose part 0 is (2, 3, 4, 5); shown moved by (10, 20), then turned a quarter turn
		Sprite sprite = new Sprite();
		sprite.animation = new AnimationData(new short[][] { { 0, 0, 8, 8, 2, 3, 4, 5 } }, 2);
		sprite.loadFrameData(0, new byte[] { 0, 1, 10, 20, 0 });
		sprite.loadFrameData(1, new byte[] { 0, 1, 0, 0, 4 });
		int[] bounds = new int[4];

		sprite.computeBounds(bounds, 0, 0, 0, 0);
		// The box is the part's x 2+10=12 and y 3+20=23, extended by its size 4 and 5.
		assertArrayEquals(new int[] { 12, 23, 16, 28 }, bounds);
		sprite.computeBounds(bounds, 0, 0, 0, 1);
		// Flip 1 mirrors x, so 12..16 becomes -16..-12.
		assertArrayEquals(new int[] { -16, 23, -12, 28 }, bounds);
		sprite.computeBounds(bounds, 0, 0, 0, 2);
		assertArrayEquals(new int[] { 12, -28, 16, -23 }, bounds);
		sprite.computeBounds(bounds, 1, 0, 0, 0);
		// The quarter turn swaps width and height: x runs from -(3+5)=-8 to -3 and y from 2 to
		// 2+4=6.
		assertArrayEquals(new int[] { -8, 2, -3, 6 }, bounds);
		// A part the frame doesn't have gives an empty box; -1 the whole frame
		sprite.computeBounds(bounds, 0, 0, 1, 0);
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, bounds);
		sprite.computeBounds(bounds, 0, 0, -1, 0);
		assertArrayEquals(new int[] { 10, 20, 18, 28 }, bounds);
	}
}

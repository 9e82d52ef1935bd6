/*
 * Checks Sprite against the shipped gauges.lqa (4 one-frame sequences) and bomba.lqa (one
 * sequence of 5 shrinking frames, 200 ms each): where drawn pixels land, and the frame a
 * sequence shows at a given time.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest
{
	@BeforeClass
	public static void setUp()
	{
		TestEmulator.start();
	}

	private static Sprite sprite(String name)
	{
		return new Sprite(new ResourceLoader().openStream(name));
	}

	private static int[] frameAt(Sprite s, long time, boolean loop)
	{
		Image image = TestEmulator.canvas();
		s.draw(image.getGraphics(), 0, time, 100, 100, loop, 0);
		return TestEmulator.extent(image);
	}

	@Test
	public void drawFramePlacesRegionsAtTheirOffsetsAndMirrors()
	{
		Sprite gauges = sprite("gauges.lqa");
		// Frame 0: a 45x41 region at offset (3, -41); frame 3: 9x9 at (-30, -23).
		Image image = TestEmulator.canvas();
		gauges.drawFrame(image.getGraphics(), 0, 100, 100, 0);
		assertArrayEquals(new int[] { 103, 59, 147, 99 }, TestEmulator.extent(image));
		image = TestEmulator.canvas();
		gauges.drawFrame(image.getGraphics(), 3, 100, 100, 0);
		assertArrayEquals(new int[] { 70, 77, 78, 85 }, TestEmulator.extent(image));
		// Branch 2 mirrors x: the region ends offset pixels left of the anchor.
		image = TestEmulator.canvas();
		gauges.drawFrame(image.getGraphics(), 0, 100, 100, 2);
		assertArrayEquals(new int[] { 52, 59, 96, 99 }, TestEmulator.extent(image));
	}

	@Test
	public void drawPicksTheFrameByTime()
	{
		Sprite bomb = sprite("bomba.lqa");
		// Frame 2 (7x14 at (-3, -7)) shows from 400 ms to 600 ms.
		int[] third = { 97, 93, 103, 106 };
		assertArrayEquals(third, frameAt(bomb, 500, false));
		// Negative times count as positive.
		assertArrayEquals(third, frameAt(bomb, -500, false));
		// Past the end the last frame stays; looping starts over after 1000 ms.
		assertArrayEquals(new int[] { 98, 96, 101, 103 }, frameAt(bomb, 5000, false));
		assertArrayEquals(third, frameAt(bomb, 1500, true));
	}
}

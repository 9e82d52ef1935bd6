/*
 * Checks ScreenPainter's off-screen markers: the arrow toward a point beyond the view lands on
 * the screen edge on that side, at the point's own screen position along the edge.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenPainterTest
{
	@BeforeClass
	public static void setUp()
	{
		TestEmulator.start();
	}

	@Test
	public void markerLandsOnTheEdgeTowardThePoint() throws Exception
	{
		Method paintMarker = ScreenPainter.class.getDeclaredMethod("paintMarker", Graphics.class, int.class, int.class,
				int.class, int.class, Aircraft.class, int.class, boolean.class);
		paintMarker.setAccessible(true);
		ScreenPainter painter = new ScreenPainter(null);
		// The player at (1600, 1200) px in the middle of the view, whose camera is at (1440, 1080).
		Aircraft player = new Aircraft(null, null, 16000000, 12000000, 5, false);
		// Point (dx, dy) from the player in pixels, then the arrow's tip on screen (a fill may leave
		// out the tip's last pixels): straight up and right, then each diagonal toward a side edge
		// and toward the top or bottom edge (bottom tips beside the gauges move up to 175).
		int[][] cases = { { 0, -500, 160, 10 }, { 500, 0, 310, 120 },
				{ 300, -200, 310, 10 }, { 100, -200, 260, 10 }, { 200, 100, 310, 220 }, { 100, 200, 260, 230 },
				{ -200, 100, 10, 220 }, { -200, 250, 10, 175 }, { -300, -200, 10, 10 }, { -200, -250, 10, 10 } };
		for (int i = 0; i < cases.length; i++) {
			Image image = TestEmulator.canvas();
			paintMarker.invoke(painter, image.getGraphics(), player.x + cases[i][0] * 10000, player.y + cases[i][1] * 10000,
					14400000, 10800000, player, 0xFF0000, false);
			int[] box = TestEmulator.extent(image);
			int x = cases[i][2], y = cases[i][3];
			assertTrue("case " + i + ": arrow at " + box[0] + ".." + box[2] + ", " + box[1] + ".." + box[3],
					x >= box[0] - 3 && x <= box[2] + 3 && y >= box[1] - 3 && y <= box[3] + 3);
		}
	}
}

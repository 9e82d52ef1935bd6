/*
 * Checks HitTester.isOnScreen: pixel points against the 320x240 view at a camera in world units
 * (pixels x 10000), grown or shrunk by the margin.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HitTesterTest
{
	@Test
	public void isOnScreenUsesViewCameraAndMargin()
	{
		assertTrue(HitTester.isOnScreen(0, 0, 0, 0, 0));
		assertTrue(HitTester.isOnScreen(319, 239, 0, 0, 0));
		assertFalse(HitTester.isOnScreen(320, 100, 0, 0, 0));
		assertFalse(HitTester.isOnScreen(100, 240, 0, 0, 0));
		assertFalse(HitTester.isOnScreen(-1, 100, 0, 0, 0));
		// A positive margin grows the view on every side.
		assertTrue(HitTester.isOnScreen(-10, -10, 0, 0, 10));
		assertTrue(HitTester.isOnScreen(329, 249, 0, 0, 10));
		assertFalse(HitTester.isOnScreen(-11, 100, 0, 0, 10));
		assertFalse(HitTester.isOnScreen(330, 100, 0, 0, 10));
		// A negative margin shrinks it.
		assertTrue(HitTester.isOnScreen(10, 10, 0, 0, -10));
		assertTrue(HitTester.isOnScreen(309, 229, 0, 0, -10));
		assertFalse(HitTester.isOnScreen(9, 100, 0, 0, -10));
		assertFalse(HitTester.isOnScreen(100, 230, 0, 0, -10));
		// Camera at (100, 50) pixels.
		assertTrue(HitTester.isOnScreen(100, 50, 1000000, 500000, 0));
		assertTrue(HitTester.isOnScreen(419, 289, 1000000, 500000, 0));
		assertFalse(HitTester.isOnScreen(99, 100, 1000000, 500000, 0));
		assertFalse(HitTester.isOnScreen(200, 290, 1000000, 500000, 0));
	}
}

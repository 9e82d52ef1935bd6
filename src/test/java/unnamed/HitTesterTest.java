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
		// Inside at the far corner of a view grown by the margin.
		assertTrue(HitTester.isOnScreen(329, 249, 0, 0, 10));
		// One point beyond each side: grown, plain, moved by the camera (100, 50), shrunk.
		assertFalse(HitTester.isOnScreen(-11, 100, 0, 0, 10));
		assertFalse(HitTester.isOnScreen(320, 100, 0, 0, 0));
		assertFalse(HitTester.isOnScreen(150, 49, 1000000, 500000, 0));
		assertFalse(HitTester.isOnScreen(100, 230, 0, 0, -10));
	}
}

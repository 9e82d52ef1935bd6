/*
 * Checks Aircraft.directionTo: the octant toward a point (0 up, 1 up-right, 2 right, ... 7
 * up-left; screen y grows downward), each straight octant 45 degrees wide.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AircraftTest
{
	@Test
	public void directionToGivesTheOctantOfThePoint()
	{
		Aircraft a = new Aircraft(null, null, 500000, 500000, 5, false);
		int[][] points = { { 0, -10 }, { 10, -10 }, { 10, 0 }, { 10, 10 }, { 0, 10 }, { -10, 10 }, { -10, 0 }, { -10, -10 } };
		for (int i = 0; i < 8; i++) {
			assertEquals(i, a.directionTo(a.x + points[i][0] * 10000, a.y + points[i][1] * 10000));
		}
		// Within 22.5 degrees of an axis the straight octant wins; beyond it the diagonal.
		assertEquals(0, a.directionTo(a.x + 40000, a.y - 100000));
		assertEquals(1, a.directionTo(a.x + 50000, a.y - 100000));
		assertEquals(6, a.directionTo(a.x - 100000, a.y + 40000));
		assertEquals(5, a.directionTo(a.x - 100000, a.y + 50000));
		// The aircraft's own point keeps its heading.
		assertEquals(5, a.directionTo(a.x, a.y));
	}
}

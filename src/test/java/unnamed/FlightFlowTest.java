/*
 * Flying: loading a mission, bombs, the pause list, and the ends of a mission (won, shot down,
 * time over) through the debrief, up to the ending after mission 10.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FlightFlowTest extends FlowBase
{
	/** Downs every enemy fighter and every enemy unit; friendly bombers are left flying. */
	private static void downEnemies()
	{
		for (int i = 0; i < view.enemies.length; i++) view.enemies[i].state = 3;
		for (int i = 0; i < view.groundTargets.length; i++) {
			if (!view.groundTargets[i].friendly()) view.groundTargets[i].state = 3;
		}
	}

	@Test
	public void trainingLoadsFliesBombsAndPauses() throws Exception
	{
		toMenu();
		press(FIRE);
		press(RIGHT);
		press(LSOFT);
		waitState(9, 3000);
		press(FIRE);
		press(LEFT);
		send(FIRE);
		List<Integer> seen = trace(1, 15000);
		assertEquals(Arrays.asList(0, 22, 1), seen.subList(seen.size() - 3, seen.size()));
		assertNotNull(view.player);
		assertEquals(2, view.enemies.length);
		assertEquals(2, view.groundTargets.length);
		// Paused in the first frame of play (the key handled before that frame's step).
		send(LSOFT);
		updates(2);
		assertEquals(28, GameView.state);
		assertEquals(view.screenPainter.texts[25], view.screenPainter.menuItems[0]);
		press(FIRE);
		assertEquals("continue resumes play", 1, GameView.state);

		HitTester w = view.world;
		press('0');
		assertEquals(1, w.bombCount);
		assertTrue(view.bombFalling);
		Thread.sleep(1100);
		updates(2);
		assertEquals(0, w.bombCount);
		assertFalse(view.bombFalling);
		long crater = 0;
		for (int i = 0; i < w.bombActive.length; i++) crater = Math.max(crater, w.craterStartTime[i]);
		assertTrue(crater >= view.bombDropTime + 1000);

		press(LSOFT);
		press(UP);
		press(FIRE);
		assertEquals(26, GameView.state);
		press(RSOFT);
		assertEquals(28, GameView.state);
		press(DOWN);
		press(FIRE);
		assertEquals(1, GameView.state);
		midlet.pauseApp();
		assertEquals(28, GameView.state);
	}

	@Test
	public void bulletsDownAFighterAndABombDestroysTheUnitUnderIt() throws Exception
	{
		fly(0);
		Aircraft player = view.player;
		Aircraft enemy = view.enemies[0];
		// An enemy 100 px straight ahead, coming at the player, who holds the trigger.
		player.heading = player.targetHeading = 0;
		enemy.x = player.x;
		enemy.y = player.y - 1000000;
		enemy.heading = enemy.targetHeading = 4;
		enemy.state = 0;
		view.keyPressed(FIRE);
		for (long end = System.currentTimeMillis() + 3000; view.shotDownCount == 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		view.keyReleased(FIRE);
		assertEquals(1, view.shotDownCount);
		assertTrue(enemy.state == 4 || enemy.state == 3);
		assertTrue(view.engineHeat > 0);

		// The bomb lands 70 px ahead of the drop point a second later, on the tank put there.
		Projectile tank = view.groundTargets[0];
		tank.x = player.x;
		tank.y = player.y - 700000;
		press('0');
		assertEquals(0, view.destroyedCount);
		Thread.sleep(1200);
		updates(2);
		assertEquals(1, view.destroyedCount);
		assertTrue(tank.state == 4 || tank.state == 3);
	}

	@Test
	public void missionWithBuildingsIsWonOnlyWhenTheyAreDownThenUnlocksTheNext() throws Exception
	{
		fly(8);
		assertNotNull(view.mapLayer);
		downEnemies();
		updates(3);
		assertEquals("buildings still stand", 1, GameView.state);
		for (int i = 0; i < view.mapLayer.buildings.length; i++) view.mapLayer.buildings[i].explode();
		assertEquals(Arrays.asList(1, 16, 12), trace(12, 5000));
		assertTrue(view.missionWon);
		press(FIRE);
		assertEquals(13, GameView.state);
		send(FIRE);
		assertEquals(Arrays.asList(13, 0, 5), trace(5, 5000));
		assertEquals(9, view.unlockedMissions);
		assertEquals(9, Trig.loadRecord("records").readByte());
	}

	@Test
	public void shotDownOrOutOfTimeFailsTheMissionAndTheDebriefAsksForAName() throws Exception
	{
		fly(0);
		view.player.health = 0;
		view.player.state = 4;
		assertEquals(Arrays.asList(1, 27, 24, 12), trace(12, 6000));
		assertTrue(view.missionLost);
		assertFalse(view.missionWon);
		press(FIRE);
		assertEquals(view.shotDownCount * 100 + view.destroyedCount * 50, view.totalPoints);
		send(FIRE);
		assertEquals(Arrays.asList(13, 0, 14), trace(14, 5000));

		// The clock is set while paused (play time does not run there); resuming runs it out.
		fly(0);
		updates(2);
		press(LSOFT);
		view.elapsedTime = view.timeLimit;
		send(FIRE);
		waitState(24, 1000);
		assertTrue(view.missionLost);
	}

	@Test
	public void winningMissionTenCountsTheBonusesAndShowsTheEnding() throws Exception
	{
		fly(10);
		downEnemies();
		waitState(12, 5000);
		view.shotDownCount = 8;
		view.destroyedCount = 4;
		view.lostCount = 0;
		view.elapsedTime = 60000;
		press(FIRE);
		// 8 x 100 + 4 x 50 + time bonus (3000 - 3000 / 300 x 60) + 150 won + 150 no losses.
		assertEquals(800 + 200 + 2400 + 150 + 150, view.totalPoints);
		send(FIRE);
		assertEquals(Arrays.asList(13, 0, 11), trace(11, 5000));
		assertEquals(0, view.endingState);
		assertEquals(10, view.unlockedMissions);
		press(FIRE);
		assertEquals(14, GameView.state);
		assertEquals(1, view.endingState);
	}
}

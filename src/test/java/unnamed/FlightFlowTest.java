/*
 * Flying: loading a mission, bombs, the pause list, and the ends of a mission (won, shot down,
 * time over, escort lost) through the debrief, up to the ending after mission 10.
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
		for (int i = 0; i < view.units.length; i++) {
			if (!view.units[i].friendly()) view.units[i].state = 3;
		}
	}

	@Test
	public void trainingLoadsFliesBombsAndPauses() throws Exception
	{
		List<Integer> seen = fly(0);
		assertEquals(Arrays.asList(0, 22, 1), seen.subList(seen.size() - 3, seen.size()));
		assertNotNull(view.player);
		assertEquals(2, view.enemies.length);
		assertEquals(2, view.units.length);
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
		Projectile tank = view.units[0];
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
	public void aBombDestroysABuildingAndTheMissionIsWonOnlyWhenAllAreDownThenUnlocksTheNext() throws Exception
	{
		fly(5);
		// Paused: fighters and boats are down, and the player flies at building 0 from 70 px short
		// of its tile centre, where the bomb lands.
		press(LSOFT);
		downEnemies();
		Explosion building = view.mapLayer.buildings[0];
		view.player.x = (building.gridX * 64 + 32) * 10000;
		view.player.y = (building.gridY * 64 + 32 + 70) * 10000;
		view.player.heading = view.player.targetHeading = 0;
		press(FIRE);
		press('0');
		Thread.sleep(1200);
		updates(2);
		assertEquals(1, view.destroyedCount);
		assertTrue(building.state != 1);
		assertEquals("other buildings still stand", 1, GameView.state);
		for (int i = 1; i < view.mapLayer.buildings.length; i++) view.mapLayer.buildings[i].explode();
		assertEquals(Arrays.asList(1, 16, 12), trace(12, 5000));
		assertTrue(view.missionWon);
		press(FIRE);
		assertEquals(13, GameView.state);
		send(FIRE);
		assertEquals(Arrays.asList(13, 0, 5), trace(5, 5000));
		assertEquals(6, view.unlockedMissions);
		assertEquals(6, Trig.loadRecord("records").readByte());
	}

	@Test
	public void losingTheEscortFailsTheMissionThroughTheResultToTheNameEntry() throws Exception
	{
		fly(7);
		// Paused: the player keeps away at the top left and does not fire; every fighter is in,
		// behind a C-47 and flying at it, and each C-47 has one hit left.
		press(LSOFT);
		view.player.x = view.player.y = 1000000;
		for (int i = 0; i < view.enemies.length; i++) {
			Projectile bomber = view.units[i % 3];
			bomber.health = 10;
			view.enemies[i].x = bomber.x;
			view.enemies[i].y = bomber.y + 600000;
			view.enemies[i].heading = view.enemies[i].targetHeading = 0;
			view.enemies[i].state = 0;
		}
		press(FIRE);
		assertEquals(Arrays.asList(1, 24, 12), trace(12, 10000));
		assertEquals(3, view.lostCount);
		assertTrue(view.missionLost);
		press(FIRE);
		send(FIRE);
		assertEquals(Arrays.asList(13, 0, 14), trace(14, 5000));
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
		// The test JVM finds no sound by name, so the clip is loaded from its bytes.
		ScreenPainter sp = view.screenPainter;
		sp.speechSoundId = sp.soundPlayer.load(TestEmulator.resource("1942.3gp"), 4);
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
		assertTrue("the speech clip plays", sp.soundPlayer.isPlaying(sp.speechSoundId));
		press(FIRE);
		assertEquals(14, GameView.state);
		assertEquals(1, view.endingState);
		assertFalse("leaving resets the clip", sp.soundPlayer.isPlaying(sp.speechSoundId));
	}
}

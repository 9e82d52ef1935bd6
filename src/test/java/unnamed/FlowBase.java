/*
 * Shared driving of the one running game (TestEmulator.game()): keys go through keyPressed and
 * keyReleased and are handled by update on the game thread, so every step waits for updates.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;

import com.oblanex.aircombat.GameMIDlet;

/** Each test class starts its own game and ends it when done. */
abstract class FlowBase
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;

	static GameMIDlet midlet;
	static GameView view;

	@AfterClass
	public static void endGame() throws Exception
	{
		TestEmulator.stopGame();
	}

	/** Queues a key without waiting. */
	static void send(int code)
	{
		view.keyPressed(code);
		view.keyReleased(code);
	}

	/** Queues a key and waits until an update has handled it. */
	static void press(int code) throws InterruptedException
	{
		send(code);
		updates(2);
	}

	/** Waits for n starts of update after this call (n = 2: one whole update ran). */
	static void updates(int n) throws InterruptedException
	{
		for (int i = 0; i < n; i++) {
			long now = view.now;
			for (long end = System.currentTimeMillis() + 2000; view.now == now && System.currentTimeMillis() < end;) {
				Thread.sleep(5);
			}
		}
	}

	static void waitState(int state, long timeoutMs) throws InterruptedException
	{
		trace(state, timeoutMs);
	}

	/** The states seen (repeats dropped) from now until state is reached. */
	static List<Integer> trace(int state, long timeoutMs) throws InterruptedException
	{
		List<Integer> seen = new ArrayList<Integer>();
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			int s = GameView.state;
			if (seen.isEmpty() || seen.get(seen.size() - 1) != s) seen.add(s);
			if (s == state) return seen;
			if (System.currentTimeMillis() > end) fail("expected state " + state + ", states seen " + seen);
			Thread.sleep(5);
		}
	}

	/** Brings the running game (a new one if it quit) back to the main menu from any state. */
	static void toMenu() throws Exception
	{
		midlet = TestEmulator.game();
		view = TestEmulator.view(midlet);
		for (long end = System.currentTimeMillis() + 30000; GameView.state != 18;) {
			if (System.currentTimeMillis() > end) fail("no way back to the menu from state " + GameView.state);
			switch (GameView.state) {
			case 1: case 22: case 26:
				press(LSOFT);
				break;
			case 28: case 6:
				if (GameView.state == 6 && view.tabIndex != 2) press(LEFT);
				else if (view.menuIndex != 5) press(UP);
				else press(FIRE);
				break;
			case 2: case 9: case 10: case 11: case 12: case 13:
				press(FIRE);
				break;
			case 14:
				view.finalScore = 0;
				press(FIRE);
				break;
			case 17:
				view.pointerPressed(0, 0);
				updates(2);
				break;
			case 23:
				view.sizeChanged(320, 240);
				break;
			case 5: case 7: case 8: case 15: case 19: case 20: case 21: case 25:
				press(RSOFT);
				break;
			default:
				Thread.sleep(20);
			}
		}
		updates(2);
		while (view.menuIndex != 0) press(DOWN);
	}

	/**
	 * From the menu into play (state 1) on mission m: training through the choice list, the
	 * others through the mission list (m the last unlocked), then the briefing's Play item.
	 * Returns the states seen after Play.
	 */
	static List<Integer> fly(int m) throws Exception
	{
		toMenu();
		press(FIRE);
		if (m == 0) {
			press(RIGHT);
		} else {
			view.unlockedMissions = m;
			press(LSOFT);
			while (view.menuIndex > m - 1) press(LEFT);
			while (view.menuIndex < m - 1) press(RIGHT);
		}
		send(LSOFT);
		waitState(9, 3000);
		press(FIRE);
		press(LEFT);
		send(FIRE);
		return trace(1, 15000);
	}
}

/*
 * The mission list's lock and the briefing: the typed letter, the tabs and the orders list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class BriefingFlowTest extends FlowBase
{
	@Test
	public void lockedMissionIgnoresTheChoiceAndAnUnlockedOneLoadsItsBriefing() throws Exception
	{
		toMenu();
		// With one mission unlocked, only entry 0 is open; FIRE then LSOFT go through the choice
		// list to the mission list, state 5.
		view.unlockedMissions = 1;
		press(FIRE);
		press(LSOFT);
		assertEquals(5, GameView.state);
		assertEquals(0, view.menuIndex);
		assertTrue(view.missionLocked[1] && !view.missionLocked[0]);
		press(RIGHT);
		// LSOFT on the locked second entry keeps the state at 5.
		press(LSOFT);
		assertEquals(5, GameView.state);
		press(LEFT);
		// Sent without waiting, so the trace still sees 5, then loading 0, then briefing 9; entry
		// 0 loads mission id 1.
		send(LSOFT);
		assertEquals(Arrays.asList(5, 0, 9), trace(9, 3000));
		assertEquals(1, view.missionId);
	}

	@Test
	public void letterTypesThenTabsTypingOrdersHelpAndExitWork() throws Exception
	{
		toMenu();
		press(FIRE);
		press(RIGHT);
		press(LSOFT);
		waitState(9, 3000);
		ScreenPainter sp = view.screenPainter;
		updates(3);
		String typed = sp.line1Typed;
		updates(6);
		assertTrue(sp.line1Typed.length() > typed.length());
		// The typed line grows across updates and stays a prefix of text 122.
		assertTrue(sp.texts[122].startsWith(sp.line1Typed));

		press(UP);
		assertEquals(6, GameView.state);
		assertEquals(0, view.tabIndex);
		// The three tabs wrap: LEFT from tab 0 gives 2, then RIGHT twice gives 0 and then 1.
		press(LEFT);
		assertEquals(2, view.tabIndex);
		press(RIGHT);
		press(RIGHT);
		assertEquals(1, view.tabIndex);
		press(LEFT);
		assertFalse(sp.typingDone);
		// FIRE ends the typing at once, filling both lines with texts 100 and 111.
		press(FIRE);
		assertTrue(sp.typingDone);
		assertEquals(sp.texts[100], sp.line1Typed);
		assertEquals(sp.texts[111], sp.line2Typed);

		press(LEFT);
		for (int i = 0; i < 4; i++) press(DOWN);
		// The fifth orders item opens state 8, which RSOFT leaves for the orders tab; the sixth
		// item exits through loading to the menu.
		press(FIRE);
		assertEquals(8, GameView.state);
		press(RSOFT);
		assertEquals(6, GameView.state);
		assertEquals("back on the orders tab", 2, view.tabIndex);
		press(DOWN);
		send(FIRE);
		assertEquals(Arrays.asList(6, 0, 18), trace(18, 3000));
		assertNotNull(sp.mainFont);
	}
}

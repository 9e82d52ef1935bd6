/*
 * Boot, the main menu and the screens reached from it: help, about, credits, quit, the choice
 * list and the rotate warning.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import com.oblanex.aircombat.GameMIDlet;

public class MenuFlowTest extends FlowBase
{
	@Test
	public void bootWaitsForStartAppThenGoesThroughLoadingSplashAndCracksToTheMenu() throws Exception
	{
		// As the host does: the MIDlet is made in a new context, and started a moment later.
		TestEmulator.stopGame();
		// The MIDlet is built while a new context is set on this thread, and startApp is called
		// later through the bridge, as a host does.
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		midlet = new GameMIDlet();
		view = TestEmulator.view(midlet);
		// Five update starts pass in state 0 with the progress bar at step 0, so the game thread
		// runs but loads nothing before startApp.
		updates(5);
		assertEquals(0, GameView.state);
		assertEquals("nothing loads before startApp", 0, view.progressBar.step);
		MIDletBridge.getMIDletAccess(midlet).startApp();
		MIDletBridge.setThreadMIDletContext(null);
		// Loading 0, splash 2, cracks 3, then menu 18, with each crack moved to at least 20.
		assertEquals(Arrays.asList(0, 2, 3, 18), trace(18, 10000));
		assertTrue(view.crack1X >= 20 && view.crack2X >= 20 && view.crack3X >= 20);
		String[] t = view.screenPainter.texts;
		assertArrayEquals(new String[] { t[24], t[3], t[16], t[5], t[7], t[23] }, view.screenPainter.menuItems);
		// Clearing running ends the game thread and the join waits for it; the next toMenu then
		// starts a new game.
		midlet.running = false;
		TestEmulator.gameThread(midlet).join(5000);
	}

	@Test
	public void menuSelectionWrapsRestartsTheArrowsAndTogglesTheSettings() throws Exception
	{
		toMenu();
		ScreenPainter sp = view.screenPainter;
		sp.scrollLeft = -1;
		// UP from item 0 wraps to item 5 and restarts the arrows beyond 160.
		press(UP);
		assertEquals(5, view.menuIndex);
		assertTrue("arrows restarted from the right edge", sp.scrollLeft > 160);
		press(DOWN);
		assertEquals(0, view.menuIndex);
		press(DOWN);
		boolean music = view.musicEnabled;
		// Items 1 to 3 hold music, track and sound, and FIRE, RIGHT and LSOFT each toggle one; its
		// label follows, so music on before shows text 4 after.
		press(FIRE);
		assertEquals(!music, view.musicEnabled);
		assertEquals(sp.texts[music ? 4 : 3], sp.menuItems[1]);
		press(DOWN);
		boolean track = view.trackEnabled;
		press(RIGHT);
		assertEquals(!track, view.trackEnabled);
		assertEquals(sp.texts[track ? 17 : 16], sp.menuItems[2]);
		press(DOWN);
		boolean sound = view.soundEnabled;
		press(LSOFT);
		assertEquals(!sound, view.soundEnabled);
		assertEquals(sp.texts[sound ? 6 : 5], sp.menuItems[3]);
		// Each setting is toggled back, LEFT toggling the track, so later tests find the settings
		// as they were.
		press(FIRE);
		press(UP);
		press(LEFT);
		press(UP);
		press(FIRE);
		assertTrue(view.musicEnabled == music && view.trackEnabled == track && view.soundEnabled == sound);
		assertEquals(18, GameView.state);
	}

	@Test
	public void helpAboutAndCreditsChainBackToTheMenu() throws Exception
	{
		toMenu();
		press(UP);
		press(UP);
		// Two UPs from item 0 wrap to item 4, which opens the help screen 19.
		press(FIRE);
		assertEquals(19, GameView.state);
		press(UP);
		assertEquals("clamped at the top when drawn", 0, view.scrollOffset);
		press(DOWN);
		press(DOWN);
		assertTrue(view.scrollOffset > 0);
		// FIRE chains help 19 to about 20 to credits 10, and the scroll offset starts again at 0.
		press(FIRE);
		assertEquals(20, GameView.state);
		assertEquals(0, view.scrollOffset);
		press(FIRE);
		assertEquals(10, GameView.state);
		int y = view.screenPainter.creditsY;
		updates(3);
		// The credits move up while updates run.
		assertTrue(view.screenPainter.creditsY < y);
		press(LEFT);
		assertEquals(18, GameView.state);
		press(UP);
		press(UP);
		press(FIRE);
		press(RSOFT);
		assertEquals(18, GameView.state);
	}

	@Test
	public void quitAsksFirstAndYesEndsTheGameThread() throws Exception
	{
		toMenu();
		press(UP);
		press(FIRE);
		assertEquals(21, GameView.state);
		press(RSOFT);
		assertEquals(18, GameView.state);
		press(UP);
		press(FIRE);
		// LSOFT answers yes in the confirm state 21, where RSOFT went back to the menu.
		send(LSOFT);
		Thread thread = TestEmulator.gameThread(midlet);
		thread.join(3000);
		assertFalse(midlet.running);
		assertFalse(thread.isAlive());
	}

	@Test
	public void choiceListWrapsAndLeadsToRecordsOrCampaign() throws Exception
	{
		toMenu();
		press(FIRE);
		assertEquals(7, GameView.state);
		assertEquals(3, view.screenPainter.menuItems.length);
		press(LEFT);
		assertEquals(2, view.menuIndex);
		press(RIGHT);
		assertEquals(0, view.menuIndex);
		// In the three-item list, item 2 with LSOFT opens the score table 15; later LSOFT on the
		// reopened list opens the mission list 5.
		press(LEFT);
		press(LSOFT);
		assertEquals(15, GameView.state);
		press(RSOFT);
		assertEquals(18, GameView.state);
		press(FIRE);
		press(RSOFT);
		assertEquals(18, GameView.state);
		press(FIRE);
		press(LSOFT);
		assertEquals(5, GameView.state);
	}

	@Test
	public void portraitShowsTheWarningIgnoresKeysAndLandscapeRestores() throws Exception
	{
		toMenu();
		// A portrait size shows the rotate warning 23, which ignores keys until a landscape size
		// brings back the menu 18.
		view.sizeChanged(240, 320);
		assertEquals(23, GameView.state);
		press(FIRE);
		assertEquals(23, GameView.state);
		view.sizeChanged(320, 240);
		assertEquals(18, GameView.state);
	}
}

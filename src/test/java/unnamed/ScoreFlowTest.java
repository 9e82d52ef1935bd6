/*
 * The name entry after a campaign ends and the score table kept in the record store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class ScoreFlowTest extends FlowBase
{
	/** A training flight given up from the pause list: 26 yes loses it, the debrief asks for a name. */
	private static void toNameEntry() throws Exception
	{
		// Pause, move up the pause list, confirm in state 26 with LSOFT; the lost mission's result
		// 12 leads through 13 to the name entry 14.
		fly(0);
		press(LSOFT);
		press(UP);
		press(FIRE);
		press(LSOFT);
		assertEquals(12, GameView.state);
		assertTrue(view.missionLost);
		press(FIRE);
		send(FIRE);
		waitState(14, 5000);
	}

	/**
	 * Clones each row, so the snapshot keeps its values when the game replaces or shifts rows.
	 */
	private static String[][] copy(String[][] table)
	{
		String[][] c = new String[table.length][];
		for (int i = 0; i < table.length; i++) c[i] = table[i].clone();
		return c;
	}

	@Test
	public void nameEntryTypesSwitchesToTheHintAndALowScoreLeavesTheTable() throws Exception
	{
		toNameEntry();
		press('a');
		press('B');
		press('7');
		assertEquals("aB7", view.nameInput.getText());
		// A tap switches to the hint screen 17, where a typed key is not added; a second tap
		// returns to the entry with the text kept.
		view.pointerPressed(10, 10);
		updates(2);
		assertEquals(17, GameView.state);
		press('c');
		view.pointerPressed(10, 10);
		updates(2);
		assertEquals(14, GameView.state);
		assertEquals("aB7", view.nameInput.getText());

		String[][] before = copy(view.highScores);
		// A score equal to row 7's does not enter the table; LSOFT still goes on to the scores 15
		// and clears finalScore.
		view.finalScore = Integer.parseInt(before[7][1]);
		press(LSOFT);
		assertEquals(15, GameView.state);
		assertArrayEquals(before, view.highScores);
		assertEquals(0, view.finalScore);
		press(RSOFT);
		assertEquals(18, GameView.state);
	}

	@Test
	public void aHighScoreTakesItsPlaceIsStoredWithTheUnlockedCountAndLoadsOnTheNextStart() throws Exception
	{
		toNameEntry();
		press('z');
		press('x');
		String[][] before = copy(view.highScores);
		// One more than row 2's score puts the entry at row 2; the old rows 2 to 6 move down one
		// and the old row 7 drops out.
		int score = Integer.parseInt(before[2][1]) + 1;
		view.finalScore = score;
		view.unlockedMissions = 7;
		press(FIRE);
		assertEquals(15, GameView.state);
		assertArrayEquals(new String[] { "zx", String.valueOf(score) }, view.highScores[2]);
		assertArrayEquals(before[1], view.highScores[1]);
		for (int i = 3; i < 8; i++) assertArrayEquals(before[i - 1], view.highScores[i]);

		// The record holds the unlocked count as a byte, then eight name and score pairs as UTF
		// and int.
		DataInputStream in = Trig.loadRecord("records");
		assertEquals(7, in.readByte());
		for (int i = 0; i < 8; i++) {
			assertEquals(view.highScores[i][0], in.readUTF());
			assertEquals(view.highScores[i][1], String.valueOf(in.readInt()));
		}

		String[][] saved = copy(view.highScores);
		// A fresh game reads the table and the count back from the record.
		view = TestEmulator.view(TestEmulator.freshGame());
		assertArrayEquals(saved, view.highScores);
		assertEquals(7, view.unlockedMissions);
	}
}

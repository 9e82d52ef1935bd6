/*
 * Checks TextInput's key handling with the shipped letter.ssf font: the key-to-character
 * mapping, the repeat of a key within a second, deleting (the next key appends) and the length
 * limit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextInputTest
{
	private static SsfFont font;

	@BeforeClass
	public static void setUp()
	{
		TestEmulator.start();
		font = new SsfFont(new ResourceLoader().openStream("letter.ssf"), null);
	}

	private static TextInput typed(int maxLength, int[] keys)
	{
		TextInput input = new TextInput(font, maxLength, 10);
		for (int i = 0; i < keys.length; i++) {
			input.handleKey(keys[i]);
		}
		return input;
	}

	@Test
	public void keysAppendTheirMappedCharacters()
	{
		assertEquals("hola", typed(20, new int[] { 'h', 'o', 'l', 'a' }).getText());
		// Codes from 114 skip p and q; -6, -7 give them, 241 and 209 the Spanish letters.
		assertEquals("rzpq\u00f1\u00d1", typed(20, new int[] { 'r', 'z', -6, -7, 241, 209 }).getText());
		assertEquals("AZ09. @", typed(20, new int[] { 'A', 'Z', '0', '9', '.', ' ', '@' }).getText());
	}

	@Test
	public void sameKeyWithinASecondReplacesLaterAppends() throws InterruptedException
	{
		TextInput input = typed(20, new int[] { 'a', 'b', 'b' });
		assertEquals("ab", input.getText());
		Thread.sleep(1100);
		input.handleKey('b');
		assertEquals("abb", input.getText());
	}

	@Test
	public void deleteRemovesLastAndIgnoresEmptyText()
	{
		TextInput input = typed(20, new int[] { 'a', 'b', -8 });
		assertEquals("a", input.getText());
		// The deleted key typed again at once appends.
		input.handleKey('b');
		assertEquals("ab", input.getText());
		input.handleKey(-8);
		input.handleKey(-8);
		input.handleKey(-8);
		assertEquals("", input.getText());
	}

	@Test
	public void textStopsAtMaxLength()
	{
		assertEquals("abc", typed(3, new int[] { 'a', 'b', 'c', 'd', 'e' }).getText());
	}
}

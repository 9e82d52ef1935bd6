/*
 * Checks SsfFont against the shipped ateam.ssf: wrapping and measuring, scroll clamping in
 * drawScrolling, and the ink colour drawn with the stored and a patched palette.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each test reads ateam.ssf into a fresh byte array with fontBytes and builds the font from that
 * array through font(), so a test can scan or edit the raw bytes and choose the palette table
 * before construction. setUp starts the emulator first because Image and Graphics need its device.
 * The wrap results are pairs of character indexes, which line() turns back into strings. The
 * palette test draws with inkPixels onto an offscreen image and looks for exact ink colours.
 */
public class SsfFontTest
{
	@BeforeClass
	public static void setUp()
	{
		TestEmulator.start();
	}

	/**
	 * One read may return fewer bytes than asked, so the loop copies until read reports -1 and the
	 * whole resource ends up in memory.
	 */
	private static byte[] fontBytes() throws IOException
	{
		DataInputStream in = new ResourceLoader().openStream("ateam.ssf");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static SsfFont font(byte[] data, int[][] palettes)
	{
		return new SsfFont(new DataInputStream(new ByteArrayInputStream(data)), palettes);
	}

	/**
	 * range[0] is the first index and range[1] is one past the last, so "one two" from "one two
	 * three" is the pair (0, 7).
	 */
	private static String line(char[] text, short[] range)
	{
		return new String(text, range[0], range[1] - range[0]);
	}

	@Test
	public void wrapKeepsLinesWithinWidthAndBreaksAtSpacesNewlinesAndLongWords() throws IOException
	{
		SsfFont f = font(fontBytes(), null);
		char[] text = "one two three".toCharArray();
		// The limit is exactly the width of "one two", so the first two words fit and " three"
		// would overflow.
		short[][] lines = f.wrap(text, f.stringWidth("one two".toCharArray()));
		assertEquals(2, lines.length);
		assertEquals("one two", line(text, lines[0]));
		// The space at the break is dropped.
		assertEquals("three", line(text, lines[1]));

		// Two newlines in a row give an empty middle line, so three lines come back.
		text = "a\n\nb".toCharArray();
		lines = f.wrap(text, 300);
		assertEquals(3, lines.length);
		assertEquals("a", line(text, lines[0]));
		assertEquals("", line(text, lines[1]));
		assertEquals("b", line(text, lines[2]));

		// Twelve W's with no space but room for only three force breaks inside the word; checking
		// each piece's width and rejoining the pieces proves no character is lost or doubled.
		text = "WWWWWWWWWWWW".toCharArray();
		int width = f.stringWidth("WWW".toCharArray());
		lines = f.wrap(text, width);
		assertTrue(lines.length > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(f.stringWidth(line(text, lines[i]).toCharArray()) <= width);
			joined.append(line(text, lines[i]));
		}
		assertEquals("WWWWWWWWWWWW", joined.toString());
	}

	@Test
	public void drawScrollingClampsAndReturnsScroll() throws IOException
	{
		SsfFont f = font(fontBytes(), null);
		Graphics g = Image.createImage(320, 240).getGraphics();
		// One line's vertical step; twenty lines stand 20 * step tall.
		int step = f.lineHeight + f.lineSpacing;
		StringBuffer sb = new StringBuffer("L0");
		for (int i = 1; i < 20; i++) {
			sb.append("\nL").append(i);
		}
		char[] text = sb.toString().toCharArray();
		// With a view three steps tall the largest scroll is 20 * step - 3 * step = 17 * step, so
		// the scroll argument -5 clamps to 0, 100000 clamps to 17 * step, and step is returned
		// unchanged. The single line "L0" fits in 240 pixels, so its scroll clamps to 0.
		int h = 3 * step;
		assertEquals(0, f.drawScrolling(g, text, 0, 0, 200, h, 20, -5, 8, 0));
		assertEquals(20 * step - h, f.drawScrolling(g, text, 0, 0, 200, h, 20, 100000, 8, 0));
		assertEquals(step, f.drawScrolling(g, text, 0, 0, 200, h, 20, step, 8, 0));
		assertEquals(0, f.drawScrolling(g, "L0".toCharArray(), 0, 0, 200, 240, 20, 50, 8, 0));
	}

	@Test
	public void paletteOneDrawsPatchedInkAndPaletteZeroStoredInk() throws IOException
	{
		byte[] data = fontBytes();
		// Ink is PLTE entry 0: the three bytes after the chunk type.
		int stored = -1;
		// The bound i + 6 keeps the three colour bytes inside the array, and the first PLTE match
		// stops the scan because stored is then no longer negative.
		for (int i = 0; (i + 6 < data.length) && (stored < 0); i++) {
			if ((data[i] == 'P') && (data[i + 1] == 'L') && (data[i + 2] == 'T') && (data[i + 3] == 'E')) {
				stored = (data[i + 4] & 0xFF) << 16 | (data[i + 5] & 0xFF) << 8 | (data[i + 6] & 0xFF);
			}
		}
		// Picks a colour that differs from the stored ink: blue when the stored ink is green, else
		// green.
		int patched = stored == 0x00FF00 ? 0x0000FF : 0x00FF00;
		SsfFont f = font(data, new int[][] { { patched } });
		assertTrue(inkPixels(f, 0, stored));
		assertFalse(inkPixels(f, 0, patched));
		assertTrue(inkPixels(f, 1, patched));
		assertFalse(inkPixels(f, 1, stored));
	}

	/**
	 * Draws a few glyphs with palette p over a background of neither colour and tells whether any
	 * pixel came out as rgb.
	 */
	private static boolean inkPixels(SsfFont f, int p, int rgb)
	{
		Image image = Image.createImage(120, 40);
		Graphics g = image.getGraphics();
		g.setColor(0x123456);
		g.fillRect(0, 0, 120, 40);
		f.setPalette(p);
		f.drawString(g, "AHW08".toCharArray(), 2, 2, 0);
		int[] pixels = new int[120 * 40];
		image.getRGB(pixels, 0, 120, 0, 0, 120, 40);
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xFFFFFF) == rgb) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Checks Trig: the fixed-point sine, cosine and tangent in every quadrant, line reading (empty
 * lines kept), literal replacement, palette patching in a shipped PNG, and the one-record RMS
 * store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every test calls Trig's static methods directly, so no state passes between tests except the
 * record store named trigTest. setUp starts the emulator because RecordStore and Image need its
 * device. The palette test depends on fixed byte offsets in the shipped popup1.png.
 */
public class TrigTest
{
	@BeforeClass
	public static void setUp()
	{
		TestEmulator.start();
	}

	@Test
	public void sinCosTanInEachQuadrantAndPast360()
	{
		// Results are scaled so that 10000 is 1.0: sin 30° = 0.5 gives 5000, and 390 reduces to
		// 30.
		assertEquals(5000, Trig.sin(30));
		assertEquals(5000, Trig.sin(150));
		assertEquals(-5000, Trig.sin(210));
		assertEquals(-5000, Trig.sin(330));
		assertEquals(5000, Trig.sin(390));
		assertEquals(5000, Trig.cos(60));
		assertEquals(-10000, Trig.cos(180));
		assertEquals(-5000, Trig.cos(240));
		assertEquals(5000, Trig.cos(300));
		assertEquals(-5000, Trig.cos(480));
		assertEquals(10000, Trig.tan(45));
		// Sine and tangent are odd: a negative angle gives a negative result.
		assertEquals(-5000, Trig.sin(-30));
		// tan(-30°) is about -0.57735, so the expected -5773 shows truncation toward zero rather
		// than rounding to -5774.
		assertEquals(-5773, Trig.tan(-30));
	}

	@Test
	public void readLinesSplitsAtLfAndCrLfKeepsEmptyLinesAndPads()
	{
		byte[] data = "one\r\n\r\ntwo~2\n\nthree".getBytes();
		String[] lines = Trig.readLines(new DataInputStream(new ByteArrayInputStream(data)), 6);
		// Both blank lines stay as empty strings, the tilde becomes a newline, and the sixth entry
		// is padding, since the data holds only five lines.
		assertArrayEquals(new String[] { "one", "", "two\n2", "", "three", "" }, lines);
	}

	@Test
	public void replaceAllReplacesEveryMatch()
	{
		assertEquals("a+b+c", Trig.replaceAll("a-b-c", "-", "+"));
		assertEquals("xHola x", Trig.replaceAll("$SRL$Hola $SRL$", "$SRL$", "x"));
		// An empty search string leaves the input unchanged.
		assertEquals("abc", Trig.replaceAll("abc", "", "+"));
		assertEquals("", Trig.replaceAll("", "-", "+"));
	}

	@Test
	public void patchPaletteRewritesPlteEntriesAndCrc() throws IOException
	{
		// popup1.png: 40x40, 2-bit indexed, a 4-entry PLTE right after IHDR at byte 33.
		byte[] png = Files.readAllBytes(Paths.get("src/main/resources/popup1.png"));
		byte[] original = png.clone();
		// The expectations read each int's top byte as the PLTE entry index and its low 24 bits as
		// the colour.
		assertTrue(Trig.patchPalette(png, new int[] { 0x00FF8000, 0x0100FF00, 0x0200FF00, 0x0300FF00 }));
		// The PLTE chunk starts at 33: length 33–36, type 37–40, four entries of three bytes
		// 41–52, then the CRC 53–56. Entry 0 therefore sits at 41.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0x80, 0 }, Arrays.copyOfRange(png, 41, 44));
		CRC32 crc = new CRC32();
		// A PNG chunk CRC covers the chunk type and its data: 4 + 12 bytes from offset 37.
		crc.update(png, 37, 4 + 12);
		long stored = (png[53] & 0xFFL) << 24 | (png[54] & 0xFF) << 16 | (png[55] & 0xFF) << 8 | (png[56] & 0xFF);
		assertEquals(crc.getValue(), stored);
		assertArrayEquals(Arrays.copyOfRange(original, 57, original.length), Arrays.copyOfRange(png, 57, png.length));
		// Every pixel of the decoded image now has one of the patched colours.
		Image image = Image.createImage(png, 0, png.length);
		int[] px = new int[40 * 40];
		image.getRGB(px, 0, 40, 0, 0, 40, 40);
		for (int i = 0; i < px.length; i++) {
			int rgb = px[i] & 0xFFFFFF;
			// Entries 1 to 3 all became 00FF00, so every decoded pixel must be FF8000 or 00FF00;
			// the message shows any other colour in hex.
			assertTrue(Integer.toHexString(rgb), rgb == 0xFF8000 || rgb == 0x00FF00);
		}
		// Without a PLTE chunk nothing changes.
		byte[] header = Arrays.copyOf(original, 33);
		assertFalse(Trig.patchPalette(header, new int[] { 0x00FF8000 }));
		assertArrayEquals(Arrays.copyOf(original, 33), header);
	}

	@Test
	public void saveRecordKeepsOnlyTheLastDataAndMissingStoreLoadsNull() throws Exception
	{
		Trig.saveRecord("trigTest", bytes("first"));
		Trig.saveRecord("trigTest", bytes("second"));
		assertEquals("second", Trig.loadRecord("trigTest").readUTF());
		RecordStore rs = RecordStore.openRecordStore("trigTest", false);
		// A second save replacing the first leaves one record, not two.
		assertEquals(1, rs.getNumRecords());
		rs.closeRecordStore();
		// A store that was never saved loads as null rather than throwing.
		assertNull(Trig.loadRecord("trigTestNeverSaved"));
	}

	private static ByteArrayOutputStream bytes(String s) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// writeUTF adds a length prefix, which the readUTF on the loaded data needs to read the
		// string back.
		new DataOutputStream(baos).writeUTF(s);
		return baos;
	}
}

/*
 * Static helpers for fixed-point trigonometry, built on a whole-degree sine table scaled by 10000.
 * Alongside are a CRC-32 used to rewrite palette entries inside a chunked image byte array,
 * resource and record-store I/O, line splitting of a byte stream, and literal string replacement.
 * cos and tan reduce to sin, and writePaletteAndCrc recomputes the chunk checksum with crc32 after
 * patching. The CRC table is built lazily on first use and kept in a static field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Trig
{
	/**
	 * Index is the angle in degrees from 0 to 90, and 10000 stands for 1; e.g. index 30 holds
	 * 5000.
	 */
	public static final int[] sinTable = { 0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588, 2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000 };

	/**
	 * Filled on the first crc32 call and reused afterwards.
	 */
	private static int[] crcTable = null;

	private static long crc32(byte[] buf, int off, int len)
	{
		if (Trig.crcTable == null)
		{
			Trig.crcTable = new int[256];
			for (int n = 0; n < 256; n++)
			{
				int c = n;
				int k = 8;
				while (--k >= 0) {
					if ((c & 0x1) != 0) {
						// Reflected CRC-32 polynomial: each of the 8 steps shifts right and XORs
						// it in when the low bit was set.
						c = -306674912 ^ c >>> 1;
					}
					else
						c >>>= 1;
				}
				Trig.crcTable[n] = c;
			}
		}
		// The register starts as all ones and is inverted at the end; with len 0 the result is -1
		// ^ 0xFFFFFFFF = 0.
		int c = -1;
		while (--len >= 0) {
			c = Trig.crcTable[(c ^ buf[(off++)]) & 0xFF] ^ c >>> 8;
		}
		c = c ^ 0xFFFFFFFF;
		// Masking into a long yields the unsigned 32-bit value.
		return c & 0xFFFFFFFFL;
	}

	public static boolean inRect(int x, int y, int left, int right, int top, int bottom)
	{
		// True only when x lies strictly between left and right and y strictly between top and
		// bottom. Points on an edge give false; e.g. inRect(0, 5, 0, 10, 0, 10) is false.
		return (x > left) && (x < right) && (y > top) && (y < bottom);
	}

	private static boolean writePaletteAndCrc(byte[] file, short[][] pal)
	{
		// Chunks start after an 8-byte header. Each holds a 4-byte big-endian length, 4 type
		// bytes, the data, and a 4-byte CRC.
		int limit = 8;
		while (limit < file.length)
		{
			int chkSize = (file[limit] << 24) + ((file[(limit + 1)] & 0xFF) << 16) + ((file[(limit + 2)] & 0xFF) << 8) + (file[(limit + 3)] & 0xFF);

			if ((file[(limit + 4)] != 80) || (file[(limit + 5)] != 76) || (file[(limit + 6)] != 84) || (file[(limit + 7)] != 69))
			{
				// Skips length, type, data and CRC to reach the next chunk.
				limit += 8 + chkSize + 4;
			}
			else {
				int ini = limit + 8;
				for (int ind = 0; ind < pal.length; ind++) {
					// The first field of each entry is a palette index; its three colour bytes
					// land at index * 3 within the chunk data.
					int pos = ini + pal[ind][0] * 3;
					file[pos] = ((byte)(pal[ind][1] & 0xFF));
					file[(pos + 1)] = ((byte)(pal[ind][2] & 0xFF));
					file[(pos + 2)] = ((byte)(pal[ind][3] & 0xFF));
				}

				// The CRC covers the type bytes and the data, hence chkSize + 4 bytes starting at
				// limit + 4.
				long checksum = crc32(file, limit + 4, chkSize + 4);

				// Moves to the CRC field right after the data, where the new checksum is stored
				// big-endian. Only the first matching chunk is patched.
				limit += 8 + chkSize;
				file[limit] = ((byte)((checksum & 0xFF000000) >> 24));

				file[(limit + 1)] = ((byte)((checksum & 0xFF0000) >> 16));

				file[(limit + 2)] = ((byte)((checksum & 0xFF00) >> 8));

				file[(limit + 3)] = ((byte)(checksum & 0xFF));
				return true;
			}
		}
		// No chunk matched before the end, and the array is left untouched.
		return false;
	}

	public static boolean patchPalette(byte[] file, int[] newColors)
	{
		short[][] pal = new short[newColors.length][4];
		for (int i = 0; i < newColors.length; i++) {
			int color = newColors[i];
			// Each int packs the palette index in its top byte, then red, green and blue. For
			// example, 0x02FF8000 sets entry 2 to 255, 128, 0 at data offsets 6 to 8, editing file
			// in place.
			pal[i][0] = ((short)(color >> 24 & 0xFF));

			pal[i][1] = ((short)((color & 0xFF0000) >> 16));

			pal[i][2] = ((short)((color & 0xFF00) >> 8));

			pal[i][3] = ((short)(color & 0xFF));
		}
		return writePaletteAndCrc(file, pal);
	}

	public static byte[] readResource(String fileName)
	{
		ByteArrayOutputStream baos;
		byte[] array = new byte[64];
		try {
			baos = new ByteArrayOutputStream();
			// Names resolve through ByteArrayOutputStream's class, so relative names resolve in
			// its package. Any failure, a missing resource included, returns null.
			DataInputStream dis = new DataInputStream(baos.getClass().getResourceAsStream(fileName));
			int j;
			while ((j = dis.read(array)) != -1) {
				baos.write(array, 0, j);
			}

			byte[] data = baos.toByteArray();

			dis.close();
			baos.close();
			return data;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static DataInputStream openResource(String resourceFilename)
	{
		DataInputStream dis;
		try
		{
			// Same lookup, but through the String class; the caller owns the stream and must close
			// it.
			dis = new DataInputStream(resourceFilename.getClass().getResourceAsStream(resourceFilename));
		}
		catch (Exception e)
		{
			return null;
		}

		return dis;
	}

	public static int sin(int angle)
	{
		// A negative angle gives the negated sine of its absolute value, since sine is odd; then
		// out-of-range angles reduce modulo 360.
		if (angle < 0)
			return -sin(-angle);
		if (Math.abs(angle) >= 360) {
			angle = Math.abs(angle) % 360;
		}
		if (Math.abs(angle) <= 90)
			return sinTable[Math.abs(angle)];
		if ((Math.abs(angle) > 90) && (Math.abs(angle) <= 180))
			return sinTable[(90 - (Math.abs(angle) - 90))];
		if ((Math.abs(angle) > 180) && (Math.abs(angle) <= 270)) {
			// The third and fourth quadrants negate; 210 reads index 30 and returns -5000, as does
			// 330 through 360 - 330.
			return -sinTable[(Math.abs(angle) - 180)];
		}
		return -sinTable[(360 - Math.abs(angle))];
	}

	public static int cos(int angle)
	{
		if (Math.abs(angle) >= 360) {
			angle = Math.abs(angle) % 360;
		}
		if (Math.abs(angle) <= 90)
			return sin(90 - Math.abs(angle));
		if ((Math.abs(angle) > 90) && (Math.abs(angle) <= 180))
			return -sin(Math.abs(angle) - 90);
		if ((Math.abs(angle) > 180) && (Math.abs(angle) <= 270)) {
			return sin(270 - (Math.abs(angle) - 180));
		}
		return -sin(360 - (Math.abs(angle) - 270));
	}

	public static int tan(int angle)
	{
		// The result is scaled by 10000: tan(45) = 7071 * 10000 / 7071 = 10000. cos is 0 at 90 and
		// 270, where the division throws ArithmeticException.
		return sin(angle) * 10000 / cos(angle);
	}

	public static final String[] readLines(DataInputStream dis, int totalLines)
	{
		// Reads exactly totalLines lines, each ending at LF or CR. Once the stream ends, the
		// partial line is kept and every later entry becomes an empty string.
		String[] lines = new String[totalLines];

		for (int linesRead = 0; linesRead < totalLines; linesRead++) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				byte nchar = dis.readByte();
				// An empty line ends at its first byte.
				if ((nchar != 10) && (nchar != 13))
				do {
					// '~' marks a line break inside a line
					if ((nchar & 0xFF) == 126) {
						nchar = 10;
					}
					baos.write(nchar);
				}
				while (((nchar = (byte)dis.readUnsignedByte()) != 10) && (nchar != 13));

				byte[] cad = baos.toByteArray();
				// Bytes are decoded with the platform default encoding.
				lines[linesRead] = new String(cad, 0, baos.size());
				if (nchar == 13) {
					// Consumes the byte after a CR, taken as the LF of a CRLF pair.
					dis.readByte();
				}
			} catch (EOFException e) {
				byte[] cad = baos.toByteArray();
				lines[linesRead] = new String(cad, 0, baos.size());
			}
			catch (IOException e) {
			}
		}
		return lines;
	}

	public static void saveRecord(String id, ByteArrayOutputStream baos)
	{
		try {
			// Creates the store if absent, deletes every record, then adds one. The store
			// therefore always ends with a single record holding the stream's bytes.
			RecordStore rs = RecordStore.openRecordStore(id, true);

			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				rs.deleteRecord(re.nextRecordId());
			}
			byte[] data = baos.toByteArray();

			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			baos.close();
		}
		catch (Exception e) {
			// Failures are only printed, and the caller gets no signal.
			e.printStackTrace();
		}
	}

	public static DataInputStream loadRecord(String id)
	{
		try
		{
			// Opens without creating, so a missing store returns null; otherwise the first
			// enumerated record comes back as a stream, and the store is closed.
			RecordStore rs = RecordStore.openRecordStore(id, false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
			rs.closeRecordStore();
			return new DataInputStream(bais);
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String replaceAll(String originstr, String substr, String replacement)
	{
		// An empty source or an empty pattern returns the source unchanged.
		if (originstr.length() == 0) {
			return originstr;
		}
		int n = substr.length();
		int index = 0;
		if (n == 0) {
			return originstr;
		}
		StringBuffer sbuf = new StringBuffer();
		// Replaces left to right without overlap: replaceAll("a-b-c", "-", "+") appends "a+", then
		// "b+", then the remaining "c", giving "a+b+c".
		while ((index = originstr.indexOf(substr)) != -1) {
			if (index != 0)
				sbuf.append(originstr.substring(0, index) + replacement);
			else {
				sbuf.append(replacement);
			}
			originstr = originstr.substring(index + n);
		}
		sbuf.append(originstr);
		return sbuf.toString();
	}
}

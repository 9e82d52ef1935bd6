/*
 * Bitmap font read from an .ssf stream: a small header, one box per glyph, then an indexed-colour
 * PNG atlas holding every glyph. Palette 0 is the atlas as stored; each extra palette is a copy of
 * the PNG with its colour entries rewritten by Trig.patchPalette, decoded once in the constructor.
 * Text is measured as glyph width plus spacing per character, wrapped at spaces and '\n', and drawn
 * glyph by glyph with drawRegion, single lines, wrapped boxes, or a scrolling window with a bar.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SsfFont
{
	public int lineHeight;
	public int lineSpacing;
	/**
	 * Gap in pixels added after every glyph, the last one included.
	 */
	public int spacing;
	/**
	 * Advance used for characters the font has no glyph for (a missing space, for instance).
	 */
	public int charWidth;
	/**
	 * Glyph index + 1 per char code, so 0 means no glyph; sized to the highest code in the file.
	 */
	private short[] glyphOf;
	private short[] glyphX;
	private short[] glyphY;
	private short[] glyphW;
	private Image[] images;
	private Image image;
	/**
	 * The box of drawScrolling while it draws (x, y, w, h), else null.
	 */
	private int[] window;

	public SsfFont(DataInputStream in, int[][] palettes)
	{
		this.glyphOf = new short[0];
		this.images = new Image[1];
		try {
			this.lineHeight = in.readUnsignedByte();
			this.lineSpacing = in.readUnsignedByte();
			this.spacing = in.readUnsignedByte();
			this.charWidth = in.readUnsignedByte();
			int count = in.readUnsignedShort();
			char[] codes = new char[count];
			this.glyphX = new short[count];
			this.glyphY = new short[count];
			this.glyphW = new short[count];
			int maxCode = -1;
			for (int i = 0; i < count; i++) {
				codes[i] = (char)in.readUnsignedShort();
				this.glyphX[i] = in.readShort();
				this.glyphY[i] = in.readShort();
				this.glyphW[i] = (short)in.readUnsignedByte();
				maxCode = Math.max(maxCode, codes[i]);
			}
			this.glyphOf = new short[maxCode + 1];
			for (int i = 0; i < count; i++) {
				this.glyphOf[codes[i]] = (short)(i + 1);
			}
			// Everything after the glyph table is the PNG atlas.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int n;
			while ((n = in.read(buf)) != -1) {
				baos.write(buf, 0, n);
			}
			in.close();
			byte[] png = baos.toByteArray();
			int extra = palettes == null ? 0 : palettes.length;
			this.images = new Image[1 + extra];
			this.images[0] = Image.createImage(png, 0, png.length);
			for (int k = 1; k <= extra; k++) {
				// patchPalette edits in place, so every palette starts from a fresh copy.
				byte[] copy = new byte[png.length];
				System.arraycopy(png, 0, copy, 0, png.length);
				Trig.patchPalette(copy, palettes[k - 1]);
				this.images[k] = Image.createImage(copy, 0, copy.length);
			}
		}
		catch (Exception e) {
			// A missing or truncated file leaves a font that measures but draws nothing.
			e.printStackTrace();
		}
		this.image = this.images[0];
	}

	public void setPalette(int p)
	{
		this.image = this.images[p];
	}

	/**
	 * Glyph index for c, or -1 when the font has none.
	 */
	private int glyph(char c)
	{
		return c < this.glyphOf.length ? this.glyphOf[c] - 1 : -1;
	}

	private int advance(char c)
	{
		// '\n' is never drawn and takes no room; unknown characters take charWidth.
		if (c == '\n') {
			return 0;
		}
		int i = this.glyph(c);
		return (i < 0 ? this.charWidth : this.glyphW[i]) + this.spacing;
	}

	private int rangeWidth(char[] text, int start, int end)
	{
		int w = 0;
		for (int i = start; i < end; i++) {
			w += this.advance(text[i]);
		}
		return w;
	}

	public int stringWidth(char[] text)
	{
		return this.rangeWidth(text, 0, text.length);
	}

	private void drawRange(Graphics g, char[] text, int start, int end, int x, int y, int anchor)
	{
		// Alignment uses the inked width, leaving out the spacing after the last glyph.
		int w = this.rangeWidth(text, start, end);
		if (w > 0) {
			w -= this.spacing;
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		}
		else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= this.lineHeight / 2;
		}
		else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
			y -= this.lineHeight;
		}
		for (int i = start; i < end; i++) {
			int k = this.glyph(text[i]);
			if ((k >= 0) && (text[i] != '\n')) {
				// Each glyph sets its own clip, so text shows whatever clip the caller left, and
				// the clip ends on the last glyph; a scrolling window cuts the glyphs further.
				g.setClip(x, y, this.glyphW[k], this.lineHeight);
				if (this.window != null) {
					g.clipRect(this.window[0], this.window[1], this.window[2], this.window[3]);
				}
				g.drawRegion(this.image, this.glyphX[k], this.glyphY[k], this.glyphW[k], this.lineHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
			}
			x += this.advance(text[i]);
		}
	}

	public void drawString(Graphics g, char[] text, int x, int y, int anchor)
	{
		this.drawRange(g, text, 0, text.length, x, y, anchor);
	}

	/**
	 * One {start, end} pair (end exclusive) per line. Empty text gives no lines; each '\n' ends a
	 * line, so a trailing '\n' leaves an empty last line.
	 */
	public short[][] wrap(char[] text, int width)
	{
		short[] pairs = new short[16];
		int count = 0;
		int n = text.length;
		int start = 0;
		while (n > 0) {
			int w = 0;
			int lastSpace = -1;
			int i = start;
			// Takes characters while they fit; the first one always goes in so a glyph wider
			// than width cannot stall the loop.
			while ((i < n) && (text[i] != '\n')) {
				int a = this.advance(text[i]);
				if ((w + a > width) && (i > start)) {
					break;
				}
				if (text[i] == ' ') {
					lastSpace = i;
				}
				w += a;
				i++;
			}
			int end = i;
			int next;
			if ((i >= n) || (text[i] == '\n') || (text[i] == ' ')) {
				// Stops at the end, at a newline, or at a space that overflowed; the separator is
				// dropped. Only a '\n' may open an empty last line, not an overflowing final space.
				next = (i + 1 >= n) && (i < n) && (text[i] == ' ') ? n + 1 : i + 1;
			}
			else if (lastSpace > start) {
				// Mid-word: goes back to the last space and drops it.
				end = lastSpace;
				next = lastSpace + 1;
			}
			else {
				// A single word wider than the line is cut where it overflows.
				next = i;
			}
			if (count * 2 + 2 > pairs.length) {
				short[] grown = new short[pairs.length * 2];
				System.arraycopy(pairs, 0, grown, 0, pairs.length);
				pairs = grown;
			}
			pairs[count * 2] = (short)start;
			pairs[count * 2 + 1] = (short)end;
			count++;
			if (next > n) {
				break;
			}
			start = next;
		}
		short[][] lines = new short[count][2];
		for (int j = 0; j < count; j++) {
			lines[j][0] = pairs[j * 2];
			lines[j][1] = pairs[j * 2 + 1];
		}
		return lines;
	}

	/**
	 * Draws lines first..last-1 from y downwards, each aligned horizontally inside [x, x + w).
	 */
	private void drawWrapped(Graphics g, char[] text, short[][] lines, int first, int last, int x, int y, int w, int anchor)
	{
		int h = Graphics.LEFT;
		if ((anchor & Graphics.HCENTER) != 0) {
			h = Graphics.HCENTER;
			x += w / 2;
		}
		for (int i = first; i < last; i++) {
			this.drawRange(g, text, lines[i][0], lines[i][1], x, y, Graphics.TOP | h);
			y += this.lineHeight + this.lineSpacing;
		}
	}

	public void drawLines(Graphics g, char[] text, int x, int y, int w, int h, int anchor, int firstLine, int lineCount)
	{
		short[][] lines = this.wrap(text, w);
		int last = Math.min(lines.length, firstLine + lineCount);
		if (last <= firstLine) {
			return;
		}
		// The block has no spacing below its last line.
		int blockHeight = (last - firstLine) * (this.lineHeight + this.lineSpacing) - this.lineSpacing;
		if ((anchor & Graphics.VCENTER) != 0) {
			y += (h - blockHeight) / 2;
		}
		this.drawWrapped(g, text, lines, firstLine, last, x, y, w, anchor);
	}

	public void drawText(Graphics g, char[] text, int x, int y, int w, int h, int anchor)
	{
		this.drawLines(g, text, x, y, w, h, anchor, 0, Integer.MAX_VALUE);
	}

	/**
	 * Draws the part of the wrapped text seen through [y, y + h) after scrolling up by scroll
	 * pixels, and returns scroll clamped to 0..textHeight - h. Only the horizontal part of anchor
	 * is used. The clip is left set to the window.
	 */
	public int drawScrolling(Graphics g, char[] text, int x, int y, int w, int h, int anchor, int scroll, int barWidth, int barColor)
	{
		int step = this.lineHeight + this.lineSpacing;
		int textWidth = w;
		short[][] lines = this.wrap(text, textWidth);
		boolean overflow = lines.length * step > h;
		if (overflow) {
			// Rewraps narrower to leave room for the bar; this can only add lines.
			textWidth = w - barWidth;
			lines = this.wrap(text, textWidth);
		}
		int textHeight = lines.length * step;
		scroll = Math.max(0, Math.min(scroll, textHeight - h));
		int first = scroll / step;
		int last = Math.min(lines.length, (scroll + h) / step + 1);
		this.window = new int[] { x, y, w, h };
		this.drawWrapped(g, text, lines, first, last, x, y - scroll + first * step, textWidth, anchor);
		this.window = null;
		g.setClip(x, y, w, h);
		if (overflow) {
			int barX = x + w - barWidth;
			int thumbHeight = Math.max(2, h * h / textHeight);
			int thumbY = Math.min(y + scroll * h / textHeight, y + h - thumbHeight);
			g.setColor(barColor);
			g.drawRect(barX, y, barWidth - 1, h - 1);
			g.fillRect(barX, thumbY, barWidth, thumbHeight);
		}
		return scroll;
	}
}

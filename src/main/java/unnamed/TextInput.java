/*
 * Single-line text field that builds its text from key codes and draws itself with a SsfFont. The
 * constructor sizes the box from the width of "W" and fills three lookup tables. handleKey turns
 * each accepted code into a character through mapKeyToChar, edits the buffer, and recomputes the
 * tail to show once the text is too wide. paint then draws the frame, the background, a blinking
 * cursor, and either that tail or the whole text. handleKey must run after each change so that
 * paint sees the current visible tail.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInput
{
	public int width;
	public int height;
	private int border;
	private int borderColor;
	private int backgroundColor;
	private SsfFont font;
	private StringBuffer text;
	private long lastKeyTime;
	private int lastKey;
	private char[][] lowerChars;
	private char[][] upperChars;
	private char[][] digitChars;
	private int maxLength;
	private int visibleLength;
	/**
	 * Width of one character cell: the measured width of "W" plus the font spacing. It is the unit
	 * for both the box width and the scroll margin.
	 */
	private int cellWidth;
	/**
	 * Number of trailing characters shown once the text outgrows the box, or 0 while the whole
	 * text fits. paint draws visibleText only when this exceeds visibleLength.
	 */
	private int visibleSuffixLength;
	private String visibleText;

	public TextInput(SsfFont font, int maxLength, int visibleLength)
	{
		this.width = 0;
		this.height = 0;
		this.border = 2;
		this.borderColor = 0;
		this.backgroundColor = 16777215;
		this.font = null;
		this.text = null;
		this.lastKeyTime = 0L;
		this.lastKey = 0;
		this.lowerChars = null;
		this.upperChars = null;
		this.digitChars = null;
		this.maxLength = 0;
		this.visibleLength = 0;
		this.cellWidth = 0;
		this.visibleSuffixLength = 0;
		this.visibleText = "";

		this.font = font;
		this.text = new StringBuffer(maxLength);
		this.maxLength = maxLength;
		this.visibleLength = visibleLength;
		this.cellWidth = this.font.stringWidth("W".toCharArray()) + this.font.spacing;
		// Room for visibleLength plus four cells and five borders; e.g. visibleLength 10,
		// cellWidth 8 and border 2 give 14 * 8 + 10 = 122 pixels.
		this.width = ((this.visibleLength + 4) * this.cellWidth + this.border * 5);
		// Two borders above and two below the font height: the outer frame plus inner padding,
		// matching the 2 * border text offset in paint.
		this.height = (this.font.lineHeight + 2 * (2 * this.border));
		// Order in the lower table matters: a to o sit at 0 to 14 and r to z at 15 to 23. Then p,
		// q, ñ, '.', '@' and space sit at 24 to 29, the fixed indices mapKeyToChar reads.
		initCharTables(new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "r", "s", "t", "u", "v", "w", "x", "y", "z", "p", "q", "\u00f1", ".", "@", " " }, new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "\u00d1" }, new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" });
	}

	private void initCharTables(String[] lowers, String[] uppers, String[] digits)
	{
		this.lowerChars = new char[lowers.length][];
		this.upperChars = new char[uppers.length][];
		this.digitChars = new char[digits.length][];
		for (int i = 0; i < lowers.length; i++) {
			this.lowerChars[i] = lowers[i].toCharArray();
		}
		for (int i = 0; i < uppers.length; i++) {
			this.upperChars[i] = uppers[i].toCharArray();
		}
		for (int i = 0; i < digits.length; i++)
			this.digitChars[i] = digits[i].toCharArray();
	}

	public final String getText()
	{
		return this.text.toString();
	}

	public final void handleKey(int key)
	{
		// Accepted codes append only while the text is shorter than maxLength.
		if (((key == -6) || (key == -7) || (key == 32) || (key == 46) || ((key >= 48) && (key <= 57)) || ((key >= 64) && (key <= 90)) || ((key >= 97) && (key <= 111)) || ((key >= 114) && (key <= 122)) || (key == 209) || (key == 241)) && (this.text.length() < this.maxLength))
		{
			if (this.lowerChars != null) {
				// A repeat of the same code within 1000 ms overwrites the last character instead
				// of appending, so pressing 'a' twice inside a second leaves a single 'a'.
				if ((System.currentTimeMillis() < this.lastKeyTime + 1000L) && (key == this.lastKey)) {
					this.text.setCharAt(this.text.length() - 1, mapKeyToChar(key));
				}
				else {
					this.lastKey = key;

					this.text.append(mapKeyToChar(key));
				}
				this.lastKeyTime = System.currentTimeMillis(); }
		}
		else if (((key == -6) || (key == -7) || (key == 32) || (key == 46) || ((key >= 48) && (key <= 57)) || ((key >= 64) && (key <= 90)) || ((key >= 97) && (key <= 111)) || ((key >= 114) && (key <= 122)) || (key == 209) || (key == 241)) && (this.text.length() == this.text.capacity()) && (System.currentTimeMillis() < this.lastKeyTime + 1000L) && (key == this.lastKey))
		{
			// Once the buffer is full to its capacity, a repeat of the last code within 1000 ms
			// still rewrites the final character and restarts the timer.
			this.text.setCharAt(this.text.length() - 1, mapKeyToChar(key));
			this.lastKeyTime = System.currentTimeMillis();
		} else if ((key == -8) && (this.text.length() > 0))
		{
			// Key -8 removes the last character; it is ignored on empty text. The next key
			// appends, even when it repeats the one before.
			this.text.deleteCharAt(this.text.length() - 1);
			this.lastKey = 0;
		}

		int w = this.font.stringWidth(this.text.toString().toCharArray());

		this.visibleText = null;
		// The tail logic starts once the text comes within two cells of the box width.
		if (w >= this.width - this.cellWidth * 2) {
			this.visibleSuffixLength = this.visibleLength;
			// Grows the tail from visibleLength characters until it measures at least width - 2 *
			// cellWidth, keeping the newest characters in view.
			while (this.font.stringWidth(this.text.toString().substring(this.text.length() - this.visibleSuffixLength, this.text.length()).toCharArray()) < this.width - this.cellWidth * 2) {
				this.visibleSuffixLength += 1;
			}
			this.visibleText = this.text.toString().substring(this.text.length() - this.visibleSuffixLength, this.text.length()); } else {
			// Text fits, so paint falls back to drawing all of it.
			this.visibleSuffixLength = 0;
		}
	}

	private char mapKeyToChar(int key) {
		// 'A' is returned for a code that no branch matches; handleKey only passes codes that do
		// match.
		char c = 'A';
		if (((key >= 97) && (key <= 111)) || ((key >= 114) && (key <= 122)) || (key == -6) || (key == -7) || (key == 241) || (key == 46) || (key == 64) || (key == 32))
		{
			if (key == -6) {
				c = this.lowerChars[24][0];
			}
			else if (key == -7) {
				c = this.lowerChars[25][0];
			}
			else if (key == 241) {
				c = this.lowerChars[26][0];
			}
			else if (key == 46) {
				c = this.lowerChars[27][0];
			}
			else if (key == 64) {
				c = this.lowerChars[28][0];
			}
			else if (key == 32) {
				c = this.lowerChars[29][0];
			}
			else if ((key >= 97) && (key <= 111)) {
				// Codes 97 to 111 index directly. Codes 114 to 122 skip 112 and 113 and shift by
				// 15, so 114 reads index 15, which is 'r'.
				c = this.lowerChars[(key - 97)][0];
			}
			else if ((key >= 114) && (key <= 122))
				c = this.lowerChars[(key - 114 + 15)][0];
		}
		else if (((key >= 65) && (key <= 90)) || (key == 209)) {
			if (key == 209) {
				// Code 209 takes the last upper-case entry.
				c = this.upperChars[(this.upperChars.length - 1)][0];
			}
			else {
				c = this.upperChars[(key - 65)][0];
			}
		}
		else if ((key >= 48) && (key <= 57)) {
			c = this.digitChars[(key - 48)][0];
		}
		return c;
	}

	public final void paint(Graphics g, int x, int y, boolean drawCursor)
	{
		// Clip is one pixel wider and taller than the box.
		g.setClip(x, y, this.width + 1, this.height + 1);

		g.setColor(this.borderColor);
		// Fills the whole box in the border colour; the inset rectangle below overdraws it with
		// the background, leaving a frame one border thick.
		g.fillRect(x, y, this.width, this.height);

		g.setColor(this.backgroundColor);
		g.fillRect(x + this.border, y + this.border, this.width - 2 * this.border, this.height - 2 * this.border);

		if (drawCursor) {
			// Blinks: time is cut into 500 ms slots, and the cursor is drawn in even slots only.
			if (System.currentTimeMillis() / 500L % 2L == 0L) {
				g.setColor(this.borderColor);

				if (this.visibleSuffixLength > this.visibleLength) {
					// Cursor sits border pixels past the end of the text, since text starts at x +
					// 2 * border. It is border wide and spans the inner padding.
					g.fillRect(x + this.font.stringWidth(this.visibleText.toCharArray()) + 3 * this.border, y + 2 * this.border, this.border, this.height - 4 * this.border);
				}
				else {
					g.fillRect(x + this.font.stringWidth(this.text.toString().toCharArray()) + 3 * this.border, y + 2 * this.border, this.border, this.height - 4 * this.border);
				}
			}
		}

		if (this.visibleSuffixLength > this.visibleLength) {
			this.font.drawString(g, this.visibleText.toCharArray(), x + 2 * this.border, y + 2 * this.border, Graphics.TOP | Graphics.LEFT);
		}
		else
			this.font.drawString(g, this.text.toString().toCharArray(), x + 2 * this.border, y + 2 * this.border, Graphics.TOP | Graphics.LEFT);
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Renderer for a multi-line text area.
 *
 */
public final class TextAreaControl extends TextBoxControl
{
	private int visibleRows;
	private boolean borderless;

	private int boxHeight;
	private String textBefore = null;
	private String textAfter = null;
	private int cursorLine = 0;
	private int cursorX = 0;
	private String[] lines = null;
	private int firstLine = 0;
	private int padding = 0;

	public TextAreaControl(String defaultValue, int visibleRows, int maxLength,
		int flags, boolean borderless)
	{
		super(defaultValue, maxLength, flags);
		this.visibleRows = visibleRows;
		this.borderless = borderless;

		this.padding = this.borderless ? 0 : 5;
		this.boxHeight = padding * 2 + visibleRows * (this.plainHeight + 1) - 1;
	}

	public TextAreaControl(String defaultValue, int visibleRows, int maxLength,
		int flags)
	{
		this(defaultValue, visibleRows, maxLength, flags, false);
	}

	/**
	 * Draw the given textbox control.
	 */
	public void drawBox(Graphics g, int boxX, int boxY, int boxW, int boxH,
		boolean hasFocus, boolean highlight)
	{
		try
		{
			// draw background and border
			g.setColor(highlight ? 0xf5f2e9 : 0xffffff);
			g.fillRect(boxX, boxY, boxW, boxH);
			if (!this.borderless)
			{
				g.setColor(hasFocus ? 0x664a1b : 0xcccccc);
				g.drawRect(boxX, boxY, boxW, boxH);

				if (hasFocus)
				{
					g.setColor(0xff9600);
					g.drawRect(boxX - 1, boxY - 1, boxW + 2, this.boxHeight + 2);
				}
			}

			String text = this.text;
			if ((this.flags & TextField.PASSWORD) != 0)
				text = TextUtils.mask(text);

			int boxWidth = boxW - (this.padding * 2);
			if (this.lines == null)
			{
				this.wrapLines(boxWidth);

				this.updateCursor();
			}

			int xPos = boxX + this.padding;
			int yPos = boxY + this.padding;
			int ySkip = plainHeight + 1;

			g.setFont(plainFont);

			// highlight the text while the first key press is pending
			if (firstKeyPending && hasFocus && !this.borderless)
			{
				g.setColor(0xfcc999);
				g.fillRect(xPos, yPos, Math.min(plainFont.stringWidth(text), boxWidth),
					Math.min(lines.length * ySkip, boxH - 8));
			}
			for (int i = 0, y = yPos; i < Math.min(lines.length - this.firstLine, this.visibleRows); ++i, y += ySkip)
			{
				String fstr = lines[this.firstLine + i];
				if (this.readOnly)
				{
				}

				g.setColor(0);
				g.drawString(fstr, xPos, y, Graphics.LEFT | Graphics.TOP);

				if (this.cursorVisible && hasFocus && this.firstLine + i == this.cursorLine)
				{
					g.setColor(0x8d6831);
					g.drawLine(xPos + this.cursorX, y, xPos + this.cursorX, y + ySkip);
				}
			}
		}
		catch (Exception ex)
		{
			if (Logger.debugEnabled)
				Logger.logException("TextAreaControl", "drawValueBox", ex);
		}
	}

	/**
	 * Return the height of the value-box in pixels.
	 */
	public int getBoxHeight()
	{
		return this.boxHeight;
	}

	/**
	 * Called when the text changes; forces the lines to be re-wrapped.
	 */
	public void onTextChanged()
	{
		this.lines = null;
	}

	/**
	 * Called when the caret moves; updates the cursor position.
	 */
	public void onCaretMoved()
	{
		this.updateCursor();
	}

	/**
	 * Deletes as the superclass does, then forces the lines to be re-wrapped.
	 */
	public void backspace()
	{
		super.backspace();

		if (Logger.debugEnabled)
			Logger.log("backspace()");
	
		this.lines = null;
	}

	/**
	 * Wrap the text, including any suggested character, into lines no wider
	 * than the given width.
	 */
	private void wrapLines(int maxWidth)
	{
		String text = this.text;
		if ((this.flags & TextField.PASSWORD) != 0)
			text = TextUtils.mask(text);

		this.textBefore = text.substring(0, this.cursorPos);
		if (this.suggestedChar != 0)
			this.textBefore = this.textBefore + this.suggestedChar;
		this.textAfter = text.substring(this.cursorPos);

		this.lines = TextUtils.wrapLines(this.textBefore + this.textAfter, plainFont, maxWidth);
	}

	/**
	 * Update the cursorLine and cursorX variables to reflect the current
	 * cursorPos.
	 */
	private void updateCursor()
	{
		this.cursorLine = 0;
		this.cursorX = 0;

		if (this.lines != null && this.lines.length > 0)
		{
			int lineLength = this.lines[this.cursorLine].length();
			int cursorPos = this.cursorPos;
			for ( ; cursorPos >= lineLength && this.cursorLine < this.lines.length - 1; )
			{
				cursorPos -= lineLength;
				lineLength = this.lines[++this.cursorLine].length();
			}
			this.cursorX = plainFont.stringWidth(StringUtil.truncate(this.lines[this.cursorLine], cursorPos));

			if (this.cursorLine > this.visibleRows - 1)
				this.firstLine = this.cursorLine - (this.visibleRows - 1);
			else if (this.cursorLine < this.firstLine)
				this.firstLine = this.cursorLine;
		}
	}
}

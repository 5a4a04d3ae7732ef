/*
 * Panel that shows wrapped bold text, optionally followed by an empty box. onAttach wraps the text
 * into lines, which getContentHeight and paintContent both use, so it must run once the text is
 * non-null. setText re-wraps and repaints. When focused, a boxed block highlights its box and an
 * unboxed block draws a dotted outline round its text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextBlock extends Panel
{

	private String text;
	private Vector lines = null;
	private boolean boxed;
	private boolean centered = false;
	/**
	 * Height of the box under the text; it stays 0 with the one-argument constructor or when not
	 * boxed.
	 */
	public int boxHeight;
	
	public TextBlock(String text)
	{
		this.text = text;
		this.boxed = false;		
		this.centered = false;
	}
	
	public TextBlock(String text, boolean boxed)
	{
		this.text = text;
		this.boxed = boxed;
		
		boxHeight = this.boxed ? plainHeight + 8 : 0;
	}
		
	public final int getContentHeight()
	{
		// Two pixels of padding at top and bottom, one pixel after each line and one more after
		// the last; e.g. font height 12 and 3 lines give 2 + 40 + box + 2.
		return 2 + (text != null ? (((boldFont.getHeight() + 1) * lines.size()) + 1) : 0)  + getBoxHeight() + 2;
	}	
	
	public int getBoxHeight()
	{
		return boxHeight;
	}
	
	public final void setText(String text)
	{
		this.text = text;
		this.onAttach();
		requestRepaint();
	}
	
	public final void onAttach()
	{
		if (this.text != null)
		{
			lines = new Vector();
			// Wraps to the host width less two gaps on each side.
			int width = super.getHostWidth() - ((gap + gap) * 2);
			TextUtils.wrapText(this.text, boldFont, width, lines);
		}
		
		else lines = null;
	}	

	public final void paintContent(Graphics g, int contentLeft, int contentTop, int contentWidth, boolean isFocused)
	{
		int x = contentLeft + gap;
		int y = contentTop + 2;
		int w = contentWidth - (gap * 2) - 1;
		
		g.setFont(boldFont);
		g.setColor(0x000000);
		if (lines != null)
		{
			for(int i = 0; i < lines.size(); i++)
			{
				int lineHeight = boldFont.getHeight() + 1;
				String line = (String)lines.elementAt(i);
				if (centered) g.drawString(line, x + (w / 2), y, Graphics.HCENTER | Graphics.TOP);
				else g.drawString(line, x, y, Graphics.LEFT | Graphics.TOP);
				y += lineHeight;
			}
	
			// One extra pixel so the box or outline starts just below the last line.
			y++;
		}
		
		// If there is a box, just draw the box, otherwise draw a dotted outline when focused.
		if (this.boxed) drawBox(g, x, y, w, getBoxHeight(), isFocused, false);
		else if (isFocused)
		{
			g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(0xFCC999);
			// The outline spans from the top of the text down to y, one pixel wider on each side.
			g.drawRect(x-1, contentTop+2, w+2, y - (contentTop+2));    	
			g.setStrokeStyle(Graphics.SOLID);
		}
	}
	
	public void drawBox(Graphics g, int x, int y, int w, int h, boolean focused, boolean tint)
	{
    	// Tint picks the off-white fill instead of white; focus darkens the border and adds an
    	// orange ring one pixel outside it.
    	g.setColor(tint ? 0xf5f2e9 : 0xffffff);
		g.fillRect(x, y, w, h);
		g.setColor(focused ? 0x664a1b : 0xcccccc);
		g.drawRect(x, y, w, h);		
		if (focused)
		{
			g.setColor(0xFF9600);
			g.drawRect(x-1, y-1, w+2, h+2);
		}
	}	

	public void handleKey(int keyCode, boolean keyDown)
	{
	}	
	
}

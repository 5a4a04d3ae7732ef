/*
 * Draws a labelled check box panel: a square with an X when checked, the label in the bold font
 * cut to fit, and a two-tone frame when focused. Each notifyListener call flips the checked state,
 * passes on to the parent, then asks for a repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBox extends Panel
{
	public boolean		checked;

	private String		label;
	
	public CheckBox(String label)
	{
		this.label = label;
	}
	
	public final void handleKey(
			int			stdKey, 
			boolean		keyDown)
	{
	}
	
	public final int getContentHeight()
	{
		int		padding = (2 + 2);			// padding above and below
		
		// Two pixels of padding above and below one bold text line.
		return padding + boldHeight;
	}
	
	public final void paintContent(
			Graphics	g, 
			int			x, 
			int			yTop,	
			int			panelWidth,
			boolean		focusOnPanel)
	{
		int		y = yTop + 2;	// top of content, excluding padding
		int		panelX = x + gap;
		int		w = panelWidth - gap - gap;
		// For example, panelWidth 100, gap 3 and boldHeight 16 give w 94, a 12-pixel box and a
		// label width of 68.
		int		boxSize = boldHeight - 4;
		int		labelW = w - boldHeight - 8 - 2;
		
		String	displayTxt = TextUtils.truncateText(label, boldFont, labelW);
			
		g.setColor(0x000000);
		g.drawRect(panelX+2, y+2, boxSize, boxSize);
		
		if (checked)
		{
			// The two diagonals across the box draw the X.
			g.drawLine(panelX+2, y+2, panelX+2+boxSize, y+2+boxSize);
			g.drawLine(panelX+2+boxSize, y+2, panelX+2, y+2+boxSize);
		}
		
		g.setFont(boldFont);
		g.setColor(0x000000);
		g.drawString(displayTxt, panelX + boldHeight + 4, y, Graphics.TOP|Graphics.LEFT);
		
		if (focusOnPanel)
		{
			g.setColor(0x664A1B);
			g.drawRect(panelX, yTop, w, getContentHeight());
			
			g.setColor(0xFF9600);
			g.drawRect(panelX-1, yTop-1, w+2, getContentHeight()+2);
		}
	}
	
	public final void notifyListener()
	{
		// The state is toggled before super.notifyListener runs, so anything reached from there
		// reads the new value.
		this.checked = !this.checked;
		
		super.notifyListener();
		
		requestRepaint();
	}
}

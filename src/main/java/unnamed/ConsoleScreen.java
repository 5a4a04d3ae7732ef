/*
 * Shows the debug log as scrollable, wrapped text. The constructor sets the softkeys, loads a font
 * and arrow images, and starts a background thread. That thread waits one second, reads the log,
 * wraps it to the screen width and sets the scroll position near its end. Until the thread sets
 * loaded, drawContent shows statusText; after that it draws visibleLines rows from scrollOffset,
 * which onGameAction moves. Back closes the modal, and Clear deletes the log first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConsoleScreen extends GuiScreen
{
	private static final SoftkeyCommand backCommand = new SoftkeyCommand("Back", 1);
	private static final SoftkeyCommand clearCommand = new SoftkeyCommand("Clear");
	private static final CommandMenu commandSet = new CommandMenu(new SoftkeyCommand[] { clearCommand });
	
	private Font font;
	private Image upArrow = null, downArrow = null; 
	private String[] lines;
	private int scrollOffset = 0;
	private int lineHeight;
	private int visibleLines;
	/**
	 * Set only by the loader thread after lines, lineHeight and visibleLines are filled, so
	 * drawContent reads those only once this is true.
	 */
	private boolean loaded = false; 
	private boolean busy = false;
	private String statusText = "Loading...";
	
	public ConsoleScreen()
	{
		if (Logger.debugEnabled) Logger.log("ConsoleScreen.<init>");
		
		super.setLeftLabel(backCommand);
		super.setRightLabel(commandSet);
		
		try
		{
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			upArrow = BackgroundRenderer.loadImage("chrome/scroll_up");
			downArrow = BackgroundRenderer.loadImage("chrome/scroll_down");
		}
		
		catch (Exception e) { }		
		
		// Load and wrap the log in a background thread.
		Runnable loader = new Runnable() { public final void run()
		{
			final int width =  ConsoleScreen.this.getScreenWidth();
			final int height = ConsoleScreen.this.getContentHeight();
			
			StringUtil.sleep(1000);		
			
			try
			{
				lineHeight = font.getHeight() + 1;
				// Ten pixels are held back for the arrows; e.g. height 200 and lineHeight 13 give
				// 190 / 13 = 14 visible lines.
				visibleLines = (height - 10) / lineHeight;
				
				Logger.log("Viewing console");
				String logData = DebugLog.readLog();
				
				if (logData != null)
				{
					lines = TextUtils.wrapLines(logData, font, width - 2);					
					// Starts at the end of the log; e.g. 30 wrapped lines with 14 visible give
					// offset 18, so the last 12 lines show.
					scrollOffset = lines.length - visibleLines + 2;			
					loaded = true;					
				}
				
				else 
				{ 
					statusText = "No data";
					ConsoleScreen.this.repaint();
				}
			}
			
			catch (Exception e)
			{ 
				statusText = "Error:" + e.toString(); 
				ConsoleScreen.this.repaint();
				e.printStackTrace();
			}
			
			ConsoleScreen.this.repaint();

		}};
		
		ThreadRunner.startThread(loader, "LoadConsole");		
		
	}
		
	public final void drawContent(Graphics g, int width, int height)
	{
		try
		{
			g.setColor(0x000000);
			g.setFont(font);
			int pos;
			int line;			
			if (loaded && !busy)
			{
				if (!(scrollOffset <= 0) && upArrow != null) g.drawImage(upArrow, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
				// Text starts 5 pixels down, below the up arrow, and each row moves down by
				// lineHeight.
				for (line = 5, pos = 0; pos < visibleLines; line += lineHeight, pos++)
				{
					// Stops early once the offset runs past the end, which the scroll limit allows
					// by up to two lines.
					if (scrollOffset + pos >= lines.length)  break;
					g.drawString(lines[scrollOffset + pos], 1, line, Graphics.LEFT | Graphics.TOP);
				}
				if (!(scrollOffset >= lines.length - visibleLines + 1) && upArrow != null) g.drawImage(downArrow, width / 2, height -1, Graphics.BOTTOM | Graphics.HCENTER);
			}
			
			else
			{
				g.drawString(statusText, width / 2, height / 3, Graphics.HCENTER | Graphics.BASELINE);
			}
			
		}
		
		catch (Exception e) {  e.printStackTrace(); }
		
	}
	
	public final void onGameAction(int action, boolean isRepeat)
	{
		switch(action)
		{
		case Canvas.DOWN:
			// Down stops at lines.length - visibleLines + 2, the same value the loader starts
			// from.
			scrollOffset = scrollOffset < lines.length - visibleLines + 2 ? scrollOffset+1 : scrollOffset;
			break;
			
		case Canvas.UP:
			scrollOffset = scrollOffset > 0 ? scrollOffset-1 : 0;
			break;
		
		default:
			return;
		}
		
		this.repaint();		
	}    		
	
	public final void onCommand(SoftkeyCommand command)
	{
		if (command == backCommand)
		{
			Application.hideModal(0);
		}
		
		if (command == clearCommand)
		{
			DebugLog.deleteLog();
			
			Application.hideModal(0);
		}
	}
	
	
}

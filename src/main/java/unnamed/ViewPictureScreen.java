/*
 * Shows a picture decoded from captured bytes, or a caption in its place, with OK on the left
 * softkey and a menu of Cancel and Try Again on the right. Without a caption, drawContent scales
 * the image to fit and outlines a centred square on it in yellow. With a caption, only the wrapped
 * caption text is drawn. OK and Cancel close the modal with 1 and -1, and Try Again opens a new
 * CameraScreen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ViewPictureScreen extends GuiScreen
{
    private static final SoftkeyCommand okCommand = new SoftkeyCommand("OK");

    private static final SoftkeyCommand cancelCommand = new SoftkeyCommand("Cancel", 1);

    private static final SoftkeyCommand retryCommand = new SoftkeyCommand("Try Again");

    private static final CommandMenu commandList = new CommandMenu(new SoftkeyCommand[] { cancelCommand, retryCommand });

    public Image capturedImage = null;

    private Font font;

	private String caption;

    public ViewPictureScreen(byte[] capturedBuffer, String caption)
    {
        if (Logger.debugEnabled)
			Logger.log("ViewPictureScreen.<init>()");
		// Bytes that don't decode to an image throw from the constructor.
		this.capturedImage = Image.createImage(capturedBuffer, 0, capturedBuffer.length);
        if (Logger.debugEnabled)
			Logger.log("capturedImage is " + this.capturedImage.getWidth() + " x " + this.capturedImage.getHeight());
		this.caption = caption;
		super.setLeftLabel(okCommand);
		super.setRightLabel(commandList);
    }

    public final void drawContent(Graphics g, int screenWidth, int contentHeight)
    {
		try
        {
            // Set on each draw; drawCaption reads this font, so it must be set before that call.
            this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);			

            if (this.caption != null)
			{
				g.setFont(this.font);
				g.setColor(0);
				drawCaption(g, this.caption);
			}
			else
			{
				ClipState c = ImageUtil.drawScaledFit(g, this.capturedImage, 0, 0, screenWidth, contentHeight);
				g.setColor(0xffff00);
				
				// Outlines a square the size of the shorter side, centred along the longer side: a
				// 160 by 120 fit gives a 120 square starting 20 pixels in. The second rectangle, 1
				// pixel inside the first, makes the frame 2 pixels thick.
				if(c.width > c.height) {
					g.drawRect(c.x + ((c.width - c.height) / 2), c.y, c.height - 1, c.height - 1);
					g.drawRect(c.x + ((c.width - c.height) / 2) + 1, c.y + 1, c.height - 2, c.height - 2);
				}
				else {
					g.drawRect(c.x, c.y + ((c.height - c.width) /2), c.width - 1, c.width - 1);
					g.drawRect(c.x + 1, c.y + ((c.height - c.width) /2) + 1, c.width - 2, c.width - 2);			
				}
            }
		}
		catch (Exception ex)
		{
            if (Logger.debugEnabled)
				Logger.logException("ViewPictureScreen", "<init>", ex);
		}
    }

    public final void onCommand(SoftkeyCommand cmd)
    {
		if (cmd == okCommand)
		{
			Application.hideModal(1);
		}
		else if (cmd == cancelCommand)
		{
			Application.hideModal(-1);
		}
        else if (cmd == retryCommand)
        {
			Application.show(new CameraScreen());
        }
    }

	public final void onGameAction(int gameAction, boolean repeat)
	{
		// Currently inactive.
	}

    private void drawCaption(Graphics g, String sbdCaption)
    {
		String[] lines = TextUtils.wrapLines(sbdCaption, this.font, getWidth() - 8);
		int YPP = this.font.getHeight();
		// Starts half the line count above the centre, using integer division: 3 lines start 1
		// line height above it, and 4 lines start 2 above it.
		int y = (this.getContentHeight() / 2) - ((lines.length / 2) * YPP);
		int x = (this.getScreenWidth() / 2);
		for (int i = 0; i < lines.length; i++)
        {
			g.drawString(lines[i], x, y, Graphics.TOP|Graphics.HCENTER);
			y += YPP;
        }
    }
}

/*
 * Draws a speech bubble whose pointer image sits with its bottom at y and a nine-patch box above
 * it. The box is sized either from wrapped message text or from a height the caller gives. Both
 * public entry points share drawBubbleImpl, which returns the height used above y and can report
 * the text area through a ClipState.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBubble
{
	public static int drawBubble(Graphics g, int y, int width, String message, Font font)
	{
		return (drawBubbleImpl(g, y, width, message, font, 0, null));
	}

	public static int drawBubbleWithRect(Graphics g, int y, int width, int msgHeight, ClipState msgRect)
	{
		return (drawBubbleImpl(g, y, width, null, null, msgHeight, msgRect));
	}

	private static int drawBubbleImpl(Graphics g, int y, int width, String message, Font font, int msgHeight, ClipState msgRect)
	{
		try
		{
            String src = (HandsetProbe.hasMotorolaExtensions) ? "chrome/rbox_pointer_small" : "chrome/rbox_pointer";
            Image pointerBmp = BackgroundRenderer.loadImage(src);
            
            // The box bottom sits 2 pixels inside the pointer image, so the two overlap.
            int bottomContentY = (y - (pointerBmp.getHeight() - 2));

            int boxWidth = width - 8;
            
            int textWidth = boxWidth - 4;

            String[] lines = null;
            int linePitch = 0;

            if (message != null)
            {
                lines = TextUtils.wrapLines(message, font, textWidth);
                linePitch = font.getHeight() + 1;
                // Each line takes the font height plus 1, less 1 overall: 3 lines of a 12-pixel
                // font give 38.
                msgHeight = (lines.length * linePitch) - 1;
            }

            // Adds 4 pixels of padding above and below, so 38 becomes 46.
            int boxHeight = msgHeight + 4 + 4;

            int top = (bottomContentY - boxHeight);

            ImageUtil.drawNinePatch(g, "chrome/rbox_tileset", 4, top, boxWidth, boxHeight);

            int x = (width / 2);

            g.drawImage(pointerBmp, x, (y - 2) + 2, Graphics.BOTTOM|Graphics.HCENTER);

            if (message != null)
            {
                g.setFont(font);
                g.setColor(0x000000);

                int contentY = (bottomContentY - 2 - 2 - msgHeight);
                for (int i = 0; i < lines.length; i++)
                {
                    g.drawString(lines[i], x, contentY, Graphics.TOP|Graphics.HCENTER);
                    contentY += linePitch;
                }
            }

			if (msgRect != null)
			{
				msgRect.x = 4 + 4;
				msgRect.y = top + 2 + 2;
				msgRect.width = textWidth;
				msgRect.height = msgHeight;
			}

			// The result is the pointer height minus 2 plus the box height; after a failure it is
			// 0.
			return (y - bottomContentY + boxHeight);
		}
		catch (Exception ex)
		{
			Application.showFatalError("MessageBubble.draw", ex);
			return (0);
		}
	}
}

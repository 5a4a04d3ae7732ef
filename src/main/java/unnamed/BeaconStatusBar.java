/*
 * Draws the beacon status bar. The superclass draws the banner frame, and drawText replaces its
 * text with a bold first line and a second line built from sighting and scan state. In beacon mode
 * the first line shows the beacon location, otherwise the last scan location. If that is empty, or
 * no scan runs and nothing has been sighted, fixed placeholder lines are drawn instead. Otherwise
 * the second line shows an icon with the sighting count and, while a scan runs, a clock icon with
 * the time left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BeaconStatusBar extends HoobertBanner 
{
	private Image hoobertIcon = BackgroundRenderer.loadImage("icons/hoobert_icon");
	private Image clockIcon = BackgroundRenderer.loadImage("icons/clock");
	
	public BeaconStatusBar() throws Exception
	{}
	
	public final int draw(Graphics g, int width, int height)
	{		
        // The titles are null; the text comes from the drawText override instead.
        return (super.drawBanner(g, width, null, null));
	}
	
    public final void drawText(Graphics g, int x, int y, int expWid, int expHt, String line1, String line2)
    {
		String first = Settings.beaconMode ? "Beacon[" + Settings.beaconLocation + "]" : Settings.lastScanLocation;
		String second = null;
		int np = SightingManager.sightingCount();

		if (first == null || first.length() == 0 || (!BtScanningTask.isRunning() && SightingManager.sightingCount() == 0))
		{
			first = "Hoosphere";
			second = "Hoo's here?";
		}
	  
		x += padding;
		g.setFont(boldFont);
		g.setColor(0x000000);
    	g.drawString(first, x, y + (expHt / 2) - 2, Graphics.BOTTOM|Graphics.LEFT);
		if (second == null)
		{
            int baseline = y + (expHt / 2) + 2;
			// Centres the plain text against the icon: a 16-pixel icon and a 12-pixel font give an
			// offset of 2, and a taller font clamps the offset to 0.
			int ty = baseline + Math.max((hoobertIcon.getHeight() - plainFont.getHeight()) / 2,0);

			g.setFont(plainFont);
            g.drawImage(hoobertIcon, x, baseline, Graphics.TOP|Graphics.LEFT);
			x += hoobertIcon.getWidth() + (HandsetProbe.hasMotorolaExtensions ? 1 : 3);            
            second = Integer.toString(np);
			g.drawString(second, x, ty, Graphics.TOP|Graphics.LEFT);
			    	   	
			// With no scan running, the count is the last thing drawn.
			if(!BtScanningTask.isRunning())
				return;
			
			x += plainFont.stringWidth(second) + (HandsetProbe.hasMotorolaExtensions ? 1 : 3);
			g.drawImage(clockIcon, x, baseline, Graphics.TOP|Graphics.LEFT);
			x += clockIcon.getWidth() + (HandsetProbe.hasMotorolaExtensions ? 1 : 3);
			
			y = ty;			
			second = BtScanningTask.getTimeLeft();				
		}
		else 
		{
			g.setFont(plainFont);
			y = y + (expHt / 2);
		}

		g.drawString(second, x, y, Graphics.TOP|Graphics.LEFT);
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * GlowZone that also shows the profile's photo inside the text bubble.
 */
public final class SightingBanner extends HoobertBanner
{


	private HooProfile profile;


	public SightingBanner( HooProfile profile )
		throws Exception
	{
		this.profile = profile;
	}


	public final void drawText( Graphics g , int absX , int absY , int width , int height , String name , String keyword )
	{

		int imageW = 0;

		// photo at the right-hand side of the bubble:
		if ( this.profile.photo != null )
		{
			imageW = height - 3 - 2 - 3;
			int imageX = absX + width - imageW - 2 - 6;
			int imageY = absY + 3;
			int imageH = imageW;

			ImageUtil.drawScaledImage( g , this.profile.photo , imageX , imageY , imageW , imageH , Graphics.TOP|Graphics.LEFT );
		}


		super.drawText( g , absX , absY , width - imageW - 2 , height , this.profile.getDisplayName() , ( this.profile.sighting != null ? this.profile.sighting.nickname : "" ) );
	}



} // end of SightingBanner

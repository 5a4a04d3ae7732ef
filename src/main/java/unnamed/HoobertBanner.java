package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class HoobertBanner
{

	public int padding = ( HandsetProbe.hasMotorolaExtensions ? 5 : 8 );


	// Image-related:
	public Image bannerImage = null;
	public Image bubbleImage = null;


	// text-related:
	public Font boldFont;
	public Font plainFont;


	// animated portions:
	public Sprite   eyeSprite  = null;
	public Sprite   chestSprite = null;

	public boolean eyeOpen = false;
	public boolean chestOpen = false;


	public HoobertBanner()
		throws Exception
	{
		this.bannerImage = BackgroundRenderer.loadImage( "hoobert/banner" );

		this.bubbleImage = BackgroundRenderer.loadImage( "chrome/bubble_pointer" );

		this.boldFont  = Font.getFont( Font.FACE_PROPORTIONAL , Font.STYLE_BOLD  , Font.SIZE_SMALL );
		this.plainFont = Font.getFont( Font.FACE_PROPORTIONAL , Font.STYLE_PLAIN , Font.SIZE_SMALL );
	}


	public final int drawBanner( Graphics g , int width , String name , String account )
	{
		int h = 0;

		try
		{

			h = bannerImage.getHeight() + 3 + 2;

			// image:
			int imageW = bannerImage.getWidth();
			int imageH = bannerImage.getHeight();
			int imageX = 2;
			int imageY = 3;

			// bubble pointer:
			int bubbleX = imageW/2 + 2 + 2;
			int bubbleY = 3 + imageH/2;

			// text bubble, starting just before the end of the pointer:
			int textX = bubbleX + bubbleImage.getWidth() - 2;
			int textY = 3;
			int textW = width - textX - 2;
			int textH = imageH;

			if ( this.eyeOpen )
			{
				// banner below the eye sprite, then the sprite itself:
				int eyeHeight = this.eyeSprite.getHeight() - 1;

				g.drawRegion( this.bannerImage , 0 , eyeHeight ,
					this.bannerImage.getWidth() , this.bannerImage.getHeight()-eyeHeight ,
					Sprite.TRANS_NONE , imageX , imageY + eyeHeight , Graphics.TOP|Graphics.LEFT );

				this.eyeSprite.paint( g );
			}
			else
			{
				// whole image, rather than clipped portion:
				g.drawImage( this.bannerImage , imageX , imageY , Graphics.TOP|Graphics.LEFT );
			}

	       	if ( this.chestOpen )
	       	{
				this.chestSprite.paint( g );
	       	}


			// text bubble and text inside it:
			ImageUtil.drawNinePatch( g , "chrome/bubble_tileset" , textX , textY , textW , textH );

			g.drawImage( this.bubbleImage , bubbleX , bubbleY , Graphics.TOP|Graphics.LEFT );

			this.drawText( g , textX , textY , textW , textH , name , account );
		}
		catch ( Exception e )
		{
			// non-fatal: user can still use rest of it
			if ( Logger.debugEnabled ) Logger.logException( "HoobertBanner" , "Draw" , e );
		}

		return( h );
	}


	public final boolean tick()
	{
		// returns true if repaint is required (any animation active..)

		try
		{

			// animations:
			if ( this.eyeOpen )
				this.eyeSprite.nextFrame();

	       	if ( this.chestOpen )
	       	{
				this.chestSprite.nextFrame();
	       	}

	       	if ( this.eyeOpen || this.chestOpen )
	       		return( true );

		}
		catch ( Exception e )
		{
			if ( Logger.debugEnabled ) Logger.logException( "HoobertBanner" , "onTick" , e );
			// no rethrow
		}

		return( false );
	}


	public final GlowZone getGlowZone()
	{
		return( new GlowZone(22,27, Math.max(bannerImage.getWidth(),bannerImage.getHeight())+2) );
	}


	public final boolean setEyeOpen( boolean newState )
	{
		// returns true if the state changed (needs a redraw)

		if ( newState && (this.eyeSprite == null) )
		{
			this.eyeSprite = new Sprite( BackgroundRenderer.loadImage( "hoobert/eye_frames" ) , 26,21 /*not auto from the image*/ );

			this.eyeSprite.setFrameSequence( BackgroundRenderer.bounceSteps );

			this.eyeSprite.setPosition( 9 , 2 );
		}


		boolean needRedraw = (this.eyeOpen ^ newState); // changed?
		this.eyeOpen = newState;

		return( needRedraw );
	}


	public final boolean setChestOpen( boolean newState )
	{
		// ditto

		if ( newState && (this.chestSprite == null) )
		{
			this.chestSprite = new Sprite( BackgroundRenderer.loadImage( "hoobert/chest_frames" ) , 8,15 /*not auto from the image*/ );

			this.chestSprite.setFrameSequence( BackgroundRenderer.pulseSteps );

			this.chestSprite.setPosition( 0 + 2 + 16,18 + 5 );
		}


		boolean needRedraw = (this.chestOpen ^ newState); // changed?
		this.chestOpen = newState;

		return( needRedraw );
	}


	public void drawText( Graphics g , int textX , int textY , int textW , int textH , String name , String account )
	{
		textX += padding;

		textW -= padding * 2; // padding on both sides

		// bold text for the name:
		Font f = this.boldFont;

		g.setFont( f );
		g.setColor( 0x000000 );

		String text = TextUtils.truncateText( name , f , textW );

		if ( account != null || text.equals(name) /*fits, or a second line is taken already*/ )
		{
			// single line, above the vertical center:
			g.drawString( text , textX , textY + textH/2 - 2  , Graphics.BOTTOM|Graphics.LEFT );

			// second line for other not-as-important info:
			if ( account != null )
			{
				f = this.plainFont;

				g.setFont( f );
				g.setColor( 0x000000 );

				// trim larger text:
				text = TextUtils.truncateText( account , f , textW );

				g.drawString( text , textX , textY + textH/2 , Graphics.TOP|Graphics.LEFT );
			}
		}
		else
		{
			// split across two lines of text:
			String[] lines = TextUtils.wrapLines( name , f , textW );

			// only the first two lines are shown:
			g.drawString( lines[0] , textX , textY + textH/2 - 2  , Graphics.BOTTOM|Graphics.LEFT );

			if ( lines.length > 1 )
			{
				g.drawString( lines[1] , textX , textY + textH/2 , Graphics.TOP|Graphics.LEFT );
			}
		}

	}



} // end of HoobertBanner

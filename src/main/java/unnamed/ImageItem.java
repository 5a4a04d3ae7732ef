package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image form item.
 *
 */
public final class ImageItem extends Panel
{
	public Image image;

	/**
	 * Fixed display height, or 0 to use the image's own height.
	 */
	private int imageHeight;

	public ImageItem()
	{
		this.imageHeight = 0;
	}

	public ImageItem(int imageHeight)
	{
		this.imageHeight = imageHeight;
	}

	/**
	 * Implemented to satisfy the Panel super-class, but nothing is done.
	 */
	public void handleKey(int keyCode, boolean down)
	{
	}

	/**
	 * Get the height of the content in pixels.
	 */
	public int getContentHeight()
	{
		if (this.image != null)
		{
			if (this.imageHeight == 0)
				return this.image.getHeight() + 2 + 2;
			else return this.imageHeight + 2 + 2;
		}
		else return 0;
	}

	/**
	 * Draw the image centred, scaled to the fixed height if one is set, with
	 * a border that shows the focus.
	 */
	public void paintContent(Graphics g, int x, int y, int width, boolean hasFocus)
	{
		if (this.image != null)
		{
			int imgWidth, imgHeight;
			int xPos;

			if (this.imageHeight != 0 &&
				this.imageHeight != this.image.getHeight())
			{
				imgHeight = this.imageHeight;
				imgWidth = (this.imageHeight * this.image.getWidth()) / this.image.getHeight();

				xPos = (width - this.gap*2 - imgWidth) / 2;

				g.setColor(0xffffff);
				g.fillRect(xPos, y, imgWidth, imgHeight);

				ImageUtil.drawScaledImage(g, this.image, xPos, y, imgWidth, imgHeight,
					Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				imgWidth = this.image.getWidth();
				imgHeight = this.image.getHeight();

				xPos = (width - this.gap*2 - imgWidth) / 2;

				g.setColor(0xffffff);
				g.fillRect(xPos, y, imgWidth, imgHeight);

				g.drawImage(this.image, xPos, y, Graphics.LEFT | Graphics.TOP);
			}

			g.setColor(hasFocus ? 0x664a1b : 0xcccccc);
			g.drawRect(xPos, y, imgWidth, imgHeight);

			if (hasFocus)
			{
				g.setColor(0xff9600);
				g.drawRect(xPos - 1, y - 1, imgWidth + 2, imgHeight + 2);
			}
		}
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image scaling, tiling and clipping utilities.
 *
 */
public final class ImageUtil
{
	/**
	 * Draw the image scaled to fit inside the given box, keeping its aspect
	 * ratio and centring it within the box.
	 *
	 * @param  g  The canvas to draw on.
	 * @param  image  The image to draw; must not be <code>null</code>.
	 * @return  The clipping rectangle for the actual image inside the bounds
	 * set by <code>x</code>/<code>y</code> and <code>width</code>/<code>height</code>.
	 */
	public static ClipState drawScaledFit(Graphics g, Image image,
		int x, int y, int width, int height)
	{
		int imgWidth = image.getWidth();
		int imgHeight = image.getHeight();

		// width of the image when scaled to the box height
		int adjWidth = (imgWidth * height) / imgHeight;

		int drawWidth, drawHeight;
		ClipState clip;

		if (adjWidth == width)
		{
			// aspect ratios match, so fill the whole box
			drawWidth = width;
			drawHeight = height;
			Image scaledImage = scaleImage(image, drawWidth, drawHeight);
			g.drawImage(scaledImage, x, y, Graphics.LEFT | Graphics.TOP);
			clip = new ClipState(x, y, width, height);
		}
		else {
			// fit image within fixed width/height
			int xOffset = 0;
			int yOffset = 0;
			if (adjWidth < width)
			{
				drawWidth = adjWidth;
				drawHeight = height;
				xOffset = (width - drawWidth) / 2;
			}
			else {
				drawWidth = width;
				drawHeight = (imgHeight * width) / imgWidth;
				yOffset = (height - drawHeight) / 2;
			}
			clip = new ClipState(x+xOffset, y+yOffset, drawWidth, drawHeight);
			Image scaledImage = scaleImage(image, drawWidth, drawHeight);
			g.drawImage(scaledImage, x+xOffset, y+yOffset, Graphics.LEFT | Graphics.TOP);
		}
		return clip;
	}

	/**
	 * Draw the image at the given size, scaling it only if its size differs.
	 *
	 * @param  g  The canvas to draw on.
	 * @param  image  The image to draw; must not be <code>null</code>.
	 * @param  anchor  The anchor passed to <code>Graphics.drawImage</code>.
	 */
	public static void drawScaledImage(Graphics g, Image image,
		int x, int y, int width, int height, int anchor)
	{
		int image_width = image.getWidth();
		int image_height = image.getHeight();

		// no need to scale the image if it already has the right size
		Image scaledImage = (image_width == width && image_height == height)
			? image : scaleImage(image, width, height);
		g.drawImage(scaledImage, x, y, anchor);
	}

	/**
	 * Scale the image to a square of the given size, optionally fading it.
	 *
	 * @param  image  The image to scale; must not be <code>null</code>.
	 * @param  imageSize  The width and height of the new image.
	 * @param  useTransparency  <code>true</code> to fade the pixels towards
	 * grey.
	 */
	public static Image scaleImage(Image image, int imageSize, boolean useTransparency)
	{
		return scaleImageCropped(image, imageSize, imageSize, useTransparency);
	}

	/**
	 * Scale the image to the given size, cropping it to keep its aspect
	 * ratio.
	 *
	 * @param  image  The image to scale.
	 * @return  A newly created image instance.
	 */
	public static Image scaleImage(Image image, int imageW, int imageH)
	{
		return scaleImageCropped(image, imageW, imageH, false);
	}

	/**
	 * Scale and crop the image to match the aspect ratio of the target.
	 *
	 * @param  image  The image to scale.
	 * @param  imageW  The target width in pixels.
	 * @param  imageH  The target height in pixels.
	 * @param  useTransparency  <code>true</code> to fade the pixels towards
	 * grey.
	 * @return  A newly created image instance.
	 */
	private static Image scaleImageCropped(Image image, int imageW,
		int imageH, boolean useTransparency)
	{
		int imgWidth = image.getWidth();
		int imgHeight = image.getHeight();

		long imageAW = FixedPoint.fromInt(imgWidth);
		long imageAH = FixedPoint.fromInt(imgHeight);

		long imageBW = FixedPoint.fromInt(imageW);
		long imageBH = FixedPoint.fromInt(imageH);

		long scaleX = FixedPoint.divide(imageAW, imageBW);
		long scaleY = FixedPoint.divide(imageAH, imageBH);

		long sampleXStart = 0;
		long sampleYStart = 0;

		long sampleStep;
		if (scaleX > scaleY)
		{
			// image is wider than frame, so sample a subset of pixels along x to
			// produce a consistent sample-step for both x and y sample positions
			sampleStep = scaleY;
			sampleXStart = (imageAW - FixedPoint.multiply(imageBW, sampleStep)) / 2;
		}
		else {
			// image is taller than frame, so sample a subset of pixels along y to
			// produce a consistent sample-step for both x and y sample positions
			sampleStep = scaleX;
			sampleYStart = (imageAH - FixedPoint.multiply(imageBH, sampleStep)) / 2;
		}

		return resampleImage(image, sampleXStart, sampleYStart,
			sampleStep, imageW, imageH, useTransparency);
	}

	/**
	 * Create a new image by resampling pixels from an existing image.
	 *
	 * @param  source  The source image to sample; must not be <code>null</code>.
	 * @param  sampleXStart  The x-position within the source image to start
	 * sampling pixels from.
	 * @param  sampleYStart  The same for y.
	 * @param  sampleStep  The spacing between sample pixels.
	 * @param  imageW  The width of the image to generate.
	 * @param  imageH  The height of the image to generate.
	 * @param  useTransparency  <code>true</code> to fade the pixels towards
	 * grey.
	 * @return  A newly created image instance.
	 */
	private static Image resampleImage(Image source, long sampleXStart,
		long sampleYStart, long sampleStep, int imageW, int imageH,
		boolean useTransparency)
	{
		// sample the image at the specified step
		int sourceWidth = source.getWidth();
		int[] imageData = new int[imageW * imageH];
		long sampleY = sampleYStart;
		int[] source_row = new int[sourceWidth];
		int imageIndex = 0;
		for (int y = 0; y < imageH; ++y)
		{
			source.getRGB(source_row, 0, sourceWidth, 0, FixedPoint.toInt(sampleY),
				sourceWidth, 1);

			long sampleX = sampleXStart;
			for (int x = 0; x < imageW; ++x)
			{
				int pixelColor = source_row[FixedPoint.toInt(sampleX)];
				if (useTransparency)
				{
					// halve each channel and lift it into the upper half,
					// fading the pixel towards grey while keeping it opaque
					pixelColor = (pixelColor >> 1) | 0xff808080;
				}
				imageData[imageIndex++] = pixelColor;
				sampleX += sampleStep;
			}
			sampleY += sampleStep;
		}

		return Image.createRGBImage(imageData, imageW, imageH, true);
	}


  // Draws 'img' in repeating tiles across the given area,
  // clipping at the borders
  public static void tileImage(Graphics g, Image img, int x, int y, int w, int h) {
    int iw = img.getWidth();
    int ih = img.getHeight();

    ClipState cs = saveClip(g);
    g.clipRect(x, y, w, h);

    for (int j = y; j < y+h; j += ih) {
      for (int k = x; k < x+w; k += iw) {
        g.drawImage(img, k, j, Graphics.TOP | Graphics.LEFT);
      }
    }

    restoreClip(g, cs);
  }

  private static void tileRegion(Graphics g, Image src, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
    ClipState cs = saveClip(g);
    g.clipRect(dx, dy, dw, dh);

    for (int j = dy; j < dy+dh; j += sh) {
      for (int k = dx; k < dx+dw; k += sw) {
        g.drawRegion(src, sx, sy, sw, sh, Sprite.TRANS_NONE,  k, j, Graphics.TOP | Graphics.LEFT);
      }
    }

    restoreClip(g, cs);
  }

  public static void drawNinePatch(Graphics g, String imgName, int x, int y, int w, int h) throws Exception {
    // Load the source image that contains the tile
    Image tile = BackgroundRenderer.loadImage(imgName);

    // Determine how big a region of the source image to use
    int side = tile.getWidth() / 3;

    // Top-left
    g.drawRegion(tile, 0, 0, side, side, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    // Top-edge
    tileRegion(g, tile, 1*side, 0, side, side, x+side, y, w-2*side, side);
    // Top-right
    g.drawRegion(tile, 2*side, 0, side, side, Sprite.TRANS_NONE, x+w-side, y, Graphics.TOP | Graphics.LEFT);
    // Left-edge
    tileRegion(g, tile, 0, side*1, side, side, x, y+side, side, h-2*side);
    // Middle
    tileRegion(g, tile, 1*side, 1*side, side, side, x+side, y+side, w-2*side, h-2*side);
    // Right-edge
    tileRegion(g, tile, 2*side, 1*side, side, side, x+w-side, y+side, side, h-2*side);
    // Bottom-left
    g.drawRegion(tile, 0, 2*side, side, side, Sprite.TRANS_NONE, x, y+h-side, Graphics.TOP | Graphics.LEFT);
    // Bottom-edge
    tileRegion(g, tile, 1*side, 2*side, side, side, x+side, y+h-side, w-2*side, side);
    // Bottom-right
    g.drawRegion(tile, 2*side, 2*side, side, side, Sprite.TRANS_NONE, x+w-side, y+h-side, Graphics.TOP | Graphics.LEFT);
  }

  public static ClipState saveClip(Graphics g) {
    ClipState result = new ClipState();
    result.x = g.getClipX();
    result.y = g.getClipY();
    result.width = g.getClipWidth();
    result.height = g.getClipHeight();
    return result;
  }

  public static void restoreClip(Graphics g, ClipState cs) {
    g.setClip(cs.x, cs.y, cs.width, cs.height);
  }
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One cell of a list row: an image, or else a text.
 */
public final class RowCell
{
	public Image image;
	public String text;
}

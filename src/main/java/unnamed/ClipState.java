/*
 * Plain holder for a clip rectangle's position and size; the no-argument constructor leaves all
 * four at zero.
 */
package unnamed;

/**
 * A saved clip rectangle.
 */
public final class ClipState
{
	public int x;
	public int y;
	public int width;
	public int height;

	public ClipState()
	{
	}

	public ClipState(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}

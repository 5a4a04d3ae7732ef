package unnamed;

/**
 * The glow zone that the screen background is drawn around.
 */
public final class GlowZone
{
	public int centerX;
	public int centerY;
	public int ringWidth;
	public int ringHeight;

	public GlowZone(int centerX, int centerY, int size)
	{
		this(centerX, centerY, size, size);
	}

	public GlowZone(int centerX, int centerY, int ringWidth, int ringHeight)
	{
		this.centerX = centerX;
		this.centerY = centerY;
		this.ringWidth = ringWidth;
		this.ringHeight = ringHeight;
	}
}

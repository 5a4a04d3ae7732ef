package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item that shows no content, but passes its focus state on when painted.
 */
public final class NullItem extends Panel
{
	public NullItem()
	{
	}
	
	public final void handleKey(
			int			stdKey,
			boolean		keyDown)
	{
	}
	
	public final int getContentHeight()
	{
		return 0;
	}
	
	public final void paintContent(
			Graphics	g,
			int			x,
			int			y,
			int			width,
			boolean		focused)
	{
		host.setNavigationEnabled(focused);
	}
	
	public final void notifyListener()
	{
	}
}

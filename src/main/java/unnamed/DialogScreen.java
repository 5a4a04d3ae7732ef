package unnamed;

/**
 * A form that shows a text under its header, one paragraph per item so that
 * up/down scroll through all of it.
 */
public abstract class DialogScreen extends GuiForm
{
	public final void setText(String text)
	{
		String[] paragraphs = StringUtil.split(text, '\n');
		for (int i = 0; i < paragraphs.length; i++)
		{
			if (paragraphs[i].trim().length() > 0)
				addItem(new TextBlock(paragraphs[i]));
		}
	}

	public final void setMessage(String text)
	{
		setText(text);
	}

	public final void setMessage(String text, int a, int b)
	{
		setText(text);
	}
}

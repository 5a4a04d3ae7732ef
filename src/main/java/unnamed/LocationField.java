package unnamed;

import java.util.Vector;

/**
 * A text box for a place; select cycles through the saved places.
 */
public final class LocationField extends TextBoxControl
{
	private Vector texts = new Vector();
	private Vector places = new Vector();
	private int selected = -1;

	public LocationField(String label, int maxLength, int flags)
	{
		super(label, maxLength, flags);
	}

	public final void addPlace(String text, Object place)
	{
		texts.addElement(text);
		places.addElement(place);
	}

	public final void notifyListener()
	{
		if (places.size() > 0)
		{
			selected = (selected + 1) % places.size();
			setText((String)texts.elementAt(selected), false);
		}
	}

	/** The text in the box, with the saved place it was picked from or matches, else null. */
	public final LocationEntry getSelectedEntry()
	{
		LocationEntry entry = new LocationEntry();
		entry.text = getText();
		int i = selected >= 0 ? selected : texts.indexOf(entry.text);
		entry.value = i >= 0 ? places.elementAt(i) : null;
		return entry;
	}
}

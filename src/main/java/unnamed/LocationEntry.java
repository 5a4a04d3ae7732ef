package unnamed;

/**
 * The text of a LocationField, with the saved place it came from (or null).
 */
public final class LocationEntry
{
	public String text;
	public Object value;
}

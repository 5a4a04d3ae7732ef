/*
 * Holds one public, changeable string value given at construction.
 */
package unnamed;

public final class NamedValue
{
	public String		value;
	
	public NamedValue(String value)
	{
		this.value = value;
	}
}

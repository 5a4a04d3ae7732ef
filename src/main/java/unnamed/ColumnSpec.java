package unnamed;

/**
 * A column of a RichList.
 */
public final class ColumnSpec
{
	public String name;
	public int kind;
	public int weight;
	public int width;
	public int offset;
}

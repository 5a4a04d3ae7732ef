package unnamed;

/**
 * A row of a RichList: one cell per column, and an optional caption below.
 */
public class ListItem
{
	public RowCell[] cells;
	public String caption;
	public Object data;
	public int height;

	public ListItem()
	{
	}

	public ListItem(int columns)
	{
		this.cells = new RowCell[columns];
		for (int i = 0; i < columns; i++)
			this.cells[i] = new RowCell();
	}
}

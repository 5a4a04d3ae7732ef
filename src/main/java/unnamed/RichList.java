/*
 * Scrollable multi-column list screen that subclasses customise through hooks. Columns are
 * declared first with addColumn or addSpacer, and each ListItem must carry one RowCell per column,
 * plus an optional caption line that makes the row taller. drawContent lays out column widths
 * whenever the width changes, then draws headers, the visible rows with the selection highlight, a
 * scrollbar and an empty-list message. Key and game actions move selectedIndex, call
 * onSelectionChanged and openItem, and keep the selected row in view through scrollToSelection.
 * headerHeight and footerHeight let subclasses reserve space above and below the rows.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RichList extends GuiScreen {
    private static final Command selectCommand = new Command("Select", Command.ITEM, 10);
    /**
     * Image tiled as a one-pixel line above every drawn row.
     */
    private Image divider = null;
    /**
     * Usable width at the last layout; columns are laid out again only when it changes.
     */
    private int lastWidth = 0;

    public Font textFont;
    public int textHeight;

    public Font nameFont;
    public int nameHeight;

    public Font labelFont;

    private Vector columns = new Vector();
    private Vector items = new Vector();

    /**
     * Pixel distance from the top of the full row stack to the top of the visible area.
     */
    private int scrollOffset = 0;
    /**
     * Can briefly point past the end after removals; scrollToSelection clamps it and
     * getSelectedItem returns null in that case.
     */
    private int selectedIndex = 0;
    /**
     * Set by drawContent; it stays 0 until the first draw, and scrollToSelection does nothing
     * while it is 0.
     */
    private int viewHeight = 0;
    private boolean hasHeaders = false;
    /**
     * Replaced in the constructor by the text font height plus 4.
     */
    private int headerRowHeight = 32;

    public RichList() {
        if (Logger.debugEnabled) {
            Logger.log("RichList.<init>");
        }

        try {
            // The Select command is only added when the handset workaround flag is set.
            if (HandsetProbe.useNokia6230Workaround) {
                this.addCommand(selectCommand);
            }

            this.textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            this.textHeight = this.textFont.getHeight();

            this.nameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
            this.nameHeight = this.nameFont.getHeight();

            this.labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

            // A header row is one line of text plus 4 pixels of padding.
            this.headerRowHeight = this.textFont.getHeight() + 4;

            this.divider = BackgroundRenderer.loadImage("chrome/list_item_hr");
        }
        catch (Exception e) {
            Application.showFatalError("RichList.<init>()", e);
        }
    }

    public final void addSpacer(int kind, int width) {
        this.addColumn(null, kind, width);
    }

    public final void addColumn(String title, int kind, int width) {
        ColumnSpec column = new ColumnSpec();
        column.name = title;
        column.kind = kind;
        // A weight of 0 marks a flexible column that shares the leftover width; any other weight
        // is a fixed width in pixels.
        column.weight = width;
        this.columns.addElement(column);
        // Once any titled column is added, headers stay on for the list's lifetime.
        this.hasHeaders = this.hasHeaders || title != null;
    }

    public final int addItem(ListItem item) {
        return this.addItem(item, -1);
    }

    public final synchronized int addItem(ListItem item, int pos) {
        // Row height is one text line plus 4 pixels of padding and 1 for the divider; a non-empty
        // caption adds nameHeight + 2. With both fonts 12 pixels high, that is 17 pixels, or 31
        // with a caption.
        item.height = this.textHeight + 4 + 1;

        if (item.caption != null && item.caption.length() > 0) {
            item.height += this.nameHeight + 2;
        }

        // A negative pos appends. The return value is the new item count, not the index.
        if (pos >= 0) {
            this.items.insertElementAt(item, pos);
        }
        else {
            this.items.addElement(item);
        }

        this.repaint();
        return this.items.size();
    }

    /**
     * Use after changing a row's caption, since its height depends on it.
     */
    public final void updateItem(ListItem item) {
        item.height = this.textHeight + 4 + 1;

        if (item.caption != null && item.caption.length() > 0) {
            item.height += this.nameHeight + 2;
        }

        this.repaint();
    }

    public final synchronized int removeItem(ListItem i) {
        this.items.removeElement(i);
        // Clamps the selection and keeps it in view after the list shrinks.
        this.scrollToSelection();
        return this.items.size();
    }

    public final synchronized void removeItemAt(int pos) {
        this.items.removeElementAt(pos);
        this.scrollToSelection();
    }

    public final synchronized void clear() {
        this.items.removeAllElements();
        this.scrollToSelection();
        this.repaint();
    }

    public final synchronized ListItem getSelectedItem() {
        // Null when the list is empty or the selection index is out of range.
        return (this.items.size() > 0 && this.selectedIndex < this.items.size()) ?
                (ListItem) this.items.elementAt(this.selectedIndex) :
                null;
    }

    public final synchronized int getItemCount() {
        return this.items.size();
    }

    public final synchronized ListItem getItem(int pos) {
        return (ListItem) this.items.elementAt(pos);
    }

    public synchronized void drawContent(Graphics g, int w, int h) throws Exception {
        int itemCount = this.items.size();

        int usableWidth = w - 4 - 4;

        // Layout depends only on the width, with 4-pixel margins on both sides.
        if (usableWidth != this.lastWidth) {
            this.layoutColumns(usableWidth);
            this.lastWidth = usableWidth;
        }

        int y = this.headerHeight(g, w, h);
        int x = 4;

        if (this.hasHeaders) {
            for (int i = 0; i < this.columns.size(); i++) {
                ColumnSpec column = (ColumnSpec) this.columns.elementAt(i);
                g.setFont(this.labelFont);
                g.setColor(9267249);

                // Kind 3 columns are right-aligned to the column's right edge; the others are
                // left-aligned.
                if (column.kind != 3) {
                    g.drawString(column.name, x, y + 2, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    g.drawString(column.name, x + column.width, y + 2, Graphics.TOP | Graphics.RIGHT);
                }

                x += column.width;
            }

            y += this.headerRowHeight;
        }

        int footerHeight = this.footerHeight(g, w, h);
        // Rows get whatever height remains after the subclass header, the column headers and the
        // footer.
        this.viewHeight = h - y - footerHeight;

        ClipState savedClip = ImageUtil.saveClip(g);
        // The clip keeps partly scrolled rows out of the header and footer areas.
        g.clipRect(0, y, w, this.viewHeight);

        int totalHeight = 0;
        int index = 0;

        for (Enumeration e = this.items.elements(); e.hasMoreElements(); index++) {
            ListItem item = (ListItem) e.nextElement();

            // A row is drawn when its span overlaps the window from scrollOffset to scrollOffset +
            // viewHeight.
            if (totalHeight <= this.scrollOffset + this.viewHeight && totalHeight + item.height >= this.scrollOffset) {
                int actualHeight = totalHeight - this.scrollOffset;
                int rowY = actualHeight + y;

                ImageUtil.tileImage(g, this.divider, 0, rowY, w, 1);

                if (index == this.selectedIndex) {
                    g.setColor(12689262);
                    // The highlight is inset 2 pixels from each side.
                    g.fillRect(2, rowY, w - 4, item.height);
                }

                x = 4;

                for (int i = 0; i < this.columns.size(); i++) {
                    ColumnSpec column = (ColumnSpec) this.columns.elementAt(i);
                    RowCell cell = item.cells[i];

                    if (cell.image != null) {
                        int imageHeight = cell.image.getHeight();
                        // Images are centred vertically in the single-line band of 1 + textHeight
                        // + 4 pixels: with textHeight 12 and a 16-pixel image, unusedHeight is 1
                        // and insetTop is 1.
                        int unusedHeight = 1 + this.textHeight + 4 - imageHeight;
                        int insetTop = 1 + unusedHeight / 2;

                        if (column.kind != 4) {
                            g.drawImage(cell.image, x, rowY + insetTop, Graphics.TOP | Graphics.LEFT);
                        }
                        else {
                            g.drawImage(cell.image, x + column.width / 2, rowY + insetTop, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    else if (cell.text != null) {
                        g.setFont(this.textFont);
                        g.setColor(0);

                        String text;

                        // Text in a kind 2 column may run into the next column: its limit is this
                        // column's offset (its own width plus the next column's width) minus the
                        // width of the next cell's text and 2 pixels.
                        if (column.kind == 2 && i < this.columns.size() - 1) {
                            RowCell nextCell = item.cells[i + 1];
                            String nextItemText = nextCell.text;
                            text = TextUtils.truncateText(cell.text, this.textFont, column.offset - this.textFont.stringWidth(nextItemText) - 2);
                        }
                        else {
                            text = TextUtils.truncateText(cell.text, this.textFont, column.width);
                        }

                        if (column.kind != 3) {
                            g.drawString(text, x, rowY + 1 + 2, Graphics.TOP | Graphics.LEFT);
                        }
                        else {
                            g.drawString(text, x + column.width, rowY + 1 + 2, Graphics.TOP | Graphics.RIGHT);
                        }
                    }

                    x += column.width;
                }

                if (item.caption != null) {
                    // The caption is indented by the first column's width, so it starts under the
                    // second column.
                    int indent = (this.columns.size() > 0) ? ((ColumnSpec) this.columns.elementAt(0)).width : 0;
                    String displayCaption = TextUtils.truncateText(item.caption, this.nameFont, usableWidth - indent - 4);
                    g.setFont(this.nameFont);
                    g.drawString(displayCaption, 4 + indent, rowY + 1 + this.textHeight + 4, Graphics.TOP | Graphics.LEFT);
                }
            }

            totalHeight += item.height;
        }

        // The scrollbar appears only when the rows are taller than the view. Multiplying by 10 and
        // adding 5 before dividing by 10 rounds to the nearest pixel: with view 100, total 250 and
        // scroll 50, the bar is 40 pixels tall and starts 20 pixels down.
        if (totalHeight > this.viewHeight) {
            g.setColor(13285019);
            g.fillRect(w - 4, y, 4, this.viewHeight);
            int indicatorHeight = (10 * this.viewHeight * this.viewHeight / totalHeight + 5) / 10;
            int indicatorPos = y + (10 * this.viewHeight * this.scrollOffset / totalHeight + 5) / 10;
            g.setColor(9267249);
            g.fillRect(w - 4, indicatorPos, 4, indicatorHeight);
        }

        String emptyText;

        // The empty-list text is drawn only when a subclass supplies one.
        if (itemCount == 0 && (emptyText = this.getEmptyText()) != null) {
            g.setFont(this.textFont);
            g.setColor(9267249);
            g.drawString(emptyText, w / 2, h / 2, Graphics.BASELINE | Graphics.HCENTER);
        }

        ImageUtil.restoreClip(g, savedClip);
    }

    public int headerHeight(Graphics g, int w, int h) {
        return 0;
    }

    public int footerHeight(Graphics g, int w, int h) {
        return 0;
    }

    public boolean onKeyEvent(int key, boolean longPress) {
        // Key 0 jumps to the first row and reports the key as consumed.
        if (key == KEY_NUM0) {
            this.selectedIndex = 0;
            this.onSelectionChanged();
            this.scrollToSelection();
            return true;
        }

        return false;
    }

    public synchronized void onGameAction(int action, boolean longPress) {
        int itemCount = 0;

        switch (action) {
            case UP:
                itemCount = this.items.size();
                // UP wraps from the first row to the last by setting the index to the count and
                // then decrementing it. On an empty list this gives -1, and scrollToSelection then
                // does nothing.
                this.selectedIndex = (this.selectedIndex > 0) ? this.selectedIndex : itemCount;
                --this.selectedIndex;
                this.onSelectionChanged();
                this.scrollToSelection();
                break;

            case DOWN:
                itemCount = this.items.size();
                // DOWN wraps from the last row back to 0.
                this.selectedIndex = (this.selectedIndex < itemCount - 1) ? this.selectedIndex + 1 : 0;
                this.onSelectionChanged();
                this.scrollToSelection();
                break;

            case FIRE:
                try {
                    // getSelectedItem may pass null here; the base openItem ignores its argument.
                    this.openItem(this.getSelectedItem());
                }
                catch (Exception e) {
                    Application.showFatalError("RichList.commandAction()", e);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Two passes: the first sums the fixed widths and counts the flexible columns, and the second
     * gives each flexible column an equal share of what remains, rounded down.
     */
    private void layoutColumns(int totalWidth) {
        int reservedWidth = 0;
        int flexibleCount = 0;
        int columnCount = this.columns.size();

        int column;

        for (column = 0; column < columnCount; column++) {
            ColumnSpec columnSpec;

            if ((columnSpec = (ColumnSpec) this.columns.elementAt(column)).weight != 0) {
                reservedWidth += columnSpec.weight;
            }
            else {
                ++flexibleCount;
            }
        }

        int flexibleWidth = (totalWidth - reservedWidth) / flexibleCount;

        for (column = 0; column < columnCount; column++) {
            ColumnSpec columnSpec;
            columnSpec = (ColumnSpec) this.columns.elementAt(column);
            int columnWidth = (columnSpec.weight != 0) ? columnSpec.weight : flexibleWidth;
            columnSpec.width = columnWidth;
            // Each column's offset ends as its own width plus the next column's width; the last
            // column keeps just its own width. Widths 10, 138 and 20 give offsets 148, 158 and 20.
            columnSpec.offset = columnSpec.width;

            if (column > 0) {
                ((ColumnSpec) this.columns.elementAt(column - 1)).offset += columnSpec.width;
            }
        }
    }

    private void scrollToSelection() {
        // Nothing is scrolled before the first draw has measured the view, or when the list is
        // empty.
        if (this.viewHeight == 0 || this.items.size() == 0) {
            return;
        }

        this.selectedIndex = Math.min(this.selectedIndex, this.items.size() - 1);
        int pos = 0;

        // pos becomes the top of the selected row by summing the heights of the rows before it.
        for (int i = 0; i < this.selectedIndex; i++) {
            ListItem item = (ListItem) this.items.elementAt(i);
            pos += item.height;
        }

        if (pos < this.scrollOffset) {
            this.scrollOffset = pos;
        }
        else {
            ListItem item = (ListItem) this.items.elementAt(this.selectedIndex);
            pos += item.height;
            // Scrolls just far enough for the row's bottom edge to show: with a 100-pixel view and
            // 17-pixel rows, selecting row 6 puts the bottom at 119, so scrollOffset becomes 19.
            if (pos > this.scrollOffset + this.viewHeight) {
                this.scrollOffset = pos - this.viewHeight;
            }
        }

        this.repaint();
    }

    /**
     * Default hooks for subclasses; each does nothing, and getEmptyText returns no text.
     */
    public void onCommand(SoftkeyCommand command) {
    }

    public void openItem(ListItem item) throws Exception {
    }

    public void onSelectionChanged() {
    }

    public String getEmptyText() {
        return null;
    }

    /**
     * Returns the live column Vector itself, not a copy, so a subclass can size new rows' cells to
     * match the columns.
     */
    public static Vector getColumns(RichList list) {
        return list.columns;
    }
}

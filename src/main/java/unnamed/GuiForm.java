/*
 * Lays out a vertical list of panels below an optional header, keeps one panel selected and
 * scrolls so that panel stays visible. drawContent clips to the area under the header, shifts the
 * drawing origin by the scroll offset and stacks the panels by their content heights, painting the
 * selected one last. The visible height is saved during painting and read by scrollToSelection, so
 * scrolling before the first paint works against a zero-height window. Game actions move the
 * selection or go to the selected panel, other key events go to the selected panel, and ticks
 * reach every panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Class for GUI forms consisting of a list of panels.
 */
public abstract class GuiForm extends GuiScreen implements FormHost
{
    /**
     * Index into items of the focused panel; it starts at 0 and only UP and DOWN change it.
     */
    private int selectedIndex;
    /**
     * Pixels of content scrolled above the top of the visible area.
     */
    private int scrollOffset;
    private int clipHeight;
    /**
     * Set by setBusy; while true, onGameAction forwards every action to the selected panel instead
     * of moving the selection.
     */
    private boolean locked = false;
    private Vector items;

    //----------------------------------------------------------------------

    public GuiForm()
    {
        selectedIndex = 0;
        scrollOffset = 0;
        items = new Vector();

        clipHeight = 0;

        // Placeholder item kept at the end of the list on these handsets.
        if (HandsetProbe.isRim)
        {
            addItem(new NullItem());
        }
    }

    //----------------------------------------------------------------------

    /**
     * When set, all key events go straight to the selected item.
     */
    public final void setBusy(boolean value)
    {
        locked = value;
    }

    //----------------------------------------------------------------------

    /**
     * Adds the panel to the form.
     */
    public final void addItem(Panel item)
    {
        // On these handsets the placeholder item stays last,
        // so new items are inserted before it.
        if (HandsetProbe.isRim && items.size() > 0)
        {
            // Example: with two items plus the placeholder, size is 3, so the new item goes in at
            // index 2, just ahead of the placeholder.
            items.insertElementAt(item, items.size() - 1);
        }
        else
        {
            items.addElement(item);
        }
        item.attachHost(this);
    }

    //----------------------------------------------------------------------

    /**
     * Paints the items below the header, clipped and scrolled,
     * with the selected item drawn last.
     */
    public final void drawContent(Graphics g, int w, int h)
    {
        try
        {
            int headerHeight = getHeaderHeight(g, w, h);
            // Saved for scrollToSelection as the visible height below the header.
            clipHeight = h - headerHeight;

            // Clip to inside the borders
            ClipState clip = ImageUtil.saveClip(g);
            g.clipRect(0, headerHeight, w, clipHeight);

            // Translate for scrolling
            int contentTop = 6;
            // Original vertical translation, restored after painting so callers see the Graphics
            // unchanged.
            int ya = g.getTranslateY();
            // Makes the total translation headerHeight minus scrollOffset, whatever it was before;
            // with header 20 and scroll 30, content y 0 lands at screen y -10.
            int yd = (headerHeight - scrollOffset) - g.getTranslateY();
            g.translate(0, yd);

            // Draw items
            int yi = contentTop;
          int activey = yi;
          for (int i = 0; i < items.size(); i++)
          {
            Panel item = (Panel)items.elementAt(i);
                if (i != selectedIndex)
            {
                    item.paintAt(g, yi, w, false);
            }
            else
            {
              activey = yi;
            }
                yi += item.getContentHeight();
            }

          // Draw active node last
          Panel item = (Panel)items.elementAt(selectedIndex);
          // Painted after the others so it draws on top; with no items, elementAt throws and the
          // catch below logs it.
          item.paintAt(g, activey, w, true);

            // Un-translate
            g.translate(0, ya - g.getTranslateY());

            // Unclip
            ImageUtil.restoreClip(g, clip);
        }
        catch(Exception ex)
        {
            if (Logger.debugEnabled)
            {
                Logger.logException("GuiForm", "paint", ex);
            }
        }
    }

    //----------------------------------------------------------------------

  private void scrollToSelection()
    {
      if (selectedIndex < items.size())
      {
            Panel item = (Panel)items.elementAt(selectedIndex);

            item.onFocus();

            int cb = item.y;
            int cd = cb + item.getContentHeight();
            if (cd > (scrollOffset + clipHeight))
            {
                // Example: a panel at y 100 with height 40, scroll 0 and clip 120 has its bottom
                // at 140, past 120, so scroll becomes 20 and the panel's bottom edge meets the
                // window bottom.
                scrollOffset = cd - clipHeight;
        }
        else if (cb < scrollOffset)
        {
                // The 6 matches contentTop, leaving the same margin above this panel as above the
                // first one.
                scrollOffset = cb - 6;
            }
        }

        // Redraw
        repaint();
    }

    //----------------------------------------------------------------------

  public void onGameAction(int gameAction, boolean longPress)
    {
    // Selet current node
        Panel item = (Panel)items.elementAt(selectedIndex);

    if (locked)
    {
            // Forward event to item
            item.handleKey(gameAction, longPress);
    }
    else
    {
      switch (gameAction)
      {
        case UP:
          if (selectedIndex > 0)
          {
          selectedIndex--;
          scrollToSelection();
      }
            break;

        case DOWN:
          if (selectedIndex < items.size() - 1)
          {
          selectedIndex++;
          scrollToSelection();
      }
        break;

      case FIRE:
            // FIRE notifies the panel's listener rather than passing the key on.
            item.notifyListener();
        break;

      default:
            // Forward event to item
            item.handleKey(gameAction, longPress);
            break;
      }
    }
    }

    //----------------------------------------------------------------------

    public int getHeaderHeight(Graphics g, int w, int h)
  {
      return 0;
    }

    //----------------------------------------------------------------------

    public final void onTick(int tick)
    {
      // Dispatch to all items, not just the focused one.
    for (int i = 0; i < items.size(); i++)
        {
            Panel item = (Panel)items.elementAt(i);
            item.onTick(tick);
        }
    }

    //----------------------------------------------------------------------

    public final boolean onKeyEvent(int keyCode, boolean longPress)
    {
        // With no panel at the selected index, returns false.
        if (selectedIndex < items.size())
      {
            Panel item = (Panel)items.elementAt(selectedIndex);
            return item.consumeKey(keyCode, longPress);
    }
    else
    {
            return false;
    }
  }

    //----------------------------------------------------------------------

    public final void onKeyUp(int keyCode)
    {
        if (selectedIndex < items.size())
      {
            Panel item = (Panel)items.elementAt(selectedIndex);
            item.onKeyUp();
    }
  }

    //----------------------------------------------------------------------
}

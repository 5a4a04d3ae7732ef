/*
 * A TextBlock form control that holds a list of label and value options and one selected index,
 * drawn as the selected label beside an arrow image. Left and right keys cycle through the options
 * with wraparound. selectValue and getSelectedValue map between values and the index, and an
 * option added without a value uses its label as its value.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* A form control which functions similarly to the select tag in HTML
*/
public final class SelectControl extends TextBlock {
    private Vector options = new Vector();
    /**
     * -1 means nothing is selected; getSelectedLabel and getSelectedValue bound-check the index
     * and then give an empty label or null.
     */
    public int selectedIndex = -1;

    private Image arrowImage;

    public SelectControl(String title) {
        super(title, true);

        try {
            // If the arrow image fails to load, the failure is only logged and arrowImage stays
            // null.
            arrowImage = BackgroundRenderer.loadImage("chrome/select_arrows");
        } catch (Exception ex) {
            if (Logger.debugEnabled) {
                Logger.logException("SelectControl", "<init>", ex);
            }

            // Non-fatal
        }
    }

    /**
     * A display label with an optional value
     */
    private final class Option {
        public String label;
        public Object value;

        public Option(String label, Object value) {
            this.label = label;
            this.value = value;
        }

        // The value, or the label when no value was given
        public final Object getValue() {
            if (value != null) return value;
            else               return label;
        }
    }

    public final void addOption(String displayName, Object value) {
        options.addElement(new Option(displayName, value));
    }

    public final void selectValue(Object value) {
        // A null value, or a value matching no option, leaves the current index. The first option
        // that matches by equals wins, so Integer 30 matches an option valued new Integer(30).
        if (value == null) return;

        for(int i=0; i < options.size(); i++) {
            if(value.equals((  (Option)(options.elementAt(i))).getValue())) {
                selectedIndex = i;
                return;
            }
        }
    }

    private String getSelectedLabel() {
        if (selectedIndex >= 0 && selectedIndex < options.size()) {
            // Return the display label
            return (  (Option)(options.elementAt(selectedIndex))).label;
        }
        else {
            return "";
        }
    }

    public final Object getSelectedValue() {
        if(selectedIndex >= 0 && selectedIndex < options.size()) {
            return (  (Option)(options.elementAt(selectedIndex))).getValue();
        }
        else {
            return null;
        }
    }

    public final void drawBox(Graphics g, int x, int y, int width, int height, boolean focus, boolean force) {
        super.drawBox(g, x, y, width, height, focus, false);

        // This is the room left for the label: the box width minus 8 and minus the arrow's width,
        // plus 2. For a 100 pixel box and a 10 pixel arrow, that is 84.
        int effWidth = width - 8 - arrowImage.getWidth() + 2;
        String label = getSelectedLabel();
        label = TextUtils.truncateText(label, plainFont, effWidth);

        g.drawImage(arrowImage, x + width - arrowImage.getWidth() - gap, y + height / 2, Graphics.VCENTER | Graphics.LEFT);
        g.setColor(0);
        g.setFont(plainFont);
        g.drawString(label, x + 4, y + 1 + 4, Graphics.TOP | Graphics.LEFT);
    }

    public final void notifyListener() {
        // Not implemented
    }

    /**
     * With 3 options, left from index 0 or -1 goes to 2, and right from 2 goes to 0. Keys other
     * than left and right return without a repaint.
     */
    public final void handleKey(int gameKey, boolean repeat) {
        if (gameKey == Canvas.LEFT) {
            // Previous option, wrapping to the last
            selectedIndex = (selectedIndex > 0 ? selectedIndex : options.size()) - 1;
        } else if (gameKey == Canvas.RIGHT) {
            // Next option, wrapping to the first
            selectedIndex = selectedIndex < options.size() - 1 ? selectedIndex + 1 : 0;
        } else {
            return;
        }

        super.requestRepaint();
    }
}

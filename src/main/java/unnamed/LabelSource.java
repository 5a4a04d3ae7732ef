/*
 * Supplies softkey text; GuiScreen reads it on every draw.
 */
package unnamed;

public interface LabelSource {
    String getText();
}

/*
 * Holds softkey commands as a label source whose text is always Menu.
 */
package unnamed;

public final class CommandMenu implements LabelSource {
    public SoftkeyCommand[] items;

    public CommandMenu(SoftkeyCommand[] items) {
        this.items = items;
    }

    public final String getText() {
        return "Menu";
    }
}

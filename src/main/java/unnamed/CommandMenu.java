package unnamed;

public final class CommandMenu implements LabelSource {
    public Command2[] items;

    public CommandMenu(Command2[] items) {
        this.items = items;
    }

    public final String getText() {
        return "Menu";
    }
}

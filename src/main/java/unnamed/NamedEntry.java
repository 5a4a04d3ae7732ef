package unnamed;

public final class NamedEntry {
    public int index;
    public String fallbackName;
    public HooProfile source;

    public final String getName() {
        return (this.source != null) ? this.source.getDisplayName() : this.fallbackName;
    }

}

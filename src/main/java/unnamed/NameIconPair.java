package unnamed;

public final class NameIconPair {
    public String name;
    public DateTime icon;
    
    public NameIconPair(String name, DateTime icon) {
        this.name = name;
        this.icon = icon;
    }
}

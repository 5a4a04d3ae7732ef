package unnamed;

public final class RecordInfo {
    public String title;
    public String subtitle;
    public int kind;
    public int count;
    public int level;
}

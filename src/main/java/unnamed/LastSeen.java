/*
 * Pairs a handle with the time it was seen.
 */
package unnamed;

public final class LastSeen {
    public String handle;
    public DateTime seenAt;
    
    public LastSeen(String handle, DateTime seenAt) {
        this.handle = handle;
        this.seenAt = seenAt;
    }
}

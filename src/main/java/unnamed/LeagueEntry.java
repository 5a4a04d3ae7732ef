/*
 * A counted handle; getName uses the profile's display name when one is set, else the handle.
 */
package unnamed;

public final class LeagueEntry {
    public int count;
    public String handle;
    public HooProfile profile;

    public final String getName() {
        return (this.profile != null) ? this.profile.getDisplayName() : this.handle;
    }

}

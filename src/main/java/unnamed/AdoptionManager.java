/*
 * Keeps the adopted HooProfiles in memory twice, as a Vector for ordered listing and a Hashtable
 * keyed by handle for lookups. They are loaded from AdoptedHooStore, and after each change the
 * whole list is saved back. Mutating methods are synchronized on the class so the two collections
 * change together.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AdoptionManager {
    private static Vector adoptedHoos = new Vector();
    private static Hashtable adoptedByKey = new Hashtable();

    public static synchronized void load() throws Exception {
        adoptedHoos = AdoptedHooStore.load();

        for (Enumeration l = adoptedHoos.elements(); l.hasMoreElements(); ) {
            HooProfile profile = (HooProfile)l.nextElement();

            adoptedByKey.put(profile.handle, profile);
        }
    }

    /**
     * Works as a toggle: a profile whose handle is already adopted is unadopted instead. A failed
     * save is only logged, so the in-memory list can then differ from the stored one.
     */
    public static synchronized void adopt(HooProfile profile) {
        if (!adoptedByKey.containsKey(profile.handle)) {
            adoptedHoos.addElement(profile);
            adoptedByKey.put(profile.handle, profile);

            try {
                AdoptedHooStore.save(adoptedHoos);
            }
            catch (Exception e) {
                if (Logger.debugEnabled)
                    Logger.logException("AdoptionManager", "adoptHoo", e);
            }
        }
        else {
            unadopt(profile);
        }
    }

    public static synchronized void unadopt(HooProfile profile) {
        if (adoptedByKey.containsKey(profile.handle)) {
            adoptedByKey.remove(profile.handle);

            // Matches on handle, not object identity, so a different HooProfile instance with the
            // same handle still removes the stored entry.
            for (int l = 0; l < adoptedHoos.size(); ++l) {
                HooProfile testProf = (HooProfile)adoptedHoos.elementAt(l);

                if (testProf.handle.equals(profile.handle)) {
                    adoptedHoos.removeElementAt(l);
                    break;
                }
            }

            try {
                AdoptedHooStore.save(adoptedHoos);
            }
            catch (Exception e) {
                if (Logger.debugEnabled)
                    Logger.logException("AdoptionManager", "unadoptHoo", e);
            }
        }
    }

    /**
     * Returns the live Vector without locking; load replaces the field with a new Vector, so a
     * caller holding an earlier reference keeps the old list.
     */
    public static Vector getAdopted() {
        return adoptedHoos;
    }

    public static synchronized boolean isAdopted(HooProfile profile) {
        return adoptedByKey.containsKey(profile.handle);
    }
}

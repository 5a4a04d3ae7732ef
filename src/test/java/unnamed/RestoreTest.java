/*
 * Seventeen sightings go into SightingManager and a purge leaves sixteen full ones. Exit writes
 * them out, and SightingStore.loadSightings reads them back as sixteen live entries and one
 * LastSeen. The manager's static collections are then emptied by reflection, as a new start would
 * find them. SightingManager.loadSightings must restore the same count, order and fields.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.qualaza.Qualaza;

/** Exit saves the sightings; the next start restores them. */
public class RestoreTest {
    @Test
    public void exitSavesTheSightingsAndTheNextStartRestoresThem() throws Exception {
        Phone.startNamed("Rex");
        // 17 hoos: past 16, the one seen three hours ago is kept only as a handle and a time
        long now = System.currentTimeMillis();
        Sighting[] seen = new Sighting[17];
        for (int i = 0; i < seen.length; i++) {
            seen[i] = new Sighting();
            // Handles differ only in the two-digit index, so i = 16 gives 0D0000000016, the old
            // one checked further down.
            seen[i].info.handle = String.format("0D00000000%02d", i);
            seen[i].nickname = "Hoo" + i;
            seen[i].location = "Park";
            seen[i].deviceClass = 512;
            seen[i].seenAt = new DateTime(i < 16 ? now - i * 1000 : now - 3 * 3600 * 1000);
        }
        SightingManager.updateAll(seen, null, false);
        SightingManager.purge(true); // as its timer does
        assertEquals(16, SightingManager.getSightingArray().length);
        assertEquals(17, SightingManager.sightingCount());

        Phone.menu("Exit");
        // The store is read only after the exit has gone through, so the test waits until the
        // current MIDlet is no longer a Qualaza.
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Qualaza));

        Vector live = new Vector(), other = new Vector();
        SightingStore.loadSightings(live, other);
        assertEquals(16, live.size());
        assertEquals(1, other.size());
        assertEquals("0D0000000016", ((LastSeen) other.elementAt(0)).handle);

        // what the next start does (Startup.initStep2), on an empty SightingManager
        reset("sightings", new Vector());
        // Without these resets the checks below could pass on what is still held in memory rather
        // than on what was loaded.
        reset("sightingMap", new Hashtable());
        SightingManager.loadSightings();
        assertEquals(17, SightingManager.sightingCount());
        Sighting[] back = SightingManager.getSightingArray();
        assertEquals(16, back.length);
        for (int i = 0; i < back.length; i++) {
            assertEquals(seen[i].info.handle, back[i].info.handle);
            assertEquals("Hoo" + i, back[i].info.getDisplayName());
            assertEquals("Park", back[i].location);
            assertEquals(512, back[i].deviceClass);
            assertEquals(seen[i].seenAt.getMillis(), back[i].seenAt.getMillis());
        }
        // The old entry still counts toward sightingCount but has no Sighting of its own.
        assertTrue(SightingManager.getSighting("0D0000000016") == null);
    }

    /**
     * Sets a static field of SightingManager by reflection; setAccessible lets it write a field
     * that is not public.
     */
    static void reset(String field, Object value) throws Exception {
        Field f = SightingManager.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}

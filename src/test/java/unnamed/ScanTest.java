package unnamed;

import static org.junit.Assert.*;

import java.util.Map;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Start Scan finds a peer over the emulated radio, lists it on Hoos Here and reports it; Change, Stop. */
public class ScanTest {
    static final String PEER = "0B1000000001";

    @Test
    public void scanListsThePeerReportsItAndCanBeChangedAndStopped() throws Exception {
        Phone.startNamed("Sam");
        String peerName = Phone.addPeer(PEER);
        HoosHereScreen before = (HoosHereScreen) Phone.current();
        Phone.key(-6); // Scan
        Phone.waitFor(() -> Phone.current() instanceof StartScanScreen);
        Phone.type("park");
        Phone.game(Canvas.DOWN);
        Phone.game(Canvas.RIGHT); // 1 hour -> 2 hours
        assertTrue(Phone.screenText(), Phone.screenText().contains("Park Scan Scan for 2 hour"));
        Phone.key(-6); // Start
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen && Phone.current() != before);
        assertEquals("Park", Settings.lastScanLocation);
        assertEquals(120, Settings.lastScanDuration);

        HoosHereScreen list = (HoosHereScreen) Phone.current();
        Phone.waitFor(() -> list.getItemCount() > 0);
        ListItem row = list.getItem(0);
        assertEquals(peerName, row.cells[1].text);
        assertEquals(PEER, ((Sighting) row.data).info.handle);
        assertTrue(BtScanningTask.isRunning());
        assertEquals(1, SightingManager.sightingCount());
        Phone.waitFor(() -> Phone.screenText().contains("Change"));
        // status bar: place, hoos counted, time left of the 2 hours
        assertTrue(Phone.screenText(), Phone.screenText().startsWith("Park 1 1hr " + peerName));

        // the sighting goes up to the service, reported by this phone at this place
        Phone.waitFor(() -> uploaded() != null);
        Map<String, String> s = uploaded();
        assertEquals("Park", s.get("l"));
        assertEquals(peerName, s.get("n"));

        // Change offers the saved place again
        Phone.key(-6);
        Phone.waitFor(() -> Phone.current() instanceof StartScanScreen);
        assertTrue(Phone.screenText().contains("Update"));
        for (int i = 0; i < 4; i++) Phone.key(Canvas.KEY_STAR); // delete "Park"
        assertFalse(Phone.screenText().contains("Park"));
        Phone.game(Canvas.FIRE); // next saved place
        assertTrue(Phone.screenText().contains("Park"));

        Phone.menu("Stop");
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        assertFalse(BtScanningTask.isRunning());
        Phone.waitFor(() -> Phone.screenText().contains("Scan"));
    }

    static Map<String, String> uploaded() {
        for (Map<String, String> s : Phone.service.getSightings())
            if (PEER.equals(s.get("h")) && Settings.profile.handle.equals(s.get("by"))) return s;
        return null;
    }
}

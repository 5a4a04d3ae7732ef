package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Beacon mode, set from the Settings hidden menu, scans continuously and labels sightings with the beacon's place. */
public class BeaconTest {
    @Test
    public void beaconModeScansForeverAtTheBeaconLocation() throws Exception {
        Phone.startNamed("Bea");
        String peer = "0B2000000001";
        Phone.addPeer(peer);

        Phone.menu("Settings");
        Phone.waitFor(() -> Phone.current() instanceof SettingsForm);
        Phone.game(Canvas.LEFT);
        Phone.game(Canvas.RIGHT);
        Phone.game(Canvas.LEFT); // unlocks the hidden menu
        Phone.menu("Beacon");
        Phone.waitFor(() -> Phone.current() instanceof BeaconSettingsForm);
        Phone.game(Canvas.FIRE); // Beacon Mode on
        Phone.game(Canvas.DOWN);
        Phone.type("pub");
        Phone.key(-6); // OK
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);

        assertTrue(Settings.beaconMode);
        OptionsStore saved = OptionsStore.open();
        try {
            assertTrue(saved.getBoolean("BeaconMode", false));
            assertEquals("pub", saved.getString("BeaconLocation", null));
        } finally {
            saved.close();
        }
        assertTrue(BtScanningTask.isRunning());
        assertEquals("forever", BtScanningTask.getTimeLeft());
        Phone.waitFor(() -> SightingManager.getSighting(peer) != null);
        String status = Phone.screenText();
        assertTrue(status, status.startsWith("Beacon[pub] 1 forever"));

        // the peer is reported as seen at the beacon's location
        Phone.waitFor(() -> Phone.service.getSightings().stream()
                .anyMatch(s -> peer.equals(s.get("h")) && "pub".equals(s.get("l"))));
    }
}

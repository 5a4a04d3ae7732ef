/*
 * Gives the phone three sightings once for the class. The tests then browse a profile's neighbours
 * and open a profile repeatedly while another thread keeps updating the list. They also adopt and
 * unadopt a hoo and check the Adopted Hoos list. The tests share the phone and the sightings, and
 * each ends on Hoos Here, so they do not depend on one another's order. The class timeout turns a
 * hang into a failure.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** A hoo's profile with its neighbours; adopt/unadopt and the Adopted Hoos list. */
public class ProfileViewTest {
    /** Opening a profile while a sync updates the list once deadlocked the phone: fail rather than hang. */
    @ClassRule
    public static final Timeout LIMIT = Timeout.seconds(60);

    @BeforeClass
    public static void threeHoosHere() throws Exception {
        Phone.startNamed("Pat");
        // With an empty list FIRE must open nothing; the pause gives a wrongly opened screen time
        // to appear before the check.
        Phone.game(Canvas.FIRE); // nothing to open yet
        Thread.sleep(500);
        assertTrue(String.valueOf(Phone.current()), Phone.current() instanceof HoosHereScreen);
        long now = System.currentTimeMillis();
        // The seen times are one second apart, Ann newest; the tests expect the rows in the order
        // Ann, Bob, Cat.
        SightingManager.updateAll(new Sighting[] {
                sighting("0C0000000001", "Ann", now), sighting("0C0000000002", "Bob", now - 1000),
                sighting("0C0000000003", "Cat", now - 2000) }, null, false);
        Phone.waitFor(() -> ((HoosHereScreen) Phone.current()).getItemCount() == 3);
    }

    /**
     * Fills only the handle, nickname, place and seen time, which is all these screens show.
     */
    static Sighting sighting(String handle, String name, long seenAt) {
        Sighting s = new Sighting();
        s.info.handle = handle;
        s.nickname = name;
        s.location = "Park";
        s.seenAt = new DateTime(seenAt);
        return s;
    }

    static boolean shows(String text) {
        return Phone.screenText().contains(text);
    }

    @Test
    public void profileBrowsesToTheNeighboursAndBack() throws Exception {
        // Selecting the first row first makes DOWN land on Bob whatever an earlier test left
        // selected.
        Phone.key(Canvas.KEY_NUM0); // first row
        Phone.game(Canvas.DOWN); // Bob
        Phone.game(Canvas.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof ViewProfileScreen);
        assertTrue(shows("Bob"));
        Phone.game(Canvas.RIGHT);
        // RIGHT replaces the profile with the next row's, so Bob's name is gone.
        assertTrue(shows("Cat") && !shows("Bob"));
        Phone.game(Canvas.RIGHT); // Cat is the last
        assertTrue(shows("Cat"));
        // From Cat, two LEFT presses pass Bob and reach Ann.
        Phone.game(Canvas.LEFT);
        Phone.game(Canvas.LEFT);
        assertTrue(shows("Ann") && !shows("Bob"));
        Phone.key(-6); // Back
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
    }

    @Test
    public void profileOpensWhileSyncUpdatesTheList() throws Exception {
        Sighting[] update = { sighting("0C0000000002", "Bob", System.currentTimeMillis() - 1000) };
        AtomicBoolean syncing = new AtomicBoolean(true);
        // The thread repeats updateAll with Bob's sighting until the flag is cleared, so the 20
        // open/close cycles below interleave with list updates.
        Thread sync = new Thread(() -> { // what ServerCommsTask does with each answer
            while (syncing.get()) SightingManager.updateAll(update, null, true);
        });
        sync.start();
        try {
            for (int i = 0; i < 20; i++) {
                Phone.game(Canvas.FIRE);
                Phone.waitFor(() -> Phone.current() instanceof ViewProfileScreen);
                Phone.key(-6);
                Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
            }
        } finally {
            // The updater is stopped and joined in finally so it cannot keep changing the list
            // during later tests.
            syncing.set(false);
            sync.join();
        }
    }

    @Test
    public void adoptUnadoptAndTheAdoptedHoosList() throws Exception {
        HoosHereScreen list = (HoosHereScreen) Phone.current();
        Phone.key(Canvas.KEY_NUM0); // first row
        Phone.game(Canvas.DOWN);
        // A row's data is its Sighting, used to check adoption by its info.
        Sighting bob = (Sighting) list.getSelectedItem().data;
        assertEquals("Bob", bob.nickname);

        // Adoption changes at once, and the menu offers Adopt or Unadopt according to the selected
        // row; Bob stays adopted from here on.
        Phone.menu("Adopt");
        assertTrue(AdoptionManager.isAdopted(bob.info));
        Phone.menu("Unadopt");
        assertFalse(AdoptionManager.isAdopted(bob.info));
        Phone.menu("Adopt");
        Phone.game(Canvas.UP); // Ann is not adopted
        assertTrue(Phone.menuLabels().contains("Adopt"));
        Phone.game(Canvas.DOWN);
        assertTrue(Phone.menuLabels().contains("Unadopt"));

        Phone.game(Canvas.RIGHT);
        Phone.waitFor(() -> Phone.current() instanceof AdoptedHoosScreen);
        AdoptedHoosScreen adopted = (AdoptedHoosScreen) Phone.current();
        assertEquals(1, adopted.getItemCount());
        // The second cell of a row holds the nickname.
        assertEquals("Bob", adopted.getItem(0).cells[1].text);

        Phone.menu("Chat");
        Phone.waitFor(() -> Phone.current() instanceof ConversationScreen);
        assertTrue(shows("Bob"));
        Phone.menu("Back");
        Phone.waitFor(() -> Phone.current() instanceof AdoptedHoosScreen);

        AdoptedHoosScreen again = (AdoptedHoosScreen) Phone.current();
        // Remove unadopts Bob, empties this list and clears the stored adopted hoos.
        Phone.menu("Remove");
        assertEquals(0, again.getItemCount());
        assertFalse(AdoptionManager.isAdopted(bob.info));
        assertTrue(AdoptedHooStore.load().isEmpty());
        Phone.game(Canvas.LEFT);
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
    }
}

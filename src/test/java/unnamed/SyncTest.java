/*
 * One phone, started once as Al, runs against the in-memory service reached through Phone.service.
 * A profile edit must send the new profile and this phone's sightings, and bring back another
 * user's profile. XmlParser must reject truncated answers, and the HooHunters screen must rank
 * users by sightings reported.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sync with the service (profile, sightings) and the HooHunters table. */
public class SyncTest {
    static final String BOB = "00B0B0000001";
    /**
     * This phone's handle, read after startup and shared by every test.
     */
    static String me;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.startNamed("Al");
        me = Settings.profile.handle;
    }

    /**
     * Bob's post holds his profile and a sighting of this phone at Cafe. The stub returns a user's
     * profile to anyone that user has sighted, so Bob's comes back on this phone's next sync.
     */
    @Test
    public void profileEditSyncsAtOnceSendingMySightingsAndMergingOthers() throws Exception {
        // another phone: Bob registers and reports seeing this phone
        Phone.postAs(BOB, "<p h=\"" + BOB + "\" n=\"Bob\" t=\"pub quiz\"/>"
                + "<s h=\"" + me + "\" w=\"" + Phone.iso(System.currentTimeMillis()) + "\" l=\"Cafe\" n=\"Al\" d=\"0\"/>");
        // this phone's scan saw a device, as BtScanningTask reports it
        Sighting seen = new Sighting();
        seen.info.handle = "00C0FFEE0001";
        seen.nickname = "kettle";
        seen.location = "Cafe";
        seen.comment = "Al";
        seen.seenAt = DateTime.now();
        // Put into the manager before the edit, so the sync the edit starts has a sighting to
        // send.
        SightingManager.updateAll(new Sighting[] {seen}, null, false);

        Phone.menu("Profile");
        Phone.waitFor(() -> Phone.current() instanceof EditProfileForm);
        Phone.game(Canvas.DOWN); // name
        // Typing replaces the old name and capitalises the first letter, giving the Cy awaited
        // below.
        Phone.type("cy");
        Phone.game(Canvas.DOWN); // tags
        Phone.type("hat");
        Phone.key(-6); // OK
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);

        Phone.waitFor(() -> Phone.service.getProfile(me) != null && "Cy".equals(Phone.service.getProfile(me).get("n")));
        assertEquals("hat", Phone.service.getProfile(me).get("t"));
        Phone.waitFor(() -> Phone.service.getSightings().stream()
                .anyMatch(s -> "00C0FFEE0001".equals(s.get("h")) && me.equals(s.get("by")) && "Cafe".equals(s.get("l"))));

        // Bob's t attribute is expected to arrive as info.tags.
        Phone.waitFor(() -> SightingManager.getSighting(BOB) != null && "pub quiz".equals(SightingManager.getSighting(BOB).info.tags));
        assertEquals("Bob", SightingManager.getSighting(BOB).info.getDisplayName());
        Phone.waitFor(() -> Phone.screenText().contains("Bob"));
    }

    /**
     * The timeout turns a parser that loops on truncated input into a failure instead of a stuck
     * run.
     */
    @Test(timeout = 10000)
    public void anAnswerCutOffInsideAMarkupIsAnErrorNotAHang() {
        // Each answer stops inside a comment, an end tag, an empty element or the XML declaration.
        for (String cut : new String[] {"<msgs><!-- cut", "<msgs></msgs", "<msgs><p h=\"1\"/", "<?xml version"}) {
            try {
                new XmlParser().parse(cut);
                // fail throws AssertionError, which is an Error, so the catch of Exception below
                // does not hide it.
                fail(cut);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void hooHuntersRanksUsersBySightingsReported() throws Exception {
        String dee = "00D0EE000001";
        StringBuilder body = new StringBuilder("<p h=\"" + dee + "\" n=\"Dee\"/>");
        // The three handles differ, so the stub stores three sightings and Dee's count of 3 leads
        // the table.
        for (int i = 1; i <= 3; i++)
            body.append("<s h=\"00A00000000" + i + "\" w=\"" + Phone.iso(System.currentTimeMillis()) + "\" l=\"Park\" d=\"0\"/>");
        Phone.postAs(dee, body.toString());

        // Each RIGHT moves one screen on: Adopted Hoos, then Messages, then HooHunters.
        Phone.game(Canvas.RIGHT);
        Phone.waitFor(() -> Phone.current() instanceof AdoptedHoosScreen);
        Phone.game(Canvas.RIGHT);
        Phone.waitFor(() -> Phone.current() instanceof MessagesScreen);
        Phone.game(Canvas.RIGHT);
        Phone.waitFor(() -> Phone.current() instanceof HooHunterScreen && ((HooHunterScreen) Phone.current()).getItemCount() > 0);

        HooHunterScreen table = (HooHunterScreen) Phone.current();
        List<String> names = new ArrayList<String>();
        // Starting at Integer.MAX_VALUE lets the first row pass the non-increasing check.
        int previous = Integer.MAX_VALUE;
        for (int i = 0; i < table.getItemCount(); i++) {
            names.add(table.getItem(i).cells[1].text);
            int count = Integer.parseInt(table.getItem(i).cells[2].text);
            assertTrue("ranked by count: " + names, count <= previous);
            previous = count;
        }
        // The stub gives every registered profile a row, even one with no sightings.
        assertEquals(Phone.service.getProfileHandles().size(), names.size());
        assertEquals("Dee", names.get(0));
        assertEquals("3", table.getItem(0).cells[2].text);
        assertTrue(names.toString(), names.contains(Settings.profile.displayName));

        Phone.key(-6); // Back
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
    }
}

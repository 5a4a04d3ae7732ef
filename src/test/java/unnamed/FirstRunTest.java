/*
 * Drives the first-run flow on the emulated phone. A Next with no name is refused by an alert that
 * returns to the Hello screen. A typed name then leads to the legal screen, Back leaves the terms
 * unaccepted, and agreeing and passing the tips reach Hoos Here. The accepted terms, seen help and
 * name are then checked both in the options store and in Settings.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Name your hoo (empty name refused), legal back/agree, welcome tips. */
public class FirstRunTest {
    @Test
    public void namingLegalAndTipsLeadToHoosHere() throws Exception {
        Phone.start();
        HelloScreen hello = (HelloScreen) Phone.current();

        Phone.key(-7); // Next with no name
        Phone.waitFor(() -> Phone.current() instanceof Alert);
        // The field is read with get(null), so it is static: the alert's return screen is checked
        // without pressing anything.
        Field next = Alert.class.getDeclaredField("nextDisplayable");
        next.setAccessible(true);
        assertSame("the alert returns to the Hello screen", hello, next.get(null));
        // An empty name is not stored, so the profile name is still unset.
        assertNull(Settings.profile.displayName);
        Phone.alertCommand("OK");
        Phone.waitFor(() -> Phone.current() == hello);

        Phone.type("Owl");
        Phone.key(-7);
        Phone.waitFor(() -> Phone.current() instanceof LegalScreen);
        assertEquals("Owl", Settings.profile.displayName);

        Phone.key(-6); // Back
        Phone.waitFor(() -> Phone.current() instanceof HelloScreen);
        assertFalse(Settings.acceptedLegal);
        Phone.key(-7); // the name is still filled in
        Phone.waitFor(() -> Phone.current() instanceof LegalScreen);

        Phone.key(-7); // Agree
        Phone.waitFor(() -> Phone.current() instanceof WelcomeScreen);
        Phone.key(-7); // Next
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);

        OptionsStore saved = OptionsStore.open();
        try {
            assertTrue(saved.getBoolean("AcceptedLegal", false));
            assertTrue(saved.getBoolean("SeenHelp", false));
            assertEquals("Owl", saved.getString("Profile_Name", null));
        } finally {
            saved.close();
        }
        assertEquals("Owl", Settings.profile.displayName);
    }
}

/*
 * Drives the running application through its About screen to check the version text, the three
 * answers of the Updates screen, the bug report upload and the Legal screen. The helpers open and
 * close About and Updates and wait on the current displayable after each key, so every step starts
 * from a known screen. serviceReports sets the service's latest version and forces a sync by
 * saving the profile, then waits until VersionInfo reflects the new version.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** About shows the version; its menu checks for updates, shows the legal text and uploads a bug report. */
public class AboutTest {
    private static void openAbout() throws Exception {
        Phone.startNamed("Owl");
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        Phone.menu("About");
        Phone.waitFor(() -> Phone.current() instanceof SplashScreen);
    }

    private static void closeAbout() throws Exception {
        // The left soft key (-6) dismisses About.
        Phone.key(-6); // OK
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
    }

    /** Opens Updates and returns what it says, with its soft keys. */
    private static String openUpdates() throws Exception {
        Phone.menu("Updates");
        Phone.waitFor(() -> Phone.current() instanceof CheckForUpdatesForm);
        return Phone.screenText();
    }

    /** Back (left) or Download (right) returns to About. */
    private static void leaveUpdates(int softKey) throws Exception {
        Phone.key(softKey);
        Phone.waitFor(() -> Phone.current() instanceof SplashScreen);
    }

    /** The stand-in reports this latest version; a profile change (Profile, OK) makes the phone sync at once. */
    private static void serviceReports(String version) throws Exception {
        Phone.service.setLatestVersion(version);
        Phone.menu("Profile");
        Phone.waitFor(() -> Phone.current() instanceof EditProfileForm);
        Phone.key(-6);
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        // Waiting on VersionInfo makes sure the sync has finished before About is opened, so
        // Updates sees the new version.
        Phone.waitFor(() -> version.equals(VersionInfo.getVersion()));
    }

    @Test
    public void versionAndUpdates() throws Exception {
        Phone.startNamed("Owl");
        String handle = Settings.profile.handle;
        // The service holding the profile shows that a sync has completed before any version was
        // set, so Updates reports that no version information is available.
        Phone.waitFor(() -> Phone.service.getProfile(handle) != null); // a sync answered, without a version
        openAbout();
        assertTrue(Phone.screenText().contains("Version: 1.0.0"));
        String text = openUpdates();
        assertTrue(text, text.contains("Version information not currently available"));
        assertFalse(text, text.contains("Download"));
        leaveUpdates(-6);
        closeAbout();

        // The same version as the one installed means up to date, with no Download command
        // offered.
        serviceReports("1.0.0");
        openAbout();
        text = openUpdates();
        assertTrue(text, text.contains("Your software is up to date."));
        assertFalse(text, text.contains("Download"));
        leaveUpdates(-6);
        closeAbout();

        // A higher version gives the new-version message, with Download on the right soft key
        // (-7), which returns to About.
        serviceReports("9.9.9");
        openAbout();
        text = openUpdates();
        assertTrue(text, text.contains("A new version"));
        assertTrue(text, text.contains("Download"));
        leaveUpdates(-7); // Download
        closeAbout();
    }

    @Test
    public void bugReportUploadsTheLogAndLegalShowsTheTerms() throws Exception {
        openAbout();
        Phone.menu("Bug Report");
        Phone.waitFor(() -> Phone.current() instanceof Alert);
        // The bug report reaches the service as a file whose first line is the user's handle and
        // whose log contains an Application.show entry.
        Phone.waitFor(() -> Phone.service.getReports().size() == 1);
        List<String> report = Files.readAllLines(Phone.service.getReports().get(0).toPath());
        assertEquals(Settings.profile.handle, report.get(0));
        assertTrue(String.join("\n", report).contains("Application.show"));
        Phone.alertCommand("OK");
        Phone.waitFor(() -> Phone.current() instanceof SplashScreen);

        Phone.menu("Legal");
        Phone.waitFor(() -> Phone.current() instanceof LegalScreen);
        Phone.key(-6); // OK
        Phone.waitFor(() -> Phone.current() instanceof SplashScreen);
        closeAbout();
    }
}

/*
 * Exercises the shared screen framework: menus picked by number key, tap or arrows, the Settings
 * form's OK and Cancel, the hidden menu and its console, a confirm alert and left/right paging
 * between the main screens. All tests in the class share one started phone, so each must end back
 * on Hoos Here for the next one's home() to succeed.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The screen framework (menus, forms, alerts) through Settings and left/right navigation. */
public class FrameworkTest {
    /**
     * startNamed names the hoo only on its first call in the JVM; later calls only wait here, so
     * they rely on the previous test having returned to Hoos Here.
     */
    private static void home() throws Exception {
        Phone.startNamed("Owl");
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
    }

    private static void openSettings() throws Exception {
        Phone.menu("Settings");
        Phone.waitFor(() -> Phone.current() instanceof SettingsForm);
    }

    /**
     * The option is read from the store rather than from Settings, with false when it is absent,
     * so this proves it was persisted.
     */
    private static boolean saved(String name) throws Exception {
        OptionsStore store = OptionsStore.open();
        try {
            return store.getBoolean(name, false);
        } finally {
            store.close();
        }
    }

    @Test
    public void menuPicksByNumberKeyAndByArrowsAndFire() throws Exception {
        home();
        Phone.key(-7); // opens the menu: Profile, Settings, Chat, ...
        // Menu entries are numbered from 1 (menu() presses KEY_NUM1 + index), so '2' picks the
        // second entry, Settings.
        Phone.key('2');
        Phone.waitFor(() -> Phone.current() instanceof SettingsForm);
        Phone.key(-6); // OK
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);

        Phone.key(-7); // taps: in the padding below the last entry nothing, low in an entry that entry
        GuiScreen screen = (GuiScreen) Phone.current();
        // A tap at the bottom-right of the content area must not pick anything, or the DOWN below
        // would act on another screen.
        screen.pointerPressed(screen.getWidth() - 1, screen.getContentHeight() - 1);
        Phone.game(DOWN); // Settings, highlighted
        // The screen is painted into an image to find the vertical extent of the highlighted
        // entry.
        Image shot = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(shot.getGraphics());
        int[] column = new int[screen.getContentHeight()];
        shot.getRGB(column, 0, 1, screen.getWidth() - 2, 0, 1, column.length);
        int low = 0;
        // Keeps the lowest y in the second-to-last column whose colour, with alpha masked off,
        // matches the sought one; if none matches, low stays 0 and the tap lands on the top row.
        for (int y = 0; y < column.length; y++) if ((column[y] & 0xFFFFFF) == 14523745) low = y;
        screen.pointerPressed(screen.getWidth() - 2, low);
        Phone.waitFor(() -> Phone.current() instanceof SettingsForm);
        Phone.key(-6);
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);

        Phone.key(-7);
        // DOWN, DOWN, UP leaves the second entry highlighted, so FIRE opens Settings.
        Phone.game(DOWN);
        Phone.game(DOWN);
        Phone.game(UP);
        Phone.game(FIRE);
        Phone.waitFor(() -> Phone.current() instanceof SettingsForm);
        Phone.key(-6);
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
    }

    @Test
    public void networkToggleIsSavedByOkAndDroppedByCancel() throws Exception {
        home();
        assertTrue(Settings.enableComms);
        openSettings();
        // FIRE acts on the check box, the focused item when the form opens, flipping network use.
        Phone.game(FIRE); // the check box
        Phone.key(-6); // OK
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        assertFalse(Settings.enableComms);
        assertFalse(saved("EnableComms"));

        // Cancel must drop the flip, so the value stays false as saved by the previous OK.
        openSettings();
        Phone.game(FIRE);
        Phone.menu("Cancel");
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        assertFalse(Settings.enableComms);

        openSettings(); // back as it was
        // Re-enabling matters because later tests in this JVM start from the same Settings.
        Phone.game(FIRE);
        Phone.key(-6);
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        assertTrue(Settings.enableComms);
    }

    @Test
    public void hiddenMenuOpensTheConsoleWhoseClearEmptiesTheLog() throws Exception {
        home();
        openSettings();
        assertFalse(Phone.menuLabels().contains("Console"));
        // LEFT, RIGHT, LEFT on the Settings form turns the hidden menu on and saves it.
        Phone.game(LEFT);
        Phone.game(RIGHT);
        Phone.game(LEFT);
        assertTrue(Settings.showHiddenMenu);
        assertTrue(saved("ShowHiddenMenu"));
        assertTrue(Phone.menuLabels().containsAll(Arrays.asList("Console", "Beacon", "My Places")));

        Phone.menu("Console");
        // Waiting for the end marker ensures the console has loaded before its own log line is
        // checked.
        Phone.waitFor(() -> Phone.current() instanceof ConsoleScreen && Phone.screenText().contains("-- end --"));
        assertTrue(DebugLog.readLog().contains("Viewing console"));
        Phone.menu("Clear");
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        String log = DebugLog.readLog();
        // After Clear the log may be empty (null) or at least no longer hold the console line; the
        // log is the failure message.
        assertTrue(log, log == null || !log.contains("Viewing console"));
    }

    @Test
    public void deletingAPlaceAsksFirst() throws Exception {
        home();
        // The place is written directly to the store, so the list shows it on opening.
        PlaceStore.savePlace(new SavedEntry("Library"));
        openSettings();
        Phone.menu("My Places");
        Phone.waitFor(() -> Phone.current() instanceof PlacesScreen);
        PlacesScreen places = (PlacesScreen) Phone.current();
        assertTrue(Phone.screenText().contains("Library"));

        Phone.menu("Delete");
        Phone.waitFor(() -> Phone.current() instanceof Alert);
        assertTrue(((Alert) Phone.current()).getString().contains("'Library'"));
        Phone.alertCommand("No");
        Phone.waitFor(() -> Phone.current() == places);
        // Answering No keeps the place and returns to the same list instance.
        assertEquals(1, PlaceStore.getAllPlaces().size());

        Phone.menu("Delete");
        Phone.waitFor(() -> Phone.current() instanceof Alert);
        Phone.alertCommand("Yes");
        Phone.waitFor(() -> Phone.current() == places);
        assertEquals(0, PlaceStore.getAllPlaces().size());
        assertFalse(Phone.screenText().contains("Library"));

        Phone.key(-6); // Back
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
    }

    @Test
    public void leftAndRightMoveBetweenTheMainScreens() throws Exception {
        home();
        // The main screens in paging order: RIGHT walks from the first to the last, then LEFT
        // walks back from the second-to-last to the first.
        Class<?>[] screens = {HoosHereScreen.class, AdoptedHoosScreen.class, MessagesScreen.class, HooHunterScreen.class};
        for (int i = 1; i < screens.length; i++) {
            // Copied to a local because the lambda needs an effectively final variable.
            Class<?> next = screens[i];
            Phone.game(RIGHT);
            Phone.waitFor(() -> next.isInstance(Phone.current()));
        }
        for (int i = screens.length - 2; i >= 0; i--) {
            Class<?> next = screens[i];
            Phone.game(LEFT);
            Phone.waitFor(() -> next.isInstance(Phone.current()));
        }
    }
}

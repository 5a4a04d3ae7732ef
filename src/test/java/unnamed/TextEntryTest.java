package unnamed;

import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The framework's text entry and choice controls, on the Edit Profile form (Hoos Here menu, Profile). */
public class TextEntryTest {
    private static void openProfileForm() throws Exception {
        Phone.startNamed("Owl");
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        Phone.menu("Profile");
        Phone.waitFor(() -> Phone.current() instanceof EditProfileForm);
    }

    private static void keys(int key, int times) {
        for (int i = 0; i < times; i++) Phone.key(key);
    }

    @Test
    public void multiTapTypingCyclesSwitchesCaseAndDeletes() throws Exception {
        openProfileForm();
        Phone.game(DOWN); // photo -> name, which holds "Owl"
        keys('5', 2); // first key replaces the name; j,k -> "K" (capital at the start of a word)
        keys('4', 3); // another key accepts K; g,h,i -> "i"
        keys('8', 1); // "t"
        keys('*', 2); // drops the pending t, then deletes i -> "K"
        keys('2', 5); // a,b,c,2,a: cycles through the digit and wraps
        keys('#', 1); // upper case, applied to the pending a -> "A"
        keys('9', 2); // w,x -> "X"
        keys('#', 1); // lower case -> "x"
        Thread.sleep(1200); // a pause accepts x, so the same key starts a new letter
        keys('9', 3); // w,x,y -> "y"
        Phone.key(-6); // OK
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        assertEquals("KAxy", Settings.profile.displayName);
    }

    @Test
    public void ageAndGenderCycleBothWaysAndWrap() throws Exception {
        openProfileForm();
        for (int i = 0; i < 3; i++) Phone.game(DOWN); // photo, name, tags -> age
        Phone.game(LEFT);  // 13 wraps to 122
        Phone.game(RIGHT); // 122 wraps to 13
        Phone.game(RIGHT); // 14
        Phone.game(DOWN);  // gender: Not Specified
        Phone.game(LEFT);  // wraps to Female
        Phone.game(RIGHT); // wraps to Not Specified
        Phone.game(RIGHT); // Male
        Phone.key(-6); // OK
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        assertEquals(14, Settings.profile.getAge());
        assertEquals("M", Settings.profile.gender);
    }
}

/*
 * Runs the application on the SonyEricsson device profile so the camera path is available, then
 * takes a profile photo. The first test checks that the photo is scaled to 96x96, saved with the
 * profile, uploaded whole and stored as in sync. The second checks that Try Again and Cancel leave
 * the earlier photo untouched. Both tests share one started phone, and @Before waits for the main
 * screen so each starts there.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A profile photo from the camera, on a SonyEricsson handset, uploaded in chunks. */
public class CameraTest {
    static String me;

    @BeforeClass
    public static void startSonyEricsson() throws Exception {
        Phone.startNamed("Sam", "-d", "org/microemu/device/default/sonyericsson.xml");
        me = Settings.profile.handle;
        // The probe must see a SonyEricsson camera handset with a 900-byte post limit before
        // anything else runs.
        assertTrue(HandsetProbe.isSonyEricsson && HandsetProbe.supportsCamera);
        assertEquals(900, HandsetProbe.maxPostSize);
    }

    @Before
    public void onHoosHere() throws Exception {
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
    }

    /** The picture in the profile form's photo item. */
    static Image photoItem() throws Exception {
        // photoView is private, so reflection reads the image the form shows.
        Field f = EditProfileForm.class.getDeclaredField("photoView");
        f.setAccessible(true);
        return ((ImageItem) f.get(Phone.current())).image;
    }

    static void capture() throws Exception {
        Phone.waitFor(() -> Phone.current() instanceof CameraScreen);
        Phone.key(-6); // Capture
        Phone.waitFor(() -> Phone.current() instanceof ViewPictureScreen);
    }

    @Test
    public void capturedPhotoIsSavedWithTheProfileAndUploadedInChunks() throws Exception {
        Phone.menu("Profile");
        Phone.waitFor(() -> Phone.current() instanceof EditProfileForm);
        Phone.menu("Add Photo");
        capture();
        Phone.key(-6); // OK
        Phone.waitFor(() -> Phone.current() instanceof EditProfileForm);
        Image photo = photoItem();
        assertEquals(96, photo.getWidth());
        assertEquals(96, photo.getHeight());

        Phone.key(-6); // OK: save the profile
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        assertSame(photo, Settings.profile.photo);
        // The expected upload is the BMP encoding of the same image, compared byte for byte with
        // what the service holds.
        byte[] bmp = BmpCodec.encode(photo);

        Phone.waitFor(() -> Phone.service.getPhoto(me) != null);
        assertTrue("the whole photo arrived", Arrays.equals(bmp, Phone.service.getPhoto(me)));
        // photo in sync: not sent again. Read the store once the comms task is idle: it saves the profile
        // too, and MicroEmulator closes a record store for every user at the first close.
        Phone.waitFor(() -> Settings.profile.photoInSync && !ServerCommsTask.isRunning());
        OptionsStore store = OptionsStore.open();
        try {
            // The photo is stored as the Base64 of those same BMP bytes.
            assertTrue("photo saved", Base64.encode(bmp).equals(store.getString("Profile_Photo", null)));
            assertTrue("photo saved as in sync", store.getBoolean("Profile_PhotoInSync", false));
        } finally {
            store.close();
        }
    }

    @Test
    public void tryAgainTakesAnotherPictureAndCancelKeepsTheOldPhoto() throws Exception {
        // Whatever photo the profile holds now, possibly none, must survive the cancelled edit.
        Image saved = Settings.profile.photo;
        Phone.menu("Profile");
        Phone.waitFor(() -> Phone.current() instanceof EditProfileForm);
        Image shown = photoItem();
        Phone.menu("Add Photo");
        capture();
        ViewPictureScreen first = (ViewPictureScreen) Phone.current();

        Phone.menu("Try Again");
        capture();
        // Try Again opens a new ViewPictureScreen rather than reusing the first one.
        assertNotSame(first, Phone.current());

        Phone.menu("Cancel");
        Phone.waitFor(() -> Phone.current() instanceof EditProfileForm);
        assertSame(shown, photoItem());
        // The second Cancel abandons the profile edit itself, so Settings.profile.photo is still
        // the same object.
        Phone.menu("Cancel"); // the profile edit
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        assertSame(saved, Settings.profile.photo);
    }
}

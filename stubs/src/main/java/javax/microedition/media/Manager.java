// Stand-in for JSR-135 javax.microedition.media.Manager, shadowing MicroEmulator 2.0.4's (the stubs
// jar is first on the phone's class path), whose createPlayer(String) always gives null. Only the
// member Qualaza calls: "capture://..." gives the camera stand-in stubs.camera.CameraPlayer; any
// other locator gives null, as MicroEmulator's does. Not the real API.
package javax.microedition.media;

import java.io.IOException;

import org.microemu.MIDletBridge;

import stubs.camera.CameraPlayer;

public final class Manager {
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && locator.toLowerCase().startsWith("capture://")) {
            Player player = new CameraPlayer();
            MIDletBridge.addMediaPlayer(player); // closed with the MIDlet
            return player;
        }
        return null;
    }
}

// Stand-in for MicroEmulator 2.0.4's own javax.microedition.media.Manager (JSR-135), which it
// shadows (the stubs jar is first on the phone's class path). Everything does what MicroEmulator's
// Manager does (re-implemented from its bytecode), except createPlayer("capture://...") which
// returns the camera stand-in stubs.camera.CameraPlayer instead of null. Not the real API.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

import stubs.camera.CameraPlayer;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public Manager() {
    }

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && locator.toLowerCase().startsWith("capture://")) {
            Player player = new CameraPlayer(locator);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null; // as MicroEmulator 2.0.4
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}

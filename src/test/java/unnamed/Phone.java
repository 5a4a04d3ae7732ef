package unnamed;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import stubs.ServiceStub;

/**
 * Test harness: the real MIDlet in MicroEmulator's headless emulator (memory RMS, system class
 * loader), BlueCove's in-process emulated radio, and the service stand-in on a loopback port.
 * Each test class runs in its own JVM, so each starts on empty record stores.
 */
public final class Phone {
    public static ServiceStub service;
    public static Displayable firstScreen;

    /** Starts the stand-in and the MIDlet once, and waits for the first screen after the splash. */
    public static synchronized void start() throws Exception {
        if (service != null) return;
        service = ServiceStub.start(0, null, new File("target/reports"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(service.getPort()));
        File jad = File.createTempFile("qualaza", ".jad");
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: Qualaza, , com.qualaza.Qualaza\nMIDlet-Name: Qualaza\nMIDlet-Vendor: Qualaza\n"
                + "MIDlet-Version: " + System.getProperty("qualaza.version") + "\n");
        w.close();
        Headless.main(new String[] {"--usesystemclassloader", "com.qualaza.Qualaza", "--propertiesjad", jad.getPath()});
        waitFor(() -> current() != null && !(current() instanceof SplashScreen));
        firstScreen = current();
    }

    /** Starts, names the hoo, agrees to the terms and skips the tips: the phone is on Hoos Here. */
    public static void startNamed(String name) throws Exception {
        start();
        HelloScreen hello = (HelloScreen) current();
        type(name);
        key(-7);
        waitFor(() -> current() instanceof LegalScreen);
        key(-7);
        waitFor(() -> current() instanceof WelcomeScreen2);
        key(-7);
        waitFor(() -> current() instanceof HoosHereScreen);
    }

    public static Displayable current() {
        return Application.getDisplay().getCurrent();
    }

    /** Presses and releases a key on the current screen, as the phone's keypad does. */
    public static void key(int keyCode) {
        GuiScreen screen = (GuiScreen) current();
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
    }

    /** Presses the key that has the given game action (FIRE, UP, LEFT...). */
    public static void game(int action) {
        key(((GuiScreen) current()).getKeyCode(action));
    }

    /** Types text by multi-tap: each letter is its key pressed as often as its place on the key. */
    public static void type(String text) throws Exception {
        String[] keys = HandsetProfile.DEFAULT_FLAGS;
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toLowerCase(text.charAt(i));
            for (int k = 0; k < 10; k++) {
                int at = keys[k].indexOf(c);
                if (at >= 0) {
                    for (int n = 0; n <= at; n++) key(48 + k);
                    Thread.sleep(1200); // the pending letter is accepted after a pause
                    break;
                }
            }
        }
    }

    public interface Condition { boolean holds() throws Exception; }

    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; current screen: " + current());
            Thread.sleep(100);
        }
    }
}

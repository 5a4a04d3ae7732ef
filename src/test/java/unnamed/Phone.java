package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;

import stubs.ServiceStub;

/**
 * Test harness: the real MIDlet in MicroEmulator's headless emulator (memory RMS, system class
 * loader), BlueCove's in-process emulated radio, and the service stand-in on a loopback port.
 * Each test class runs in its own JVM, so each starts on empty record stores.
 */
public final class Phone {
    public static ServiceStub service;
    public static Displayable firstScreen;
    private static boolean named;

    /**
     * Starts the stand-in and the MIDlet once, and waits for the first screen after the splash. Extra
     * MicroEmulator arguments go before the MIDlet class name, e.g. "-d",
     * "org/microemu/device/default/sonyericsson.xml" for the SonyEricsson stand-in device.
     */
    public static synchronized void start(String... emulatorArgs) throws Exception {
        if (service != null) return;
        service = ServiceStub.start(0, null, new File("target/reports"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(service.getPort()));
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) { // the in-process radio's registry
            System.setProperty("bluecove.emu.rmiRegistryPort", Integer.toString(free.getLocalPort()));
        }
        File jad = File.createTempFile("qualaza", ".jad");
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: Qualaza, , com.qualaza.Qualaza\nMIDlet-Name: Qualaza\nMIDlet-Vendor: Qualaza\n"
                + "MIDlet-Version: " + System.getProperty("qualaza.version") + "\n");
        w.close();
        List<String> args = new ArrayList<String>();
        args.add("--usesystemclassloader");
        for (String a : emulatorArgs) args.add(a);
        args.add("com.qualaza.Qualaza");
        args.add("--propertiesjad");
        args.add(jad.getPath());
        Headless.main(args.toArray(new String[0]));
        waitFor(() -> current() != null && !(current() instanceof SplashScreen));
        firstScreen = current();
    }

    /** Starts, names the hoo, agrees to the terms and skips the tips: the phone is on Hoos Here (once per JVM). */
    public static synchronized void startNamed(String name, String... emulatorArgs) throws Exception {
        start(emulatorArgs);
        if (named) return;
        named = true;
        type(name);
        key(-7);
        waitFor(() -> current() instanceof LegalScreen);
        key(-7);
        waitFor(() -> current() instanceof WelcomeScreen);
        key(-7);
        waitFor(() -> current() instanceof HoosHereScreen);
        waitFor(() -> Settings.profile.inSync); // the name has been uploaded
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
        String[] keys = HandsetProfile.DEFAULT_KEY_TABLE;
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toLowerCase(text.charAt(i));
            for (int k = 0; k < 10; k++) {
                int at = keys[k].indexOf(c);
                if (at >= 0) {
                    for (int n = 0; n <= at; n++) key(Canvas.KEY_NUM0 + k);
                    Thread.sleep(1200); // the pending letter is accepted after a pause
                    break;
                }
            }
        }
    }

    private static boolean peers;

    /**
     * Adds a discoverable Bluetooth device with that address to the emulated radio and returns its
     * friendly name. The phone's own radio stays the one the app's threads use.
     */
    public static synchronized String addPeer(String address) throws Exception {
        if (!peers) { // the phone's radio (opened at start) becomes the default of threads without their own
            BlueCoveImpl.useThreadLocalBluetoothStack();
            BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
            peers = true;
        }
        String[] name = new String[1];
        Exception[] failure = new Exception[1];
        Thread peer = new Thread(() -> {
            try {
                BlueCoveImpl.useThreadLocalBluetoothStack();
                BlueCoveImpl.setConfigProperty("bluecove.deviceAddress", address);
                LocalDevice radio = LocalDevice.getLocalDevice();
                radio.setDiscoverable(DiscoveryAgent.GIAC);
                name[0] = radio.getFriendlyName();
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "peer " + address);
        peer.start();
        peer.join();
        if (failure[0] != null) throw failure[0];
        return name[0];
    }

    /** The labels of the current screen's right soft key menu. */
    public static List<String> menuLabels() throws Exception {
        Field f = GuiScreen.class.getDeclaredField("rightLabel");
        f.setAccessible(true);
        Object label = f.get(current());
        List<String> labels = new ArrayList<String>();
        if (label instanceof CommandMenu) for (SoftkeyCommand c : ((CommandMenu) label).items) labels.add(c.label);
        return labels;
    }

    /** Opens the right soft key menu and picks the entry with that label by its number key. */
    public static void menu(String label) throws Exception {
        int at = menuLabels().indexOf(label);
        if (at < 0) throw new AssertionError("no menu entry '" + label + "' on " + current() + ": " + menuLabels());
        key(-7);
        key(Canvas.KEY_NUM1 + at);
    }

    /** Picks the command with that label on the current Alert, as the phone does when the user chooses it. */
    public static void alertCommand(String label) throws Exception {
        Alert alert = (Alert) current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object o : (Vector<?>) commands.invoke(alert)) {
            Command c = (Command) o;
            if (c.getLabel().equals(label)) {
                ((CommandListener) listener.invoke(alert)).commandAction(c, alert);
                return;
            }
        }
        throw new AssertionError("no command '" + label + "' on alert " + alert.getTitle());
    }

    /** Every string the current screen paints (content, soft keys), joined by single spaces. */
    public static String screenText() {
        GuiScreen screen = (GuiScreen) current();
        StringBuilder text = new StringBuilder();
        screen.paint(new TextGraphics(Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics(), text));
        return text.toString().replaceAll("\\s+", " ");
    }

    /** Posts a process request to the stand-in as another phone (handle) would; body goes inside msgs. */
    public static String postAs(String handle, String body) throws Exception {
        String xml = "<msgs id=\"" + handle + "\" dt=\"" + iso(System.currentTimeMillis()) + "\">" + body + "</msgs>";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + service.getPort()
                + "/service.svc/v1/process").openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml");
        try (OutputStream out = c.getOutputStream()) { out.write(xml.getBytes(StandardCharsets.UTF_8)); }
        if (c.getResponseCode() != 200) throw new AssertionError("stand-in answered " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1); }
    }

    /** The service's time format, yyyy-MM-ddTHH:mm:ss in UTC. */
    public static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Paints through to an image's Graphics and records the text drawn. */
    private static final class TextGraphics extends Graphics {
        private final Graphics g;
        private final StringBuilder text;

        TextGraphics(Graphics g, StringBuilder text) { this.g = g; this.text = text; }

        private void add(String s) { text.append(s).append(' '); }

        public void drawString(String s, int x, int y, int a) { add(s); g.drawString(s, x, y, a); }
        public void drawSubstring(String s, int o, int n, int x, int y, int a) { add(s.substring(o, o + n)); g.drawSubstring(s, o, n, x, y, a); }
        public void drawChars(char[] c, int o, int n, int x, int y, int a) { add(new String(c, o, n)); g.drawChars(c, o, n, x, y, a); }
        public void drawChar(char c, int x, int y, int a) { add(String.valueOf(c)); g.drawChar(c, x, y, a); }
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public void drawArc(int x, int y, int w, int h, int s, int e) { g.drawArc(x, y, w, h, s, e); }
        public void drawImage(Image i, int x, int y, int a) { g.drawImage(i, x, y, a); }
        public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
        public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
        public void fillArc(int x, int y, int w, int h, int s, int e) { g.fillArc(x, y, w, h, s, e); }
        public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
        public int getBlueComponent() { return g.getBlueComponent(); }
        public int getClipHeight() { return g.getClipHeight(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getColor() { return g.getColor(); }
        public Font getFont() { return g.getFont(); }
        public int getGrayScale() { return g.getGrayScale(); }
        public int getGreenComponent() { return g.getGreenComponent(); }
        public int getRedComponent() { return g.getRedComponent(); }
        public int getStrokeStyle() { return g.getStrokeStyle(); }
        public int getTranslateX() { return g.getTranslateX(); }
        public int getTranslateY() { return g.getTranslateY(); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public void setColor(int rgb) { g.setColor(rgb); }
        public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
        public void setFont(Font f) { g.setFont(f); }
        public void setGrayScale(int v) { g.setGrayScale(v); }
        public void setStrokeStyle(int s) { g.setStrokeStyle(s); }
        public void translate(int x, int y) { g.translate(x, y); }
        public void drawRegion(Image i, int xs, int ys, int w, int h, int t, int x, int y, int a) { g.drawRegion(i, xs, ys, w, h, t, x, y, a); }
        public void drawRGB(int[] d, int o, int sl, int x, int y, int w, int h, boolean al) { g.drawRGB(d, o, sl, x, y, w, h, al); }
        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { g.fillTriangle(x1, y1, x2, y2, x3, y3); }
        public void copyArea(int xs, int ys, int w, int h, int x, int y, int a) { g.copyArea(xs, ys, w, h, x, y, a); }
        public int getDisplayColor(int c) { return g.getDisplayColor(c); }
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

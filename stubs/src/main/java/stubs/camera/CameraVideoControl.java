// Stand-in for a JSR-135 camera VideoControl, not a real camera: no preview is drawn, and
// getSnapshot returns PNG bytes: the file named by the system property qualaza.camera.picture
// if set, otherwise a generated picture (colour and clock text from the time of the snapshot).
package stubs.camera;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public class CameraVideoControl implements VideoControl {
    public static final String PICTURE_PROPERTY = "qualaza.camera.picture";
    static final int SOURCE_WIDTH = 160;
    static final int SOURCE_HEIGHT = 120;

    private int x, y;
    private int width = SOURCE_WIDTH, height = SOURCE_HEIGHT;
    private boolean visible;

    public synchronized Object initDisplayMode(int mode, Object arg) {
        return null; // no preview: nothing is drawn on the Canvas, and no Item is made
    }

    public synchronized void setDisplayLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public synchronized void setDisplaySize(int width, int height) throws MediaException {
        this.width = width;
        this.height = height;
    }

    public synchronized int getDisplayWidth() {
        return width;
    }

    public synchronized int getDisplayHeight() {
        return height;
    }

    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** A PNG picture, whatever imageType asks for (Qualaza passes null, the default encoding). */
    public byte[] getSnapshot(String imageType) throws MediaException {
        try {
            String file = System.getProperty(PICTURE_PROPERTY);
            return file != null && file.length() > 0 ? readFile(new File(file)) : generate(SOURCE_WIDTH, SOURCE_HEIGHT);
        } catch (IOException e) {
            throw new MediaException("snapshot failed: " + e);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] generate(int w, int h) throws IOException {
        long now = System.currentTimeMillis();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((now % 60000) / 60000f, 0.6f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(((now + 30000) % 60000) / 60000f, 0.8f, 0.6f));
        g.fillOval(w / 4, h / 6, w / 2, h * 2 / 3);
        g.setColor(Color.WHITE);
        g.fillOval(w * 3 / 8, h / 3, w / 12 + 1, h / 10 + 1);
        g.fillOval(w * 13 / 24, h / 3, w / 12 + 1, h / 10 + 1);
        try { // text needs fonts; the picture is still fine without it
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(9, h / 10)));
            g.drawString(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(now)), 4, h - 6);
        } catch (Throwable noFonts) {
            g.fillRect(0, h - 4, (int) (now % 1000) * w / 1000 + 1, 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

// Stand-in for a JSR-135 camera Player ("capture://video", "capture://image"), not a real camera:
// a plain state machine whose only control is a CameraVideoControl ("VideoControl").
package stubs.camera;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.microemu.MIDletBridge;

/**
 * Tracks the Player states UNREALIZED, REALIZED, PREFETCHED, STARTED and CLOSED with no media
 * behind them: start walks through the earlier states, start and stop notify listeners outside the
 * lock, and close hides the video control and unregisters from MIDletBridge. Unlike a real Player,
 * setMediaTime always returns 0, getContentType always answers image/png, and setLoopCount ignores
 * its argument, even the 0 that a real Player rejects.
 */
public class CameraPlayer implements Player {
    private final CameraVideoControl videoControl = new CameraVideoControl();
    private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
    private int state = UNREALIZED;

    public synchronized void realize() throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED)
            state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED)
            state = PREFETCHED;
    }

    public void start() throws MediaException {
        synchronized (this) {
            prefetch();
            if (state == STARTED)
                return;
            state = STARTED;
        }
        notifyListeners(PlayerListener.STARTED, Long.valueOf(0));
    }

    public void stop() throws MediaException {
        synchronized (this) {
            checkNotClosed();
            if (state != STARTED)
                return;
            state = PREFETCHED;
        }
        notifyListeners(PlayerListener.STOPPED, Long.valueOf(0));
    }

    public synchronized void deallocate() {
        checkNotClosed();
        if (state == PREFETCHED || state == STARTED)
            state = REALIZED;
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED)
                return;
            state = CLOSED;
        }
        videoControl.setVisible(false);
        MIDletBridge.removeMediaPlayer(this);
        notifyListeners(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkRealized();
        return 0;
    }

    public long getMediaTime() {
        checkNotClosed();
        return TIME_UNKNOWN;
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        checkNotClosed();
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        checkRealized();
        return "image/png";
    }

    public void setLoopCount(int count) {
        checkNotClosed();
    }

    public void addPlayerListener(PlayerListener listener) {
        checkNotClosed();
        if (listener != null)
            listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        checkNotClosed();
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        checkRealized();
        return new Control[] { videoControl };
    }

    public Control getControl(String controlType) {
        checkRealized();
        if ("VideoControl".equals(controlType) || "GUIControl".equals(controlType)
                || "javax.microedition.media.control.VideoControl".equals(controlType)
                || "javax.microedition.media.control.GUIControl".equals(controlType))
            return videoControl;
        return null;
    }

    private synchronized void checkNotClosed() {
        if (state == CLOSED)
            throw new IllegalStateException("player closed");
    }

    private synchronized void checkRealized() {
        checkNotClosed();
        if (state == UNREALIZED)
            throw new IllegalStateException("player not realized");
    }

    private void notifyListeners(String event, Object data) {
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++)
            ((PlayerListener) all[i]).playerUpdate(this, event, data);
    }
}

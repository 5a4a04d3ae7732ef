/*
 * Shows a live camera viewfinder and turns the Capture softkey or a FIRE press into a still
 * picture in a ViewPictureScreen. The constructor creates and realizes the Player and its
 * VideoControl. showNotify and hideNotify start and stop them as the screen appears and
 * disappears, and dispose releases them. Capture runs on a background thread and locks the screen,
 * so dispose cannot clear the control mid-snapshot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraScreen extends GuiScreen implements Disposable {
    private static final SoftkeyCommand cancelCommand =
        new SoftkeyCommand("Cancel", 1);

    private static final SoftkeyCommand captureCommand =
        new SoftkeyCommand("Capture");

    private Player player = null;
    private VideoControl videoControl = null;
    /**
     * Lets repeated show or hide notifications start or stop the player at most once each.
     */
    private boolean started = false;

    public CameraScreen() {
        super();

        setRightLabel(cancelCommand);

        try {
            String locator = "capture://video";

            if (HandsetProbe.useCaptureImage)
                locator = "capture://image";

            player = Manager.createPlayer(locator);

            player.realize();

            videoControl = (VideoControl)player.getControl("VideoControl");

            // getControl gives null when the control is unsupported; throwing sends that case
            // through the same catch and dispose as any other setup failure.
            if (videoControl == null)
                throw new Exception("Can't create video control");

            videoControl.initDisplayMode(
                VideoControl.USE_DIRECT_VIDEO, this);

            int screenWidth = getScreenWidth();
            int contentHeight = getContentHeight();

            videoControl.setDisplayLocation(0, 0);
            videoControl.setDisplaySize(screenWidth, contentHeight);

            // The control reports the size it actually uses, and the picture is centred in the
            // content area. For example, content 240 by 300 with a reported 176 by 144 gives dx 32
            // and dy 78. A zero reported size keeps the origin at 0,0.
            int displayWidth = videoControl.getDisplayWidth();
            int displayHeight = videoControl.getDisplayHeight();

            if ((displayWidth != 0) && (displayHeight != 0)) {
                int dx = (screenWidth - displayWidth) / 2;
                int dy = (contentHeight - displayHeight) / 2;

                videoControl.setDisplayLocation(dx, dy);
            }

            // Offered only after setup succeeds; on failure dispose nulls player, so showNotify,
            // hideNotify and capture all do nothing.
            setLeftLabel(captureCommand);
        }
        catch (Exception e) {
            if (Logger.debugEnabled)
                Logger.logException("CameraScreen", "<init>", e);

            dispose();
        }
    }

    public final synchronized void dispose() {
        if (videoControl != null) {
            // Both fields are nulled so later calls, including a pending capture thread, find the
            // screen disposed.
            videoControl.setVisible(false);
            videoControl = null;
        }

        if (player != null) {
            player.close();
            player = null;
        }
    }

    public final void drawContent(Graphics g, int screenWidth, int contentHeight) {
    }

    public final synchronized void showNotify() {
        if ((player != null) && !started) {
            try {
                player.start();
                videoControl.setVisible(true);

                started = true;
            }
            catch (Exception e) {
                if (Logger.debugEnabled)
                    Logger.logException("CameraScreen", "showNotify", e);
            }
        }
    }

    public final synchronized void hideNotify() {
        if ((player != null) && started) {
            try {
                videoControl.setVisible(false);
                player.stop();

                started = false;
            }
            catch (Exception e) {
                if (Logger.debugEnabled)
                    Logger.logException("CameraScreen", "showNotify", e);
            }
        }
    }

    public final void onCommand(SoftkeyCommand command) {
        if (command == cancelCommand)
            Application.hideModal(0);
        else if (command == captureCommand)
            capture();
    }

    public final void onGameAction(int gameAction, boolean pressed) {
        if (gameAction == FIRE)
            capture();
    }

    private void capture() {
        if (player != null) {
            // Snapshot is taken on a separate thread so the UI is not blocked
            new Runnable() {
                public void scheduleCapture() {
                    ThreadRunner.startThread(this, "CameraCapture");
                }

                public void run() {
                    try {
                        byte[] snapshot;
                        // Pairs with the synchronized dispose, so the control cannot be cleared or
                        // the player closed between the null check and getSnapshot.
                        synchronized (CameraScreen.this) {
                            if (videoControl == null)
                                return; // disposed: the screen is gone
                            // A null encoding asks for the platform's default image format.
                            snapshot = videoControl.getSnapshot(null);
                        }

                        Application.show(
                            new ViewPictureScreen(snapshot, null));
                    }
                    catch (Exception e) {
                        if (Logger.debugEnabled)
                            Logger.logException("CameraScreen", "Capture Snapshot", e);

                        // The picture screen still opens after a failure, with no image and the
                        // exception text as its message.
                        Application.show(
                            new ViewPictureScreen(null,
                            "Capture Failed\n" + e.toString()));
                    }
                }
            }.scheduleCapture();
        }
    }

    public static VideoControl getVideoControl(CameraScreen x) {
        return x.videoControl;
    }
}

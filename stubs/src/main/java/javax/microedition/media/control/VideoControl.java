// Stand-in for JSR-135 javax.microedition.media.control.VideoControl (MicroEmulator 2.0.4 has none):
// only the members Qualaza's CameraScreen calls, not the real API. The camera player of the
// shadowing javax.microedition.media.Manager hands out stubs.camera.CameraVideoControl.
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {
    int USE_DIRECT_VIDEO = 1;

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    int getDisplayWidth();

    int getDisplayHeight();

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}

// Stand-in for JSR-135 javax.microedition.media.control.GUIControl (MicroEmulator 2.0.4 has none):
// only what VideoControl needs for the calls Qualaza makes, not the real API.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {
    Object initDisplayMode(int mode, Object arg);
}

// Stand-in for the device's JSR-135 javax.microedition.media.control.GUIControl, the parent of VideoControl, which
// MicroEmulator 2.0.4 lacks; must be on the emulator's JVM classpath. Only the members used.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {
    int USE_GUI_PRIMITIVE = 0;

    // For USE_GUI_PRIMITIVE (arg null) returns a javax.microedition.lcdui.Item showing the video.
    Object initDisplayMode(int mode, Object arg);
}

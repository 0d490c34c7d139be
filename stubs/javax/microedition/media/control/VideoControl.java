// Stand-in for the device's JSR-135 javax.microedition.media.control.VideoControl, which MicroEmulator 2.0.4 lacks;
// must be on the emulator's JVM classpath. The capture://video player of the Manager stand-in provides it.
// Only the members used.
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {
    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);

    // The current frame encoded as asked, e.g. "encoding=jpeg" or "encoding=png"; null = PNG.
    byte[] getSnapshot(String imageType) throws MediaException;
}

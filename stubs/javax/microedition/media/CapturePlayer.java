// Stand-in for the device camera: the player Manager.createPlayer("capture://video") returns, which is also its own
// JSR-135 VideoControl. The "video" is a StringItem saying it is a camera stand-in; getSnapshot returns a generated
// 160x120 picture (a colour gradient, the shot number and the time) encoded as PNG or JPEG with javax.imageio.
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

final class CapturePlayer implements Player, VideoControl {
    static final String VIDEO_TEXT = "[Camera stand-in: capture://video]";

    int state = UNREALIZED;
    int loopCount = 1;
    int shots;
    final Vector listeners = new Vector();
    StringItem item;

    void post(String event) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, null);
        }
    }

    /**
     * Calling realize, prefetch or start on a closed player does nothing here, while JSR-135
     * throws IllegalStateException for those calls on a CLOSED player.
     */
    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        prefetch();
        if (state == PREFETCHED) {
            state = STARTED;
            post(PlayerListener.STARTED);
        }
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
            post(PlayerListener.STOPPED);
        }
    }

    public void deallocate() {
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        if (state != CLOSED) {
            deallocate();
            state = CLOSED;
            MIDletBridge.removeMediaPlayer(this);
            post(PlayerListener.CLOSED);
        }
    }

    // A live source has no media time to move to.
    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("capture://video is live; media time cannot be set");
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/raw";
    }

    /**
     * Any count is stored here, including 0, which JSR-135 rejects with IllegalArgumentException.
     */
    public void setLoopCount(int count) {
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        if (type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl")) {
            return this;
        }
        return null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        if (mode != USE_GUI_PRIMITIVE) {
            throw new IllegalArgumentException("only USE_GUI_PRIMITIVE is supported");
        }
        item = new StringItem(null, VIDEO_TEXT);
        return item;
    }

    // Full screen makes the item ask for the whole display; off returns it to its natural size.
    public void setDisplayFullScreen(boolean fullScreenMode) {
        // Before initDisplayMode item is null, so this and setVisible fail with
        // NullPointerException, where JSR-135 throws IllegalStateException.
        if (fullScreenMode) {
            DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
            item.setPreferredSize(display.getFullWidth(), display.getFullHeight());
        } else {
            item.setPreferredSize(-1, -1);
        }
    }

    public void setVisible(boolean visible) {
        item.setText(visible ? VIDEO_TEXT : "");
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        String format = "png";
        if (imageType != null) {
            String enc = imageType.toLowerCase();
            int at = enc.indexOf("encoding=");
            if (at >= 0) {
                enc = enc.substring(at + 9);
            }
            int amp = enc.indexOf('&');
            if (amp >= 0) {
                enc = enc.substring(0, amp);
            }
            if (enc.indexOf("jp") >= 0) {
                format = "jpeg";
            } else if (enc.indexOf("png") < 0) {
                throw new MediaException("snapshot encoding not supported: " + imageType);
            }
        }
        shots++;
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                img.setRGB(x, y, (x * 255 / 159) << 16 | (y * 255 / 119) << 8 | (shots * 40 & 0xff));
            }
        }
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.drawString("Camera stand-in", 8, 20);
        g.drawString("shot " + shots, 8, 40);
        g.drawString(String.format("%tT", new Date()), 8, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new MediaException("snapshot encoding failed: " + e);
        }
        return out.toByteArray();
    }
}

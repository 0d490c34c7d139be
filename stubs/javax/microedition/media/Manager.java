// Stand-in for javax.microedition.media.Manager of microemu-midp 2.0.4, which it shadows (target/classes comes before
// the emulator jars on the classpath, so this class is loaded instead). createPlayer(InputStream, String) does what
// the emulator's Manager does: its own SampledAudioPlayer for audio/x-wav, audio/basic and audio/mpeg, its
// MidiAudioPlayer for audio/midi, registered with MIDletBridge, and null for any other type. createPlayer(String),
// which in the emulator always returns null, gives the camera stand-in CapturePlayer (JSR-135 VideoControl) for
// "capture://video" and null as before for other locators.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public final class Manager {
    public static Player createPlayer(String locator) throws IOException, MediaException {
        // Other locators give null; JSR-135 throws MediaException.
        if (locator.startsWith("capture://video")) {
            CapturePlayer player = new CapturePlayer();
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // A null type throws NullPointerException; JSR-135 accepts it, and throws MediaException
        // rather than returning null for unplayable types.
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }
}

package unnamed;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.StubServer;

/**
 * Test helper: starts the stand-in server and the MIDlet headless in this JVM (one MIDlet per
 * JVM; surefire forks one JVM per test class) and drives it with the keys and commands a user has.
 */
public final class Driver {
    public static StubServer server;
    public static MIDlet midlet;
    public static Display display;
    public static DisplayAccess access;
    public static File sms;

    /** Starts server and MIDlet once, with the settings the README's start command passes. */
    public static void start() throws Exception {
        if (midlet != null) return;
        server = StubServer.start(0);
        sms = File.createTempFile("sms", ".txt");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port);
        System.setProperty("sms.stub.file", sms.getPath());
        System.setProperty("pim.stub.file", "stubs/contacts.txt");
        System.setProperty("video.snapshot.encodings", "encoding=image/jpeg");
        Headless.main(new String[] {"--logCallLocation", "false", "--appclassloader", "system",
                "--rms", "memory", "com.veldaro.coogee.midlet.MainMIDlet", "--propertiesjad", "coogee.jad"});
        for (int i = 0; i < 200 && (midlet == null || Display.getDisplay(midlet).getCurrent() == null); i++) {
            Thread.sleep(50);
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        display = Display.getDisplay(midlet);
        access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return display.getCurrent();
    }

    public interface Check { boolean holds() throws Exception; }

    /** Polls for up to 15 s; fails with what was awaited and what is current. */
    public static void waitUntil(String what, Check check) throws Exception {
        for (int i = 0; i < 300; i++) {
            try {
                if (check.holds()) return;
            } catch (RuntimeException e) {
                // the UI is still changing
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + "; current: " + current()
                + (ScreenManager2.active ? ", popup: " + ScreenManager2.message : ""));
    }

    /** Waits until the current screen is of the given type and returns it. */
    public static <T> T await(final Class<T> type) throws Exception {
        waitUntil(type.getName(), new Check() { public boolean holds() { return type.isInstance(current()); } });
        return type.cast(current());
    }

    /** Waits until a popup shows the given text. */
    public static void awaitPopup(final String text) throws Exception {
        waitUntil("popup " + text, new Check() {
            public boolean holds() { return ScreenManager2.active && text.equals(ScreenManager2.message); }
        });
    }

    /** The command as a soft key or menu entry fires it on the current screen. */
    public static void command(Command c) {
        access.commandAction(c, current());
    }

    public static void key(int keyCode) {
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
    }

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /** Moves the focus with DOWN/UP until the item is focused. */
    public static void focus(Item2 item) throws Exception {
        Screen s = (Screen) current();
        for (int i = 0; i < 40 && s.getCurrentItem() != item; i++) key(i < 20 ? DOWN : UP);
        if (s.getCurrentItem() != item) throw new AssertionError("cannot focus " + item.getText());
    }

    /** Focuses an input field, opens its editor with FIRE, types the text and presses OK. */
    public static void type(Item2 field, String text) throws Exception {
        Displayable back = current();
        focus(field);
        key(FIRE);
        TextBox box = await(TextBox.class);
        box.setString(text);
        access.commandAction(Theme.okCommand, box);
        final Displayable screen = back;
        waitUntil("editor closed", new Check() { public boolean holds() { return current() == screen; } });
    }
}

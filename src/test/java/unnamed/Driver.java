/*
 * Holds the static state of one headless emulator run (server, MIDlet, Display, DisplayAccess) and
 * helpers that wait for screens and feed in keys and commands. start must run first, because every
 * other helper reads display or access. Input helpers inject events through DisplayAccess and then
 * call sync, so the event thread has handled them before the test looks. waitUntil and await poll
 * for slower, asynchronous changes.
 */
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
    static Throwable died;

    /** Starts server and MIDlet once, with the settings the README's start command passes. */
    public static void start() throws Exception {
        // Later calls return at once, so every @BeforeClass in the same JVM shares the first
        // MIDlet and server.
        if (midlet != null) return;
        // Port 0 lets the server choose a free port, which is read back from server.port for the
        // proxy setting.
        server = StubServer.start(0);
        // Keeps the throwable that ends the event thread, so a later timeout can say why input
        // stopped being handled.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (t.getName().equals("event-thread")) died = e;
            e.printStackTrace();
        });
        sms = File.createTempFile("sms", ".txt");
        // The standard HTTP proxy properties send the app's HTTP connections to the local server's
        // port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port);
        System.setProperty("sms.stub.file", sms.getPath());
        System.setProperty("pim.stub.file", "stubs/contacts.txt");
        System.setProperty("video.snapshot.encodings", "encoding=image/jpeg");
        Headless.main(new String[] {"--logCallLocation", "false", "--appclassloader", "system",
                "--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem", "com.veldaro.coogee.midlet.MainMIDlet", "--propertiesjad", "coogee.jad"});
        // Polls up to 200 times at 50 ms, about 10 s. midlet is re-read each round until it exists
        // and has set a first screen.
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
        // 300 rounds of 50 ms make the 15 s limit.
        for (int i = 0; i < 300; i++) {
            try {
                if (check.holds()) return;
            } catch (RuntimeException e) {
                // the UI is still changing
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + "; current: " + current()
                + (Popup.active ? ", popup: " + Popup.message : "") + eventThread());
    }

    /** The emulator's event thread as it stands, or that it has ended. */
    static String eventThread() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().equals("event-thread")) {
                return "; event thread " + e.getKey().getState() + " at " + java.util.Arrays.toString(e.getValue());
            }
        }
        return "; event thread ended" + (died == null ? "" : " by " + died + " at " + java.util.Arrays.toString(died.getStackTrace()));
    }

    /** Waits until the current screen is of the given type and returns it. */
    public static <T> T await(final Class<T> type) throws Exception {
        waitUntil(type.getName(), new Check() { public boolean holds() { return type.isInstance(current()); } });
        return type.cast(current());
    }

    /** Waits until a popup shows the given text. */
    public static void awaitPopup(final String text) throws Exception {
        waitUntil("popup " + text, new Check() {
            public boolean holds() { return Popup.active && text.equals(Popup.message); }
        });
    }

    /** The command as a soft key or menu entry fires it on the current screen. */
    public static void command(Command c) throws Exception {
        access.commandAction(c, current());
        // sync lets the command handler finish on the event thread before the caller reads the
        // screen.
        sync();
    }

    /** Presses and releases a key and waits until the event thread has handled it. */
    public static void key(int keyCode) throws Exception {
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
        sync();
    }

    /** Waits until the events queued so far have run on the event thread. */
    public static void sync() throws Exception {
        // callSerially queues the Runnable behind the events already queued, so by the time it
        // runs those events have been handled. ran covers a notify that arrives before the wait.
        // The loop gives up after 50 waits of 100 ms, about 5 s, without failing.
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        synchronized (done) {
            display.callSerially(new Runnable() {
                public void run() { synchronized (done) { ran[0] = true; done.notify(); } }
            });
            for (int i = 0; i < 50 && !ran[0]; i++) done.wait(100);
        }
    }

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /** Moves the focus with DOWN/UP until the item is focused. */
    public static void focus(Item2 item) throws Exception {
        Screen s = await(Screen.class);
        // Up to 20 DOWN presses, then up to 20 UP presses, so an item above the current focus can
        // still be reached.
        for (int i = 0; i < 40 && s.getCurrentItem() != item; i++) key(i < 20 ? DOWN : UP);
        if (s.getCurrentItem() != item) throw new AssertionError("cannot focus " + item.getText());
    }

    /** Focuses an input field, opens its editor with FIRE, types the text and presses OK. */
    public static void type(Item2 field, String text) throws Exception {
        Displayable back = current();
        focus(field);
        key(FIRE);
        TextBox box = await(TextBox.class);
        enter(box, text);
        // OK on the TextBox should return to the screen saved before focusing. Waiting for that
        // keeps the next step from acting on the editor.
        access.commandAction(Theme.okCommand, box);
        final Displayable screen = back;
        waitUntil("editor closed", new Check() { public boolean holds() { return current() == screen; } });
    }

    /** Puts the text into the editor on the event thread, where keyed-in text arrives. */
    public static void enter(final TextBox box, final String text) throws Exception {
        display.callSerially(new Runnable() { public void run() { box.setString(text); } });
        sync();
    }

    /** Signs up through SignUpScreen's "Custom Sign Up" and SignUpForm, then OK on the info page. */
    public static void signUp(String id, String password) throws Exception {
        await(SignUpScreen.class);
        // FIRE on the first, preselected entry opens SignUpForm.
        key(FIRE);
        SignUpForm form = await(SignUpForm.class);
        type(form.getItem(0), id);
        type(form.getItem(1), password);
        command(MenuCommands.signUp);
        await(InfoScreen.class);
        command(MenuCommands.okSave);
        await(MainMenu.class);
    }

    /** Logs in through SignUpScreen's "Login" entry and LoginForm. */
    public static void logIn(String id, String password) throws Exception {
        await(SignUpScreen.class);
        // UP from the first entry wraps to the last one, which opens LoginForm.
        key(UP);
        key(FIRE);
        LoginForm form = await(LoginForm.class);
        type(form.getItem(0), id);
        type(form.getItem(1), password);
        command(MenuCommands.loginAlt);
    }

    /** Back to the main menu, as the "Main menu" command does. */
    public static MainMenu mainMenu() throws Exception {
        AppController.getInstance().showStart();
        return await(MainMenu.class);
    }

    /** Focuses the main menu row with this text and opens it with FIRE. */
    public static void open(String row) throws Exception {
        MainMenu menu = mainMenu();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (row.equals(((IconTextItem) menu.getItem(i)).text)) {
                focus(menu.getItem(i));
                key(FIRE);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }
}

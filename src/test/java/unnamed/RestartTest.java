/*
 * Checks what the app shows across restarts by running main once per start and reading back the
 * screen trail it prints. The test calls run four times in a fixed order: signup, signout and a
 * plain start against the running StubServer, then offline after the server has stopped. All four
 * share one temporary user.home, so the record store written by the first start is what later ones
 * read. run points the child's HTTP proxy at the server's port and keeps only what follows the
 * last "SCREENS " marker; main waits for a settled screen, acts as its mode says, then prints that
 * marker.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.StubServer;

/**
 * An account signed up once is signed in automatically at the next start, and
 * still after a sign-out; without the server the no-network page opens. Each start is a child JVM (the emulator keeps app statics) with the same
 * file record store under one user.home, against this JVM's stand-in server.
 */
public class RestartTest {
    @Test
    public void storedAccountSignsInAtNextStart() throws Exception {
        StubServer server = StubServer.start(0);
        File home = Files.createTempDirectory("home").toFile();
        try {
            // Only the signup branch appends "MainMenu quit", so this ending shows the sign-up
            // branch ran to the end.
            assertTrue(run(server, home, "signup").endsWith("MainMenu quit"));
            String second = run(server, home, "signout");
            assertTrue(second, second.startsWith("SplashScreen loading MainMenu LoginForm"));
            // Mode "" matches no branch, so this start only records its screens and exits.
            assertTrue(run(server, home, "").startsWith("SplashScreen loading MainMenu"));
        } finally {
            server.stop();
        }
        // A start that cannot connect opens the no-network page; yes quits
        String offline = run(server, home, "offline");
        assertTrue(offline, offline.startsWith("SplashScreen loading InfoScreen quit"));
    }

    private static String run(StubServer server, File home, String mode) throws Exception {
        Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "-Duser.home=" + home, "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.port,
                RestartTest.class.getName(), mode).redirectErrorStream(true).start();
        // The "\\A" delimiter makes next() return the whole output as one token; reading it to the
        // end before waitFor keeps the child from blocking on a full pipe.
        String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
        p.waitFor();
        int at = out.lastIndexOf("SCREENS ");
        // 8 is the length of "SCREENS "; without the marker the whole output is returned, so a
        // failed assertion prints it.
        return at < 0 ? out : out.substring(at + 8).trim();
    }

    /** One app start: prints the screens that became current, after doing what mode says. */
    public static void main(String[] args) throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "file",
                "com.veldaro.coogee.midlet.MainMIDlet", "--propertiesjad", "coogee.jad"});
        StringBuffer seen = new StringBuffer();
        Displayable last = null;
        // Polls every 20 ms, at most 300 times, until a MainMenu, SignUpScreen or InfoScreen is
        // current.
        for (int i = 0; i < 300 && !(last instanceof MainMenu || last instanceof SignUpScreen || last instanceof InfoScreen); i++) {
            Driver.midlet = MIDletBridge.getCurrentMIDlet();
            Displayable d = Driver.midlet == null ? null : Display.getDisplay(Driver.midlet).getCurrent();
            // "loading" is added once, when the screen moves away from a SplashScreen whose
            // loading flag was set, giving the trail "SplashScreen loading ...".
            if (d != last && last instanceof SplashScreen && ((SplashScreen) last).loading && seen.indexOf("loading") < 0) seen.append("loading ");
            // Only changes of the current screen are appended, so a screen that stays current is
            // listed once.
            if (d != null && d != last) seen.append(d.getClass().getSimpleName()).append(' ');
            last = d;
            Thread.sleep(20);
        }
        // The Driver helpers used below act through these two statics, so they must be set before
        // any mode runs.
        Driver.display = Display.getDisplay(Driver.midlet);
        Driver.access = MIDletBridge.getMIDletAccess(Driver.midlet).getDisplayAccess();
        if (mode(args, "signup")) {
            Driver.signUp("restart1", "secret1");
            Driver.command(MenuCommands.exit);
            seen.append("MainMenu quit");
        } else if (mode(args, "signout")) {
            Driver.open("Sign out");
            Driver.await(LoginForm.class);
            seen.append("LoginForm");
        } else if (mode(args, "offline")) {
            Driver.command(MenuCommands.yes);
            Driver.waitUntil("quit", new Driver.Check() {
                // The app has quit once the bridge no longer reports the MIDlet found at start.
                public boolean holds() { return MIDletBridge.getCurrentMIDlet() != Driver.midlet; } });
            seen.append("quit");
        }
        System.out.println("SCREENS " + seen);
        // System.exit ends the child JVM whatever emulator threads are still running.
        System.exit(0);
    }

    private static boolean mode(String[] args, String m) {
        // No argument or an unknown one matches no mode.
        return args.length > 0 && args[0].equals(m);
    }
}

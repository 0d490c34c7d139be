/*
 * Drives the account screens as a user would, with one MIDlet run for the whole class, so each
 * test starts on the screen and with the stored profile left by the test before it. The letter
 * prefixes fix that order. Tests a to d sign up newbie with secret1, f changes the password to
 * secret2, g and h rely on that, and z exits last. Peer objects act as other clients of the same
 * server: they reserve IDs, read profiles back with INF and change the password from elsewhere.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Driver.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The start and the account screens (sign-up, help and about, settings, sign-out and login, quick
 * sign-up) on one app start with an empty record store.
 * The second start (auto sign-in) and the no-network page are in RestartTest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    /** Presses OK on a popup and checks its text first. */
    static void dismiss(String text) throws Exception {
        // The test waits for the exact text before pressing FIRE. A wrong or missing popup
        // therefore fails here with a timeout instead of the key reaching the screen below.
        awaitPopup(text);
        key(FIRE);
    }

    /** The stored "CG" profile, read from RMS USER_PROFILE. */
    static AccountData stored() throws Exception {
        // The store is opened without creating it, so this only works after a profile has been
        // saved by a sign-up.
        RecordStore rs = RecordStore.openRecordStore("USER_PROFILE", false);
        try {
            for (RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement(); ) {
                AccountData a = AccountData.deserialize(e.nextRecord());
                if (a.name.equals("CG")) return a;
            }
            return null;
        } finally {
            // Closed in finally because waitUntil may call this many times while polling.
            rs.closeRecordStore();
        }
    }

    @Test
    public void a_startShowsChoiceAndResumeKeepsScreen() throws Exception {
        SignUpScreen s = await(SignUpScreen.class);
        // Pausing and resuming through the emulator must leave the very same SignUpScreen instance
        // current, not a rebuilt one.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        sync();
        assertSame(s, current());
    }

    @Test
    public void b_chooseEntries() throws Exception {
        SignUpScreen s = await(SignUpScreen.class);
        // The three entries wrap around. From 0, DOWN gives 1, two more DOWNs pass 2 and return to
        // 0, and UP from 0 wraps to 2. FIRE on entry 2 opens LoginForm.
        key(DOWN);
        assertEquals(1, s.selection);
        key(DOWN);
        key(DOWN);
        assertEquals(0, s.selection);
        key(UP);
        assertEquals(2, s.selection);
        key(FIRE);
        await(LoginForm.class);
        command(MenuCommands.signUpAlt);
        await(SignUpScreen.class);
        key(FIRE);
        await(SignUpForm.class);
        command(MenuCommands.backAlt);
        await(SignUpScreen.class);
    }

    @Test
    public void c_signUpRefusals() throws Exception {
        // Registering taken first makes the later sign-up with that ID fail with a suggested
        // alternative.
        new Peer("taken", "secret1");
        await(SignUpScreen.class);
        key(FIRE);
        SignUpForm form = await(SignUpForm.class);
        // Each attempt corrects one field, so the popups come in turn: empty ID, too-short ID,
        // empty password, too-short password.
        command(MenuCommands.signUp);
        dismiss("Please enter user ID, 4-20 characters");
        type(form.getItem(0), "ab");
        command(MenuCommands.signUp);
        dismiss("Incorrect user ID, Please use 4~20 characters, numbers, or (.), (-), (_) etc");
        type(form.getItem(0), "newbie");
        command(MenuCommands.signUp);
        dismiss("Please enter password");
        type(form.getItem(1), "abc");
        command(MenuCommands.signUp);
        dismiss("4-16 characters");
        // Another client's INF lookup returns 0 in field 2, showing the refusals left newbie
        // unregistered.
        assertEquals("0", new Peer("lookup1", "secret1").send("INF", new String[] {"newbie"}).fields[2]);
        type(form.getItem(0), "taken");
        type(form.getItem(1), "secret1");
        command(MenuCommands.signUp);
        dismiss("User ID has been used\nYou can use\ntaken1");
    }

    @Test
    public void d_signUp() throws Exception {
        // The password field still holds secret1 from c_signUpRefusals, so only the ID is retyped.
        SignUpForm form = await(SignUpForm.class);
        type(form.getItem(0), "newbie");
        command(MenuCommands.signUp);
        InfoScreen info = await(InfoScreen.class);
        String text = ((ScrollingText) info.getItem(0)).text;
        assertTrue(text, text.startsWith("Successfully signed up"));
        assertTrue(text, text.indexOf("User ID:newbie\nPassword:secret1") > 0);
        command(MenuCommands.okSave);
        await(MainMenu.class);
        // The profile stored in RMS carries the sign-up password, which f_settings and later tests
        // build on.
        assertEquals("secret1", stored().password);
    }

    @Test
    public void e_helpAndAbout() throws Exception {
        open("Help");
        InfoScreen help = await(InfoScreen.class);
        assertEquals("How to use", help.connection.text);
        assertTrue(((ScrollingText) help.getItem(0)).text.startsWith("1.What is the cost"));
        command(MenuCommands.okSave);
        await(MainMenu.class);
        open("About");
        InfoScreen about = await(InfoScreen.class);
        assertTrue(((ScrollingText) about.getItem(0)).text.startsWith("Quillspace\nVersion: V2.0"));
        command(MenuCommands.okSave);
        await(MainMenu.class);
    }

    /** Opens SettingsForm row i from the main menu and returns the form it opens. */
    static SettingsPageForm setting(int row) throws Exception {
        open("Settings");
        SettingsForm settings = await(SettingsForm.class);
        focus(settings.getItem(row));
        key(FIRE);
        return await(SettingsPageForm.class);
    }

    /**
     * Builds the token the server expects for a password by running deriveKey over the password,
     * AppConfig.signKey, and AppConfig.userId joined with the lower-cased ID. This lets a Peer act
     * as the same user.
     */
    static String token(String id, String password) {
        return CryptoUtil.deriveKey(password, AppConfig.signKey, AppConfig.userId + id.toLowerCase());
    }

    @Test
    public void f_settings() throws Exception {
        final Peer other = new Peer("watcher", "secret1");
        SettingsPageForm form = setting(0);
        form.alertSwitch.setSelectedIndex(1, true);
        form.volumeGauge.setValue(3);
        command(MenuCommands.save);
        await(SettingsForm.class);
        RecordStore rs = RecordStore.openRecordStore("PERSONAL_SETTING", false);
        // Only the first record is read, so this assumes the settings store holds one record.
        Settings saved = Settings.fromBytes(rs.enumerateRecords(null, null, false).nextRecord());
        rs.closeRecordStore();
        assertFalse(saved.enabled);
        assertEquals(3, saved.level);

        form = setting(1);
        form.nameField.setString("Nu Bee");
        form.genderGroup.setSelectedIndex(0, true);
        ((TextField) form.get(2)).setString("Bee space"); // the space name is on the form
        command(MenuCommands.save);
        // Saving is asynchronous, so the test polls the server through the other client. It waits
        // until INF shows the expected values in fields 4, 5 and 7 and no popup is left.
        waitUntil("profile saved", new Check() { public boolean holds() {
            String[] f = other.send("INF", new String[] {"newbie"}).fields;
            return f[4].equals("Nu Bee") && f[5].equals("1") && f[7].equals("Bee space") && !Popup.active; } });

        form = setting(3);
        form.protectionField.setString("my pet");
        command(MenuCommands.okSave);
        waitUntil("protection saved", new Check() { public boolean holds() throws Exception {
            return "my pet".equals(stored().protectionPassword); } });

        form = setting(2);
        // This is 17 characters, one over the limit. The refusal comes as an Alert instead of a
        // Popup, and DISMISS_COMMAND returns to the form.
        form.passwordField.setString("seujmd8mcyggw3qoq");
        command(MenuCommands.okSave);
        assertEquals("4-16 characters", await(Alert.class).getString());
        command(Alert.DISMISS_COMMAND);
        await(SettingsPageForm.class);
        form.passwordField.setString("secret2");
        command(MenuCommands.okSave);
        waitUntil("password saved", new Check() { public boolean holds() throws Exception {
            return "secret2".equals(stored().password) && !Popup.active; } });
    }

    @Test
    public void g_signOutAndLogIn() throws Exception {
        open("Sign out");
        LoginForm form = await(LoginForm.class);
        type(form.getItem(0), "newbie");
        type(form.getItem(1), "secret1");
        command(MenuCommands.loginAlt);
        // secret1 was the password before f_settings changed it to secret2, so this login is
        // refused.
        dismiss("Incorrect password");
        assertEquals("secret2", stored().password); // a refused login keeps the stored account
        type(form.getItem(1), "secret2");
        command(MenuCommands.loginAlt);
        await(MainMenu.class);
        assertEquals("newbie", stored().email);
        assertEquals("secret2", stored().password);
    }

    @Test
    public void h_settingsRefusePasswordChangedElsewhere() throws Exception {
        // the same user on another phone changes the password first
        Peer phone = new Peer("phone1", "secret1");
        // The app derived its token from "secret2" padded with spaces to 16
        assertEquals("1", phone.send("ENT", new String[] {"newbie", AppConfig.version, "newbie", token("newbie", "secret2         "), AppConfig.platform}).fields[2]);
        // The phone logs in with the unpadded token, then PWD changes the password on the server
        // from secret2 to secret3. The app is left holding a stale secret2.
        phone.send("ENT", new String[] {"newbie", AppConfig.version, "newbie", token("newbie", "secret2"), AppConfig.platform});
        assertEquals("1", phone.send("PWD", new String[] {token("newbie", "secret2"), token("newbie", "secret3")}).fields[2]);
        SettingsPageForm form = setting(2);
        form.passwordField.setString("secret4");
        command(MenuCommands.okSave);
        // The app sends its stale old password, so the change is refused and the app returns to
        // the settings list.
        dismiss("Incorrect old password");
        await(SettingsForm.class);
    }

    @Test
    public void i_quickSignUpThenLogIn() throws Exception {
        open("Sign out");
        await(LoginForm.class);
        command(MenuCommands.signUpAlt);
        await(SignUpScreen.class);
        key(DOWN);
        key(FIRE);
        QuickSignUpScreen quick = await(QuickSignUpScreen.class);
        // The screen fills its items from a server reply. Four items means the account is shown,
        // and item 1 holds the generated ID used for the later login.
        waitUntil("account shown", new Check() { public boolean holds() { return quick.getItemCount() == 4; } });
        String id = ((ScrollingText) quick.getItem(1)).text;
        command(MenuCommands.okSave);
        await(MainMenu.class);
        setting(2).passwordField.setString("quick22"); // the password it was given is the old one
        command(MenuCommands.okSave);
        waitUntil("password changed", new Check() { public boolean holds() throws Exception {
            return "quick22".equals(stored().password) && !Popup.active; } });
        open("Sign out");
        LoginForm form = await(LoginForm.class);
        type(form.getItem(0), id);
        type(form.getItem(1), "quick22");
        command(MenuCommands.loginAlt);
        await(MainMenu.class);
        assertEquals(id, stored().email);
    }

    @Test
    public void z_quitFromLoginForm() throws Exception {
        open("Sign out");
        await(LoginForm.class);
        // Exit asks for confirmation and FIRE confirms it. The MIDlet is gone once MIDletBridge
        // reports a different current MIDlet, which is why this test is named to run last.
        command(MenuCommands.exit);
        awaitPopup("Do you want to exit?");
        key(FIRE);
        waitUntil("MIDlet destroyed", new Check() { public boolean holds() { return MIDletBridge.getCurrentMIDlet() != midlet; } });
    }
}

/*
 * Exercises the app's IM client against the stub server's IM gateway. Driver works the app's
 * screens, while Im acts as other users through the app's own ConnectionManager and
 * ProtocolMessage. setUp stores the user's contact list in a first session and signs that session
 * out, then keeps a buddy client signed in so tests can read the presence, name and messages that
 * reach it. Tests run in name order and build on each other: a2 leaves the app signed in, e1 adds
 * dave for f1 to delete, and the messages from g1 and j1 set the unread count that k1 checks.
 * Holding the gateway's lock freezes its answers, which a1 and k1 use to control timing.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Driver.*;
import static unnamed.MenuCommands.*;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import server.StubServer;

/** IM: alice uses MSN through the stub's IM gateway. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImTest {
    /**
     * The app user's address and password; the first ENT for an address sets its password, so
     * every later sign-in must use the same one.
     */
    static final String ME = "alice@hotmail.com", PW = "alicepw";
    static Im bob;

    @BeforeClass
    public static void setUp() throws Exception {
        start();
        signUp("imuser1", "secret1");
        // alice's list on the server: group Friends with bob (signed in, watching alice) and carol
        Im me = new Im(ME, PW);
        // The first record of the AGP reply carries the new group's id in its fourth field, which
        // AFD then uses to file contacts into the group.
        String friends = ((ChunkReader) me.send("AGP", "Friends").elementAt(0)).fields[3];
        me.send("AFD", "bob", friends);
        me.send("AFD", "carol", friends);
        me.send("NTI", "bob@hotmail.com", "bob", "1");
        // Signs this setup session out before the app logs in as the same user.
        me.send("BYE");
        bob = new Im("bob@hotmail.com", "bobpw");
        // The buddy client adds the user, which makes it the side whose FRD records later tests
        // read.
        bob.send("AFD", "alice");
    }

    /** A wrong password shows the error record; FIRE cancels a login. */
    @Test
    public void a1LogInWrongPasswordThenCancel() throws Exception {
        LoginScreen form = open(LoginScreen.class);
        type(form.getItem(0), "alice");
        type(form.getItem(1), "wrong");
        command(login);
        // The wrong password comes back as the serverBusy message.
        awaitPopup(ErrorMessages.serverBusy);
        key(FIRE); // closes it, back to the main menu
        await(MainMenu.class);
        type(open(LoginScreen.class).getItem(1), PW);
        // While the test holds the gateway's lock the stub can't answer, so the ENT stays pending
        // and the cancel arrives during the login.
        synchronized (gateway()) { // ENT is answered only after the user has cancelled
            command(login);
            awaitPopup("Logging in...");
            // A BLOCKED thread with ImGateway at the top of its stack is the request waiting on
            // the lock, which shows that ENT reached the gateway before FIRE cancels.
            waitUntil("ENT at the gateway", () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                    t.getState() == Thread.State.BLOCKED && t.getStackTrace()[0].getClassName().endsWith("ImGateway")));
            key(FIRE);
            awaitPopup("Logging out...");
        }
        // Once the lock is released, the buddy sees the user sign in and then out. await takes FRD
        // records in arrival order, so the first must read "1" and the second "0".
        assertEquals("1", bob.await("FRD", ME).fields[5]);
        assertEquals("0", bob.await("FRD", ME).fields[5]); // signed out again
        await(MainMenu.class);
        assertFalse(Popup.active);
        assertFalse(msn().verified);
    }

    /** Log in with auto login ticked: the buddy list shows; the box is stored. */
    @Test
    public void a2LogIn() throws Exception {
        // Item 2 is the auto-login box, and FIRE ticks it before login.
        focus(open(LoginScreen.class).getItem(2));
        key(FIRE);
        command(login);
        ContactListForm list = await(ContactListForm.class);
        waitUntil("progress closed", () -> !Popup.active);
        // Friends starts collapsed and counts 1 of its 2 contacts, the signed-in buddy, as online.
        assertEquals("[Friends (1/2)]", shown(list));
        assertEquals("1", bob.await("FRD", ME).fields[5]);
        assertTrue(msn().verified);
        assertTrue(stored().enabled);
    }

    /** Expand/collapse all, FIRE on a header, show/hide offline; status icons. */
    @Test
    public void b1BuddyList() throws Exception {
        ContactListForm list = list();
        menu(expandCollapseAll);
        assertEquals("[Friends (1/2), bob]", shown(list));
        menu(expandCollapseAll);
        assertEquals("[Friends (1/2)]", shown(list));
        focusRow(list, "Friends (1/2)");
        key(FIRE);
        assertEquals("[Friends (1/2), bob]", shown(list));
        // '*' shows offline contacts, which adds carol; her row and the signed-in buddy's row get
        // different contact frames.
        key('*');
        assertEquals("[Friends (1/2), bob, carol]", shown(list));
        assertSame(Icons.contactFrames[11], ((IconTextItem) list.getItem(1)).image);
        assertSame(Icons.contactFrames[12], ((IconTextItem) list.getItem(2)).image);
        // Leaves offline contacts hidden again, the state that e1's '*' starts from.
        menu(hideOfflinesToggle);
        assertEquals("[Friends (1/2), bob]", shown(list));
    }

    /** Each of the seven statuses from the status menu (CST); the avatar follows. */
    @Test
    public void c1SetStatus() throws Exception {
        list();
        // codes holds the status the server should receive for each menu entry, and frames holds
        // the avatar frame each entry should show.
        String[] codes = {"1", "3", "4", "2", "6", "5", "7"}; // the menu's order
        int[] frames = {11, 13, 14, 14, 13, 14, 12};
        for (int n = 1; n <= 7; n++) {
            // n runs from 1 to 7, so i runs 1, 2, …, 6 and then 0; the loop therefore ends back on
            // the first entry, which later tests assume.
            int i = n % 7; // online last
            menu(myStatus);
            // The status menu opens on its first entry, so i presses of DOWN reach entry i.
            for (int j = 0; j < i; j++) key(DOWN);
            key(FIRE);
            waitUntil("status " + codes[i], () -> codes[i].equals(msn().imStatus)
                    && MessengerCanvas.avatarImage == Icons.contactFrames[frames[i]]);
            // Entry 6 reaches the buddy as "0", the same value a1 shows after a sign-out; every
            // other entry reaches it as its own code.
            assertEquals(i == 6 ? "0" : codes[i], bob.await("FRD", ME).fields[5]);
        }
    }

    /** Change the display name (CNM). */
    @Test
    public void d1ChangeDisplayName() throws Exception {
        list();
        menu(displayName);
        await(ComposeScreen.class).setString("Alice A");
        command(okSave);
        // The buddy's FRD carries the name in field 4, and the profile's own copy is polled rather
        // than asserted at once.
        assertEquals("Alice A", bob.await("FRD", ME).fields[4]);
        waitUntil("name stored", () -> "Alice A".equals(msn().displayName));
    }

    /** Add a contact (AFD) and create a group (AGP) from the list's menu. */
    @Test
    public void e1AddContactAndGroup() throws Exception {
        list();
        menu(addContact);
        await(ComposeScreen.class).setString("dave");
        command(okSave);
        // list() reopens the buddy list after each compose screen, so the next menu call is
        // checked against that screen's soft keys.
        list();
        menu(createGroupCommand);
        await(ComposeScreen.class).setString("Work");
        command(okSave);
        ContactListForm list = list();
        // Shows offline contacts so that the new, offline dave is listed.
        key('*');
        waitUntil("dave and Work listed",
                () -> shown(list).equals("[dave, Friends (1/2), bob, carol, Work (0/0)]"));
    }

    /** Delete a contact (DFD) after no, then yes. */
    @Test
    public void f1DeleteContact() throws Exception {
        ContactListForm list = list();
        // Runs the delete twice: the first round answers No and must leave dave in place, and the
        // second answers Yes with the default FIRE.
        for (int i = 0; i < 2; i++) {
            focusRow(list, "dave");
            menu(currentContact);
            // Three presses of DOWN reach the delete entry of the contact menu.
            for (int j = 0; j < 3; j++) key(DOWN);
            key(FIRE);
            awaitPopup("Do you want to continue?");
            if (i == 0) key(RIGHT); // no
            key(FIRE);
        }
        // The removal is polled because it follows the server's reply; after it, findContact
        // returns null for dave's address.
        waitUntil("dave deleted", () -> !rows(list).contains("dave"));
        assertNull(buddy("dave@hotmail.com"));
        // Hides offline contacts again for the tests that follow.
        key('*');
    }

    /** A message flags bob, joins the chat buddies, counts as unread, alerts; chat both ways. */
    @Test
    public void g1Chat() throws Exception {
        ContactListForm list = list();
        // Baselines are taken first because earlier tests may already have set both counts.
        int count = unread(), alerts = players();
        bob.send("MSG", "1", ME, "are you there?");
        waitUntil("unread, alert", () -> unread() == count + 1
                && players() == alerts + 1);
        assertSame(Icons.contactFrames[15], buddy("bob@hotmail.com").icon);
        // The row icon is polled because the list shows the flag only after it rebuilds.
        waitUntil("bob's row flagged while the list shows",
                () -> ((IconTextItem) list.getItem(rows(list).indexOf("bob"))).image == Icons.contactFrames[15]);
        // The sender also joins ContactMenu's rows, which hold the chat buddies.
        assertTrue(rows(ContactMenu.getInstance()).contains("bob"));
        focusRow(list, "bob");
        key(FIRE);
        ConversationScreen chat = await(ConversationScreen.class);
        menu(compose);
        await(ComposeScreen.class).setString("hi bob");
        command(send);
        // Sending returns to the same ConversationScreen instance rather than a new one.
        assertSame(chat, await(ConversationScreen.class));
        assertEquals("hi bob", bob.await("MSG", ME).fields[3]);
        bob.send("MSG", "1", ME, "fine");
        // The conversation lists both directions in order: received, sent, received.
        waitUntil("reply shown", () -> shown(chat).equals("[are you there?, hi bob, fine]"));
    }

    /** Presence requests (NTI): accept lists erin; reject hides alice from frank. */
    @Test
    public void h1PresenceRequest() throws Exception {
        list();
        // A new user adding the app user's address raises a consent request in the app.
        new Im("erin@hotmail.com", "erinpw").send("AFD", "alice");
        PresenceConsentForm form = await(PresenceConsentForm.class);
        assertEquals(" erin(erin@hotmail.com) Do you want to allow this person to see when you online?",
                ((ScrollingText) form.getItem(0)).text);
        command(accept);
        await(ContactListForm.class);
        // Accepting adds erin to the contacts, which is polled because it follows the server's
        // reply.
        waitUntil("erin added", () -> buddy("erin@hotmail.com") != null);
        assertTrue(rows(list()).contains("erin"));
        Im frank = new Im("frank@hotmail.com", "frankpw");
        frank.send("AFD", "alice");
        await(PresenceConsentForm.class);
        command(reject);
        // After the rejection, frank's client sees the user as "0", the signed-out value.
        assertEquals("0", frank.await("FRD", ME).fields[5]);
    }

    /** Contact details open ProfileScreen. */
    @Test
    public void i1ContactDetails() throws Exception {
        focusRow(list(), "bob");
        menu(currentContact);
        // Two presses of DOWN reach the details entry of the contact menu.
        key(DOWN);
        key(DOWN);
        key(FIRE);
        // ProfileScreen rows are the name, the address, the status and an empty last row.
        assertEquals("[bob, bob@hotmail.com, Online, ]", shown(await(ProfileScreen.class)));
    }

    /** The message alert toggle by its command and key 0, saved in the settings. */
    @Test
    public void j1MessageAlertToggle() throws Exception {
        list();
        assertTrue(SettingsManager.settings.enabled);
        menu(msgAlertToggle);
        assertFalse(SettingsManager.settings.enabled);
        // The toggle is written to the PERSONAL_SETTING store at once, not only held in
        // SettingsManager.
        assertFalse(alertStored());
        int count = unread(), alerts = players();
        bob.send("MSG", "1", ME, "quiet");
        waitUntil("message", () -> unread() == count + 1);
        Thread.sleep(200); // the alert would follow at once
        // With the alert off, the message is counted as unread but adds no player.
        assertEquals(alerts, players());
        // Key '0' turns the alert back on, and the new value is stored as well.
        key('0');
        assertTrue(SettingsManager.settings.enabled);
        assertTrue(alertStored());
    }

    /** Log out, then in again; a request made meanwhile comes after the list. */
    @Test
    public void k1LogOutAndInAgain() throws Exception {
        list();
        int count = unread(); // bob's "quiet" is stored unread
        menu(msnLogout);
        awaitPopup("Logging out...");
        key(FIRE);
        await(MainMenu.class);
        assertEquals("0", bob.await("FRD", ME).fields[5]);
        assertFalse(msn().verified);
        new Im("gina@hotmail.com", "ginapw").send("AFD", "alice");
        open(LoginScreen.class);
        command(login);
        await(ContactListForm.class);
        // Logging in again reloads the stored message without adding it to the unread count a
        // second time.
        assertEquals(count, unread()); // not counted again
        // Holding the gateway lock blocks any new answer, so the consent form can only come from
        // records the login itself fetched, namely gina's request made while signed out.
        synchronized (gateway()) { // so it can only come from what arrived during the login
            PresenceConsentForm form = await(PresenceConsentForm.class);
            assertTrue(((ScrollingText) form.getItem(0)).text.startsWith(" gina(gina@hotmail.com)"));
        }
        command(reject);
        // After the rejection the list reloads, and erin, accepted in h1 but in no group, shows
        // again.
        waitUntil("erin (in no group) listed again", () -> rows(list()).contains("erin"));
        // The buddy sees the user signed in again.
        assertEquals("1", bob.await("FRD", ME).fields[5]);
    }

    /** A logout sent by the server (alice signs out elsewhere) brings back LoginScreen. */
    @Test
    public void k2LogoutByServer() throws Exception {
        list();
        // A second session for the same address signs in and sends BYE, and the app's own session
        // is then ended from the server side.
        new Im(ME, PW).send("BYE");
        await(LoginScreen.class);
        assertFalse(msn().verified);
    }

    /** MainMenu's MSN row: the buddy list once signed in, else LoginScreen. */
    static <T> T open(Class<T> screen) throws Exception {
        Driver.open("MSN");
        return await(screen);
    }

    /** Fires a command after checking that the current screen offers it on its soft keys. */
    static void menu(Command c) throws Exception {
        boolean offered = false;
        // Commands are compared by identity, so only the exact Command object on the current UI
        // counts.
        for (Object o : access.getCurrentUI().getCommandsUI()) offered |= ((CommandUI) o).getCommand() == c;
        // Fails with the command's label when the screen doesn't offer it, instead of firing it
        // blind.
        assertTrue(c.getLabel(), offered);
        command(c);
    }

    static Vector rows(ItemForm s) {
        Vector v = new Vector();
        for (int i = 0; i < s.getItemCount(); i++) {
            Item2 it = s.getItem(i);
            // Any row that isn't an IconTextItem is cast to ScrollingText, so any other item type
            // throws ClassCastException.
            v.addElement(it instanceof IconTextItem ? ((IconTextItem) it).text : ((ScrollingText) it).text);
        }
        return v;
    }

    static String shown(ItemForm s) {
        return rows(s).toString();
    }

    static void focusRow(ItemForm s, String row) throws Exception {
        // indexOf gives -1 for a missing row, which makes getItem fail rather than focus the wrong
        // row.
        focus(s.getItem(rows(s).indexOf(row)));
    }

    static ContactListForm list() throws Exception {
        return open(ContactListForm.class);
    }

    static int unread() {
        return AppController.getInstance().unreadCount;
    }

    static Topic buddy(String key) {
        return Messenger.getInstance().findContact(key);
    }

    static AccountData msn() {
        // Looks the profile up by its key in the messenger's shared profiles map.
        return (AccountData) Messenger.getInstance().profiles.get("MSN");
    }

    /** The records of an RMS store of the app. */
    static Vector records(String name) throws Exception {
        // Opens the store without creating it, so the store must already exist.
        RecordStore rs = RecordStoreHelper.open(name, false);
        Vector v = new Vector();
        // No comparator is given, so callers either scan all records or, like alertStored, take
        // the first.
        for (RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement();) v.addElement(e.nextRecord());
        RecordStoreHelper.close(rs);
        return v;
    }

    static AccountData stored() throws Exception { // the MSN profile
        // Returns the first record whose deserialized name matches, deserializing it a second time
        // to return it, or null when none matches.
        for (Object r : records("USER_PROFILE")) if (AccountData.deserialize((byte[]) r).name.equals("MSN")) return AccountData.deserialize((byte[]) r);
        return null;
    }

    static boolean alertStored() throws Exception {
        // Reads only the first record of the settings store.
        return Settings.fromBytes((byte[]) records("PERSONAL_SETTING").elementAt(0)).enabled;
    }

    static Object field(Class<?> c, String name, Object o) throws Exception {
        Field f = c.getDeclaredField(name);
        // Needed because the fields read here are not public.
        f.setAccessible(true);
        return f.get(o);
    }

    /** The stub's IM gateway: while its lock is held it answers nothing. */
    static Object gateway() throws Exception {
        // Reads the stub server's private im field; synchronizing on the returned object holds the
        // lock that stalls the gateway's answers.
        return field(StubServer.class, "im", server);
    }

    /** Media players the emulator holds: each alert adds one (none is closed without sound). */
    static int players() throws Exception {
        // MIDletBridge's players list is a static field, hence the null instance.
        return ((java.util.List) field(MIDletBridge.class, "players", null)).size();
    }

    /** Another user of the stub's IM gateway, with the app's ProtocolMessage and ConnectionManager. */
    static final class Im {
        final String email;
        /**
         * code is the session id sent with each request, "000000" until ENT returns one; note is
         * the address used for requests after SVR and is taken from the SVR reply.
         */
        String code = "000000", note;
        final ConnectionManager link = new ConnectionManager(null);
        /**
         * Records that RCV delivered but no await has claimed yet, kept so that records of other
         * types remain available for later awaits.
         */
        final Vector got = new Vector(); // records received by RCV, not yet awaited

        /** Signs in (SVR, ENT); the first ENT of an address sets its password. */
        Im(String email, String pw) {
            this.email = email;
            // SVR goes to the fixed Dispatch path; its second record carries the request address
            // in field 4 and a value in field 5 that goes into the key derivation.
            ChunkReader svr = (ChunkReader) link.sendRequestDecoded(server.base + "/hier/Dispatch",
                    new ProtocolMessage("SVR", "MSN"), new Hashtable()).elementAt(1);
            note = svr.fields[4];
            // The password is used only through deriveKey, which combines it with
            // AppConfig.signKey and SVR's field 5 joined to the address.
            code = ((ChunkReader) send("ENT", CryptoUtil.deriveKey(pw, AppConfig.signKey, svr.fields[5] + email),
                    AppConfig.platform, "Y", "0").elementAt(1)).fields[2]; // HID
        }

        /** Sends one request and returns the records of the reply. */
        Vector send(String type, String... extras) {
            ProtocolMessage m = new ProtocolMessage(type, "MSN", email, null);
            m.sessionId = code;
            for (String e : extras) m.extras.addElement(e);
            Vector reply = link.sendRequestDecoded(note, m, new Hashtable());
            // Drops the reply's first record so callers index the answer records from 0.
            reply.removeElementAt(0);
            return reply;
        }

        /** Polls (RCV) until a record of this type from/about key arrives, and takes it. */
        ChunkReader await(String type, String key) throws Exception {
            ChunkReader[] found = new ChunkReader[1];
            waitUntil(email + " gets " + type, () -> {
                // Each poll appends every newly received record before scanning, so nothing RCV
                // returns is lost.
                got.addAll(send("RCV"));
                for (Object o : got) {
                    ChunkReader c = (ChunkReader) o;
                    // Takes the first record whose type and field 1 match; later matches stay in
                    // got for the next await.
                    if (found[0] == null && c.first.equals(type) && c.fields[1].equals(key)) found[0] = c;
                }
                // With no match, remove(null) removes nothing and returns false, so polling goes
                // on until a match is taken out of got.
                return got.remove(found[0]);
            });
            return found[0];
        }
    }
}

/*
 * Drives the app's inbox through Driver, while a Peer sends messages to the app's user and the
 * server's inbox is read directly. setUp signs the user up, which already stores one system
 * notice; it also keeps the user's owner id for Peer messages and records every URL the emulator
 * is asked to open. Tests run in name order on one growing store: a to f see 11 messages, g
 * deletes them all, h refills it with 53, and i reuses h's six pages. The helpers open the list
 * and wait until the paging status, the row count and the popup state settle before a test reads a
 * row.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;
import java.util.concurrent.CyclicBarrier;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.ui.CommandUI;

/**
 * The inbox from MainMenu, against the stand-in server. inboxpal (a Peer)
 * writes to inboxme (the app's user); the server's SYN at sign-up brought its upgrade notice.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InboxTest {
    static Peer pal;
    static String me;
    static final Vector requested = new Vector(); // URLs the host was asked to open

    @BeforeClass
    public static void setUp() throws Exception {
        Driver.start();
        Driver.signUp("inboxme", "secret1");
        // The owner id is the address that Peer messages must use to reach this user.
        me = MessageService.getInstance().session.ownerId;
        pal = new Peer("inboxpal", "secret2");
        // Collects the text of every emulator message; the platform request in f arrives this way.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) { requested.addElement(text); }
        });
    }

    static MessageListScreen inbox() throws Exception {
        Driver.open("Inbox");
        MessageListScreen list = Driver.await(MessageListScreen.class);
        // Opening the list starts a fetch, so the test waits out its popup before reading rows.
        noPopup();
        settle();
        return list;
    }

    static void noPopup() throws Exception {
        Driver.waitUntil("no popup", new Driver.Check() { public boolean holds() { return !Popup.active; } });
    }

    static void fetchNew(final MessageListScreen list, final int total) throws Exception {
        Driver.command(MenuCommands.checkForNew);
        Driver.waitUntil(total + " messages", new Driver.Check() {
            // totalCount counts the whole inbox, not just the page, and the popup must be closed
            // so the fetch is known to have ended.
            public boolean holds() { return !Popup.active && list.totalCount == total; }
        });
    }

    static void page(final MessageListScreen list, final String status, final int items) throws Exception {
        Driver.waitUntil("page " + status, new Driver.Check() {
            public boolean holds() { return status.equals(list.statusText) && list.getItemCount() == items && !Popup.active; }
        });
        // Settling after the wait keeps a menu opened next from being closed by a late hideNotify.
        settle();
    }

    /** Lets the show/hide events a setCurrent queued run (a hideNotify closes an open menu). */
    static void settle() throws Exception {
        Driver.sync();
        Driver.sync();
    }

    static StoredMessage msg(ItemForm list, int i) {
        // The target of each row's IconItem is the StoredMessage that the row shows.
        return (StoredMessage) ((IconItem) list.getItem(i)).target;
    }

    static Vector stored() {
        Vector v = MessageService.loadMessages(true, true, "IN", 0, 999).items;
        // items may be null, so it is replaced by an empty Vector and callers can loop without a
        // check.
        return v == null ? new Vector() : v;
    }

    static StoredMessage stored(String id) {
        Vector v = stored();
        for (int i = 0; i < v.size(); i++) if (((StoredMessage) v.elementAt(i)).id.equals(id)) return (StoredMessage) v.elementAt(i);
        // Returns null when the id is no longer stored, which g uses to prove a delete.
        return null;
    }

    static int unread() {
        return AppController.getInstance().pendingCount;
    }

    static String text(ItemForm s, int i) {
        return ((ScrollingText) s.getItem(i)).text;
    }

    /** SYN at start and "Check for new" (RCV) store the messages; the unread count follows. */
    @Test
    public void a_fetchNewFromSynAndReceive() throws Exception {
        MessageListScreen list = inbox();
        page(list, "1/1", 1);
        // The notice's sender is "0", which is not a user.
        assertEquals("0", msg(list, 0).from); // the notice that came with SYN at sign-up
        assertEquals(1, unread());
        pal.message(me, "hello 1");
        pal.message(me, "hello 2");
        // The two new messages join the notice for 3 in total; the list is newest first, so hello
        // 2 heads the page, and all 3 are unread.
        fetchNew(list, 3);
        page(list, "1/1", 3);
        assertEquals("hello 2", msg(list, 0).body);
        assertEquals(pal.ownerId, msg(list, 0).from);
        assertEquals(3, unread());
    }

    /** The "Inbox" list, its icons, the page/pages status, paging by command and LEFT/RIGHT. */
    @Test
    public void b_listPagesAndIcons() throws Exception {
        // Eight more messages make 11: page 1 holds hello 10 down to hello 1, and page 2 holds
        // only the notice.
        for (int i = 3; i <= 10; i++) pal.message(me, "hello " + i);
        MessageListScreen list = inbox();
        fetchNew(list, 11);
        assertEquals("Inbox", list.connection.text);
        page(list, "1/2", 10);
        assertSame(Icons.contactFrames[25], ((IconItem) list.getItem(0)).image);
        Driver.command(MenuCommands.turnPage);
        // FIRE confirms the choice the turnPage command offers first, which moves to page 2 here.
        Driver.key(Driver.FIRE);
        page(list, "2/2", 1);
        // The notice's row gets a different frame from a user message's row.
        assertSame(Icons.contactFrames[27], ((IconItem) list.getItem(0)).image);
        Driver.key(Driver.LEFT);
        page(list, "1/2", 10);
        Driver.key(Driver.RIGHT);
        page(list, "2/2", 1);
    }

    /** FIRE opens a message, LEFT/RIGHT and Go to step; opening marks it read and saves it. */
    @Test
    public void c_readStepsAndMarksRead() throws Exception {
        MessageListScreen list = inbox();
        page(list, "1/2", 10);
        Driver.key(Driver.FIRE);
        MessageDetailScreen detail = Driver.await(MessageDetailScreen.class);
        // Item 2 of the view is the body, and the first row opened is hello 10, the newest.
        assertEquals("hello 10", text(detail, 2));
        assertTrue(stored(msg(list, 0).id).flagged);
        // The unread count goes from 11 to 10 on opening hello 10; stepping RIGHT reads hello 9
        // too, so the count is 9 after returning to hello 10, which was already read.
        assertEquals(10, unread());
        Driver.key(Driver.RIGHT);
        assertEquals("hello 9", text(detail, 2));
        Driver.command(MenuCommands.goTo);
        Driver.key(Driver.FIRE); // Previous
        assertEquals("hello 10", text(detail, 2));
        assertEquals(9, unread());
        Driver.command(MenuCommands.backAlt);
        page(list, "1/2", 10);
        // Row 1, hello 9, now shows the read frame.
        assertSame(Icons.contactFrames[26], ((IconItem) list.getItem(1)).image);
    }

    /** Reply in the message view; the sender gets the reply. */
    @Test
    public void d_replyReachesSender() throws Exception {
        inbox();
        Driver.key(Driver.FIRE);
        Driver.await(MessageDetailScreen.class);
        Driver.command(MenuCommands.reply);
        Driver.await(ComposeScreen.class).setString("thanks");
        Driver.command(MenuCommands.okSave);
        Driver.await(MessageDetailScreen.class);
        Driver.waitUntil("reply at inboxpal", new Driver.Check() {
            public boolean holds() {
                // Each check polls the sender's RCV; the reply carries the user's id in field 2
                // and its text in field 4.
                ChunkReader r = pal.send("RCV");
                return r.fields[2].equals(me) && r.fields[4].equals("thanks");
            }
        });
    }

    /** View profile (INF) shows the sender's fields; an unknown sender the server's error. */
    @Test
    public void e_senderProfile() throws Exception {
        MessageListScreen list = inbox();
        Driver.command(MenuCommands.viewProfile);
        // viewProfile from the list applies to the focused first row, hello 10 from the Peer.
        ProfileForm form = Driver.await(ProfileForm.class);
        noPopup();
        assertEquals("inboxpal", text(form, 0));
        assertEquals("Female", text(form, 1));
        // The profile's fifth row is the sender's RSS address on the same server.
        assertEquals(Driver.server.base + "/rss/" + pal.ownerId, text(form, 4));
        assertEquals("Public", text(form, 5));
        Driver.command(MenuCommands.okMainAlt);
        Driver.await(MessageListScreen.class);
        Driver.key(Driver.RIGHT);
        page(list, "2/2", 1); // the system notice: its sender "0" is no user
        Driver.command(MenuCommands.viewProfile);
        // The notice's sender is not a user, so the server's answer shows as noSuchUser.
        Driver.awaitPopup(ErrorMessages.noSuchUser);
        // FIRE dismisses the error popup before the next test.
        Driver.key(Driver.FIRE);
    }

    static boolean offered(Command c) {
        // Matches by identity against the commands the emulator shows for the current screen.
        for (Object o : Driver.access.getCurrentUI().getCommandsUI()) if (((CommandUI) o).getCommand() == c) return true;
        return false;
    }

    /**
     * The upgrade notice (subject 8) offers Download, which hands its note to the host;
     * stepping from it to a user's message and back offers each command only where it belongs.
     */
    @Test
    public void f_upgradeNoticeDownload() throws Exception {
        MessageListScreen list = inbox();
        Driver.key(Driver.RIGHT);
        page(list, "2/2", 1);
        Driver.key(Driver.FIRE);
        Driver.await(MessageDetailScreen.class);
        // LEFT steps from the notice to the newer user message, hello 1.
        Driver.key(Driver.LEFT);
        assertTrue(offered(MenuCommands.reply));
        // Download belongs only to the notice and Reply only to user messages, so the commands are
        // swapped at each step.
        assertFalse(offered(MenuCommands.download));
        Driver.key(Driver.RIGHT);
        assertFalse(offered(MenuCommands.reply));
        Driver.command(MenuCommands.download);
        Driver.waitUntil("platformRequest", new Driver.Check() {
            // Finding the URL among the collected messages shows that the host was asked to open
            // the notice's note.
            public boolean holds() { return requested.toString().indexOf("http://wap.upgrade.example/") >= 0; }
        });
        // MicroEmulator's platformRequest returns false (no exit needed), so no exit question
        assertFalse(Popup.active);
    }

    /** Delete current (no, then yes) and all in the list; Delete in the view sends DMG. */
    @Test
    public void g_deleteInListAndOnServer() throws Exception {
        final MessageListScreen list = inbox();
        page(list, "1/2", 10);
        final String first = msg(list, 0).id;
        // Remove first asks whether to delete the current message or all of them, then asks for
        // confirmation; RIGHT moves the confirmation to No.
        Driver.command(MenuCommands.remove);
        Driver.key(Driver.FIRE); // Current
        Driver.awaitPopup("Do you want to continue?");
        Driver.key(Driver.RIGHT); // No
        Driver.key(Driver.FIRE);
        // After No, the first row must still be there, which is checked once the events settle.
        settle();
        assertEquals(first, msg(list, 0).id);
        Driver.command(MenuCommands.remove);
        Driver.key(Driver.FIRE);
        Driver.key(Driver.FIRE); // Yes
        // Deleting one of the 11 messages leaves 10, which now fit on one page.
        page(list, "1/1", 10);
        assertNull(stored(first));
        assertTrue(Driver.server.inbox(me).contains(first)); // deleted locally only
        final String second = msg(list, 0).id;
        Driver.key(Driver.FIRE);
        Driver.await(MessageDetailScreen.class);
        Driver.command(MenuCommands.remove);
        // Removing from the view sends DMG, so the message also leaves the server's inbox.
        Driver.key(Driver.FIRE); // Yes: DMG
        Driver.waitUntil("deleted on the server", new Driver.Check() {
            public boolean holds() { return !Driver.server.inbox(me).contains(second) && stored(second) == null; }
        });
        // Nine messages remain.
        page(list, "1/1", 9);
        Driver.command(MenuCommands.remove);
        // DOWN moves from Current to All.
        Driver.key(Driver.DOWN);
        Driver.key(Driver.FIRE); // All
        Driver.key(Driver.FIRE); // Yes
        page(list, "1/1", 0);
        // The screen's empty text is private, so it is read by reflection.
        java.lang.reflect.Field empty = Screen.class.getDeclaredField("emptyMessage");
        empty.setAccessible(true);
        assertEquals("Empty", empty.get(list));
        assertEquals(0, stored().size());
        // Deleting every message also clears the unread count.
        assertEquals(0, unread());
    }

    /** With more than 50 messages the last page shows the oldest ones. */
    @Test
    public void h_pagesPastFifty() throws Exception {
        // The store is empty after g, so the list holds exactly these 53: pages 1 to 5 with 10
        // each and a sixth page with 3.
        for (int i = 1; i <= 53; i++) pal.message(me, "old " + i);
        MessageListScreen list = inbox();
        fetchNew(list, 53);
        for (int p = 2; p <= 6; p++) {
            Driver.key(Driver.RIGHT);
            page(list, p + "/6", p < 6 ? 10 : 3);
        }
        // Newest first, the sixth page holds old 3, old 2 and old 1, so row 2 is the oldest
        // message.
        assertEquals("old 1", msg(list, 2).body);
    }

    /** The list rebuilt at once from a network thread and the event thread shows each message once. */
    @Test
    public void i_rebuildsFromTwoThreadsListEachOnce() throws Exception {
        final MessageListScreen list = inbox();
        // Starts from page 1 of h's six pages.
        page(list, "1/6", 10);
        final CyclicBarrier together = new CyclicBarrier(2);
        Runnable rebuild = () -> {
            // Both runs meet at the barrier so their refreshItems calls overlap; a broken or
            // interrupted barrier is ignored and the rebuild runs anyway.
            try { together.await(); } catch (Exception e) { }
            list.refreshItems();
        };
        for (int round = 0; round < 50; round++) {
            Thread network = new Thread(rebuild);
            network.start();
            // The second rebuild runs on the event thread through callSerially.
            Driver.display.callSerially(rebuild);
            network.join();
            // join waits for the network thread, and sync is then relied on to let the event
            // thread's rebuild finish before the count.
            Driver.sync();
            // Ten rows rather than twenty shows that the two rebuilds did not both append their
            // items.
            assertEquals(10, list.getItemCount());
        }
    }
}

/*
 * Drives the app's Sent feed end to end through Driver and checks the screens' state fields
 * against what the server holds. setUp fills the feed from a second client of the same account,
 * then signs the app in and shares a photo through ShareTest, so the feed holds 13 items with the
 * photo newest. Tests run in name order and share that feed: a adds Note 12, which shifts the
 * later paging; c and ca reuse the photo; d adds a second mail; e deletes Note 11. openSent, idle
 * and texts are how each test reaches a settled list and reads it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The "Sent" feed: browse, view, download, remove, forward.
 * A second client (Peer) of the same account "feeder" stores 11 notes and one item typed "TEXT";
 * the app then signs in and shares a photo, the newest item.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedTest {
    /**
     * The second client is kept so tests can add items after sign-in, as a does with Note 12.
     */
    static Peer peer;

    @BeforeClass
    public static void setUp() throws Exception {
        Driver.start();
        peer = new Peer("feeder", "secret1");
        // The notes are stored in order, so Note 11 is the newest of them.
        for (int i = 1; i <= 11; i++) store("Note " + i, new String[] {"1", "NONE", "1", "WX", "01/02/2024 10:00", "words " + i, ""});
        // Memo is stored after the notes, so in the feed it comes right after the photo.
        store("Memo", new String[] {"1", "NONE", "2", "WX", "memo.txt", "memo text", "TEXT", "memo.txt", "", "Thu, 01 Feb 2024 10:00:00 GMT"});
        Driver.logIn("feeder", "secret1");
        Driver.await(MainMenu.class);
        ShareTest.shoot();
        Driver.command(MenuCommands.okMainAlt);
        SendScreen send = Driver.await(SendScreen.class);
        ShareTest.keyIn(MenuCommands.email, "pal@mail.example");
        ShareTest.send(send, "Photo");
        // The share counts as finished only once the server has sent its one mail; d later relies
        // on that mail being the first.
        Driver.waitUntil("photo shared", () -> Driver.server.sentMail().size() == 1);
    }

    /** An item of the account stored by the other client: WBG, then SRG with its subject. */
    static void store(String subject, String[] wbg) {
        // The third field of the WBG reply is the item's code, which SRG then needs twice: as it
        // is and with a "p" prefix.
        String code = peer.send("WBG", wbg).fields[2];
        peer.send("SRG", new String[] {"1", code, "p" + code, subject, "0"});
    }

    static MessageListScreen openSent() throws Exception {
        ShareTest.open("Sent");
        MessageListScreen list = Driver.await(MessageListScreen.class);
        // Without idle, a test could read the list in the middle of a request or before the
        // rebuild that its paint triggers.
        idle(list);
        return list;
    }

    /** Waits until the screen's request is answered (no popup, input open) and the list rebuilt on its paint. */
    static void idle(final MessengerCanvas s) throws Exception {
        // Locking the screen means the connecting and notified flags are read together, not
        // half-updated by the request thread.
        Driver.waitUntil("idle", () -> { synchronized (s) {
            return !Popup.active && !s.connecting && Driver.current() == s && !s.notified; } });
    }

    static List<String> texts(ItemForm s) {
        List<String> t = new ArrayList<String>();
        for (int i = 0; i < s.getItemCount(); i++) {
            Item2 it = s.getItem(i);
            // Rows of any other kind give null, so indexOf on a title never matches them.
            t.add(it instanceof IconTextItem ? ((IconTextItem) it).text : it instanceof ScrollingText ? ((ScrollingText) it).text : null);
        }
        return t;
    }

    static ItemDetailScreen view(MessageListScreen list, String title) throws Exception {
        // indexOf gives -1 when the title is absent, so getItem fails at once rather than opening
        // another item.
        Driver.focus(list.getItem(texts(list).indexOf(title)));
        Driver.key(Driver.FIRE);
        return Driver.await(ItemDetailScreen.class);
    }

    /** MainMenu → Sent lists the feed 10 a page; RIGHT turns the page, Refresh reloads it. */
    @Test
    public void a_sentFeedPagesAndRefresh() throws Exception {
        final MessageListScreen list = openSent();
        assertEquals("Sent", list.connection.text);
        assertEquals(10, list.getItemCount());
        assertEquals("Photo", texts(list).get(0));
        assertEquals("1/2", list.statusText);
        Driver.key(Driver.RIGHT);
        idle(list);
        // At 10 a page, the 13 items split as Photo, Memo and Note 11 to Note 4 on page 1, and the
        // three oldest notes on page 2.
        assertEquals(java.util.Arrays.asList("Note 3", "Note 2", "Note 1"), texts(list));
        assertEquals("2/2", list.statusText);
        store("Note 12", new String[] {"1", "NONE", "1", "WX", "01/02/2024 11:00", "words 12", ""});
        Driver.command(MenuCommands.refresh);
        idle(list);
        // Note 12 becomes the newest item and pushes Note 4 from page 1 to page 2, which now holds
        // 4 items.
        assertEquals("Note 4", texts(list).get(0));
        assertEquals(4, list.getItemCount());
    }

    /** The photo with its image (HTTP), size, recipient and date; next/previous across pages. */
    @Test
    public void b_itemViewedAcrossPages() throws Exception {
        final ItemDetailScreen d = view(openSent(), "Photo");
        assertEquals("Photo", texts(d).get(0));
        // The image arrives over HTTP after the screen opens, so its width is polled rather than
        // read once.
        Driver.waitUntil("image", () -> ((PictureItem) d.getItem(1)).image.getWidth() == 160);
        assertTrue(((ScrollingText) d.getItem(2)).text.matches("\\[\\d+ K\\]"));
        List<String> t = texts(d);
        assertEquals("pal@mail.example", t.get(t.size() - 2));
        assertEquals(DateUtils.formatDateTime(d.item.created), t.get(t.size() - 1));
        Driver.key(Driver.RIGHT);
        assertEquals("Memo", texts(d).get(0));
        assertTrue(texts(d).contains("memo text")); // a "TEXT" item shows its description
        // With Note 12 ahead of the photo, page 1 now ends at Note 5. Eight steps from Memo pass
        // Note 11 to Note 5 and land on Note 4 of page 2, and LEFT crosses back.
        for (int i = 0; i < 8; i++) Driver.key(Driver.RIGHT);
        assertEquals("Note 4", texts(d).get(0));
        Driver.key(Driver.LEFT);
        assertEquals("Note 5", texts(d).get(0));
    }

    /** Download hands the item's file URL to the phone (platformRequest). */
    @Test
    public void c_downloadRequestsFileUrl() throws Exception {
        final List<String> requests = new ArrayList<String>();
        // The emulator reports the platform request as a message, and the listener collects its
        // text.
        org.microemu.app.ui.Message.addListener((level, title, text, t) -> requests.add(text));
        ItemDetailScreen d = view(openSent(), "Photo");
        Driver.command(MenuCommands.download);
        Driver.waitUntil("platformRequest", () -> !requests.isEmpty());
        assertTrue(requests.get(0), requests.get(0).endsWith(" " + d.item.fileUrl));
        // Fetching the URL itself shows that it names the photo's file rather than some other
        // string.
        byte[] file = ShareTest.get(d.item.fileUrl);
        assertEquals(160, Image.createImage(file, 0, file.length).getWidth());
    }

    /** The photo still downloading when the user steps on lands in its own cell, not the next entry's. */
    @Test
    public void ca_lateImageKeptToItsEntry() throws Exception {
        MessageListScreen list = openSent();
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        // While the gate is set, the server holds back the photo's image, so it is still loading
        // when the user steps on.
        Driver.server.imageGate = gate;
        ItemDetailScreen d;
        PictureItem photo;
        try {
            d = view(list, "Photo");
            photo = (PictureItem) d.getItem(1);
            Driver.key(Driver.RIGHT);
            assertEquals("Memo", texts(d).get(0));
        } finally {
            Driver.server.imageGate = null;
            gate.countDown();
        }
        // photo is the cell captured before stepping on; it must receive the image, while the cell
        // now shown at index 1 (Memo's) must not.
        Driver.waitUntil("photo in its cell", () -> photo.image.getWidth() == 160);
        assertNotEquals(160, ((PictureItem) d.getItem(1)).image.getWidth());
    }

    /** Forward → compose screen → SRG to a new recipient, who gets the link to the same file. */
    @Test
    public void d_forwardedToNewRecipient() throws Exception {
        MessageListScreen list = openSent();
        Driver.focus(list.getItem(texts(list).indexOf("Photo")));
        Driver.command(MenuCommands.forward);
        SendScreen send = Driver.await(SendScreen.class);
        ShareTest.keyIn(MenuCommands.email, "fwd@mail.example");
        ShareTest.send(send, "Look");
        Driver.await(MainMenu.class);
        // The share from setUp is mail 0, so the forward is mail 1.
        Driver.waitUntil("mail", () -> Driver.server.sentMail().size() == 2);
        assertEquals("fwd@mail.example", Driver.server.sentMail().get(1).to);
        // Equal shared() results for both bodies show that the forward points at the same file as
        // the first share.
        assertArrayEquals(ShareTest.shared(Driver.server.sentMail().get(0).body), ShareTest.shared(Driver.server.sentMail().get(1).body));
    }

    /** Delete → yes → DOM; the page reloads without the item. */
    @Test
    public void e_removedItemLeavesPage() throws Exception {
        MessageListScreen list = openSent();
        view(list, "Note 11");
        Driver.command(MenuCommands.remove);
        Driver.awaitPopup("Do you want to continue?");
        Driver.key(Driver.FIRE);
        // With Note 11 gone, 13 items remain, so page 1 is full again at 10.
        Driver.waitUntil("reloaded", () -> Driver.current() == list && list.getItemCount() == 10 && !texts(list).contains("Note 11"));
        // Reads the account's RSS straight from the server; the trailing "<" matches only where a
        // subject ends, so a longer subject that begins with Note 11 can't match.
        assertFalse(new String(ShareTest.get(Driver.server.base + "/rss/feeder"), "UTF-8").contains("Note 11<"));
    }
}

/*
 * Drives the app's share flows end to end in one emulator session: the tests run in name order
 * against a single account signed up once, and later tests rely on what earlier ones left, such as
 * the count of sent mails and SMS lines. signUp writes a 3000-byte notes.bin under the emulator's
 * c root before starting the app. The helpers work through Driver: compose opens a content type,
 * pick selects a row by its text, keyIn adds a recipient and send types the subject and sends.
 * Results are read back from the StubServer's sent mail, the SMS file, and share links followed
 * through their share page to the stored file bytes.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.StubServer;

/**
 * Compose and share, choose recipients, invite by SMS, and the photo share. The JSR-75 roots are moved to a temporary user.home,
 * and the emulator's file system is registered as run.sh's --impl does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShareTest {
    static File home;
    /**
     * Each byte is i*7 cut to 8 bits (index 37 gives 259, stored as 3), so a shortened or
     * reordered upload fails the byte-for-byte checks in b_ and d_.
     */
    static byte[] file = new byte[3000];

    @BeforeClass
    public static void signUp() throws Exception {
        home = Files.createTempDirectory("home").toFile();
        // Set before Driver.start so the emulator takes its file system and record stores from
        // this directory.
        System.setProperty("user.home", home.getPath());
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 7);
        File c = new File(home, ".microemulator/filesystem/c");
        // mkdirs creates the whole .microemulator/filesystem/c chain; c is the root that
        // FileBrowser lists as "c/".
        c.mkdirs();
        Files.write(new File(c, "notes.bin").toPath(), file);
        Driver.start();
        Driver.signUp("sharer", "secret1");
    }

    /** Waits for a row with this text on the current screen, focuses it and presses FIRE. */
    static void pick(final String text) throws Exception {
        // The row is looked up again after the wait because the lambda only tests for it on each
        // poll.
        Driver.waitUntil("row " + text, () -> row(text) != null);
        Driver.focus(row(text));
        Driver.key(Driver.FIRE);
    }

    static Item2 row(String text) {
        // Assumes the current screen is an ItemForm; the first IconTextItem whose text equals the
        // argument exactly is returned, otherwise null.
        ItemForm s = (ItemForm) Driver.current();
        for (int i = 0; i < s.getItemCount(); i++) {
            if (s.getItem(i) instanceof IconTextItem && text.equals(((IconTextItem) s.getItem(i)).text)) return s.getItem(i);
        }
        return null;
    }

    /** The main menu, with any message left on it dismissed (FIRE). */
    static void open(String row) throws Exception {
        Driver.mainMenu();
        // A message still showing would take the keys meant for the menu, so FIRE dismisses it
        // before the row is opened.
        if (Popup.active) Driver.key(Driver.FIRE);
        Driver.open(row);
    }

    static void compose(String type) throws Exception {
        open("Compose");
        Driver.await(ContentTypePicker.class);
        pick(type);
    }

    /** Key in recipient → Mobile number or Email: types into the TextBox and presses OK. */
    static void keyIn(Command which, String text) throws Exception {
        Driver.command(which);
        TextBox box = Driver.await(TextBox.class);
        Driver.enter(box, text);
        // OK is delivered straight to the display access with the TextBox as source, not by key
        // presses.
        Driver.access.commandAction(MenuCommands.okMain, box);
        Driver.sync();
    }

    /** The compose screen once the picked file, which FileBrowser hands over from its own thread, is on it. */
    static SendScreen attached() throws Exception {
        final SendScreen send = Driver.await(SendScreen.class);
        // SendScreen can become current before FileBrowser's thread has set the attachment, so the
        // wait is on the attachment itself.
        Driver.waitUntil("attachment", () -> send.attachmentItem != null);
        return send;
    }

    static SnapshotForm shoot() throws Exception {
        compose("Take a photo");
        final SnapshotForm camera = Driver.await(SnapshotForm.class);
        Driver.command(MenuCommands.shoot);
        // The snapshot is taken once the form's first item is an ImageItem.
        Driver.waitUntil("snapshot", () -> camera.size() > 0 && camera.get(0) instanceof ImageItem);
        return camera;
    }

    static void send(SendScreen send, String subject) throws Exception {
        // Item 1 of the compose screen is the subject; item 0 holds recipients and item 2 the
        // body, as the other tests use them.
        Driver.type(send.getItem(1), subject);
        Driver.command(MenuCommands.send);
    }

    static byte[] get(String url) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            // Copies one byte at a time until read returns -1.
            for (int b; (b = in.read()) >= 0; ) out.write(b);
        }
        return out.toByteArray();
    }

    /** The file behind a share link, as its share page links it. */
    static byte[] shared(String text) throws Exception {
        // Takes the first http link whose path ends in /s/ and word characters, stopping at
        // whitespace or a backslash.
        Matcher m = Pattern.compile("http://[^\\s\\\\]*/s/\\w+").matcher(text);
        assertTrue(text, m.find());
        // The share page is fetched and the first /file/ path in it is resolved against the server
        // base, so the bytes returned are what the server stored for the share.
        Matcher f = Pattern.compile("/file/\\w+").matcher(new String(get(m.group()), "UTF-8"));
        assertTrue(f.find());
        return get(Driver.server.base + f.group());
    }

    static List<String> sms() throws Exception {
        // One line per SMS written to the file named by Driver.sms; later tests compare line
        // counts against earlier totals.
        return Files.readAllLines(Driver.sms.toPath());
    }

    static int[] pixels(Image im) {
        int[] p = new int[im.getWidth() * im.getHeight()];
        // Fills width*height ints row by row, with the scan length equal to the width.
        im.getRGB(p, 0, im.getWidth(), 0, 0, im.getWidth(), im.getHeight());
        return p;
    }

    /** Photo: the snapshot on the compose screen, WBG, UFD upload, SRG; the e-mail. */
    @Test
    public void a_photoSharedByEmail() throws Exception {
        SnapshotForm camera = shoot();
        Image shot = ((ImageItem) camera.get(0)).getImage();
        Driver.command(MenuCommands.okMainAlt);
        SendScreen send = Driver.await(SendScreen.class);
        // Equal pixels show the compose screen carries the very picture the camera took.
        assertArrayEquals(pixels(shot), pixels(send.attachmentItem.image));
        keyIn(MenuCommands.email, "ann@mail.example");
        send(send, "My photo");
        Driver.await(MainMenu.class);
        // The mail goes out after the main menu returns, so this polls; being the first test, the
        // total is exactly one.
        Driver.waitUntil("mail", () -> Driver.server.sentMail().size() == 1);
        StubServer.Mail mail = Driver.server.sentMail().get(0);
        assertEquals("ann@mail.example", mail.to);
        assertEquals("My photo", mail.subject);
        byte[] photo = shared(mail.body);
        // 160 is the width of the camera stub's snapshot, so the share holds the photo at full
        // size.
        assertEquals(160, Image.createImage(photo, 0, photo.length).getWidth());
    }

    /** File: FileBrowser over the JSR-75 roots; the SMS recipient gets the link. */
    @Test
    public void b_fileSharedBySms() throws Exception {
        compose("Other file");
        Driver.await(FileBrowser.class);
        pick("c/");
        pick("notes.bin");
        SendScreen send = attached();
        assertEquals("notes.bin", send.attachmentItem.label);
        keyIn(MenuCommands.mobile, "+15557777");
        send(send, "My file");
        Driver.waitUntil("sms", () -> sms().size() == 1);
        assertTrue(sms().get(0), sms().get(0).startsWith("sms://+15557777:5000\t"));
        assertArrayEquals(file, shared(sms().get(0)));
    }

    /** "Only save" (Select recipient → Only save to MyLocker): the text is kept, not sent. */
    @Test
    public void c_textOnlySaved() throws Exception {
        compose("Text");
        SendScreen send = Driver.await(SendScreen.class);
        Driver.command(MenuCommands.selectRecipient);
        Driver.await(ContactMenu.class);
        pick("Only save to MyLocker");
        // Picking from ContactMenu must return to the same SendScreen object, not a new one.
        assertSame(send, Driver.await(SendScreen.class));
        assertEquals("Only save to MyLocker", ((IconTextItem) send.getItem(0)).recipient);
        Driver.type(send.getItem(2), "kept words");
        send(send, "Draft");
        Driver.await(MainMenu.class);
        // Polls the account's RSS feed until an item titled Draft appears.
        Driver.waitUntil("saved", () -> new String(get(Driver.server.base + "/rss/sharer"), "UTF-8").contains("<title>Draft</title>"));
        // Totals still stand at the one mail from a_ and one SMS from b_, so saving sent neither.
        assertEquals(1, Driver.server.sentMail().size());
        assertEquals(1, sms().size());
    }

    /** An upload refused half-way leaves the form; Send resumes it and shares the item. */
    @Test
    public void d_failedUploadResumedBySend() throws Exception {
        compose("Other file");
        pick("c/");
        pick("notes.bin");
        final SendScreen send = attached();
        keyIn(MenuCommands.email, "bob@mail.example");
        // 1024 is below the 3000-byte file, so the upload is refused before it completes.
        Driver.server.refuseUploadFrom = 1024;
        send(send, "Second try");
        // threaded and no longer connecting marks the threaded upload as ended while the form
        // stays current.
        Driver.waitUntil("upload failed", () -> send.threaded && !send.connecting);
        assertSame(send, Driver.current());
        // -1 lifts the refusal so the second Send can finish the upload.
        Driver.server.refuseUploadFrom = -1;
        Driver.command(MenuCommands.send);
        Driver.await(MainMenu.class);
        // Two, because a_ sent the first mail.
        Driver.waitUntil("mail", () -> Driver.server.sentMail().size() == 2);
        assertArrayEquals(file, shared(Driver.server.sentMail().get(1).body));
    }

    /** From the phone book through ContactMenu, keyed in (a bad e-mail refused), one removed. */
    @Test
    public void e_recipientsPickedKeyedInAndRemoved() throws Exception {
        compose("Text");
        SendScreen send = Driver.await(SendScreen.class);
        Driver.command(MenuCommands.selectRecipient);
        Driver.await(ContactMenu.class);
        pick("Phone book");
        pick("Ann Lee");
        Driver.command(MenuCommands.okSave);
        assertSame(send, Driver.await(SendScreen.class));
        assertEquals("Ann Lee", ((IconTextItem) send.getItem(0)).recipient);
        keyIn(MenuCommands.email, "bad@mail");
        // The refused address is not added; the next assertion shows only Ann Lee and the mobile
        // number.
        Driver.awaitPopup("Please type in correct Email address, such as xxx@xxx.com");
        Driver.key(Driver.FIRE);
        keyIn(MenuCommands.mobile, "+15550000");
        // Recipients are shown joined by " , " and a newline.
        assertEquals("Ann Lee , \n+15550000", ((IconTextItem) send.getItem(0)).recipient);
        Driver.focus(send.getItem(0));
        Driver.command(MenuCommands.remove);
        Driver.await(DeleteScreen.class);
        Driver.key(Driver.FIRE);
        Driver.command(MenuCommands.okSave);
        Driver.await(SendScreen.class);
        assertEquals("+15550000", ((IconTextItem) send.getItem(0)).recipient);
        // The draft keeps each recipient as type, name and number; a keyed-in number serves as its
        // own name.
        assertEquals("SMS,+15550000,+15550000", AppController.getInstance().getDraft().entries.elementAt(0));
    }

    /** A blocking connect while a plain one still waits (as Send after the threaded upload's SRG): the form keeps its commands. */
    @Test
    public void ea_connectDuringWaitKeepsCommands() throws Exception {
        compose("Text");
        SendScreen send = Driver.await(SendScreen.class);
        // A plain connect starts waiting; 300 ms later a blocking one arrives, then signal
        // releases them and the worker is awaited.
        send.connect(false);
        Thread.sleep(300);
        send.connect(true);
        send.signal();
        Driver.waitUntil("worker done", () -> !send.worker.isAlive());
        // Opening the Mobile TextBox proves the form's commands survived the two connects.
        Driver.command(MenuCommands.mobile);
        Driver.await(TextBox.class);
    }

    /**
     * A video snapshot handed to the compose screen gets the video icon. SnapshotForm only
     * takes photos ("HP"), so the test hands over what it would pass for a video.
     */
    @Test
    public void f_videoSnapshotGetsVideoIcon() throws Exception {
        shoot();
        Driver.command(MenuCommands.okMainAlt);
        SendScreen send = Driver.await(SendScreen.class);
        // "HV" with 100 zero bytes stands for a video handed over as a snapshot.
        send.onContactAdded("HV", new byte[100], 0, 100, null, null);
        assertSame(Icons.bFrames[7], send.attachmentItem.image);
    }

    /** Invite friends → "Via SMS" with the invitation text, one SMS per number. */
    @Test
    public void g_inviteBySms() throws Exception {
        open("Invite friends");
        ShareForm form = Driver.await(ShareForm.class);
        // Item 2 holds the invitation text and item 1 the numbers, comma-separated.
        String text = ((InputField) form.getItem(2)).getValue();
        assertTrue(text, text.startsWith("Pixmate gets you an ease of sharing"));
        int before = sms().size();
        Driver.type(form.getItem(1), "+15551111,+15552222");
        Driver.command(MenuCommands.send);
        Driver.awaitPopup("Sending completed");
        // before is taken first so only the two new lines, one per number, are counted.
        Driver.waitUntil("2 sms", () -> sms().size() == before + 2);
        assertTrue(sms().get(before).startsWith("sms://+15551111:5000\tPixmate gets you"));
        assertTrue(sms().get(before + 1).startsWith("sms://+15552222:5000\tPixmate gets you"));
    }

    /** When the phone cannot send, "Sending failed". */
    @Test
    public void h_inviteBySmsFails() throws Exception {
        open("Invite friends");
        ShareForm form = Driver.await(ShareForm.class);
        Driver.type(form.getItem(1), "+15551111");
        System.setProperty("sms.stub.file", home.getPath()); // a directory: the SMS cannot be written
        try {
            Driver.command(MenuCommands.send);
            Driver.awaitPopup("Sending failed");
        } finally {
            // Restored in finally so later tests can write SMS again even if the popup never
            // appears.
            System.setProperty("sms.stub.file", Driver.sms.getPath());
        }
    }

    /** MSN: signed in to IM, a buddy picked through ContactMenu gets the link as an IM message. */
    @Test
    public void i_textSentToMsnBuddy() throws Exception {
        Im dora = new Im("dora@hotmail.com", "dorapw");
        // dora adds eve as a contact, then BYE ends her gateway session before the app signs in as
        // dora.
        dora.send("AFD", "eve", "0");
        dora.send("BYE");
        // eve stays signed in so she can receive the message the app sends.
        Im eve = new Im("eve@hotmail.com", "evepw");
        open("MSN");
        LoginScreen login = Driver.await(LoginScreen.class);
        Driver.type(login.getItem(0), "dora");
        Driver.type(login.getItem(1), "dorapw");
        Driver.command(MenuCommands.login);
        Driver.await(ContactListForm.class);
        // Waits until no popup is showing after sign-in.
        Driver.waitUntil("signed in", () -> !Popup.active);
        compose("Text");
        SendScreen send = Driver.await(SendScreen.class);
        Driver.command(MenuCommands.selectRecipient);
        Driver.await(ContactMenu.class);
        pick("MSN");
        Driver.await(ContactListForm.class);
        pick("eve");
        Driver.command(MenuCommands.okSave);
        assertSame(send, Driver.await(SendScreen.class));
        assertEquals("eve", ((IconTextItem) send.getItem(0)).recipient);
        Driver.type(send.getItem(2), "see this");
        send(send, "For eve");
        Driver.waitUntil("IM message", () -> {
            // eve polls with RCV; records from index 1 on are checked for a MSG from dora.
            java.util.Vector r = eve.send("RCV");
            for (int i = 1; i < r.size(); i++) {
                String[] f = ((ChunkReader) r.elementAt(i)).fields;
                // The first MSG from dora decides the result: its text must be the share link, a
                // newline and the subject.
                if (f[0].equals("MSG") && f[1].equals("dora@hotmail.com")) return f[3].matches("http://\\S+/s/\\w+\nFor eve");
            }
            return false;
        });
    }

    /** A camera listing "png" first gives a PNG snapshot in a ".png" file. */
    @Test
    public void j_snapshotInListedEncoding() throws Exception {
        // The first listed encoding is png; the finally restores JPEG so later snapshots are
        // unaffected.
        System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
        try {
            shoot();
        } finally {
            System.setProperty("video.snapshot.encodings", "encoding=image/jpeg");
        }
        Driver.command(MenuCommands.okMainAlt);
        SendScreen send = Driver.await(SendScreen.class);
        keyIn(MenuCommands.email, "png@mail.example");
        int before = Driver.server.sentMail().size();
        send(send, "Png");
        Driver.waitUntil("mail", () -> Driver.server.sentMail().size() > before);
        String body = Driver.server.sentMail().get(before).body;
        // 0x89 is the first byte of the PNG signature.
        assertEquals(0x89, shared(body)[0] & 0xff);
        // The first line of the body is the share link, and its page must name a file ending in
        // .png.
        assertTrue(new String(get(body.substring(0, body.indexOf('\n'))), "UTF-8").contains(".png</a>"));
    }

    /** With no share id stored and none given by the service, the share still goes out. */
    @Test
    public void k_sharedWithoutShareIds() throws Exception {
        // Deleting every record of BATCH_SHARE_ID leaves no stored share id; noShareIds keeps the
        // server from giving one, and the finally resets it.
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("BATCH_SHARE_ID", true);
        for (javax.microedition.rms.RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement(); ) {
            rs.deleteRecord(e.nextRecordId());
        }
        rs.closeRecordStore();
        Driver.server.noShareIds = true;
        try {
            compose("Text");
            SendScreen send = Driver.await(SendScreen.class);
            keyIn(MenuCommands.email, "noid@mail.example");
            Driver.type(send.getItem(2), "no ids");
            int before = Driver.server.sentMail().size();
            send(send, "No ids");
            // Passing only needs a new mail to arrive.
            Driver.waitUntil("mail", () -> Driver.server.sentMail().size() > before);
        } finally {
            Driver.server.noShareIds = false;
        }
    }

    /** Another user of the stand-in IM gateway (SVR, ENT), speaking with the app's own classes. */
    static final class Im {
        final String email;
        final ConnectionManager link = new ConnectionManager(null);
        final String note;

        /**
         * Asks the /hier/Dispatch gateway for its address with SVR, then signs in with ENT using a
         * key derived from the password, AppConfig.signKey and the SVR field 5 value joined with
         * the e-mail.
         */
        Im(String email, String pw) {
            this.email = email;
            ChunkReader svr = (ChunkReader) link.sendRequestDecoded(Driver.server.base + "/hier/Dispatch",
                    new ProtocolMessage("SVR", "MSN"), new java.util.Hashtable()).elementAt(1);
            note = svr.fields[4];
            send("ENT", CryptoUtil.deriveKey(pw, AppConfig.signKey, svr.fields[5] + email), AppConfig.platform, "Y", "0");
        }

        /**
         * Sends with no session or owner and returns the whole reply, so callers read records from
         * index 1.
         */
        java.util.Vector send(String type, String... extras) {
            ProtocolMessage m = new ProtocolMessage(type, "MSN", email, null);
            for (String e : extras) m.extras.addElement(e);
            return link.sendRequestDecoded(note, m, new java.util.Hashtable());
        }
    }
}

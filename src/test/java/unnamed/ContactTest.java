/*
 * Exercises the contact lists through the UI of one signed-up MIDlet, with tests ordered by name
 * so each sees the records and screens left by the one before. RMS stores such as RECENTLY_LINKMAN
 * and EMAIL_LINKMAN are seeded directly with EmailContact records. Each test then checks both what
 * the lists show and what the stores hold afterwards. The phone book is read from the text file
 * named by the pim.stub.file property, which d2 points at a temporary file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The contact lists: Recent, Phone book (the sample phone book) and Email. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactTest {
    @BeforeClass
    public static void signUp() throws Exception {
        Driver.start();
        Driver.signUp("contacts1", "secret1");
    }

    /** A share's recipients join RECENTLY_LINKMAN without dropping the earlier ones. */
    @Test
    public void a1RecentKeepsOlderRecipients() throws Exception {
        Vector old = new Vector();
        old.addElement(contact(3, "old@example.com", "Old"));
        // This entry's row text is what a3 later focuses to get the login prompt.
        old.addElement(contact(0, "Buddy", "buddy@hotmail.com"));
        MessageService.saveVectorToStore(old, "RECENTLY_LINKMAN");
        Draft draft = AppController.getInstance().getDraft();
        // A draft entry is a comma-separated type, number and name. The expected recent row shows
        // the name before the number.
        draft.entries.addElement("SMS,+15550001,Bob Stone");
        ContactList.getInstance().addRecentRecipients(draft);
        assertEquals("[Bob Stone +15550001, Buddy buddy@hotmail.com, old@example.com Old]",
                stored("RECENTLY_LINKMAN").toString());
    }

    /** Recent, Phone book (stubs/contacts.txt) and Email lists. */
    @Test
    public void a2BrowseContactLists() throws Exception {
        assertEquals("[Bob Stone +15550001, Buddy buddy@hotmail.com, old@example.com Old]",
                rows(openList("Recent")).toString());
        final ContactList list = openList("Phone book");
        // The phone book fills in after the list opens, so the row count is polled. The three rows
        // come from stubs/contacts.txt, set in Driver.start.
        Driver.waitUntil("phone book", new Driver.Check() {
            public boolean holds() { return list.getItemCount() == 3; }
        });
        assertEquals("[Ann Lee, Bob Stone, Carol Marsh]", rows(list).toString());
        // An empty list shows a single text item in place of contact rows.
        assertEquals("No contacts!", ((ScrollingText) openList("Email").getItem(0)).text);
    }

    /** An MSN entry while IM is signed out asks to log in; yes opens LoginScreen. */
    @Test
    public void a3MsnEntryAsksLogin() throws Exception {
        AccountData msn = new AccountData();
        msn.name = "MSN";
        msn.email = "me@hotmail.com";
        // The profile is saved with only a name and an email. Reloading profiles leaves it present
        // but without a signed-in session.
        SettingsManager.saveProfile(msn);
        SettingsManager.loadProfiles(); // as at a later start: the profile is there, not signed in
        ContactList list = openList("Recent");
        Driver.focus(item(list, "Buddy buddy@hotmail.com"));
        Driver.command(MenuCommands.sendFile);
        Driver.awaitPopup("You haven't login MSN, login now?");
        // FIRE answers yes to the prompt.
        Driver.key(Driver.FIRE);
        Driver.await(LoginScreen.class);
    }

    /** View shows the contact's details. */
    @Test
    public void b1ViewContact() throws Exception {
        Driver.focus(item(openList("Phone book"), "Bob Stone"));
        Driver.command(MenuCommands.viewContact);
        ProfileScreen profile = Driver.await(ProfileScreen.class);
        // The labels and texts of the first two items are joined so one assertion checks both.
        ScrollingText name = (ScrollingText) profile.getItem(0), mobile = (ScrollingText) profile.getItem(1);
        assertEquals("Name Bob Stone Mobile +15550001",
                name.label + " " + name.text + " " + mobile.label + " " + mobile.text);
    }

    /** A stored contact without a name is read back without the "^~" marker. */
    @Test
    public void b2StoredContactWithoutName() throws Exception {
        Vector v = new Vector();
        v.addElement(contact(3, "noname@example.com", null));
        MessageService.saveVectorToStore(v, "EMAIL_LINKMAN");
        IconItem row = (IconItem) openList("Email").getItem(0);
        assertFalse(row.text.contains("^~"));
        assertNull(((EmailContact) row.resource).displayName);
    }

    /** Add refuses a bad address, saves a good one; Edit changes it. */
    @Test
    public void c1AddAndEditEmailContact() throws Exception {
        ContactList list = openList("Email");
        Driver.command(MenuCommands.addContactMenu);
        AddContactScreen add = Driver.await(AddContactScreen.class);
        // With no @, the address is refused with a popup. FIRE dismisses it, and the same screen
        // is filled in again.
        Driver.type(add.getItem(0), "ann.example.com");
        Driver.command(MenuCommands.okSave);
        Driver.awaitPopup("Please type in correct Email address, such as xxx@xxx.com");
        Driver.key(Driver.FIRE);
        Driver.type(add.getItem(0), "ann@example.com");
        Driver.type(add.getItem(1), "Ann");
        Driver.command(MenuCommands.okSave);
        Driver.await(ContactList.class);
        assertEquals("[ann@example.com Ann, noname@example.com null]", rows(list).toString());

        Driver.focus(item(list, "ann@example.com Ann"));
        Driver.command(MenuCommands.editContact);
        AddContactScreen edit = Driver.await(AddContactScreen.class);
        Driver.type(edit.getItem(1), "Annie");
        Driver.command(MenuCommands.okSave);
        Driver.await(ContactList.class);
        assertEquals("[ann@example.com Annie, noname@example.com null]", rows(list).toString());
        // Edit replaces the existing record instead of adding a new one, since the store still
        // holds exactly two.
        assertEquals("[ann@example.com Annie, noname@example.com null]", stored("EMAIL_LINKMAN").toString());
    }

    /** Delete removes the focused contact from the list and its store. */
    @Test
    public void c2DeleteContact() throws Exception {
        ContactList list = openList("Email");
        Driver.focus(item(list, "noname@example.com null"));
        // The list and store are checked straight after the command, so deletion takes effect with
        // no confirmation step.
        Driver.command(MenuCommands.deleteContactMenu);
        assertEquals("[ann@example.com Annie]", rows(list).toString());
        assertEquals("[ann@example.com Annie]", stored("EMAIL_LINKMAN").toString());
    }

    /** Send file hands the focused contact to the compose screen as its recipient. */
    @Test
    public void d1SendFileToContact() throws Exception {
        ContactList list = openList("Email");
        Driver.focus(list.getItem(0));
        Driver.command(MenuCommands.sendFile);
        ContentTypePicker picker = Driver.await(ContentTypePicker.class);
        // The last entry of the picker is chosen. Only the recipient passed on is checked, not the
        // content type.
        Driver.focus(picker.getItem(picker.getItemCount() - 1));
        Driver.key(Driver.FIRE);
        SendScreen send = Driver.await(SendScreen.class);
        assertEquals("ann@example.com", ((IconTextItem) send.getItem(0)).recipient);
    }

    /** A phone book contact without a number is listed and does not end the load. */
    @Test
    public void d2PhoneBookContactWithoutNumber() throws Exception {
        File f = File.createTempFile("pim", ".txt");
        // The first line has a name and a name-parts column but no number. The expected rows show
        // it listed and the following line still read.
        Files.write(f.toPath(), "Dan Ray\tRay;Dan\nAnn Lee\tLee;Ann\t+15551234\n".getBytes("UTF-8"));
        System.setProperty("pim.stub.file", f.getPath());
        // Clearing the singleton makes openList build a fresh ContactList, which reads the file
        // pim.stub.file now names.
        ContactList.instance = null; // as at a new start: the phone book is read again
        final ContactList list = openList("Phone book");
        Driver.waitUntil("phone book", new Driver.Check() {
            public boolean holds() { return rows(list).toString().equals("[Ann Lee, Dan Ray]"); }
        });
    }

    private static EmailContact contact(int index, String address, String name) {
        EmailContact c = new EmailContact(index);
        c.address = address;
        c.displayName = name;
        return c;
    }

    /** Opens a row of MainMenu → Contact. */
    private static ContactList openList(String row) throws Exception {
        Driver.open("Contact");
        ContactMenu menu = Driver.await(ContactMenu.class);
        // Focus moves to the row whose text matches. The FIRE below then opens that list.
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (row.equals(((IconTextItem) menu.getItem(i)).text)) Driver.focus(menu.getItem(i));
        }
        Driver.key(Driver.FIRE);
        return Driver.await(ContactList.class);
    }

    /** The rows' texts, sorted (RMS gives records in no set order). */
    private static List<String> rows(ItemForm s) {
        List<String> v = new ArrayList<String>();
        for (int i = 0; i < s.getItemCount(); i++) v.add(((IconTextItem) s.getItem(i)).text);
        Collections.sort(v);
        return v;
    }

    private static Item2 item(ItemForm s, String text) {
        for (int i = 0; i < s.getItemCount(); i++) {
            if (text.equals(((IconTextItem) s.getItem(i)).text)) return s.getItem(i);
        }
        // Fails with the missing text instead of returning null, so a later focus call never
        // receives null.
        throw new AssertionError("no row " + text);
    }

    /** A contact store as the app reads it back: "address displayName" per record, sorted. */
    private static List<String> stored(String store) throws Exception {
        List<String> v = new ArrayList<String>();
        for (Object b : MessageService.loadRecords(store)) {
            // A fresh EmailContact decodes each raw record. A null display name prints as null,
            // which the expected strings rely on.
            EmailContact c = (EmailContact) new EmailContact(-1).fromBytes((byte[]) b);
            v.add(c.address + " " + c.displayName);
        }
        Collections.sort(v);
        return v;
    }
}

// Stand-in for the device's JSR-75 PIM (javax.microedition.pim.PIM), which no MicroEmulator 2.0.4 jar has; must be on
// the emulator's JVM classpath, not in a MIDlet jar. There is one contact list, "Contacts", read when it is opened
// from the UTF-8 text file named by -Dpim.stub.file=PATH (property not set: the list is empty). File format, one
// contact per line, columns separated by a TAB (trailing columns may be left off, an empty column = no such field):
//   formatted name <TAB> family;given;other;prefix;suffix <TAB> tel[,tel...]
// Blank lines and lines starting with '#' are skipped; columns and tels are trimmed, empty name parts are null.
// Fields: 105 Contact.FORMATTED_NAME (one string), 106 Contact.NAME (one string array: 0 family, 1 given, 2 other,
// 3 prefix, 4 suffix), 115 Contact.TEL (one string per tel). addString/setString change the item in memory only.
package javax.microedition.pim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_WRITE = 3;

    static final String LIST_NAME = "Contacts";
    private static final PIM INSTANCE = new PIM();

    public static PIM getInstance() {
        return INSTANCE;
    }

    public String[] listPIMLists(int pimListType) {
        // Any other type gives an empty array; JSR-75 throws IllegalArgumentException when the
        // type is none of its three list types.
        return pimListType == CONTACT_LIST ? new String[] {LIST_NAME} : new String[0];
    }

    public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
        // mode is never checked and a bad list type gives PIMException; JSR-75 throws
        // IllegalArgumentException for an invalid mode or list type.
        if (pimListType != CONTACT_LIST || !LIST_NAME.equals(name)) {
            throw new PIMException("no such PIM list: " + name);
        }
        FileContactList list = new FileContactList();
        String file = System.getProperty("pim.stub.file");
        if (file != null) {
            java.util.List<String> lines;
            try {
                lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new PIMException("cannot read contacts file " + file + ": " + e);
            }
            for (String line : lines) {
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    list.contacts.addElement(parse(list, line));
                }
            }
        }
        return list;
    }

    static FileContact parse(FileContactList list, String line) {
        String[] col = line.split("\t", -1);
        FileContact c = new FileContact(list);
        if (col[0].trim().length() > 0) {
            c.add(Contact.FORMATTED_NAME, col[0].trim());
        }
        if (col.length > 1 && col[1].trim().length() > 0) {
            String[] parts = col[1].trim().split(";", -1);
            String[] name = new String[5];
            for (int i = 0; i < parts.length && i < name.length; i++) {
                String p = parts[i].trim();
                name[i] = p.length() > 0 ? p : null;
            }
            c.add(Contact.NAME, name);
        }
        if (col.length > 2) {
            for (String tel : col[2].split(",")) {
                if (tel.trim().length() > 0) {
                    c.add(Contact.TEL, tel.trim());
                }
            }
        }
        return c;
    }

    static final class FileContactList implements ContactList {
        final Vector contacts = new Vector();

        public Enumeration items() {
            return contacts.elements();
        }

        public int[] getSupportedFields() {
            return new int[] {Contact.FORMATTED_NAME, Contact.NAME, Contact.TEL};
        }
    }

    // Values per field id: a Vector of String (or String[] for NAME).
    static final class FileContact implements Contact {
        final FileContactList list;
        final Hashtable values = new Hashtable();

        FileContact(FileContactList list) {
            this.list = list;
        }

        void add(int field, Object value) {
            Vector v = (Vector) values.get(field);
            if (v == null) {
                v = new Vector();
                values.put(field, v);
            }
            v.addElement(value);
        }

        Object value(int field, int index, Class type) {
            Vector v = (Vector) values.get(field);
            if (v == null) {
                throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
            }
            Object o = v.elementAt(index);
            if (!type.isInstance(o)) {
                throw new IllegalArgumentException("field " + field + " is not of type " + type.getSimpleName());
            }
            return o;
        }

        public PIMList getPIMList() {
            return list;
        }

        public int countValues(int field) {
            Vector v = (Vector) values.get(field);
            // An unsupported field gives 0 here; JSR-75 throws UnsupportedFieldException for it.
            return v == null ? 0 : v.size();
        }

        public String getString(int field, int index) {
            return (String) value(field, index, String.class);
        }

        public String[] getStringArray(int field, int index) {
            return (String[]) value(field, index, String[].class);
        }

        public void addString(int field, int attributes, String value) {
            // No field check: a String is kept even under NAME, where JSR-75 throws
            // IllegalArgumentException for a field not of type STRING.
            add(field, value);
        }

        public void setString(int field, int index, int attributes, String value) {
            value(field, index, String.class);
            ((Vector) values.get(field)).setElementAt(value, index);
        }
    }
}

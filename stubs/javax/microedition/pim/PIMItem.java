// Stand-in for the device's JSR-75 javax.microedition.pim.PIMItem (see PIM). Only the members used; attributes are
// accepted and not kept.
package javax.microedition.pim;

public interface PIMItem {
    PIMList getPIMList();

    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    void addString(int field, int attributes, String value);

    void setString(int field, int index, int attributes, String value);
}

// Stand-in for the device's JSR-75 javax.microedition.pim.PIMList (see PIM for the file behind it). Only the members used.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    // The list's items (Contacts), in file order.
    Enumeration items();

    int[] getSupportedFields();
}

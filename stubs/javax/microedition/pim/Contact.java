// Stand-in for the device's JSR-75 javax.microedition.pim.Contact (see PIM): the field ids the contacts file fills.
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;
}

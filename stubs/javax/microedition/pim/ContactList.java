// Stand-in for the device's JSR-75 javax.microedition.pim.ContactList: the type of the list PIM opens for
// PIM.CONTACT_LIST (see PIM). Adds nothing the code uses to PIMList.
package javax.microedition.pim;

public interface ContactList extends PIMList {
}

/*
 * Common shape of every list entry: subclasses set index, label and icon, and report their own
 * type name through getTypeName.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Base of list entries (contacts, groups, e-mail contacts, chat messages): a kind index
 * (0 MSN, 1 group, 3 email, 4 mobile, 5 Yahoo), a label, an icon and a type name.
 */
public abstract class AbstractItem implements ByteEncodable {
    public int index;
    public String label;
    public Image icon;

    public abstract String getTypeName();
}

/*
 * Entry of kind 2 that holds a growable item list, a selection index starting at -1, and file,
 * receiver and message fields.
 */
package unnamed;

import java.util.Vector;

/** Entry of kind 2 holding a list of items. */
public final class UserInfo extends BaseEntry {
    public String imageUrl;
    public String fileType;
    public Vector items;
    public int selection;
    public String receiver;
    public String path;
    public int fileLength;
    public String fileUrl;
    public String itemGuid;
    public String message;

    public UserInfo() {
        items = new Vector();
        selection = -1;
        kind = 2;
    }

    public final void addItem(TypedItem item) {
        // The public field may have been set to null, so a fresh Vector is made before adding.
        if (items == null) {
            items = new Vector();
        }
        items.addElement(item);
    }
}

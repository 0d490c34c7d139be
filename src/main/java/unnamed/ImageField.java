/*
 * A thin IconItem subclass whose two constructors pass text, image and an optional style straight
 * through.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Row of the MSN list: a group header, or (as GroupListItem) a contact.
 */
public class ImageField extends IconItem {
    public ImageField(String text, Image image) {
        super(text, image);
    }

    public ImageField(String text, Image image, Attributes style) {
        super(text, image, style);
    }
}

/*
 * Adds two public payload fields to a text row. Nothing here reads them; they belong to the
 * screens that own the cells.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * List cell (message, contact, chat line): an IconTextItem that carries the data it shows, the
 * contact or group in resource and the message entry in target.
 */
public class IconItem extends IconTextItem {
    public AbstractItem resource;
    public BaseEntry target;

    public IconItem(String text, Image image) {
        super(text, image, null);
    }

    public IconItem(String text, Image image, Attributes style) {
        super(text, image, style);
    }
}

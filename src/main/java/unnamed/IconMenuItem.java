package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A check box item with the banner style and a fixed layout value of 2.
 */
public final class IconMenuItem extends CheckBoxItem {
    public IconMenuItem(String label, Image icon) {
        super(label, icon, 2, Theme.bannerStyle);
    }

    public AbstractItem resource;
}

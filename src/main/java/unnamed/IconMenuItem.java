package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A check box item (type 2) with the banner style.
 */
public final class IconMenuItem extends CheckBoxItem {
    public IconMenuItem(String label, Image icon) {
        super(label, icon, 2, Theme.bannerStyle);
    }

    public AbstractItem resource;
}

/*
 * A check box item drawn in the banner style that also carries a caption string.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CaptionMenuItem extends CheckBoxItem {
    public CaptionMenuItem(String caption, Image icon, int type) {
        super(caption, icon, type, Theme.bannerStyle);
    }

    public String caption;
}

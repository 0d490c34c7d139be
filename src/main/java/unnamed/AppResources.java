/*
 * Holds app-wide static values: a 3500 timeout, a service name copied from AppConfig.signKey, and
 * a logo image loaded from the bundled /r.png resource when the class loads.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AppResources {
    public static int timeoutMs;
    public static final String serviceName = AppConfig.signKey;
    public static Image logoImage;

    static {
        AppResources.timeoutMs = 3500;
        AppResources.logoImage = null;
        try {
            AppResources.logoImage = Image.createImage("/r.png");
        } catch (IOException ex) {
        }
        AppResources.logoImage.getWidth();
        AppResources.logoImage.getHeight();
    }
}

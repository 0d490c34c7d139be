/*
 * MIDlet entry point that registers the app controller with its display when constructed. On first
 * start it shows the splash screen and asks the controller to open the main or login screen. On
 * resume it restores whatever screen was current when the app was paused.
 */
package com.veldaro.coogee.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.SplashScreen;
import unnamed.Theme;

public class MainMIDlet extends MIDlet {
    public Display display;
    public Displayable pausedDisplayable;

    public MainMIDlet() {
        this.display = Display.getDisplay(this);
        AppController.create(this, this.display);
    }

    public void startApp() {
        Theme.display = Display.getDisplay(this);
        // pauseApp stores the current screen, so a restart after a pause puts that screen back and
        // skips the splash and login step.
        if (this.pausedDisplayable != null) {
            this.display.setCurrent(this.pausedDisplayable);
            return;
        }
        SplashScreen splash = SplashScreen.getInstance();
        this.display.setCurrent(splash);
        AppController.getInstance().openMainOrLogin();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        this.pausedDisplayable = this.display.getCurrent();
    }
}

/*
 * Shows a singleton splash screen with a centred logo and lower text. Once accept has been called,
 * it also shows a status line over a frame, with an icon placed at BounceThread.posX. accept
 * stores the item, sets loading and starts a single BounceThread, and each repaint reads the
 * item's text and posX. While Popup.active, only the logo is painted, and FIRE or the okAction
 * command quits the app.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen implements ItemVisitor, CommandListener {
    private Image logo;
	private static SplashScreen instance = null;
	public boolean loading = false;
	public BounceThread progressThread;
	private Item2 loader;

	/**
	 * Private, so the only way to get an instance is getInstance, which creates it on the first
	 * call. Construction also sets it as MessageService's view.
	 */
	private SplashScreen() {
		super(null);

		try {
			this.logo = Image.createImage("/a0.png");
		} catch (IOException ex) {
		}

		MessageService.getInstance().view = this;

		setCommandListener(this);
	}

	public static SplashScreen getInstance() {
		if (instance == null) {
			instance = new SplashScreen();
		}
		return instance;
	}

	public final void keyPressed(int keyCode) {
		if (Popup.active && getGameAction(keyCode) == Canvas.FIRE) {
			app.quit();
		}
	}

    /**
     * Each call clears the queue, replaces the shown item and sets loading. The progress thread is
     * created and started only on the first call.
     */
    public final void accept(Item2 loader) {
		flushQueue();

		this.loader = loader;
		loading = true;

		if (progressThread == null) {
			// The third argument is the frame's left edge plus 2. At width 240 the frame starts at
			// 30, so this is 32.
			progressThread = new BounceThread(getWidth(), Icons.a5Image.getWidth(), getWidth()/8+2, this);
			progressThread.start();
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == MenuCommands.okAction) {
			app.quit();
		}
	}

	public final void paint(Graphics g) {
		backgroundColor = 0xffffff;
		super.paint(g);
		//setup fonts
		Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
		g.setFont(font);
		int titleWidth = font.stringWidth("Share your mobile life!");
		int versionWidth = font.stringWidth("V2.0");
		int websiteWidth = font.stringWidth("www.sample-app.example");
		int titleY = getHeight()*3/5;
		int versionY = getHeight();
		int websiteY = getHeight();
		int versionHeight = font.getHeight();
		int websiteHeight = getHeight();
		int progressBarHeight = getHeight();
		int progressInfoWrapY = font.getHeight();
		//splash logo
		g.drawImage(logo, getWidth()/2-(logo.getWidth()/2), getHeight()/9, Graphics.TOP|Graphics.LEFT);
		// While Popup.active, only the logo is drawn, and FIRE in keyPressed leaves the
		// screen.
		if (Popup.active) {
			return;
		}
		//splash screen lower text
		StringUtils.drawWrappedText(getWidth()/8, getHeight()*8/9, "V2.0\nwww.sample-app.example", getWidth()*3/4, font, g, 3, 2);
		//progress bar
		if (!loading) {
			g.drawString("Share your mobile life!", getWidth()/2-(titleWidth/2), titleY, Graphics.TOP|Graphics.LEFT);
			return;
		} else {
			// The loader is cast to ScrollingText to get its text, and without a loader a default
			// message is shown. The text starts 5 pixels above the frame: at height 320 it is at
			// 191 and the frame at 196.
			if (loader != null) {
				StringUtils.drawWrappedText(getWidth()/8, getHeight()*2/3-22, ((ScrollingText) loader).text, getWidth()*3/4, font, g, 3, 2);
			} else {
				StringUtils.drawWrappedText(getWidth()/8, getHeight()*2/3-22, "Processing, please wait...", getWidth()*3/4, font, g, 3, 2);
			}
		}
		g.setColor(0x999999);
		g.drawRect(getWidth()/8, getHeight()*2/3-17, getWidth()*3/4, 12);
		// The icon sits two pixels below the frame's top edge and reads its x from the static
		// BounceThread.posX.
		g.drawImage(Icons.a5Image, BounceThread.posX+2, getHeight()*2/3-15, Graphics.TOP|Graphics.LEFT);
	}
}

/*
 * Presents a three-entry start menu (Custom Sign Up, Quick Sign Up, Login), with the highlighted
 * entry held in selection as 0, 1 or 2. Up and down keys cycle that index with wraparound and
 * repaint. FIRE acts like the nextStep command, and commandAction opens the screen that matches
 * the index. paint lays the entries out in the space left after the header, footer and padding,
 * and highlights only the selected one.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SignUpScreen extends MessengerCanvas implements CommandListener {
	private QuickSignUpScreen quickSignUpScreen;
	/**
	 * Index of the highlighted entry: 0 is Custom Sign Up, 1 is Quick Sign Up and 2 is Login.
	 * keyPressed keeps it in that range, and commandAction and paint both branch on it.
	 */
	public int selection = 0;

	public SignUpScreen() {
		super(null);
		initialize(null);
		connection.setTitle("Sign up");
		addCommand(MenuCommands.exit);
		addCommand(MenuCommands.nextStep);
		setCommandListener(this);
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		super.commandAction(command, displayable);
		if (command == MenuCommands.exit) {
			app.quit();
		} else if (command == MenuCommands.nextStep) {
			if (selection == 0) {
				app.showScreen(this, new SignUpForm());
			} else if (selection == 1) {
				// The quick sign-up screen is kept in a field, made current on the display, and
				// only then started.
				quickSignUpScreen = new QuickSignUpScreen();
				display.setCurrent(quickSignUpScreen);
				quickSignUpScreen.start();
			} else if (selection == 2) {
				app.showScreen(this, new LoginForm());
			}
		}
	}
	
	public final void showNotify() {
		super.showNotify();
	}
	
	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// The superclass handles the key first. While Popup.active, navigation is ignored
		// and nothing is repainted.
		if (Popup.active) {
			return;
		}
		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
			case Canvas.FIRE:
				// FIRE goes through commandAction with nextStep, so it opens the same screen as
				// the command, superclass handling included.
				commandAction(MenuCommands.nextStep, this);
				break;
			case Canvas.UP:
				// UP moves to the previous entry and wraps 0 to 2. DOWN below does the reverse and
				// wraps 2 to 0.
				if (selection == 0) {
		            selection = 2;
				} else if (selection == 1) {
	            	selection = 0;
				} else if (selection == 2) {
		            selection = 1;
				}
				break;
			case Canvas.DOWN:
				if (selection == 0) {
					selection = 1;
				} else if (selection == 1) {
		            selection = 2;
				} else if (selection == 2) {
		            selection = 0;
				}
				break;
		}
		repaint();
	}
	
	public final void paint(Graphics g) {
		super.paint(g);
		//setup fonts
		Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
		g.setFont(font);
		int customSUWidth = font.stringWidth("Custom Sign Up");
		int quickSUWidth = font.stringWidth("Quick Sign Up");
		int loginWidth = font.stringWidth("Login");
		// Each y is measured up from the bottom using h = getHeight() - headerHeight -
		// footerHeight - padding. For example, height 320, header and footer 30 and padding 10
		// give h = 250, so custom sits at 123, quick at 185, the divider at 248 and Login at 258.
		int lineY = getHeight()-((getHeight()-headerHeight-footerHeight-padding)/4)-padding;
		int loginY = lineY+10;
		int customSUY = getHeight()-((getHeight()-headerHeight-footerHeight-padding)*3/4)-padding;
		int quickSUY = getHeight()-((getHeight()-headerHeight-footerHeight-padding)*2/4)-padding;
		//highlight the selected entry
		if (selection == 0) {
			// The selected label gets an orange rounded box 2 pixels wider on each side than its
			// text, and its text is white. The other two labels are black.
			g.setColor(0xff7d00);
			g.fillRoundRect(getWidth()/2-(customSUWidth/2)-2, customSUY-2, customSUWidth+4, font.getHeight()+4,10,10);
			g.setColor(0xffffff);
			g.drawString("Custom Sign Up", getWidth()/2-(customSUWidth/2), customSUY, Graphics.TOP|Graphics.LEFT);
			g.setColor(0);
			g.drawString("Quick Sign Up", getWidth()/2-(quickSUWidth/2), quickSUY, Graphics.TOP|Graphics.LEFT);
			g.drawString("Login", getWidth()/2-(loginWidth/2), loginY, Graphics.TOP|Graphics.LEFT);
		} else if (selection == 1) {
			g.setColor(0xff7d00);
			g.fillRoundRect(getWidth()/2-(quickSUWidth/2)-2, quickSUY-2, quickSUWidth+4, font.getHeight()+4,10,10);
			g.setColor(0xffffff);
			g.drawString("Quick Sign Up", getWidth()/2-(quickSUWidth/2), quickSUY, Graphics.TOP|Graphics.LEFT);
			g.setColor(0);
			g.drawString("Custom Sign Up", getWidth()/2-(customSUWidth/2), customSUY, Graphics.TOP|Graphics.LEFT);
			g.drawString("Login", getWidth()/2-(loginWidth/2), loginY, Graphics.TOP|Graphics.LEFT);
		} else if (selection == 2) {
			g.setColor(0xff7d00);
			g.fillRoundRect(getWidth()/2-(loginWidth/2)-2, loginY-2, loginWidth+4, font.getHeight()+4,10,10);
			g.setColor(0xffffff);
			g.drawString("Login", getWidth()/2-(loginWidth/2), loginY, Graphics.TOP|Graphics.LEFT);
			g.setColor(0);
			g.drawString("Custom Sign Up", getWidth()/2-(customSUWidth/2), customSUY, Graphics.TOP|Graphics.LEFT);
			g.drawString("Quick Sign Up", getWidth()/2-(quickSUWidth/2), quickSUY, Graphics.TOP|Graphics.LEFT);
		} else {
			// A selection outside 0 to 2 draws all three labels in the current colour, with no
			// highlight.
			g.drawString("Custom Sign Up", getWidth()/2-(customSUWidth/2), customSUY, Graphics.TOP|Graphics.LEFT);
			g.drawString("Quick Sign Up", getWidth()/2-(quickSUWidth/2), quickSUY, Graphics.TOP|Graphics.LEFT);
			g.drawString("Login", getWidth()/2-(loginWidth/2), loginY, Graphics.TOP|Graphics.LEFT);
		}
		// The divider is inset 10 pixels from each side, above the Login label.
		g.drawLine(10, lineY, getWidth()-10, lineY);
	}
}

/*
 * Shows a four-row settings menu whose rows open SettingsPageForm screens. Open, or FIRE while the
 * canvas is not busy, opens the selected row; Cancel returns to previousScreen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SettingsForm extends MessengerCanvas implements CommandListener {
	public SettingsForm(int keyCode) {
		super(null);
		buildMenu("Settings");
		setCommandListener(this);
	}
	
	/**
	 * The row order here must match the switch in openSetting, which maps rows 0 to 3 onto modes 1
	 * to 4.
	 */
	private void buildMenu(String title) {
		super.initialize(title);
		IconTextItem it = null;
		it = new IconTextItem("System settings", null, Theme.compactIconStyle);
		append(it);
		it = new IconTextItem("Profile settings", null, Theme.compactIconStyle);
		append(it);
		it = new IconTextItem("Change password", null, Theme.compactIconStyle);
		append(it);
		it = new IconTextItem("Password protection", null, Theme.compactIconStyle);
		append(it);
		addCommand(MenuCommands.openCommand);
		addCommand(MenuCommands.cancelAction);
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		// The base handler runs first for every command, before the menu actions.
		super.commandAction(cmd, displayable);
		if (cmd == MenuCommands.openCommand) {
			openSetting(getSelectedIndex());
		} else if (cmd == MenuCommands.cancelAction) {
			display.setCurrent(previousScreen);
		}
	}

	public final void keyPressed(int keyCode) {
		// FIRE is handled here rather than in the base class, and only when not busy. Every other
		// key, or FIRE while busy, goes to super.keyPressed.
		if (!super.busy && getGameAction(keyCode) == Canvas.FIRE) {
			openSetting(getSelectedIndex());
			return;
		}
		super.keyPressed(keyCode);
	}

	/**
	 * Rows 0..3 open SettingsPageForm with modes 1..4, always a new instance parented to this. A
	 * negative index returns false; an index above 3 shows nothing but still returns true.
	 */
	private boolean openSetting(int selectedIndex) {
		boolean success = false;
		if(selectedIndex < 0)
			return success;
		// Only settingsForm starts as null, and it stays null for an index above 3; each per-row
		// local is assigned in its own case.
		SettingsPageForm system, profile, changePassword,autoLogin , settingsForm = null;
		switch (selectedIndex) {
			case 0 :
				system = new SettingsPageForm("System settings", 1, this);
				settingsForm = system;
				break;
		
			case 1 :
				profile = new SettingsPageForm("Profile settings", 2, this);
				settingsForm = profile;
				break;
				
			case 2 :
				changePassword = new SettingsPageForm("Change password", 3, this);
				settingsForm = changePassword;
				break;
				
			case 3 :
				autoLogin = new SettingsPageForm("Password protection", 4, this);
				settingsForm = autoLogin;
				break;
				
		}
		if (settingsForm != null) {
			// The new page replaces this canvas on the display and receives this form as its
			// parent.
			display.setCurrent(settingsForm);
		}
		success = true;
		return success;
	}
}

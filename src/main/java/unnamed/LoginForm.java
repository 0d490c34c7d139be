/*
 * Builds the login screen with user ID and password fields, prefilled from currentAccount when
 * present. Login validates both values, then sends an ENT/CG ProtocolMessage on a NetworkTask and
 * calls connect(true). Exit asks for confirmation; Yes quits and No returns to this screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class LoginForm extends MessengerCanvas implements CommandListener{
	private InputField userIdField;
	private InputField passwordField;
	/**
	 * Creates a new login form.
	 */
	public LoginForm() {
		super(null);
		initialize(null);
		super.connection.setTitle("Login Pixmate");
		
		this.userIdField = new InputField("User ID:", "", 20, TextField.EMAILADDR, Theme.tileActiveStyle);
		this.passwordField = new InputField("Password:", "", 16, TextField.PASSWORD, Theme.tileActiveStyle);
		// Creates the password field's TextBox now, so its input mode applies from the first edit.
		this.passwordField.setInputMode("UCB_BASIC_LATIN");
		if (currentAccount != null) {
			this.userIdField.setValue(currentAccount.email);
			// Goes through setValue so a stored password is shown only as stars.
			this.passwordField.setValue(currentAccount.password);
		}
		
		append(this.userIdField);
		append(this.passwordField);
		

		
		addCommand(MenuCommands.signUpAlt);
		addCommand(MenuCommands.exit);
		addCommand(MenuCommands.loginAlt);
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		super.commandAction(cmd, displayable);
		if (cmd == MenuCommands.exit) {
			Popup.show("Do you want to exit?", true, Popup.TYPE_YES_NO);
		} else if (cmd == MenuCommands.signUpAlt) {
			app.showScreen(this, new SignUpScreen());
		} else if (cmd == MenuCommands.loginAlt) {
			// The && short-circuits, so the password is checked only after the user ID passes.
			if (AppController.validateUserId(this.userIdField.getValue(), this) && app.validatePassword(this.passwordField.getValue())) {
				submitLogin();
			}
		} else if (cmd == MenuCommands.yes) {
			app.quit();
		} else if (cmd == MenuCommands.no) {
			this.display.setCurrent(this);
		}
	}

	private void submitLogin() {
		NetworkTask task = new NetworkTask(buildLoginRequest(), this);
		task.start();
		connect(true);
	}
	
	/**
	 * Extras go in a fixed order: user ID, version, password, password again, platform. getValue
	 * returns the real password, not the stars.
	 */
	private ProtocolMessage buildLoginRequest() {
		ProtocolMessage request = new ProtocolMessage("ENT", "CG");
		request.extras.addElement(this.userIdField.getValue());
		request.extras.addElement(AppConfig.version);
		request.extras.addElement(this.passwordField.getValue());
		request.extras.addElement(this.passwordField.getValue());
		request.extras.addElement(AppConfig.platform);
		return request;		

	}
}

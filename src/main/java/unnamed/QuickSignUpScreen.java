/*
 * Shows a status line and fires an ARG request on a NetworkTask, with this screen as its
 * ItemVisitor, then rewrites itself when accept receives the reply. On success it adds the user ID
 * and password rows and swaps Back for okSave, so the only way onward is the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Quick sign-up: sends "ARG" so the server makes an account, and shows the user ID and password
 * it made. CommandProcessor.handleArgs hands the result to MessageService.view, which is this
 * screen while the request runs. OK then goes to the main menu; Back returns to the sign-up menu.
 */
public final class QuickSignUpScreen extends MessengerCanvas implements ItemVisitor {
	private ScrollingText status;

	public QuickSignUpScreen() {
		super(null);
		initialize("Quick sign up");
		// Built while the sign-up menu is still current, which is where Back returns.
		previousScreen = display.getCurrent();
		status = new ScrollingText(null, "Creating your account, please wait...", Theme.captionStyle);
		append(status);
		addCommand(MenuCommands.backAlt);
		setCommandListener(this);
	}

	/** Sends the request; called once this screen is current. */
	public final void start() {
		MessageService.getInstance().view = this;
		// handleArgs adds the token and the platform to the extras.
		NetworkTask task = new NetworkTask(new ProtocolMessage("ARG", "CG"), this);
		task.start();
		connect(true);
	}

	/**
	 * The reply as an item: label = the new user ID and text = its password on success, or no
	 * label and the error text on failure (the failure is also shown as a warning).
	 */
	public final void accept(Item2 item) {
		ScrollingText result = (ScrollingText) item;
		// A null label marks a failure. Only the status text changes and Back stays, so the user
		// can still leave.
		if (result.getText() == null) {
			status.setText(result.text);
			return;
		}
		status.setText("Successfully signed up\nPlease keep your sign up information");
		append(new ScrollingText("User ID:", result.getText(), Theme.stepperStyle));
		append(new ScrollingText("Password:", result.text, Theme.stepperStyle));
		appendText("You can change your User ID and password by going to 'Settings'", Theme.captionStyle);
		// After a successful sign-up Back is removed, so okSave is the only command and it leads
		// to app.showStart.
		removeCommand(MenuCommands.backAlt);
		addCommand(MenuCommands.okSave);
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		// Every command reaches the superclass first; only okSave gets extra handling here.
		super.commandAction(cmd, displayable);
		if (cmd == MenuCommands.okSave) {
			app.showStart();
		}
	}
}

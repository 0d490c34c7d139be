/*
 * Sign-up screen with user ID and password fields and a hint line that follows the focused field.
 * Sign up first validates the user ID and then the password. Only when both pass does it build a
 * CRG request, run it on a NetworkTask with this form as the callback, and call connect(true).
 * Back returns to previousScreen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class SignUpForm extends MessengerCanvas implements CommandListener {
    private InputField userIdField;
    private InputField passwordField;
    private ScrollingText hintItem;
    /**
     * Copied from the password field when the request is built, so after submission it holds the
     * value that was actually sent.
     */
    public String password;

    public SignUpForm() {
        super(null);
        initialize(null);

        connection.setTitle("Sign up");
        userIdField = new InputField("User ID:", "", 20, TextField.EMAILADDR,
                Theme.tileActiveStyle);
        passwordField = new InputField("Password:", "", 16, TextField.EMAILADDR,
                Theme.tileActiveStyle);
        append(userIdField);
        append(passwordField);

        hintItem = new ScrollingText(null,
                "4-20 characters, letter a-z,numbers,(-) or (_)", 0, Theme.inputStyle);
        append(hintItem);

        addCommand(MenuCommands.backAlt);
        addCommand(MenuCommands.signUp);

        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        // The base class handles the command first. The password is validated only when the user
        // ID check passes, because of the short-circuit AND.
        super.commandAction(cmd, displayable);
        if (cmd == MenuCommands.signUp) {
            if (AppController.validateUserId(userIdField.getValue(), this) &&
                    app.validatePassword(passwordField.getValue())) {
                startSignUp();
            }
        }
        else if (cmd == MenuCommands.backAlt) {
            display.setCurrent(previousScreen);
        }
    }

    /**
     * The hint is refreshed after every key press so that it follows focus changes.
     */
    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        updateHint();
    }

    /**
     * The hint is also refreshed each time the screen is shown, so it matches whichever item has
     * focus then.
     */
    public final void showNotify() {
        super.showNotify();
        updateHint();
    }

    /**
     * Matches on item label text, so these strings must stay equal to the labels set in the
     * constructor. Any other focused item leaves the hint unchanged.
     */
    private void updateHint() {
        if (getCurrentItem().getText().equals("User ID:"))
            hintItem.setText("4-20 characters, letter a-z,numbers,(-) or (_)");
        else if (getCurrentItem().getText().equals("Password:"))
            hintItem.setText("4-16 characters, capital letter matters");
    }

    private void startSignUp() {
        NetworkTask signUpTask =
                new NetworkTask(buildSignUpRequest(), this);
        signUpTask.start();
        connect(true);
    }

    /**
     * Extras order: user ID, current account code, password, an empty string, then platform.
     */
    private ProtocolMessage buildSignUpRequest() {
        password = passwordField.getValue();

        ProtocolMessage msg =
                new ProtocolMessage("CRG",
                        "CG");
        msg.extras.addElement(userIdField.getValue());
        msg.extras.addElement(currentAccount.code);
        msg.extras.addElement(passwordField.getValue());
        msg.extras.addElement("");

        msg.extras.addElement(AppConfig.platform);
        return msg;
    }
}

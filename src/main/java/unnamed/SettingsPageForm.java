/*
 * Shows one settings page whose fields and commands depend on mode, and turns the chosen command
 * into a local save or a server request. The constructor appends only that mode's items, so
 * commandAction reads them back by position with get(0) to get(2). Sound saves go to
 * SettingsManager; password, protection and profile saves build a ProtocolMessage and run it on a
 * NetworkTask that reports to the parent screen. Every path returns the display to parent except a
 * failed password check.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

/** One settings page chosen by mode: sound, profile, password change or password protection. */
public final class SettingsPageForm extends Form implements CommandListener {

    /**
     * Shared settings and profile objects captured at construction; the form changes them in place
     * and never reads SettingsManager again.
     */
    private Settings settings;
    private AccountData account;
    /**
     * Screen shown again on cancel or save; it must be a BaseScreen whenever a request is sent or
     * the mode 2 save runs.
     */
    private Displayable parent;
    private int mode; // 1=sound, 2=profile, 3=password, 4=protection

    public ChoiceGroup alertSwitch;       // on/off sound toggle
    public Gauge volumeGauge;             // alert volume slider
    public TextField nameField;           // display name
    public ChoiceGroup genderGroup;       // male/female
    public TextField spaceField;          // space name
    public TextField passwordField;       // change password
    public TextField protectionField;     // password protection

    /**
     * Builds only the fields for the given mode (1 sound, 2 profile, 3 password, 4 protection);
     * fields of the other modes stay null.
     */
    public SettingsPageForm(String title, int mode, Displayable parent) {
        super(title);
        this.mode = mode;
        this.parent = parent;
        this.settings = SettingsManager.settings;
        this.account = SettingsManager.currentProfile;
        // The append order here fixes the indexes that commandAction reads back with get(0) to
        // get(2).
        buildFields(mode);
        setCommandListener(this);
    }

    private void buildFields(int mode) {
        switch (mode) {
            case 1: // Sound settings
                alertSwitch = new ChoiceGroup("Alerts & Sounds", Choice.EXCLUSIVE);
                alertSwitch.append("On", null);
                alertSwitch.append("Off", null);
                // Index 0 means on; commandAction maps it back with getSelectedIndex() == 0, so
                // the append order must stay On, then Off.
                if (settings.enabled) {
                    alertSwitch.setSelectedIndex(0, true);
                } else {
                    alertSwitch.setSelectedIndex(1, true);
                }
                append(alertSwitch);

                // Interactive gauge with range 0 to 10, starting at the stored level.
                volumeGauge = new Gauge("Alert Volume", true, 10, settings.level);
                append(volumeGauge);

                // Modes 1 and 2 use save while 3 and 4 use okSave; commandAction branches on
                // exactly this pairing. Any other mode adds no items and no commands.
                addCommand(MenuCommands.save);
                addCommand(MenuCommands.cancelAction);
                break;

            case 2: // Profile settings
                // Max size 40; MIDP's TextField throws IllegalArgumentException when the initial
                // text is longer than the max size.
                nameField = new TextField("Display name", account.displayName, 40, TextField.ANY);
                append(nameField);

                // Male must stay at index 0, because commandAction sends index 0 as "1".
                genderGroup = new ChoiceGroup("Gender ", Choice.EXCLUSIVE);
                genderGroup.append("Male", null);
                genderGroup.append("Female", null);
                // "1" selects male, anything else female
                if (null != account.gender && account.gender.equals("1")) {
                    genderGroup.setSelectedIndex(0, true);
                } else {
                    genderGroup.setSelectedIndex(1, true);
                }
                append(genderGroup);

                // Max size 30, under the same initial-text rule as the name field.
                spaceField = new TextField("Space name", account.spaceName, 30, TextField.ANY);
                if (settings != null && account.spaceName != null) {
                    spaceField.setString(account.spaceName);
                }
                append(spaceField);

                addCommand(MenuCommands.save);
                addCommand(MenuCommands.cancelAction);
                break;

            case 3: // Change password
                // Starts empty, so the whole new password is always typed in.
                passwordField = new TextField("Change password", "", 30, TextField.ANY);
                append(passwordField);
                addCommand(MenuCommands.okSave);
                addCommand(MenuCommands.cancelAction);
                break;

            case 4: // Password protection
                // Prefilled with the stored protection password.
                protectionField = new TextField("Password protection", account.protectionPassword, 30, TextField.ANY);
                append(protectionField);
                addCommand(MenuCommands.okSave);
                addCommand(MenuCommands.cancelAction);
                break;
        }
    }

    /**
     * Empty input and input under 4 or over 16 characters each show an alert and return false.
     */
    private static boolean validatePassword(String password) {
        // Length counts characters: "abc" gives 3 and fails the 4-16 check, while a 16-character
        // entry passes.
        if (password.length() == 0) {
            Alert alert = new Alert("");
            alert.setString("Please enter password");
            // Display.setCurrent with an Alert returns to the current screen once the alert is
            // dismissed, so the user lands back on this form.
            AppController.getInstance().display.setCurrent(alert);
            return false;
        }
        if (password.length() < 4 || password.length() > 16) {
            Alert alert2 = new Alert("4-16 characters");
            alert2.setString("4-16 characters");
            AppController.getInstance().display.setCurrent(alert2);
            return false;
        }
        return true;
    }

    /**
     * A request is built only for okSave in modes 3 and 4 and for save in mode 2. Cancel and the
     * sound save just return to the parent.
     */
    public final void commandAction(Command cmd, Displayable screen) {
        // Stays null for cancel, sound saves and failed checks, which skips the network step at
        // the end.
        ProtocolMessage req = null;
        if (cmd == MenuCommands.cancelAction) {
            AppController.getInstance().display.setCurrent(parent);
        } else if (cmd == MenuCommands.okSave) {
            if (mode == 3) {
                // Change password
                if (!validatePassword(((TextField) get(0)).getString())) {
                    return;
                }
                req = new ProtocolMessage("PWD", "CG", account.email, account.ownerId);
                // Old and new passwords go through the same deriveKey call with signKey and a
                // third argument of userId followed by the lower-cased email, so the email's case
                // does not change the result. The old value goes into extras first, the new one
                // second.
                String encryptedOldPassword = CryptoUtil.deriveKey(account.password, AppConfig.signKey,
                        new StringBuffer().append(AppConfig.userId).append(account.email.toLowerCase()).toString());
                req.extras.addElement(encryptedOldPassword);
                String encryptedNewPassword = CryptoUtil.deriveKey(((TextField) get(0)).getString(), AppConfig.signKey,
                        new StringBuffer().append(AppConfig.userId).append(account.email.toLowerCase()).toString());
                req.extras.addElement(encryptedNewPassword);
                // The new text is stored on the account before the server has answered.
                account.pendingPassword = ((TextField) get(0)).getString();
                Popup.show("Connecting, please wait...", false, 0);
                AppController.getInstance().display.setCurrent(parent);
            } else if (mode == 4) {
                // Password protection
                req = new ProtocolMessage("UCG", "CG", account.email, account.ownerId);
                req.extras.addElement(account.displayName);
                req.extras.addElement(account.gender);
                req.extras.addElement(((TextField) get(0)).getString()); // password field
                req.extras.addElement(account.spaceName);
                req.extras.addElement(account.filter);
                Popup.show("Connecting, please wait...", false, 0);
                AppController.getInstance().display.setCurrent(parent);
            }
        } else if (cmd == MenuCommands.save) {
            if (mode == 1) {
                // Sound settings are kept locally through SettingsManager and never produce a request.
                settings.level = volumeGauge.getValue();
                settings.enabled = (alertSwitch.getSelectedIndex() == 0);
                SettingsManager.saveSettings();
            } else if (mode == 2) {
                // Name, gender and space name come from the form; protection password and filter
                // are carried over from the account.
                req = new ProtocolMessage("UCG", "CG", account.email, account.ownerId);
                // Extras order is name, gender flag, protection password, space name, filter.
                req.extras.addElement(((TextField) get(0)).getString()); // name
                // Index 0 is Male and is sent as "1", anything else as "0".
                int idx = ((ChoiceGroup) get(1)).getSelectedIndex();
                if (idx == 0) {
                    req.extras.addElement("1");
                } else {
                    req.extras.addElement("0");
                }
                req.extras.addElement(account.protectionPassword);
                req.extras.addElement(((TextField) get(2)).getString()); // space name
                req.extras.addElement(account.filter);
                // Both arguments are cast to BaseScreen, so this save needs a BaseScreen parent
                // even before the request starts.
                Popup.showDelayed("Connecting, please wait...", false, 0,
                        (BaseScreen) parent, (BaseScreen) parent, 3000L);
            }
            // Runs for every save, sound included, after any request has been built.
            AppController.getInstance().display.setCurrent(parent);
        }
        // The request runs on its own thread with the parent as listener. This cast throws if the
        // parent is not a BaseScreen.
        if (req != null) {
            NetworkTask task = new NetworkTask(req, (BaseScreen) parent);
            task.start();
        }
    }
}

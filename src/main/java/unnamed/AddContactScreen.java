/*
 * A form with two input fields that either creates a new EmailContact or updates the one it was
 * given, then stores the whole e-mail list. A null contact means add mode. save() creates the
 * object and appends it to ContactList's emailList only after the address passes
 * StringUtils.isEmail, so a rejected address leaves the list untouched. The name is stored as
 * typed, even when empty.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Adds an e-mail contact, or edits the one passed in: address and display name. OK checks the
 * address, saves the e-mail list to EMAIL_LINKMAN and shows the list again.
 */
public final class AddContactScreen extends MessengerCanvas {
	private EmailContact contact;
	private InputField addressField;
	private InputField nameField;

	public AddContactScreen() {
		this(null);
	}

	public AddContactScreen(EmailContact contact) {
		super(null);
		initialize(contact == null ? "Add contact" : "Edit contact");
		this.contact = contact;
		addressField = new InputField("Email:", "", 100, TextField.EMAILADDR, Theme.tileActiveStyle);
		nameField = new InputField("Name:", "", 50, TextField.ANY, Theme.tileActiveStyle);
		if (contact != null) {
			addressField.setValue(contact.address);
			nameField.setValue(contact.displayName);
		}
		append(addressField);
		append(nameField);
		addCommand(MenuCommands.okSave);
		addCommand(MenuCommands.cancelAction);
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		// The base class sees every command first; only then are this screen's own OK and Cancel
		// handled.
		super.commandAction(cmd, displayable);
		if (cmd == MenuCommands.okSave) {
			save();
		} else if (cmd == MenuCommands.cancelAction) {
			display.setCurrent(previousScreen);
		}
	}

	private void save() {
		String address = addressField.getValue();
		if (!StringUtils.isEmail(address)) {
			Popup.show("Please type in correct Email address, such as xxx@xxx.com", true, Popup.TYPE_MESSAGE);
			return;
		}
		ContactList list = ContactList.getInstance();
		if (contact == null) {
			contact = new EmailContact(3);
			list.emailList.addElement(contact);
		}
		// Edits change the shared object in place, so the list already holds them when the whole
		// vector is stored below.
		contact.address = address;
		contact.displayName = nameField.getValue();
		MessageService.saveVectorToStore(list.emailList, "EMAIL_LINKMAN");
		list.showEmailList();
		display.setCurrent(previousScreen);
	}
}

/*
 * Builds a read-only list of label and value rows from whichever resource the chosen list item
 * carries, and offers only a Back command. A Topic gives its names, its service and its status. An
 * EmailContact gives two rows whose meaning depends on its index. A resource of any other type
 * leaves the screen empty.
 */
package unnamed;

/**
 * Read-only details of the contact behind a list item: an MSN buddy (Topic) or a saved contact
 * (EmailContact). Back returns to the previous screen.
 */
public final class ProfileScreen extends MessengerCanvas {

	public ProfileScreen(IconItem item) {
		super(null);
		initialize("Profile");
		if (item.resource instanceof Topic) {
			showBuddy((Topic) item.resource);
		} else if (item.resource instanceof EmailContact) {
			showContact((EmailContact) item.resource);
		}
		addCommand(MenuCommands.backAlt);
		setCommandListener(this);
	}

	/** title is the login, subtitle the display name, comment the personal message. */
	private void showBuddy(Topic buddy) {
		addRow("Display name", buddy.subtitle);
		// Index 5 is labelled Yahoo; every other index is labelled MSN.
		addRow(buddy.index == 5 ? "Yahoo" : "MSN", buddy.title);
		addRow("Status", statusName(buddy.status));
		if (buddy.comment != null) {
			addRow("Personal message", buddy.comment);
		}
	}

	/**
	 * The fields follow the recipient entries "SERVICE,displayName,address": for e-mail they are
	 * name and address, for mobiles number and name, for MSN/Yahoo login and display name.
	 */
	private void showContact(EmailContact contact) {
		// Index 4 maps address to Name and displayName to Mobile, the reverse of the e-mail case
		// below.
		if (contact.index == 4) {
			addRow("Name", contact.address);
			addRow("Mobile", contact.displayName);
		} else if (contact.index == 0 || contact.index == 5) {
			addRow("Display name", contact.address);
			addRow(contact.index == 0 ? "MSN" : "Yahoo", contact.displayName);
		} else {
			addRow("Name", contact.displayName);
			addRow("Email", contact.address);
		}
	}

	private void addRow(String label, String value) {
		// A null value still produces a row, with empty text, rather than being left out.
		append(new ScrollingText(label, value == null ? "" : value, Theme.stepperStyle));
	}

	/** MSN status codes as sent in "CST". */
	private static String statusName(String status) {
		// status must not be null. Any value outside "1" to "6" reads as Offline.
		if (status.equals("1")) {
			return "Online";
		} else if (status.equals("2")) {
			return "Away";
		} else if (status.equals("3")) {
			return "Busy";
		} else if (status.equals("4")) {
			return "Be right back";
		} else if (status.equals("5")) {
			return "Out to lunch";
		} else if (status.equals("6")) {
			return "In a call";
		}
		return "Offline";
	}
}

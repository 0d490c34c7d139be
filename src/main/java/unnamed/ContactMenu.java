/*
 * Singleton menu screen whose rows are rebuilt from scratch on every showNotify, so its content
 * follows app.selecting and the buddies vector. FIRE and the Open command both go through open(),
 * which matches the chosen row by identity against the five fixed rows; any other GroupListItem is
 * taken as a chat buddy. Sub-lists get this screen as previousScreen. Back clears app.selecting
 * and shows the start screen when no screen opened the menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * The Contact menu: the contact sources (recent, phone book, e-mail, MSN) and, while picking
 * recipients (app.selecting), "Only save to MyLocker"; otherwise the current chat buddies.
 * SendScreen opens it to pick recipients; the lists return to its previousScreen on OK.
 */
public final class ContactMenu extends MessengerCanvas {
	private static ContactMenu instance = null;
	/** Open conversations: GroupListItems whose resource is the buddy's Topic. */
	public Vector buddies = new Vector();
	private IconTextItem recentRow, phoneBookRow, emailRow, msnRow, saveRow;

	public static ContactMenu getInstance() {
		if (instance == null) {
			instance = new ContactMenu();
		}
		return instance;
	}

	private ContactMenu() {
		super(null);
		initialize("Contact");
		recentRow = new IconTextItem("Recent", null, Theme.compactIconStyle);
		phoneBookRow = new IconTextItem("Phone book", null, Theme.compactIconStyle);
		emailRow = new IconTextItem("Email", null, Theme.compactIconStyle);
		msnRow = new IconTextItem("MSN", null, Theme.compactIconStyle);
		saveRow = new IconTextItem("Only save to MyLocker", null, Theme.compactIconStyle);
		buildList();
		addCommand(MenuCommands.openCommand);
		addCommand(MenuCommands.backAlt);
		setCommandListener(this);
	}

	/** Re-renders the rows and one item per buddy, with the buddy's current icon. */
	public final synchronized void buildList() {
		// The fixed rows are reused on every rebuild, so the identity checks in open() keep
		// working.
		deleteAll();
		append(recentRow);
		append(phoneBookRow);
		append(emailRow);
		append(msnRow);
		if (app.selecting) {
			append(saveRow);
		}
		// Buddies are hidden while picking recipients. Each shown row is a fresh GroupListItem
		// pointing at the same Topic as the stored entry.
		if (!app.selecting && buddies.size() > 0) {
			appendText("Current chat buddies", Theme.captionStyle);
			for (int i = 0; i < buddies.size(); i++) {
				// Every stored entry must be a GroupListItem whose resource is a Topic, or this
				// cast throws.
				Topic buddy = (Topic) ((GroupListItem) buddies.elementAt(i)).resource;
				GroupListItem item = new GroupListItem(buddy.subtitle, buddy.icon);
				item.resource = buddy;
				append(item);
			}
		}
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		// Back is handled before the base class runs. With no previous screen the base class is
		// skipped entirely and the start screen is shown instead.
		if (cmd == MenuCommands.backAlt) {
			// Leaving the menu ends recipient picking.
			app.selecting = false;
			if (previousScreen == null) {
				app.showStart();
				return;
			}
		}
		super.commandAction(cmd, displayable);
		if (cmd == MenuCommands.openCommand) {
			open(getCurrentItem());
		}
	}

	public final void keyPressed(int keyCode) {
		// FIRE opens the focused row only when no menu, popup or connection is in progress;
		// otherwise the key goes to the base class.
		if (!menuOpen && !Popup.active && !connecting && getGameAction(keyCode) == Canvas.FIRE) {
			open(getCurrentItem());
			return;
		}
		super.keyPressed(keyCode);
	}

	private void open(Item2 row) {
		if (row == null) {
			return;
		}
		if (row == recentRow) {
			openList(ContactList.RECENT_TYPE);
		} else if (row == phoneBookRow) {
			openList(ContactList.PHONEBOOK_TYPE);
		} else if (row == emailRow) {
			openList(ContactList.EMAIL_TYPE);
		} else if (row == msnRow) {
			openMsn();
		} else if (row == saveRow) {
			// The SendScreen's "loaded" state: keep the item in MyLocker without recipients.
			app.getDraft().entries.removeAllElements();
			app.getDraft().loaded = true;
			app.selecting = false;
			display.setCurrent(previousScreen);
		} else if (row instanceof GroupListItem) {
			openTalk((GroupListItem) row);
		}
	}

	private void openList(String groupId) {
		ContactList list = ContactList.getInstance();
		// Set before open() so the list knows which screen to go back to.
		list.previousScreen = this;
		list.open(groupId);
	}

	/**
	 * The MSN buddy list when signed in to IM (with check boxes while picking recipients),
	 * otherwise the MSN login form.
	 */
	private void openMsn() {
		AccountData msn = (AccountData) store.profiles.get("MSN");
		if (msn != null && msn.verified) {
			app.iconMode = app.selecting;
			ContactListForm list = ContactListForm.getInstance();
			list.previousScreen = this;
			list.showGroup(ContactListForm.GROUP_TYPE_ONLINE);
		} else {
			app.showScreen(this, LoginScreen.getInstance("MSN"));
		}
	}

	/** Opens the conversation with a buddy, as ContactListForm does for its contacts. */
	private void openTalk(GroupListItem item) {
		Topic buddy = (Topic) item.resource;
		ConversationScreen conversation = ConversationScreen.getInstance();
		conversation.conversation = buddy;
		// loadConversation clears the buddy's unread flag.
		conversation.loadConversation();
		// The row icon is refreshed after loading, so it shows the cleared unread state.
		item.setIcon(buddy.icon);
		conversation.previousScreen = this;
		display.setCurrent(conversation);
	}

	public final void showNotify() {
		// Buddies may have been added while the menu was hidden.
		buildList();
		super.showNotify();
	}
}

/*
 * A singleton canvas menu of ten rows kept in fields, so open() picks the action by comparing the
 * focused row by identity. The Open command and FIRE both lead to open(). Each branch hands off to
 * the app, another screen or a network request, with this menu as the screen to return to.
 * showNotify and hideNotify keep ready and the MSN row's icon current.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * The hub shown after login: a canvas menu of rows opened with openCommand or FIRE. ready is true
 * while the menu is on display.
 */
public final class MainMenu extends MessengerCanvas {
	private static MainMenu instance = null;
	/** Status icon of the MSN account, set by Messenger after an MSN login; shown on the MSN row. */
	public static Image languageIcon;
	public boolean ready = false;

	private IconTextItem composeRow, sentRow, inboxRow, contactRow, msnRow, inviteRow, settingsRow,
			helpRow, aboutRow, signOutRow;

	public static MainMenu getInstance() {
		if (instance == null) {
			// Created on first use and kept, so the rows survive between visits.
			instance = new MainMenu();
		}
		return instance;
	}

	private MainMenu() {
		super(null);
		initialize("Main menu");
		composeRow = addRow("Compose");
		sentRow = addRow("Sent");
		inboxRow = addRow("Inbox");
		contactRow = addRow("Contact");
		msnRow = addRow("MSN");
		inviteRow = addRow("Invite friends");
		settingsRow = addRow("Settings");
		helpRow = addRow("Help");
		aboutRow = addRow("About");
		signOutRow = addRow("Sign out");
		addCommand(MenuCommands.openCommand);
		addCommand(MenuCommands.exit);
		setCommandListener(this);
	}

	private IconTextItem addRow(String text) {
		IconTextItem row = new IconTextItem(text, null, Theme.compactIconStyle);
		// Rows appear in append order; open() relies on the fields, not on positions.
		append(row);
		return row;
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		// super runs first so the base class still handles its own commands.
		super.commandAction(cmd, displayable);
		if (cmd == MenuCommands.openCommand) {
			open(getCurrentItem());
		} else if (cmd == MenuCommands.exit) {
			app.quit();
		}
	}

	public final void keyPressed(int keyCode) {
		// FIRE opens the focused row unless a menu, a popup or a connection has the keys.
		if (!menuOpen && !Popup.active && !connecting && getGameAction(keyCode) == Canvas.FIRE) {
			open(getCurrentItem());
			// Returning here keeps the base keyPressed from handling the same FIRE again.
			return;
		}
		super.keyPressed(keyCode);
	}

	private void open(Item2 row) {
		if (row == null) {
			return;
		}
		if (row == composeRow) {
			// A compose started here has no recipients yet.
			app.draft = null;
			app.showScreen(this, new ContentTypePicker());
		} else if (row == sentRow) {
			app.openChatPage(this, feedUrl(), 2, 0, true);
		} else if (row == inboxRow) {
			app.openChatPage(this, null, 1, 0, true);
		} else if (row == contactRow) {
			ContactMenu menu = ContactMenu.getInstance();
			// The shared contact menu is told to come back here.
			menu.previousScreen = this;
			display.setCurrent(menu);
		} else if (row == msnRow) {
			openMsn();
		} else if (row == inviteRow) {
			app.showItem(null, this);
		} else if (row == settingsRow) {
			app.showScreen(this, new SettingsForm(0));
		} else if (row == helpRow) {
			app.showProgress(InfoScreen.TYPE_HELP, this);
		} else if (row == aboutRow) {
			app.showProgress(InfoScreen.TYPE_ABOUT, this);
		} else if (row == signOutRow) {
			// The BYE reply clears the session; NetworkTask then opens LoginForm.
			AccountData session = messageService.session;
			// Sign-out only sends the request; session must still hold email and ownerId when it
			// is built.
			AppController.runRequest(new ProtocolMessage("BYE", "CG", session.email, session.ownerId), this);
		}
	}

	/** The MSN buddy list when signed in to IM, otherwise the MSN login form. */
	private void openMsn() {
		AccountData msn = (AccountData) store.profiles.get("MSN");
		// An MSN profile that exists but is not verified also leads to the login form.
		if (msn != null && msn.verified) {
			ContactListForm list = ContactListForm.getInstance();
			list.previousScreen = this;
			list.showGroup(ContactListForm.GROUP_TYPE_ONLINE);
		} else {
			app.showScreen(this, LoginScreen.getInstance("MSN"));
		}
	}

	/** The "Sent" feed: the base of the CG note (up to its last '/') + "/rss/" + ownerId. */
	private String feedUrl() {
		AccountData session = messageService.session;
		// Example: a note of "x/y/z" gives "x/y/rss/" followed by ownerId; the note must contain a
		// '/', since substring(0, -1) throws.
		return session.note.substring(0, session.note.lastIndexOf('/')) + "/rss/" + session.ownerId;
	}

	public final void showNotify() {
		super.showNotify();
		ready = true;
		// Applied on every show because the icon can be set after the menu was built.
		if (languageIcon != null) {
			msnRow.setIcon(languageIcon);
		}
	}

	public final void hideNotify() {
		super.hideNotify();
		ready = false;
	}
}

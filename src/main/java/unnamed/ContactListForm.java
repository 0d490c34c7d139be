/*
 * Shows the messenger contact list on one canvas, grouped under headers, and turns menu commands
 * and keys into actions. rebuildList is the one path that fills the list. It reads store.groups
 * and lists the contacts of group "0" first, without a header. Each other group then gets a
 * header, followed by its contacts when it is expanded, and offline contacts are dropped while
 * hideOffline is set. Commands either flip view flags and rebuild, send "CST" or "DFD" requests
 * through store, or open other screens. ContactMenu.getInstance().buddies holds the open
 * conversations: compose and onFriendListComplete add to it after a type-name check, and openTalk
 * replaces entries by key.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class ContactListForm extends MessengerCanvas implements CommandListener, ScreenListener {

    /**
     * Created on first use by getInstance with the title "MSN"; the constructor also stores itself
     * here.
     */
    public static ContactListForm instance = null;
    private ConversationScreen chatScreen;

    /**
     * Refreshed from store.groups on every rebuildList, so it reflects the groups as of the last
     * rebuild.
     */
    public OrderedTable contactGroups;

    /**
     * Contact chosen for deletion, kept from the confirmation popup until the yes command passes
     * it to deleteContact.
     */
    private Item2 pendingContact;

    /**
     * Group resource of the header that had focus before a rebuild, used afterwards to focus the
     * header whose title equals its type name again.
     */
    private AbstractItem selectedItem;
    /**
     * When true, contacts whose status is "0" are left out; toggled by its command or the star
     * key.
     */
    private boolean hideOffline = true;
    /**
     * Last value given to every group's expanded flag by the expand/collapse command or the pound
     * key; true means expanded.
     */
    private boolean compactView = false;

    /**
     * Set when the friend list completes; onClose then rebuilds if this canvas is shown.
     */
    public boolean refreshPending;

    /**
     * Starts at "-1" and is changed by showGroup; FIRE opens chats or toggles groups only when it
     * equals the online or blocked id.
     */
    public String currentGroupId;
    /**
     * Group ids compared with currentGroupId and passed to updateCommands.
     */
    public static String GROUP_TYPE_ONLINE = "4";
    public static String GROUP_TYPE_FRIENDS = "40";
    public static String GROUP_TYPE_BLOCKED = "6";

    /**
     * Returns the same screen on every call after the first.
     */
    public static ContactListForm getInstance() {
        if (instance == null) {
            instance = new ContactListForm("MSN");
        }
        return instance;
    }

    /**
     * State is reset before initialize, and the screen registers itself as listener so
     * commandAction receives its commands.
     */
    private ContactListForm(String title) {
        super(title);
        refreshPending = false;
        pendingContact = null;
        currentGroupId = "-1";
        initialize(title);
        setCommandListener(this);
        instance = this;
    }

    /**
     * Commands are matched by identity against the shared MenuCommands objects; those that need a
     * contact fall to the last branch.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if ((command == MenuCommands.backAlt) || (command == MenuCommands.cancelAction)) {
            // Back and cancel both return to the screen shown before this one.
            display.setCurrent(previousScreen);
        } else if (command == MenuCommands.sendFile) {
            copyContactInfo();
        } else if (command == MenuCommands.hideOfflinesToggle) {
            // Flipping the flag alone changes nothing on screen until rebuildList runs.
            hideOffline = (!hideOffline);
            rebuildList();
        } else if (command == MenuCommands.expandCollapseAll) {
            // Every group takes the new compactView value as its expanded state. When compact,
            // group "0", when there is one, is then forced open as well.
            compactView = (!compactView);
            Enumeration enumeration = store.groups.elements();
            while (enumeration.hasMoreElements()) {
                ContentItem group = (ContentItem) enumeration.nextElement();
                group.setExpanded(compactView);
            }
            if (compactView && contactGroups.get("0") != null) {
                ContentItem group = (ContentItem) contactGroups.get("0");
                group.setExpanded(true);
            }
            rebuildList();
        } else if (command == MenuCommands.msgAlertToggle) {
            toggleAnimation();
        } else if (command == MenuCommands.msnLogout) {
            // Clears the open conversations and resets the avatar to the icon for status "0"
            // before asking the store to disconnect "MSN".
            Popup.show("Logging out...", false, 0, this, previousScreen, 5000L);
            ContactMenu.getInstance().buddies.removeAllElements();
            avatarImage = AppController.iconFor("0");
            store.disconnect("MSN");
        } else if (command == MenuCommands.createGroupCommand) {
            createGroup();
        } else if (command == MenuCommands.addContact) {
            addContact();
        } else if (command == MenuCommands.online) {
            changeStatus("1");
        } else if (command == MenuCommands.busy) {
            changeStatus("3");
        } else if (command == MenuCommands.beRightBack) {
            changeStatus("4");
        } else if (command == MenuCommands.away) {
            changeStatus("2");
        } else if (command == MenuCommands.inCall) {
            changeStatus("6");
        } else if (command == MenuCommands.outToLunch) {
            changeStatus("5");
        } else if (command == MenuCommands.offline) {
            changeStatus("7");
        } else if (command == MenuCommands.changeDisplayName) {
            changeDisplayName();
        } else if (command == MenuCommands.messageList) {
            return;
        } else if (command == MenuCommands.displayName) {
            changeDisplayName();
        } else if (command == MenuCommands.okSave) {
            // Acts only in icon mode: checked contacts are exported, then display goes two screens
            // back, so previousScreen must be a MessengerCanvas.
            if (app.iconMode) {
                exportContacts();
                display.setCurrent(((MessengerCanvas) previousScreen).previousScreen);
            }
        } else if (command == MenuCommands.yes) {
            // pendingContact is null if no delete was chosen, and deleteContact then does nothing.
            deleteContact((GroupListItem) pendingContact);
        } else if (command == MenuCommands.no) {
            Popup.hide();
        } else {
            // The remaining commands act on the focused row, and only when it is a contact row.
            Item2 selected = getCurrentItem();
            if ((selected instanceof GroupListItem)) {
                if (command == MenuCommands.deleteItem) {
                    // The contact is kept because the popup's answer arrives later as a separate
                    // yes or no command.
                    pendingContact = selected;
                    Popup.show("Do you want to continue?",
                            true, Popup.TYPE_YES_NO);
                } else if (command == MenuCommands.moveTo) {
                    return;
                } else if (command == MenuCommands.details) {
                    app.showScreen(this, new ProfileScreen((IconItem) selected));
                } else if (command == MenuCommands.compose) {
                    if ((selected instanceof GroupListItem)) {
                        // The conversation opens first. The loop then returns early when an open
                        // conversation already has this contact's type name, so each type name is
                        // added at most once.
                        openTalk(selected);

                        // Add the contact to the open conversations unless it is already there
                        Vector buddies = ContactMenu.getInstance().buddies;
                        for (int j = 0; j < buddies.size(); j++) {
                            String friendMsn = ((GroupListItem) buddies.elementAt(j)).resource.getTypeName();
                            if (((GroupListItem) selected).resource.getTypeName().equals(friendMsn)) {
                                return;
                            }
                        }
                        ContactMenu.getInstance().buddies.addElement(selected);
                    }
                } else {
                    Popup.show("Please select a contact first, then try again! ",
                            true, Popup.TYPE_MESSAGE);
                }
            }
        }
    }

    /**
     * Appends one "SERVICE,title,subtitle" line per selected contact to the current draft's
     * entries, without replacing what is there. Index 0 gives "MSN", index 5 "YAHOO", and any
     * other index is skipped.
     */
    private void exportContacts() {
        Draft draft = app.getDraft();
        Vector nv = draft.entries;

        // Only IconMenuItem rows, which rebuildList appends in icon mode, are read; their checked
        // flag mirrors the contact's enabled flag.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) instanceof IconMenuItem) {
                IconMenuItem gli = (IconMenuItem) getItem(i);

                if (gli.checked) {
                    if (gli.resource.index == 0) {
                        Topic contact = (Topic) gli.resource;

                        nv.addElement("MSN," + contact.title + "," + contact.subtitle);
                    } else if (gli.resource.index == 5) {
                        Topic contact = (Topic) gli.resource;

                        nv.addElement("YAHOO," + contact.title + "," + contact.subtitle);
                    }
                }
            }
        }
        // The picker is shown once the draft holds every exported line.
        app.showScreen(this, new ContentTypePicker());
    }

    /**
     * Builds a one-line draft from the focused row by resource index: 0 gives MSN, 3 EMAIL, 4 SMS,
     * 5 YAHOO. For example, a Topic with index 0, title "a" and subtitle "b" gives "MSN,a,b"; any
     * other index leaves the draft empty.
     */
    private void copyContactInfo() {
        IconItem gli = (IconItem) getCurrentItem();

        // Nothing to copy when no row has focus.
        if (gli == null) {
            return;
        }
        Vector v = new Vector();

        if (gli.resource.index == 0) {
            Topic contact = (Topic) gli.resource;
            v.addElement("MSN," + contact.title + "," + contact.subtitle);
        } else if (gli.resource.index == 3) {
            EmailContact contact = (EmailContact) gli.resource;
            v.addElement("EMAIL," + contact.displayName + "," + contact.address);
        } else if (gli.resource.index == 4) {
            EmailContact contact = (EmailContact) gli.resource;
            v.addElement("SMS," + contact.displayName + "," + contact.address);
        } else if (gli.resource.index == 5) {
            Topic contact = (Topic) gli.resource;
            v.addElement("YAHOO," + contact.title + "," + contact.subtitle);
        }

        Draft draft = new Draft();
        draft.addEntries(v);

        app.showScreen(this, new ContentTypePicker());

        // The draft is replaced here, after the picker screen is shown, whereas exportContacts
        // appends to the existing one.
        app.draft = draft;
    }

    /**
     * Records the group, rebuilds, sets the menu for it, then brings this canvas forward.
     */
    public final void showGroup(String group) {
        currentGroupId = group;
        rebuildList();
        updateCommands(group);
        display.setCurrent(this);
    }

    /**
     * Removes every command this screen may add, so repeated calls never stack duplicates, then
     * adds a set chosen by mode and group. Icon mode gets save and cancel, the online group gets
     * status and contact sub-menus plus list actions, and the friends group gets three contact
     * actions. Any other id leaves these commands off.
     */
    private void updateCommands(String groupId) {
        removeCommand(MenuCommands.myStatus);
        removeCommand(MenuCommands.okSave);
        removeCommand(MenuCommands.cancelAction);
        // detalles del contacto
        removeCommand(MenuCommands.currentContact);
        removeCommand(MenuCommands.compose);
        removeCommand(MenuCommands.sendFile);
        removeCommand(MenuCommands.details);
        removeCommand(MenuCommands.deleteItem);
        removeCommand(MenuCommands.displayName);
        removeCommand(MenuCommands.hideOfflinesToggle);
        removeCommand(MenuCommands.expandCollapseAll);
        removeCommand(MenuCommands.backAlt);
        removeCommand(MenuCommands.msnLogout);
        removeCommand(MenuCommands.addContact);
        removeCommand(MenuCommands.createGroupCommand);
        removeCommand(MenuCommands.msgAlertToggle);

        removeCommand(MenuCommands.online);
        removeCommand(MenuCommands.busy);
        removeCommand(MenuCommands.beRightBack);
        removeCommand(MenuCommands.away);
        removeCommand(MenuCommands.inCall);
        removeCommand(MenuCommands.outToLunch);
        removeCommand(MenuCommands.offline);

        // Icon mode is checked first, so it wins over any group id.
        if (app.iconMode) {
            addCommand(MenuCommands.okSave);
            addCommand(MenuCommands.cancelAction);
        } else if (groupId.equals(GROUP_TYPE_ONLINE)) {
            // The seven status choices hang under myStatus, and the four contact actions under
            // currentContact, each parent being added just before its children.
            addCommand(MenuCommands.myStatus);
            addSubCommand(MenuCommands.online, MenuCommands.myStatus);
            addSubCommand(MenuCommands.busy, MenuCommands.myStatus);
            addSubCommand(MenuCommands.beRightBack, MenuCommands.myStatus);
            addSubCommand(MenuCommands.away, MenuCommands.myStatus);
            addSubCommand(MenuCommands.inCall, MenuCommands.myStatus);
            addSubCommand(MenuCommands.outToLunch, MenuCommands.myStatus);
            addSubCommand(MenuCommands.offline, MenuCommands.myStatus);

            addCommand(MenuCommands.currentContact);
            addSubCommand(MenuCommands.compose, MenuCommands.currentContact);
            addSubCommand(MenuCommands.sendFile, MenuCommands.currentContact);
            addSubCommand(MenuCommands.details, MenuCommands.currentContact);
            addSubCommand(MenuCommands.deleteItem, MenuCommands.currentContact);
            addCommand(MenuCommands.displayName);
            addCommand(MenuCommands.addContact);
            addCommand(MenuCommands.createGroupCommand);
            addCommand(MenuCommands.hideOfflinesToggle);
            addCommand(MenuCommands.expandCollapseAll);
            addCommand(MenuCommands.msgAlertToggle);
            addCommand(MenuCommands.msnLogout);
            addCommand(MenuCommands.backAlt);
        } else if (groupId.equals(GROUP_TYPE_FRIENDS)) {
            addCommand(MenuCommands.compose);
            addCommand(MenuCommands.sendFile);
            addCommand(MenuCommands.details);
        }
    }

    public final void keyPressed(int keyCode) {
        // The game action is read up front, so FIRE is recognised on whichever key the device maps
        // to it.
        int action = getGameAction(keyCode);

        // While a Popup overlay is up, keys go only to the superclass.
        if (Popup.active) {
            super.keyPressed(keyCode);
            return;
        }

        // Read before super.keyPressed, so a key that arrived while the menu was open is left to
        // the superclass alone.
        boolean menuWasOpen = menuOpen;

        super.keyPressed(keyCode);
        if (menuWasOpen) {
            return;
        }

        // In icon mode FIRE toggles a contact's selection or a group's expansion. Otherwise it
        // acts only in the online or blocked groups.
        if (action == Canvas.FIRE) {
            if (app.iconMode) {
                if ((getCurrentItem() instanceof IconMenuItem)) {
                    IconMenuItem gli = (IconMenuItem) getCurrentItem();
                    ((Topic) gli.resource).enabled = (!((Topic) gli.resource).enabled);
                    gli.setChecked(((Topic) gli.resource).enabled);

                    repaint();
                } else if ((getCurrentItem() instanceof ImageField)) {
                    getCurrentItem();
                    toggleGroup();
                }
            } else if ((this.currentGroupId.equals(GROUP_TYPE_ONLINE)) || (this.currentGroupId.equals(GROUP_TYPE_BLOCKED))) {
                if ((getCurrentItem() instanceof GroupListItem)) {
                    // FIRE on a contact behaves like the compose command.
                    commandAction(MenuCommands.compose, this);
                } else if ((getCurrentItem() instanceof ImageField)) {
                    getCurrentItem();
                    toggleGroup();
                }
            }
        } else if (keyCode == Canvas.KEY_POUND) {
            compactView = (!compactView);
            Enumeration enumeration = store.groups.elements();
            while (enumeration.hasMoreElements()) {
                ContentItem group = (ContentItem) enumeration.nextElement();
                group.setExpanded(compactView);
            }

            rebuildList();
        } else if (keyCode == Canvas.KEY_STAR) {
            // Star toggles the offline filter, and key 0 toggles the message alert setting.
            hideOffline = (!hideOffline);
            rebuildList();
        } else if (keyCode == Canvas.KEY_NUM0) {
            toggleAnimation();
        }
    }

    public final void onClose() {
        // Rebuilds only after the friend list has completed and while this canvas is on screen.
        if ((refreshPending) && (isShown())) {
            rebuildList();
        }
    }

    public final void handleResult(String imTarget, ChunkReader cr) {
        // Input that does not parse into a message is dropped before reaching the store or the
        // conversation screen.
        RecordDecoder message = RecordDecoder.parse(imTarget, cr);

        if (message == null) {
            return;
        }
        // While a conversation screen is current the message counts as read, and one comes off the
        // unread count, for example 3 becomes 2.
        if (display.getCurrent() instanceof ConversationScreen) {
            message.read = true;
            app.setUnreadCount(app.unreadCount - 1);
        }

        store.recordCache.addMessage(message);
        chatScreen = ConversationScreen.getInstance();
        // The raw chunk, not the parsed message, goes on to the conversation screen.
        chatScreen.onIncomingMessage(imTarget, cr);
    }

    public final void handleError(String imTarget, ChunkReader cr) {
        // Shows a consent form built with null and filled from the chunk.
        PresenceConsentForm consentForm = new PresenceConsentForm(null);
        consentForm.setContact(cr);
        display.setCurrent(consentForm);
    }

    public final void bindAccount(AccountData account) {
        // Only the avatar follows the account status; any exception, including one from a null
        // account, is ignored and the old avatar stays.
        try {
            String status = account.imStatus;

            avatarImage = AppController.iconFor(status);
        } catch (Exception e) {
        }
    }

    public final void onFriendListEnd() {
    }

    /**
     * Rebuilds the list, refreshes contacts, then counts every unread stored message. The count is
     * added to the unread total, which LoginScreen.startLogin sets to zero, so messages counted as
     * they arrived during the login are kept.
     */
    public final void onFriendListComplete() {
        rebuildList();

        // refreshPending is set after the records load, so onClose can rebuild later with them.
        store.loadRecords();

        refreshPending = true;

        Vector messages = store.recordCache.loadMessages((String) null);

        // Count unread messages and add their senders to the open conversations
        int unread = 0;
        for (int i = 0; i < messages.size(); i++) {
            RecordDecoder message = (RecordDecoder) messages.elementAt(i);

            if (!message.read) {
                unread++;

                // findContact must return a contact for each unread sender, since its subtitle and
                // icon are read without a null check.
                Topic sender = store.findContact(message.sender);

                GroupListItem friendIconItem = new GroupListItem(sender.subtitle, sender.icon);
                friendIconItem.resource = sender;

                boolean listed = false;
                Vector buddies = ContactMenu.getInstance().buddies;
                // The loop only sets listed and keeps going. For example, two unread messages from
                // one sender add one entry, yet count 2 toward unread.
                for (int j = 0; j < buddies.size(); j++) {
                    String friendMsn = ((GroupListItem) buddies.elementAt(j)).resource.getTypeName();

                    System.out.println("vec.size() = " + buddies.size());
                    if (friendIconItem.resource.getTypeName().equals(friendMsn))
                        listed = true;
                }

                if (!listed) {
                    System.out.println("friendIconItem = " + friendIconItem);
                    System.out.println("LinkmanForm.getInstance().talkingVector = " + ContactMenu.getInstance().buddies);
                    ContactMenu.getInstance().buddies.addElement(friendIconItem);
                    System.out.println("friendIconItem 1 = " + friendIconItem);
                }
            }
        }
        // For example, 4 already counted during login plus 2 found here gives 6.
        AppController.getInstance().setUnreadCount(AppController.getInstance().unreadCount + unread);
    }

    public final void onAccountChanged(AccountData account) {
        // Unless the store was cancelled, the login screen for the account's name becomes the
        // store's view and is shown, and the list and cached chat screen are cleared; a cancelled
        // store only shows a logout message.
        hidden = true;

        if (!store.cancelled) {
            LoginScreen loginScreen = LoginScreen.getInstance(account.name);
            store.view = loginScreen;
            display.setCurrent(loginScreen);

            deleteAll();

            chatScreen = null;
        } else {
            Popup.showMessage(
                    "Your have logged out from IM, please re-login",
                    false, 0, this);
        }
    }

    public final void handleStatus(int eventType) {
    }

    /**
     * Synchronized on this screen, so two rebuilds never interleave their deleteAll and append
     * calls.
     */
    public final synchronized void rebuildList() {
        System.gc();

        // Only a focused group header is remembered across deleteAll; a focused contact row is
        // not.
        if ((getCurrentItem() != null) &&
                ((getCurrentItem() instanceof ImageField)))
            selectedItem = ((ImageField) getCurrentItem()).resource;

        deleteAll();

        contactGroups = store.groups;

        // Any exception stops the rebuild quietly, keeping the rows appended so far, and the
        // repaint below still runs.
        try {
            // Group "0" is listed first, without a header, and is set expanded on every rebuild.
            ContentItem groups = (ContentItem) contactGroups.get("0");

            if (groups != null) {
                groups.setExpanded(true);

                int size = groups.items.keys.size();
                for (int j = 0; j < size; j++) {
                    Topic contact = groups.items.load((String) groups.items.keys.elementAt(j));

                    // For example, with hideOffline true a contact with status "0" is skipped; any
                    // other status, or hideOffline false, is listed.
                    if (!hideOffline || !contact.status.equals("0")) {
                        if (app.iconMode) {
                            IconMenuItem gli = new IconMenuItem(contact.subtitle, contact.icon);

                            gli.setChecked(contact.enabled);

                            gli.resource = contact;
                            append(gli);
                        } else {
                            GroupListItem gli = new GroupListItem(contact.subtitle, contact.icon);

                            gli.resource = contact;
                            // The row keeps its group so deleteContact can name it in the request.
                            gli.group = groups;
                            append(gli);
                        }
                    }
                }
            }

            Enumeration enumeration = contactGroups.order.elements();
            while (enumeration.hasMoreElements()) {
                ContentItem group = (ContentItem) enumeration.nextElement();

                // A group whose title is "0" gets no header here.
                if (group.title.equals("0")) {
                    continue;
                }
                // For example, summary "Friends", count 2 and 5 items give the header "Friends
                // (2/5)".
                ImageField header = new ImageField(group.summary + " (" + group.count + "/" + group.getItemCount() + ")", group.icon);

                header.resource = group;
                append(header);

                // Restores focus to the header that had it before the rebuild.
                if ((selectedItem != null) && (group.title.equals(selectedItem.getTypeName()))) {
                    selectItem(header);
                }

                // A collapsed group shows only its header.
                if (!group.expanded) {
                    continue;
                }
                int size = group.items.keys.size();
                for (int j = 0; j < size; j++) {
                    Topic contact = group.items.load((String) group.items.keys.elementAt(j));

                    if (!hideOffline || !contact.status.equals("0")) {
                        if (app.iconMode) {
                            IconMenuItem gli = new IconMenuItem(contact.subtitle, contact.icon);

                            gli.setChecked(contact.enabled);

                            gli.resource = contact;
                            append(gli);
                        } else {
                            GroupListItem gli = new GroupListItem(contact.subtitle, contact.icon);

                            gli.resource = contact;
                            gli.group = group;
                            append(gli);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        repaint();
        serviceRepaints();
    }

    /**
     * Acts only on a header whose resource index is 1, which is then treated as a ContentItem; its
     * expanded flag is flipped and the list rebuilt.
     */
    private void toggleGroup() {
        Item2 current = getCurrentItem();

        if ((!(getCurrentItem() instanceof ImageField)) ||
                (((ImageField) current).resource.index != 1)) {
            return;
        }

        ContentItem group = (ContentItem) ((ImageField) current).resource;

        if (group.expanded) {
            group.setExpanded(false);
        } else {
            group.setExpanded(true);
        }

        rebuildList();
    }

    private void openTalk(Item2 item) {
        // Clears the contact's flag and row icon, points the conversation screen singleton at it,
        // shows it, then attaches the contact to its channels.
        Topic contact = (Topic) ((GroupListItem) item).resource;

        contact.setFlagged(false);
        ((GroupListItem) item).setIcon(contact.icon);

        ConversationScreen convScreen = ConversationScreen.getInstance();
        convScreen.conversation = contact;

        convScreen.loadConversation();
        convScreen.previousScreen = this;

        display.setCurrent(convScreen);

        contact.attachToChannels();

        // Replace the contact's entry in the open conversations with an unflagged one
        Vector buddies = ContactMenu.getInstance().buddies;
        for (int i = 0; i < buddies.size(); i++) {
            Topic buddy = (Topic) ((GroupListItem) buddies.elementAt(i)).resource;

            // Matching here is by key, while compose and onFriendListComplete match by type name;
            // the unflagged entry is appended at the end.
            if (buddy.key.equals(contact.key)) {
                ContactMenu.getInstance().buddies.removeElementAt(i);
                buddy.setFlagged(false);
                GroupListItem friendIconItem = new GroupListItem(buddy.subtitle, buddy.icon);
                friendIconItem.resource = buddy;
                ContactMenu.getInstance().buddies.addElement(friendIconItem);
            }
        }
    }

    private void createGroup() {
        // Opens the composer with empty text in add-group mode; parentScreen lets it come back
        // here.
        ComposeScreen composer = new ComposeScreen("Creat a group", "",
                50, 0, ComposeScreen.MODE_ADD_GROUP);
        composer.parentScreen = this;
        display.setCurrent(composer);
    }

    private void addContact() {
        // Same as createGroup, but in add-contact mode.
        ComposeScreen composer = new ComposeScreen("Add a contact", "", 50,
                0, ComposeScreen.MODE_ADD_CONTACT);
        composer.parentScreen = this;
        display.setCurrent(composer);
    }

    private void deleteContact(GroupListItem gli) {
        // Sends a "DFD" request with the contact key. The group title is added only when the
        // contact has more than one entry, so a size of 2 sends key and title and a size of 1
        // sends only the key.
        if (gli != null) {
            ProtocolMessage request = new ProtocolMessage("DFD", "MSN");
            request.extras.addElement(((Topic) gli.resource).key);
            if (((Topic) gli.resource).entries.size() > 1) {
                request.extras.addElement(gli.group.title);
            }
            store.send(request);
            display.setCurrent(this);
        }
    }

    private void changeStatus(String newStatus) {
        // Only sends the request; no local state changes here.
        ProtocolMessage setStatus = new ProtocolMessage("CST", "MSN");
        setStatus.extras.addElement(newStatus);
        store.send(setStatus);
    }

    private void changeDisplayName() {
        // An "MSN" account must be in store.profiles. Its displayName field is used as the initial
        // text.
        AccountData account = (AccountData) store.profiles.get("MSN");

        ComposeScreen composer = new ComposeScreen(
                "Change My display name", account.displayName, 50, TextField.ANY,
                ComposeScreen.MODE_RENAME);
        composer.parentScreen = this;
        display.setCurrent(composer);
    }

    public final void showNotify() {
        // Each time the canvas is shown, the online group's commands are applied, whatever
        // currentGroupId holds.
        updateCommands(GROUP_TYPE_ONLINE);
        super.showNotify();
    }

    private void toggleAnimation() {
        // Flips the alert setting, repaints the whole screen, then saves settings so the choice
        // persists.
        if (settings.enabled) {
            settings.enabled = false;
        } else {
            settings.enabled = true;
        }

        repaintFull();

        SettingsManager.saveSettings();
    }

    /**
     * Repaints the full screen size, not just a changed area.
     */
    private void repaintFull() {
        repaint(0, 0, screenWidth, screenHeight);
    }
}

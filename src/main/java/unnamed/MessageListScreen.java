/*
 * Shows a paged list of inbox messages or sent uploads on one canvas, and picks commands, cell
 * content and data source by folder. Data comes either from an XmlNode's children through
 * showFolder or from stored messages through loadFolder. Both call setItems to fix the counts and
 * pageCount, then refreshItems, which uses buildPage to cut allItems into pageItems and appends
 * one cell per entry. Page turns, refresh and detail navigation request data through
 * app.openChatPage with an entry offset. ItemDetailScreen reads pageItems, currentPage, totalCount
 * and the arrow flags from this screen, and drives its paging. Deletes wait for a yes/no popup
 * whose answer pendingDelete interprets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lists inbox messages (folder 1, StoredMessage) or uploads (folder 2, UserInfo). Pages hold
 * pageSize entries. currentPage is 1-based, pageCount the page count, localCount the number
 * of entries held locally.
 */
public final class MessageListScreen extends MessengerCanvas implements CommandListener, CommandHandler {

    /**
     * Fixed at construction. It selects the commands in addMenuCommands and the cell layout in
     * appendEntry.
     */
    public int folder;

    public String pendingDelete;

    /**
     * pendingDelete records which delete a yes confirms: this value for the selected message,
     * allDeleteFlag for the whole inbox. ItemDetailScreen also sets "1".
     */
    private static String singleDeleteFlag = "1";

    private static String allDeleteFlag = "0";

    /**
     * The entries that pages are cut from. In folder 2 this is only the current chunk of the feed.
     */
    public Vector allItems;

    /**
     * The current page as built by buildPage, and the same Vector ItemDetailScreen browses. When
     * there is a single page it is allItems itself.
     */
    public Vector pageItems;

    /**
     * The server total when one was given, otherwise localCount. ItemDetailScreen uses it as its
     * step bound.
     */
    public int totalCount;

    public MessageListScreen(int _folder) {
        super(null);
        folder = 0;
        pendingDelete = "";
        folder = _folder;
        initialize(null);
        canvas = this;
        addMenuCommands();
        setCommandListener(this);
    }

    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);

        // While a popup is active, every key goes to the superclass so the popup can handle it.
        if (Popup.active) {
            super.keyPressed(keyCode);
        } else {
            // FIRE opens the selection; LEFT and RIGHT turn pages.
            if (!menuOpen && (action == Canvas.FIRE)) {
                openSelected();
                return;
            }
            if (!menuOpen && (action == Canvas.LEFT)) {
                // Page keys reuse commandAction, so keys and menu share the same page bounds
                // checks.
                commandAction(MenuCommands.previousPage, this);
            } else if (!menuOpen && (action == Canvas.RIGHT)) {
                commandAction(MenuCommands.nextPage, this);
            } else {
                super.keyPressed(keyCode);
            }
        }
    }

    /**
     * Returns null when nothing is focused or the focused item is not an IconItem.
     */
    private IconItem getSelectedCell() {
        if (getCurrentItem() instanceof IconItem) {
            return (IconItem) getCurrentItem();
        }
        return null;
    }

    /**
     * The inbox gets profile, check-for-new and a remove command with current and all subcommands.
     * Sent gets forward, refresh, page turning and a plain remove. Any other folder gets only open
     * and back.
     */
    private void addMenuCommands() {
        addCommand(MenuCommands.openCommand);
        addCommand(MenuCommands.backAlt);
        if (folder == 1) {
            addCommand(MenuCommands.viewProfile);
            addCommand(MenuCommands.checkForNew);
            addCommand(MenuCommands.remove);
            addSubCommand(MenuCommands.current, MenuCommands.remove);
            addSubCommand(MenuCommands.all, MenuCommands.remove);
        } else {
            if (folder == 2) {
                addCommand(MenuCommands.forward);
                addCommand(MenuCommands.refresh);
                addCommand(MenuCommands.turnPage);
                addSubCommand(MenuCommands.previousPage, MenuCommands.turnPage);
                addSubCommand(MenuCommands.nextPage, MenuCommands.turnPage);
                addCommand(MenuCommands.remove);
            }
        }
    }

    public final void onCommand(Command command, Item2 item) {
        // The reply command exists only on message cells, as set up in appendEntry. The compose
        // screen is prefilled with that message and returns here.
        if (command == MenuCommands.reply) {
            ComposeScreen messageComposeScreen;
            messageComposeScreen = new ComposeScreen("", "", 100, 0, ComposeScreen.MODE_GROUP_CHAT);
            messageComposeScreen.addResponse((StoredMessage) ((IconItem) item).target);
            messageComposeScreen.parentScreen = this;
            display.setCurrent(messageComposeScreen);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        ProtocolMessage m;

        super.commandAction(c, d);
        if (c == MenuCommands.previousPage) {
            // Only past the first page. After the decrement, the offset is the last entry of the
            // new page: going from page 3 to page 2 with pageSize 10 gives 19.
            if ((currentPage != 1) && (pageCount != 1)) {
                currentPage--;
                app.openChatPage(this, pendingText, folder, (currentPage * AppConfig.pageSize) - 1, false);
            }
            return;
        } else if (c == MenuCommands.nextPage) {
            // Only before the last page.
            if ((currentPage != pageCount) && (pageCount != 1)) {
                currentPage++;
                // The offset is the first entry of the new page: going from page 2 to page 3 with
                // pageSize 10 gives 20.
                app.openChatPage(this, pendingText, folder, ((currentPage - 1) * AppConfig.pageSize), false);
            }
            return;
        } else if (c == MenuCommands.openCommand) {
            openSelected();
            return;
        } else if (c == MenuCommands.forward) {
            if (getCurrentItem() == null) {
                return;
            }
            // Forward is added only in folder 2, whose cells target UserInfo entries.
            forwardItem((UserInfo) ((IconItem) getCurrentItem()).target, null);
            return;
        } else if (c == MenuCommands.current) {
            if (getCurrentItem() == null) {
                return;
            }
            pendingDelete = MessageListScreen.singleDeleteFlag;
            Popup.show("Do you want to continue?", true, Popup.TYPE_YES_NO);
            return;
        } else if (c == MenuCommands.all) {
            if (getCurrentItem() == null) {
                return;
            }
            pendingDelete = allDeleteFlag;
            Popup.show("Do you want to continue?", true, Popup.TYPE_YES_NO);
            return;
        } else if (c == MenuCommands.viewProfile) {
            if (getCurrentItem() == null) {
                return;
            }
            // Sends an INF request carrying the sender's from value on a NetworkTask, with this
            // screen as its target.
            String number = ((StoredMessage) getSelectedCell().target).from;
            m = new ProtocolMessage("INF", "CG", null, null);
            m.extras.addElement(number);
            new NetworkTask(m, this).start();
            connect(false);
            return;
        } else if (c == MenuCommands.refresh) {
            // Reloads the current page starting from its first entry.
            app.openChatPage(this, pendingText, folder, ((currentPage - 1) * AppConfig.pageSize), false);
            connect(false);
            return;
        } else if (c == MenuCommands.checkForNew) {
            // RCV is sent with the account's email and ownerId.
            m = new ProtocolMessage("RCV", "CG", currentAccount.email, currentAccount.ownerId);
            new NetworkTask(m, this).start();
            connect(false);
            return;
        } else if (c == MenuCommands.remove) {
            if (getCurrentItem() == null) {
                return;
            }
            // In folder 2 this asks directly and leaves pendingDelete unchanged, and a yes then
            // goes to requestItemDetails.
            Popup.show("Do you want to continue?", true, Popup.TYPE_YES_NO);
            return;
        } else if (c == MenuCommands.yes) {
            if (folder == 1) {
                ItemBuffer buffer;
                Vector v;
                // Deletes the selected message from local storage and lowers the pending count
                // only if the message was not flagged.
                if (pendingDelete.equals(singleDeleteFlag)) {
                    StoredMessage message = (StoredMessage) getSelectedCell().target;
                    MessageService.deleteMessages(message.id, "IN", "SGL");
                    if (!message.flagged) {
                        app.setPendingCount(app.pendingCount - 1);
                    }
                } else {
                    if (pendingDelete.equals(allDeleteFlag)) {
                        // Counts the unflagged messages among up to 999 stored ones and lowers the
                        // pending count by that number before deleting all of them. For example, 5
                        // messages with 2 flagged lower the count by 3.
                        int count = 0;
                        buffer = MessageService.loadMessages(true, true, "IN", 0, 999); //folder
                        v = buffer.items;
                        for (int i = 0; i < v.size(); i++) {
                            if (!((StoredMessage) v.elementAt(i)).flagged) {
                                count++;
                            }
                        }

                        app.setPendingCount(app.pendingCount - count);
                        MessageService.deleteMessages("", "IN", "ALL");
                    }
                }
                // Reloads the inbox from storage so the list reflects the deletion.
                loadFolder("IN"); // folder
            } else {
                // In folder 2, yes passes the focused upload to requestItemDetails.
                requestItemDetails((UserInfo) ((IconItem) getCurrentItem()).target);
            }
            display.setCurrent(this);
            return;
        } else if (c == MenuCommands.no) {
            display.setCurrent(this);
            return;
        } else {
            return;
        }
    }

    /**
     * Opens a Forward screen preloaded with the entry and an optional picture, whose back leads
     * here. ItemDetailScreen also calls this.
     */
    public final void forwardItem(UserInfo item, Image image) {
        SendScreen form;
        form = new SendScreen("Forward", null);
        form.previousScreen = this;
        form.onItemLoaded(item, image);
        display.setCurrent(form);
    }

    /**
     * A StoredMessage opens a MessageDetailScreen and a UserInfo opens an ItemDetailScreen. The
     * cell index works as the pageItems index because refreshItems appends one cell per page
     * entry, in order.
     */
    private void openSelected() {
        BaseEntry entry;
        entry = getSelectedItem();
        if (entry != null) {
            if (entry instanceof StoredMessage) {
                MessageDetailScreen screen = new MessageDetailScreen();
                screen.previousScreen = display.getCurrent();
                screen.open(getSelectedIndex(), this);
                display.setCurrent(screen);
            } else if ((entry instanceof UserInfo) && (entry != null)) {
                ItemDetailScreen screen = new ItemDetailScreen();
                screen.openAt(getSelectedIndex(), this);
                screen.previousScreen = this;
                display.setCurrent(screen);
            }
        }
    }

    /**
     * Titles the node by folder and keeps it in pendingAction. An empty node shows Empty.
     * Otherwise node.level is passed as the total and node.children as the entries.
     */
    public final void showFolder(XmlNode node) {
        if (folder == 1) {
            node.text = "Inbox";
        } else if (folder == 2) {
            node.text = "Sent";
        }

        pendingAction = node;
        connection.setTitle(node.text);
        if (node.childCount == 0) {
            deleteAll();
            setEmptyMessage("Empty");
            return;
        }
        setEmptyMessage((String) null);
        setItems(node.level, node.children);
        refreshItems();
    }

    public final synchronized void refreshItems() {
        deleteAll();
        Vector page = buildPage();
        for (int i = 0; i < page.size(); i++) {
            appendEntry((BaseEntry) page.elementAt(i));
        }
    }

    /**
     * Loads up to 999 stored messages of the given folder from offset 0 and uses buffer.id as the
     * total. A zero size or zero id shows Empty. The title is always Inbox.
     */
    public final void loadFolder(String _folder) {
        Vector items;
        ItemBuffer buffer;
        connection.setTitle("Inbox");
        buffer = MessageService.loadMessages(true, true, _folder, 0, 999);
        if ((buffer.size() == 0) || (buffer.id == 0)) {
            deleteAll();
            setEmptyMessage("Empty");
        } else {
            setEmptyMessage((String) null);
            items = buffer.items;
            setItems(buffer.id, items);
            refreshItems();
        }
        updateView();
    }

    private void appendEntry(BaseEntry entry) {
        Image image = null;
        IconItem cell = null;

        switch (folder) {
            case 1:
                StoredMessage message = (StoredMessage) entry;

                // The cell text is the formatted time, the recipient and the body. The icon
                // depends on flagged and on whether from is "0", giving four icons, 25 to 28.
                cell = new IconItem(DateUtils.formatTime(message.timestamp) + " " + message.to + " " + message.body, null);
                cell.target = entry;
                if (message.flagged) {
                    if (((StoredMessage) entry).from.equals("0")) {
                        cell.setImage(Icons.contactFrames[28]);
                    } else {
                        cell.setImage(Icons.contactFrames[26]);
                    }
                } else {
                    if (((StoredMessage) entry).from.equals("0")) {
                        cell.setImage(Icons.contactFrames[27]);
                    } else {
                        cell.setImage(Icons.contactFrames[25]);
                    }
                }
                break;

            case 2:
                UserInfo item = (UserInfo) entry;
                String type = item.fileType;

                // Chooses icons the same way ItemDetailScreen does. An unlisted type leaves the
                // image null, and the cell shows the path.
                if (type == null) {
                    image = Icons.contactFrames[23];
                } else if (type.equals("HP")) {
                    image = Icons.contactFrames[20];
                } else if (type.equals("HM")) {
                    image = Icons.contactFrames[21];
                } else if (type.equals("HV")) {
                    image = Icons.contactFrames[22];
                } else if (type.equals("OTH")) {
                    image = Icons.contactFrames[24];
                }

                cell = new IconItem(((UserInfo) entry).path, image);
                break;
        }
        cell.target = entry;
        // The cast to StoredMessage runs only when kind is 4. Reply is offered unless from is "0"
        // or "-1".
        if ((entry.kind == 4) && !(((StoredMessage) entry).from.equals("0"))
                && !(((StoredMessage) entry).from.equals("-1"))) {
            cell.addCommand(MenuCommands.reply);
            cell.listener = this;
        }
        append(cell);
    }

    /**
     * Keeps the entry in menu and sends a DOM request carrying its link on a NetworkTask.
     */
    public final void requestItemDetails(UserInfo item) {
        canvas = this;
        menu = item;
        ProtocolMessage m = new ProtocolMessage("DOM", "CG", currentAccount.email, currentAccount.ownerId);
        m.extras.addElement(menu.link);
        new NetworkTask(m, this).start();
        connect(false);
    }

    private BaseEntry getSelectedItem() {
        IconItem cell = getSelectedCell();
        if (cell != null) {
            return cell.target;
        }
        return null;
    }

    /**
     * Sends the same INF request as the view-profile command, but through AppController.runRequest
     * instead of a NetworkTask.
     */
    public final void requestSenderProfile() {
        ProtocolMessage m;
        String number = ((StoredMessage) getSelectedCell().target).from;
        m = new ProtocolMessage("INF", "CG", null, null);
        m.extras.addElement(number);
        AppController.runRequest(m, this);
    }

    /**
     * Builds a DMG request with the pattern and "IN". The message id is added only for SGL, so
     * other patterns accept a null message. Results go to the given screen.
     */
    public final void sendDeleteRequest(StoredMessage message, String pattern, MessengerCanvas screen) {
        ProtocolMessage m = new ProtocolMessage("DMG", "CG", currentAccount.email, currentAccount.ownerId);
        m.extras.addElement(pattern);
        m.extras.addElement("IN"); //folder
        if (pattern.equals("SGL")) {
            m.extras.addElement(message.id);
        }
        new NetworkTask(m, screen).start();
    }

    /**
     * In the Sent feed (folder 2) allItems holds a single chunk of up to itemLimit entries, so the
     * page start is taken modulo itemLimit: with pageSize 10 and itemLimit 50, page 7 starts at
     * 60 % 50 = 10. The inbox holds every message, so its pages are not wrapped. The end is capped
     * at localCount.
     */
    private synchronized Vector buildPage() {
        int start;
        int lastIndex;

        updatePageCommands();
        pageItems = new Vector();
        // With a single page, all of allItems becomes the page and the turn-page command is
        // removed.
        if (pageCount == 1) {
            pageItems = allItems;
            removeCommand(MenuCommands.turnPage);
        } else {
            start = (currentPage - 1) * AppConfig.pageSize;
            if (folder == 2) {
                start %= AppConfig.itemLimit;
            }
            lastIndex = start + AppConfig.pageSize;
            // For example, with localCount 23 and pageSize 10, page 3 covers indexes 20 to 22.
            if (lastIndex > localCount) {
                lastIndex = localCount;
            }
            for (int i = start; i < lastIndex; i++) {
                pageItems.addElement(allItems.elementAt(i));
            }

        }
        // The status text is built from currentPage and pageCount.
        statusText = StringUtils.format("%S/%S", new String[]{currentPage + "", pageCount + ""}, null);
        // Covers a single page whose allItems is null.
        if (pageItems == null) {
            return new Vector();
        }
        return pageItems;
    }

    /**
     * total, when non-zero, can exceed the entries held. pageCount is total divided by pageSize,
     * rounded up: 23 entries with pageSize 10 give 3 pages.
     */
    private void setItems(int total, Vector items) {
        localCount = items.size();
        // A zero total falls back to the number of entries held.
        totalCount = (total != 0) ? total : localCount;
        allItems = items;
        if ((totalCount % AppConfig.pageSize) == 0) {
            pageCount = totalCount / AppConfig.pageSize;
        } else {
            pageCount = (totalCount / AppConfig.pageSize) + 1;
        }
    }

    /**
     * Rebuilds the turn-page submenu along with the arrow flags ItemDetailScreen reads.
     * leftIconActive is set only past page 1, and rightIconActive only before the last page.
     */
    private void updatePageCommands() {
        removeCommand(MenuCommands.turnPage);

        leftIconActive = false;
        rightIconActive = false;
        if (pageCount <= 1) {
            return;
        }
        if (pageCount > 1) {
            addCommand(MenuCommands.turnPage);
            if (currentPage > 1) {
                addSubCommand(MenuCommands.previousPage, MenuCommands.turnPage);
                leftIconActive = true;
            }
            if (currentPage < pageCount) {
                addSubCommand(MenuCommands.nextPage, MenuCommands.turnPage);
                rightIconActive = true;
            }
        }
    }

    public final synchronized void paint(Graphics g) {
        super.paint(g);
        // The flag is cleared before refreshItems, and both methods are synchronized, so a
        // notification rebuilds the cells once on the next paint.
        if (notified) {
            notified = false;
            refreshItems();
        }
    }

    /**
     * Rebuilds the cells whenever the screen is shown. Each call starts a thread that flips
     * showStatusText every 4 seconds and repaints unless waiting or debugMode is set, until hidden
     * becomes true.
     */
    public final void showNotify() {
        super.showNotify();
        refreshItems();
        new Thread() {
            public final void run() {
                while (!hidden) {
                    try {
                        showStatusText = !showStatusText;
                        if (!waiting && !debugMode) {
                            repaint();
                        }
                        Thread.sleep(4000);
                    } catch (Exception ignored) {
                    }
                }
            }
        }.start();
    }
}

/*
 * Shows one upload entry at a time, with its label and type icon, a preview picture, size,
 * receiver, creation time and text, and lets the user step through entries with LEFT and RIGHT or
 * the Go to submenu. openAt must run first. It binds the MessageListScreen, takes that screen's
 * page items and computes the 1-based step, then calls setItem, which clears the form and rebuilds
 * it through buildView. nextItem and previousItem share step, position and items with the list
 * screen, and ask it to turn pages or fetch a new chunk when they cross a page edge. The remove
 * and forward commands hand off to the list screen behind previousScreen, and download hands the
 * file URL to the platform.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class ItemDetailScreen extends MessengerCanvas implements CommandListener, ChatListener {

    /**
     * The entry currently shown. setItem replaces it on every navigation step.
     */
    public UserInfo item;

    /**
     * Status line for the background preview download. It is only created when a remote picture is
     * fetched.
     */
    private ScrollingText statusItem;

    private PictureItem imageItem;

    /**
     * Form index of the picture cell, or -1 when there is none. The download command acts only
     * when it is 0 or more.
     */
    private int imageIndex;

    /**
     * Set once a locally stored picture has been decoded, which stops the network fetch.
     */
    public boolean imageLoaded;

    /**
     * The page of entries being browsed, taken from listScreen.pageItems each time a page changes.
     */
    public Vector items;

    public MessageListScreen listScreen;

    /**
     * Index within items of the shown entry. It is -1 until openAt sets it.
     */
    public int position;

    /**
     * Starts with every command, including both Go to subcommands. openAt later rebuilds the Go to
     * group through updateNavCommands.
     */
    public ItemDetailScreen() {
        super(null);
        imageIndex = -1;
        imageLoaded = false;
        position = -1;
        initialize("Upload details");
        setCommandListener(this);
        addCommand(MenuCommands.backAlt);
        addCommand(MenuCommands.download);
        addCommand(MenuCommands.remove);
        addCommand(MenuCommands.forward);
        addCommand(MenuCommands.goTo);
        addSubCommand(MenuCommands.previousItem, MenuCommands.goTo);
        addSubCommand(MenuCommands.nextItem, MenuCommands.goTo);
    }

    public final void commandAction(Command c, Displayable d) {
        // The superclass handles the shared commands first. Each branch below then tests for one
        // specific command.
        super.commandAction(c, d);
        if (c == MenuCommands.remove) {
            Popup.show("Do you want to continue?", true, Popup.TYPE_YES_NO);
            MessageListScreen screen = (MessageListScreen) previousScreen;
            // The yes branch below checks this same field on the list screen, so a yes from any
            // other popup does nothing here.
            screen.pendingDelete = "1";
        } else if (c == MenuCommands.forward) {
            // Forwards the preview picture when a picture cell exists, and null otherwise.
            if (imageItem != null) {
                ((MessageListScreen) previousScreen).forwardItem(item, imageItem.image);
            } else {
                ((MessageListScreen) previousScreen).forwardItem(item, null);
            }
        } else if (c == MenuCommands.download) {
            // imageIndex is 0 or more only when buildView appended a picture cell, which needs a
            // non-null fileType.
            if (imageIndex >= 0 && StringUtils.isHttpUrl(item.fileUrl)) {
                openDownloadUrl();
            }
        } else if (c == MenuCommands.previousItem) {
            previousItem();
        } else if (c == MenuCommands.nextItem) {
            nextItem();
        } else if (c == MenuCommands.yes) {
            MessageListScreen list = (MessageListScreen) previousScreen;
            // "1" is the value MessageListScreen uses for a single-entry delete. The mark is
            // cleared before the list screen takes over.
            if (list.pendingDelete.equals("1")) {
                list.pendingDelete = "";
                display.setCurrent(previousScreen);
                list.requestItemDetails(item);
            }
        } else if (c == MenuCommands.no) {
            // Answering no just returns to this screen from the popup.
            display.setCurrent(this);
        }
    }

    /**
     * Resets the picture state and then appends the label cell. An entry without a fileType stops
     * there. Otherwise it appends a picture cell, tries a stored picture, and appends a size line.
     * HM and OTH entries get a fixed icon, and other types with an http imageUrl and no stored
     * picture get a background download. Any exception in that part is swallowed, keeping the
     * cells already appended.
     */
    private void buildView() {
        imageLoaded = false;
        imageItem = null;
        imageIndex = -1;

        // Removed and re-added per entry, so the command shows only for an http fileUrl and never
        // appears twice.
        removeCommand(MenuCommands.download);
        if (StringUtils.isHttpUrl(item.fileUrl)) {
            addCommand(MenuCommands.download);
        }

        // Icon 23 is the same one appendEntry gives an entry with no fileType.
        IconTextItem cell = new IconTextItem(item.label, Icons.contactFrames[23], Theme.chipSelectedStyle);
        append(cell);
        if (item.fileType == null) {
            return;
        }

        // Maps the type codes to the same icons appendEntry uses. An unlisted code keeps the
        // default icon.
        if (item.fileType.equals("HP")) {
            cell.setImage(Icons.contactFrames[20]);
        } else {
            if (item.fileType.equals("HM")) {
                cell.setImage(Icons.contactFrames[21]);
            } else {
                if (item.fileType.equals("HV")) {
                    cell.setImage(Icons.contactFrames[22]);
                } else {
                    if (item.fileType.equals("OTH")) {
                        cell.setImage(Icons.contactFrames[24]);
                    }
                }
            }
        }
        try {
            byte[] bytes = null;
            // A placeholder picture stays in place until a real one is set.
            imageItem = new PictureItem(null, Icons.contactFrames[24], 1, "", Theme.radioStyle);
            imageIndex = append(imageItem);
            // A negative selection skips the local picture lookup.
            if (item.selection >= 0) {
                bytes = MessageService.loadImage(item.selection);
                if (bytes != null) {
                    imageItem.setImage(Image.createImage(bytes, 0, bytes.length));
                    imageLoaded = true;
                }
            }

            // Shows the size in whole kilobytes by integer division, with anything under 1024
            // bytes shown as 1. For example, 3000 bytes gives [2 K] and 500 bytes gives [1 K].
            ScrollingText sizeItem = new ScrollingText("Size:", "[" + (item.fileLength < 1024 ? 1 : (item.fileLength / 1024)) + " K]", Theme.chipSelectedStyle);
            append(sizeItem);
            // HM and OTH replace any picture, even one loaded above, with a fixed icon and return
            // before any download.
            if (item.fileType.equals("HM")) {
                imageItem.setImage(Icons.bFrames[6]);
                return;
            }
            if (item.fileType.equals("OTH")) {
                imageItem.setImage(Icons.bFrames[8]);
                return;
            }
            // A remote picture is fetched only when nothing was loaded locally.
            if (StringUtils.isHttpUrl(item.imageUrl) && !imageLoaded) {
                statusItem = new ScrollingText(null, "Downloading...", Theme.chipSelectedStyle);
                append(statusItem);
                // The entry's step, URL and cells are taken here, so a download still running when
                // the user moves on lands in this entry's cells, not the next entry's.
                final int urlStep = step;
                final String url = item.imageUrl;
                final PictureItem image = imageItem;
                final ScrollingText status = statusItem;
                new Thread() {
                    public final void run() {
                        InputStream stream = null;
                        try {
                            // The fetch runs only if the screen is still on the entry whose step
                            // was captured when the thread was created.
                            if (urlStep == step) {
                                stream = Connector.openInputStream(url);
                                image.setImage(Image.createImage(stream));
                                status.setText("");
                            }
                        } catch (Exception ex) {
                            // Any failure, including a picture that cannot be decoded, is reported
                            // in the captured status cell.
                            status.setText("Downloading failed!");
                            ex.printStackTrace();
                        } finally {
                            // The stream is closed whether or not decoding succeeded.
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                }.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the form and asks for garbage collection before the next entry's picture is decoded.
     * It then builds the view and adds the receiver and creation time. The description is added
     * only for TEXT or typeless entries, with a placeholder when the text is empty.
     */
    private void setItem(Object value) {
        deleteAll();
        System.gc();
        // The value must be a UserInfo, or this cast throws.
        item = (UserInfo) value;
        buildView();
        append(new ScrollingText("To", item.receiver, Theme.pillStyle));
        append(new ScrollingText("Added on:", DateUtils.formatDateTime(item.created), Theme.pillStyle));
        if (("TEXT".equals(item.fileType)) || (item.fileType == null)) {
            ScrollingText scrollingText = new ScrollingText(null, item.text, Theme.labelStyle);
            if ((null == item.text) || (item.text.equals(""))) {
                scrollingText.setText("<No description>");
            }

            append(scrollingText);
        }
    }

    /**
     * In MIDP, platformRequest returns true when the MIDlet must exit before the request can be
     * served. When file connections are supported, a file browser opens instead of quitting.
     * Otherwise the app quits. A URL the platform cannot handle raises ConnectionNotFoundException
     * and shows a popup.
     */
    private void openDownloadUrl() {
        try {
            boolean mustExit = app.midlet.platformRequest(item.fileUrl);
            if (mustExit && SettingsManager.fileConnectionSupported) {
                FileBrowser fileBrowser = FileBrowser.getInstance(null, false, this);
                fileBrowser.openDirectory(null);
            } else if (mustExit) {
                app.quit();
            }
        } catch (ConnectionNotFoundException e) {
            Popup.show("Incorrect URL, unable to download!", true, Popup.TYPE_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Of the ChatListener callbacks, only onRefresh acts, bringing this screen back to the
     * display.
     */
    public final void onCancel() {
    }

    public final void onStatusChanged(int status) {
    }

    public final void onRefresh() {
        display.setCurrent(this);
    }

    public final void onMessageReceived(String sender, String target, long time, String text) {
    }

    /**
     * step is the 1-based index over all entries, capped at localCount. At the last entry of a page
     * that is not the last page, the next page is loaded first. In folder 2, a step just past an
     * itemLimit boundary fetches a new chunk from the server at offset step - 1.
     */
    private void nextItem() {
        leftIconVisible = true;
        if (step < localCount) {
            step++;
        }
        // At the last entry of the current page, when a later page exists, the list screen moves
        // on a page and reloads.
        if ((position == (items.size() - 1)) && (listScreen.currentPage < listScreen.pageCount)) {
            listScreen.currentPage++;
            // With itemLimit 50, reaching step 51 gives 51 % 50 = 1, so the first entry of the
            // next chunk is fetched at offset 50.
            if (((step % AppConfig.itemLimit) == 1) && (listScreen.folder == 2)) {
                app.openChatPage(listScreen, listScreen.pendingText, listScreen.folder, step - 1, false);
            } else {
                listScreen.refreshItems();
            }

            items = listScreen.pageItems;
            // Setting position to -1 makes the increment below land on index 0 of the new page.
            position = -1;
        }
        if (position < (items.size() - 1)) {
            position = position + 1;
            // Hides the right arrow on the last entry when the list has no later page.
            if ((position == (items.size() - 1)) && !listScreen.rightIconActive) {
                rightIconVisible = false;
            }

            setItem(items.elementAt(position));
            updateNavCommands();
        }
    }

    private void previousItem() {
        rightIconVisible = true;
        if (step > 1) {
            step--;
        }
        // At the first entry of any page but page 1, the list screen moves back a page.
        if ((position == 0) && (listScreen.currentPage != 1)) {
            listScreen.currentPage--;
            // With itemLimit 50, stepping back to step 50 gives 50 % 50 = 0, so the last entry of
            // the previous chunk is fetched at offset 49.
            if (((step % AppConfig.itemLimit) == 0) && (listScreen.folder == 2)) {
                app.openChatPage(listScreen, listScreen.pendingText, listScreen.folder, step - 1, false);
            } else {
                listScreen.refreshItems();
            }

            items = listScreen.pageItems;
            // Setting position to the page size makes the decrement below land on the last index.
            position = items.size();
        }
        if (position != 0) {
            position--;
            if ((position == 0) && !listScreen.leftIconActive) {
                leftIconVisible = false;
            }
            setItem(items.elementAt(position));
            updateNavCommands();
        }
    }

    /**
     * Rebuilds the Go to group. It appears only when the list shows more than one cell. Previous
     * appears only past step 1, and Next only before localCount.
     */
    private void updateNavCommands() {
        removeCommand(MenuCommands.goTo);
        if (listScreen.getItemCount() > 1) {
            addCommand(MenuCommands.goTo);
            if (step > 1) {
                addSubCommand(MenuCommands.previousItem, MenuCommands.goTo);
            }
            if (step < localCount) {
                addSubCommand(MenuCommands.nextItem, MenuCommands.goTo);
            }
        }
    }

    /**
     * Must run before the screen is shown. localCount is taken from the list's totalCount, so the
     * step bounds cover every entry and not just the current page.
     */
    public final void openAt(int index, MessageListScreen listScreen) {
        this.listScreen = listScreen;
        position = index;
        localCount = listScreen.totalCount;
        // For page 3, pageSize 10 and position 4, step is 2*10 + 4 + 1 = 25.
        step = ((this.listScreen.currentPage - 1) * AppConfig.pageSize) + position + 1;
        items = listScreen.pageItems;
        // The left arrow shows when an earlier entry exists on this page or on an earlier page.
        // The right arrow follows the same rule for later entries.
        if ((position > 0) || listScreen.leftIconActive) {
            leftIconVisible = true;
        }
        if ((position < (items.size() - 1)) || listScreen.rightIconActive) {
            rightIconVisible = true;
        }

        setItem(items.elementAt(position));
        updateNavCommands();
    }

    public final void keyPressed(int keyCode) {
        // Game actions map device-specific keys onto LEFT and RIGHT.
        int action = getGameAction(keyCode);
        if (!Popup.active && !menuOpen) {
            // LEFT and RIGHT navigate only when no dialog is
            // showing and the menu is not open.
            if (action == Canvas.LEFT) {
                previousItem();
            } else {
                if (action == Canvas.RIGHT) {
                    nextItem();
                } else {
                    super.keyPressed(keyCode);
                }
            }
        } else {
            super.keyPressed(keyCode);
        }
    }
}

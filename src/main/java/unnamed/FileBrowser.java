/*
 * Singleton canvas that browses the device file system through the file connection API and hands a
 * chosen path back to a listener. getInstance reuses one instance and reconfigures it for each
 * caller. openDirectory or openPath then shows either the root list or a folder listing, built on
 * a background thread. Each visible item's index maps to its URL in indexToPath, and pathList
 * holds the root URLs so the code can tell when a folder is a root. Keys and commands navigate by
 * reading that map, and select reports a path through the listener and then clears the maps.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class FileBrowser extends MessengerCanvas implements CommandListener {
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static FileBrowser instance = null;
    private FileBrowser() {
        super(null);
        this.indexToPath = new Hashtable();
        this.pathList = new Vector();
        this.folderMode = false;
        this.setCommandListener(this);
    }

    /**
     * Runs on every getInstance call, so the title, mode and listener always follow the latest
     * caller. This code adds the open command only when folderMode is false.
     */
    private void setup(String title, boolean folderMode, ChatListener callback) {
        super.initialize(title);
        this.folderMode = folderMode;
        this.callback = callback;
        reset();
        this.addCommand(MenuCommands.cancelAction);
        this.addCommand(MenuCommands.select);
        if (!folderMode) {
            this.addCommand(MenuCommands.openCommand);
        }

    }

    public static FileBrowser getInstance(String title, boolean folderMode, ChatListener callback) {
        if (instance == null) {
            instance = new FileBrowser();
        }

        instance.setup(title, folderMode, callback);
        return instance;
    }

    /**
     * A null path shows the device roots, and any other path becomes currentPath and is listed.
     * Both listings run on their own threads, so the canvas is shown before its items arrive.
     * Errors raised inside a listing thread are shown by showError there.
     */
    public final void openDirectory(String path) {
        try {
            if (path == null) {
                this.showRoots();
            } else {
                currentPath = path;
                this.listDirectory();
            }
        } catch (Exception e) {
            this.showError(e.getMessage(), null);
        }

        display.setCurrent(this);
    }

    /**
     * Behaves exactly as openDirectory.
     */
    public final void openPath(String path) {
        try {
            if (path == null) {
                this.showRoots();
            } else {
                currentPath = path;
                this.listDirectory();
            }
        } catch (Exception e) {
            this.showError(e.getMessage(), null);
        }

        display.setCurrent(this);
    }

    private void showRoots() {
        this.indexToPath.clear();
        this.pathList.removeAllElements();
        this.deleteAll();
        (new Thread() {
            public final void run() {
                try {
                    Enumeration rootList = FileSystemRegistry.listRoots();

                    while (rootList.hasMoreElements()) {
                        String root = (String) rootList.nextElement();
                        String fullPath = "file:///" + root;
                        pathList.addElement(fullPath);
                        IconTextItem t = new IconTextItem(root, Icons.contactFrames[37], Theme.tooltipStyle);
                        int idx = append(t);
                        indexToPath.put(new Integer(idx), fullPath);
                    }
                } catch (Exception e) {
                    showError(e.getMessage(), null);
                }

            }
        }).start();
    }


    public final void listDirectory() {
        indexToPath.clear();
        deleteAll();
        (new Thread() {
            public final void run() {
                FileConnection fc = null;

                try {
                    fc = (FileConnection) Connector.open(currentPath);
                    IconTextItem upItem = new IconTextItem("..", Icons.contactFrames[37], Theme.tooltipStyle);
                    int idx = append(upItem);
                    // At a root, ".." maps to an empty path, which leads back to the root list.
                    if (containsPath(currentPath)) {
                        indexToPath.put(new Integer(idx), "");
                    } else {
                        String parent = parentPath(currentPath);
                        indexToPath.put(new Integer(idx), parent);
                    }

                    Enumeration entries = fc.list();
                    while (entries.hasMoreElements()) {
                        String filePath = (String) entries.nextElement();
                        String fullPath = currentPath + filePath;
                        IconTextItem item;
                        // Names ending in "/" are folders and get a different icon from files.
                        if (filePath.endsWith("/")) {
                            item = new IconTextItem(filePath, Icons.contactFrames[37], Theme.tooltipStyle);
                        } else {
                            item = new IconTextItem(filePath, Icons.contactFrames[36], Theme.tooltipStyle);
                        }

                        idx = append(item);
                        indexToPath.put(new Integer(idx), fullPath);
                    }
                } catch (Exception e) {
                    showError(e.getMessage(), null);
                } finally {
                    // The connection is closed whether the listing succeeds or fails.
                    FileIo.close(fc);
                }


            }
        }).start();
    }

    /**
     * FIRE and RIGHT act as the select command. LEFT goes to the path mapped at index 0 on a new
     * thread, and any other key goes to MessengerCanvas.keyPressed.
     */
    public final void keyPressed(int keyCode) {
        boolean menuShown = this.menuOpen;
        int action = this.getGameAction(keyCode);
        // FIRE is ignored while menuOpen is set.
        if (!menuShown && action == Canvas.FIRE) {
            this.commandAction(MenuCommands.select, this);
        } else {
            if (action == Canvas.LEFT) {
                (new Thread() {
                    public final void run() {
                        // In a folder index 0 is the ".." entry, so LEFT goes up one level. In the
                        // root list it is the first root, so LEFT stays at the roots, as an empty or
                        // missing path does.
                        String parent = (String) indexToPath.get(new Integer(0));
                        currentPath = parent;
                        if (currentPath != null && !currentPath.equals("") && ((IconTextItem) getItem(0)).text.equals("..")) {
                            listDirectory();
                        } else {
                            showRoots();
                        }

                    }
                }).start();
            } else {
                if (action == Canvas.RIGHT) {
                    this.commandAction(MenuCommands.select, this);
                    return;
                }

                super.keyPressed(keyCode);
            }
        }

    }

    public final void commandAction(Command command, Displayable screen) {
        // Cancel empties both maps and hands control back through onRefresh.
        if (command == MenuCommands.cancelAction) {
            indexToPath.clear();
            pathList.removeAllElements();
            callback.onRefresh();
        } else if (command == MenuCommands.openCommand) {
            (new Thread() {
                // Only folders and ".." are opened, and a file item does nothing. An empty or
                // unmapped path returns to the roots.
                public final void run() {
                    int idx = getSelectedIndex();
                    String path = null;
                    path = (String) indexToPath.get(new Integer(idx));
                    if (path != null && !path.equals("")) {
                        String name = ((IconTextItem) getItem(idx)).text;
                        if (!name.endsWith("/") && !name.equals("..")) {
                            return;
                        }

                        currentPath = path;
                        listDirectory();
                    } else {
                        showRoots();
                    }

                }
            }).start();
        } else if (command == MenuCommands.select) {
            (new Thread() {
                // When folderMode is false, every mapped item is opened, but only a folder is
                // reported, with size 0 and a null time; files and ".." do nothing. When
                // folderMode is true, folders and ".." are entered, and a file is reported with
                // its size and last-modified time.
                public final void run() {
                    int idx = getSelectedIndex();
                    String path = null;
                    path = (String) indexToPath.get(new Integer(idx));
                    if (path != null && !path.equals("")) {
                        String name = ((IconTextItem) getItem(idx)).text;
                        boolean error = false;
                        long size = 0L;
                        String time = null;
                        // With folderMode true, "b.txt" enters this block, while "a/" takes the
                        // else branch and is listed.
                        if (!name.endsWith("/") && !name.endsWith("..") || !folderMode) {
                            FileConnection fc = null;

                            try {
                                fc = (FileConnection) Connector.open(path);
                                // Size and time are read only for files in folderMode; otherwise
                                // they stay 0 and null.
                                if (!name.endsWith("/") && folderMode) {
                                    fc.getPath();
                                    size = fc.fileSize();
                                    long timestamp = fc.lastModified();
                                    time = DateUtils.formatHttpDate(timestamp);
                                }
                            } catch (Exception e) {
                                error = true;
                                showError(e.getMessage(), null);
                            } finally {
                                FileIo.close(fc);
                            }

                            // A failed open has already shown its error, so nothing is reported.
                            if (error) {
                                return;
                            }

                            if (name.endsWith("/") && !folderMode || !name.endsWith("/") && folderMode) {
                                callback.onMessageReceived(path, name, size, time);
                                // After reporting, the maps are cleared, so the listed items lead
                                // nowhere until a new listing is built.
                                indexToPath.clear();
                                pathList.removeAllElements();
                            }

                        } else {
                            currentPath = path;
                            listDirectory();
                        }
                    } else {
                        showRoots();
                    }
                }
            }).start();
        }

    }

    /**
     * Linear search that is true only when path exactly equals one of the root URLs.
     */
    private boolean containsPath(String path) {
        Enumeration elements = pathList.elements();

        String enumPath;
        do {
            if (!elements.hasMoreElements()) {
                return false;
            }

            enumPath = (String) elements.nextElement();
        } while (!path.equals(enumPath));

        return true;
    }

    private String parentPath(String path) {
        if (containsPath(path)) {
            return path;
        }
        int index;
        if (path.endsWith("/")) {
            index = path.substring(0, path.length() - 1).lastIndexOf('/');
        } else {
            index = path.lastIndexOf('/');
        }

        return path.substring(0, index + 1);
    }

    /**
     * URL of the folder being listed, read by listDirectory from its thread.
     */
    private String currentPath;
    /**
     * Maps an item index to a URL, where "" marks a ".." item that leads back to the roots.
     */
    private Hashtable indexToPath;
    /**
     * Root URLs from the last root listing.
     */
    private Vector pathList;
    /**
     * Chooses whether select reports folders (false) or files (true).
     */
    private boolean folderMode;
    private ChatListener callback;
}

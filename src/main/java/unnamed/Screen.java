/*
 * Lays out an item list in content coordinates, keeps a focus index and a scroll offset, and
 * rebuilds the layout on every paint. initLayout measures the header, footer and items, re-checks
 * the focus and stacks the items with padding between them. paint then draws the visible slice
 * between header and footer, a scroll bar, the header and footer, any open sub-command menu and
 * finally the popup. All platform commands pass through one relay listener into dispatch, and key
 * presses go to the open menu, then the focused item, then focus movement.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Root of every canvas screen. Draws a header item, the items below each other (scrolled so the
 * focused one stays visible), a footer item, its sub-command menu and the Popup popup.
 * UP/DOWN move the focus among focusable items (focusMode != 0) or scroll; every key goes to
 * the focused item first. Commands are the platform's soft-key commands; a command given
 * sub-commands (addSubCommand) opens an in-canvas menu of them instead of reaching the listener.
 * The focused item's own commands are on the soft keys while it has the focus and go to its
 * CommandHandler.
 */
public class Screen extends Canvas {
    /**
     * The items and count fields are read directly in initLayout and paint. Entries past count, or
     * after the first null, are ignored.
     */
    public CommandSet items = new CommandSet();
    public Attributes style;
    public Font font;
    /** y of the header; bottomInset is the strip the footer takes at the bottom. */
    public int top, bottomInset, headerHeight, footerHeight, padding;
    public int screenWidth, screenHeight;
    public int backgroundColor = 0xFFFFFF;
    /** softKeysVisible: some command is on the soft keys. busy: a menu or popup has the keys. */
    public boolean softKeysVisible, busy, menuOpen;

    private Item2 header, footer, focused;
    /**
     * A focusIndex of -1 means no focus. scrollY is how far the content is scrolled up, and
     * contentHeight is the stacked height that initLayout last measured.
     */
    private int focusIndex = -1, scrollY, contentHeight;
    private String emptyMessage;
    private CommandListener listener;
    /**
     * The screen's own commands. Keeping them lets an item command that is also a screen command
     * stay on the soft keys when the item loses focus.
     */
    private final Vector commands = new Vector();
    /**
     * Maps a parent Command to the Vector of its children. A parent whose Vector is empty behaves
     * like an ordinary command.
     */
    private final Hashtable subCommands = new Hashtable();
    /**
     * The children shown in the open menu, or null when no menu is open; menuIndex is the
     * highlighted row.
     */
    private Vector menu;
    private int menuIndex;

    /**
     * The constructor installs this as the platform listener. setCommandListener only replaces the
     * inner listener, so every command still reaches dispatch.
     */
    private final CommandListener relay = new CommandListener() {
        public void commandAction(Command c, Displayable d) {
            dispatch(c);
        }
    };

    public Screen() {
        this(null, null, true);
    }

    /**
     * title is the Displayable's title (the visible title row is a header item, see setHeader).
     * style gives the background, font, top margin and the padding around and between items.
     * The item list always exists (the flag is true everywhere).
     */
    public Screen(String title, Attributes style, boolean withItems) {
        setTitle(title);
        this.style = style;
        if (style != null) {
            font = style.font;
            top = style.marginTop;
            padding = style.trackWidth;
        }
        super.setCommandListener(relay);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public void setCommandListener(CommandListener l) {
        listener = l;
    }

    public void setHeader(Item2 item) {
        header = item;
        if (item != null) {
            item.screen = this;
        }
        repaint();
    }

    public void setFooter(Item2 item) {
        footer = item;
        if (item != null) {
            item.screen = this;
        }
        repaint();
    }

    /** Shown in the middle while the screen has no items; null removes it. */
    public void setEmptyMessage(String s) {
        emptyMessage = s;
        repaint();
    }

    // ---- commands and the sub-command menu ----

    public void addCommand(Command c) {
        if (!commands.contains(c)) {
            commands.addElement(c);
        }
        super.addCommand(c);
        updateSoftKeys();
    }

    /** Removes c, its sub-commands and its place under another command. */
    public void removeCommand(Command c) {
        commands.removeElement(c);
        subCommands.remove(c);
        // c is also removed from every parent's child list, so no menu can offer it again.
        for (Enumeration e = subCommands.elements(); e.hasMoreElements();) {
            ((Vector) e.nextElement()).removeElement(c);
        }
        // A command the focused item also owns stays on the soft keys until that item loses focus.
        Item2 f = focused;
        if (f == null || f.commands == null || !f.commands.contains(c)) {
            super.removeCommand(c);
        }
        updateSoftKeys();
    }

    /** child is offered in the menu that parent (added with addCommand) opens. */
    public void addSubCommand(Command child, Command parent) {
        Vector v = (Vector) subCommands.get(parent);
        if (v == null) {
            v = new Vector();
            subCommands.put(parent, v);
        }
        if (!v.contains(child)) {
            v.addElement(child);
        }
    }

    /** Removes every command, sub-command and item command from the soft keys. */
    public void clearMenu() {
        closeMenu();
        for (int i = 0; i < commands.size(); i++) {
            super.removeCommand((Command) commands.elementAt(i));
        }
        commands.removeAllElements();
        subCommands.clear();
        // commands is now empty, so this also takes every command of the focused item off the soft
        // keys. They come back the next time an item gains focus.
        showItemCommands(focused, false);
        updateSoftKeys();
    }

    private void updateSoftKeys() {
        Item2 f = focused;
        softKeysVisible = !commands.isEmpty()
            || (f != null && f.commands != null && !f.commands.isEmpty());
    }

    private void showItemCommands(Item2 item, boolean on) {
        if (item == null || item.commands == null) {
            return;
        }
        for (int i = 0; i < item.commands.size(); i++) {
            Command c = (Command) item.commands.elementAt(i);
            if (on) {
                super.addCommand(c);
            } else if (!commands.contains(c)) {
                super.removeCommand(c);
            }
        }
    }

    /**
     * Every soft-key command and menu choice arrives here. Nothing happens while no listener is
     * set (MessengerCanvas blocks input that way while connecting).
     */
    private void dispatch(Command c) {
        // Closing first means that picking a menu row dismisses that menu before its command runs
        // or a nested menu opens.
        closeMenu();
        CommandListener l = listener;
        if (l == null) {
            return;
        }
        Vector children = (Vector) subCommands.get(c);
        // A command with children never reaches a listener; instead its menu opens on the first
        // child.
        if (children != null && !children.isEmpty()) {
            menu = children;
            menuIndex = 0;
            menuOpen = true;
            updateBusy();
            repaint();
            return;
        }
        Item2 f = focused;
        // Only the focused item's own commands go to its handler, and only when it has one. Every
        // other command goes to the screen listener, with this screen as the Displayable.
        if (f != null && f.listener != null && f.commands != null && f.commands.contains(c)) {
            f.listener.onCommand(c, f);
        } else {
            l.commandAction(c, this);
        }
    }

    private void closeMenu() {
        if (menuOpen) {
            menuOpen = false;
            menu = null;
            updateBusy();
            repaint();
        }
    }

    private void updateBusy() {
        busy = menuOpen || Popup.active;
    }

    private void menuKey(int keyCode, int action) {
        int n = menu.size();
        if (action == UP) {
            // The selection wraps: with three rows, UP from row 0 goes to row 2 and DOWN from row
            // 2 goes to row 0.
            menuIndex = (menuIndex + n - 1) % n;
        } else if (action == DOWN) {
            menuIndex = (menuIndex + 1) % n;
        } else if (action == FIRE) {
            dispatch((Command) menu.elementAt(menuIndex));
        } else if (action == LEFT || keyCode == -8 || keyCode == -6 || keyCode == -7) {
            closeMenu();
        }
        repaint();
    }

    // ---- focus and scrolling ----

    public Item2 getCurrentItem() {
        validateFocus();
        return focused;
    }

    public int getSelectedIndex() {
        validateFocus();
        return focusIndex;
    }

    /** Focuses item and scrolls it into view. */
    public void selectItem(Item2 item) {
        int i = items.indexOf(item);
        // Items that are not in the list or not focusable are ignored, and the focus stays where
        // it was.
        if (i < 0 || item.focusMode == 0) {
            return;
        }
        focus(i, 0);
        // Layout must run before scrollTo, which reads the item's absY and height.
        initLayout();
        scrollTo(item);
        repaint();
    }

    private void focus(int index, int direction) {
        // An index of -1 clears the focus. focusIndex is always updated, but the callbacks run
        // only on a real change: the old item is blurred and its commands removed, then the new
        // item gets onEdit with the direction and its commands are added.
        Item2 n = (index >= 0) ? items.get(index) : null;
        focusIndex = index;
        if (n == focused) {
            return;
        }
        Item2 old = focused;
        focused = n;
        if (old != null) {
            old.onBlur();
            showItemCommands(old, false);
        }
        if (n != null) {
            n.onEdit(null, direction);
            showItemCommands(n, true);
        }
        updateSoftKeys();
    }

    /**
     * Keeps the focus on a focusable item of the list: when the focused item is gone the one now
     * at its position (or the nearest focusable one) takes over; the first one at the start.
     */
    private void validateFocus() {
        int n = items.size();
        // The focus holds while the item is still focusable and still in the list. Its index is
        // refreshed because the items before it may have changed.
        if (focused != null && focused.focusMode != 0) {
            int i = items.indexOf(focused);
            if (i >= 0) {
                focusIndex = i;
                return;
            }
        }
        int pick = -1;
        if (n > 0) {
            // The search starts at the old index, clamped into the list, and goes down before it
            // goes up. With items text, A, B and a focusIndex of -1, from is 0, text is skipped
            // and A at index 1 is picked.
            int from = Math.min(Math.max(focusIndex, 0), n - 1);
            if (items.get(from).focusMode != 0) {
                pick = from;
            } else {
                pick = nextFocusable(from, true);
                if (pick < 0) {
                    pick = nextFocusable(from, false);
                }
            }
        }
        // A pick of -1, from an empty list or one with nothing focusable, clears the focus.
        focus(pick, DOWN);
    }

    private int nextFocusable(int from, boolean down) {
        int n = items.size();
        // The start index is never returned, so a search down from -1 begins at item 0.
        for (int i = from + (down ? 1 : -1); i >= 0 && i < n; i += down ? 1 : -1) {
            if (items.get(i).focusMode != 0) {
                return i;
            }
        }
        return -1;
    }

    private int viewHeight() {
        // The height of the strip between header and footer in which content is shown.
        return screenHeight - bottomInset - top - headerHeight;
    }

    private void clampScroll() {
        // For example, content 500 high in a 200-pixel view allows scrollY from 0 to 300, while
        // content shorter than the view pins it at 0.
        int max = Math.max(0, contentHeight - viewHeight());
        scrollY = Math.max(0, Math.min(scrollY, max));
    }

    private void scrollTo(Item2 it) {
        int view = viewHeight();
        // The bottom is aligned first and the top second, so an item taller than the view shows
        // its top.
        if (it.absY + it.height > scrollY + view) {
            scrollY = it.absY + it.height - view;
        }
        if (it.absY < scrollY) {
            scrollY = it.absY;
        }
        clampScroll();
    }

    /**
     * Focuses the next focusable item when its top is no more than a third of the view beyond
     * the visible part; otherwise (text in between, or no item left) scrolls by that third.
     */
    private void move(boolean down) {
        initLayout();
        int view = viewHeight();
        // A view of 210 gives a step of 70. Scrolling down from 0, a next item at absY 300 lies
        // beyond 280, so the view scrolls 70 instead of moving the focus.
        int step = Math.max(view / 3, 1);
        int next = nextFocusable(focusIndex, down);
        if (next >= 0) {
            Item2 n = items.get(next);
            if (down ? n.absY < scrollY + view + step : n.absY + n.height > scrollY - step) {
                focus(next, down ? DOWN : UP);
                initLayout();
                scrollTo(n);
                repaint();
                return;
            }
        }
        scrollY += down ? step : -step;
        clampScroll();
        repaint();
    }

    /** Back to the top; the first focusable item takes the focus again. */
    public void reset() {
        closeMenu();
        // Clearing the focus makes the next validateFocus start its search at index 0.
        focus(-1, 0);
        scrollY = 0;
        repaint();
    }

    // ---- layout and painting ----

    /** Measures header, footer and items (only those not laid out yet) and places the items. */
    public void initLayout() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        headerHeight = (header == null) ? 0 : header.measureHeight(screenWidth, screenWidth);
        footerHeight = (footer == null) ? 0 : footer.measureHeight(screenWidth, screenWidth);
        bottomInset = footerHeight;
        // The focus is checked before the items are placed, so it never points at a removed item
        // during painting.
        validateFocus();
        int avail = screenWidth - 2 * padding;
        int cy = padding;
        Object[] a = items.items;
        int n = Math.min(items.count, a.length);
        for (int i = 0; i < n && a[i] != null; i++) {
            Item2 it = (Item2) a[i];
            if (it.screen == null) {
                it.screen = this;
            }
            // Each item is measured for the width inside the side padding before its position is
            // set.
            it.init(avail);
            it.absX = padding + it.offsetIn(avail);
            it.absY = cy;
            // Items stack with padding above each one. With padding 4 and heights 20 and 30, absY
            // is 4 and 28, and contentHeight is 62.
            cy += it.height + padding;
        }
        contentHeight = cy;
        clampScroll();
    }

    /** Lays every item out again and repaints. */
    public void updateView() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).needsLayout = false;
        }
        repaint();
    }

    public void paint(Graphics g) {
        initLayout();
        int w = screenWidth;
        int h = screenHeight;
        g.setClip(0, 0, w, h);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, w, h);
        if (style != null && style.background != null) {
            style.background.paint(0, 0, w, h, g);
        }
        int viewTop = top + headerHeight;
        int viewBottom = h - bottomInset;
        // Items are clipped to the strip between header and footer, so items that are partly
        // scrolled out are cut at its edges.
        g.clipRect(0, viewTop, w, viewBottom - viewTop);
        Object[] a = items.items;
        int n = Math.min(items.count, a.length);
        if (n == 0 && emptyMessage != null) {
            Font f = (font != null) ? font : Font.getDefaultFont();
            g.setFont(f);
            g.setColor(style != null ? style.getColor() : 0);
            g.drawString(emptyMessage, w / 2, (viewTop + viewBottom - f.getHeight()) / 2,
                Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < n && a[i] != null; i++) {
            Item2 it = (Item2) a[i];
            int iy = viewTop + it.absY - scrollY;
            // Items are stacked from the top down, so the first one that starts below the view
            // ends the loop. Items that end above the view are skipped.
            if (iy >= viewBottom) {
                break;
            }
            if (iy + it.height > viewTop) {
                it.paint(it.absX, iy, 0, w - padding, g);
            }
        }
        int view = viewBottom - viewTop;
        if (contentHeight > view && view > 0) {
            // The thumb size is proportional but at least 4. A view of 200 and content of 500 give
            // 80, and at scrollY 300 the thumb ends exactly at the view's bottom.
            int bar = Math.max(view * view / contentHeight, 4);
            g.setColor(0x808080);
            g.fillRect(w - 2, viewTop + (view - bar) * scrollY / (contentHeight - view), 2, bar);
        }
        // The clip is widened again so the header and footer can draw outside the item strip.
        g.setClip(0, 0, w, h);
        if (header != null) {
            header.paint(0, top, 0, w, g);
        }
        if (footer != null) {
            footer.paint(0, h - footerHeight, 0, w, g);
        }
        // The menu and popup are drawn last so they cover the items, header and footer, with the
        // popup over the menu.
        if (menuOpen) {
            paintMenu(g, w, h);
        }
        // busy is refreshed here because Popup.active changes outside this class.
        updateBusy();
        if (Popup.active) {
            Popup.paint(g, w, h);
        }
    }

    /** The sub-command menu, in Theme.menuStyle, above the bottom strip on the left. */
    private void paintMenu(Graphics g, int w, int h) {
        Vector m = menu;
        Attributes ms = Theme.menuStyle;
        Font f = (ms.font != null) ? ms.font : Font.getDefaultFont();
        int rowHeight = f.getHeight() + 4;
        int mw = 0;
        for (int i = 0; i < m.size(); i++) {
            mw = Math.max(mw, f.stringWidth(((Command) m.elementAt(i)).getLabel()));
        }
        // The width is the widest label plus 16, at most w - 8. The box sits 2 pixels above the
        // footer strip and never above the top of the canvas.
        mw = Math.min(mw + 16, w - 8);
        int mh = m.size() * rowHeight + 8;
        int mx = 4;
        int my = Math.max(0, h - bottomInset - mh - 2);
        g.setColor(0xFFFFFF);
        g.fillRect(mx, my, mw, mh);
        if (ms.background != null) {
            ms.background.paint(mx, my, mw, mh, g);
        }
        if (ms.theme != null) {
            ms.theme.paint(mx, my, mw - 1, mh - 1, g);
        }
        g.setFont(f);
        for (int i = 0; i < m.size(); i++) {
            int ry = my + 4 + i * rowHeight;
            // Only the highlighted row gets the highlight background, and labels are always drawn
            // in black.
            if (i == menuIndex && Theme.highlightStyle.background != null) {
                Theme.highlightStyle.background.paint(mx + 4, ry, mw - 8, rowHeight, g);
            }
            g.setColor(0);
            g.drawString(((Command) m.elementAt(i)).getLabel(), mx + 8, ry + 2,
                Graphics.TOP | Graphics.LEFT);
        }
    }

    // ---- keys ----

    /** The open menu takes the key; otherwise the focused item, then UP/DOWN move or scroll. */
    public void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (menuOpen) {
            menuKey(keyCode, action);
            return;
        }
        // getCurrentItem revalidates the focus, so a removed item never receives keys.
        Item2 f = getCurrentItem();
        if (f != null && f.handleKey(keyCode, action)) {
            repaint();
            return;
        }
        if (action == UP || action == DOWN) {
            move(action == DOWN);
        }
    }

    // ---- visibility and animation ----

    /** Becomes Theme.currentScreen; starts the animation thread on first use. */
    public void showNotify() {
        Theme.currentScreen = this;
        // One AnimationThread is created for the whole program and shared through Theme and Item2,
        // and later screens reuse it.
        if (Theme.currentCanvas == null) {
            Theme.currentCanvas = new AnimationThread();
            Item2.animationThread = Theme.currentCanvas;
            Theme.currentCanvas.start();
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).onShow();
        }
    }

    public void hideNotify() {
        closeMenu();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).onHide();
        }
    }

    /** Polled by AnimationThread every tick: true when the screen must be repainted. */
    public boolean needsRepaint() {
        return processPending();
    }

    /** Runs the focused item's animation step (e.g. the cursor blink); true if it changed. */
    public boolean processPending() {
        // Only the focused item is asked, so other items never trigger this repaint.
        Item2 f = focused;
        return f != null && f.isSpecial();
    }

    /** Shows message as a warning popup, over next when that (a Displayable) is not null. */
    public void showError(String message, Object next) {
        // next must be null or a Displayable, or the cast fails. The popup starts with ready set
        // to true.
        Popup.showMessage((message != null) ? message : "Error", true,
            Popup.TYPE_MESSAGE, (Displayable) next);
    }
}

/*
 * A container item that places its children either by stacking them at their aligned offsets or
 * through a Layout taken from its style, and routes focus and keys to one focused child. Focus
 * enters through onEdit, which sets shown and picks a child, or leaves that to the next layout
 * when pendingUpdate is set. updateItem is the single place the focused child changes, and it
 * blurs the old one. Keys go first to the focused child, then move the focus, then fall back to
 * Item2's FIRE handling.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Container item: shows its items below each other, or with the Layout its style holds under
 * key 39, and passes keys to its focused item. Base of ChoiceGroup2; Popup also shows
 * one as a popup panel. shown is true while the group has the focus. pendingUpdate/pendingIndex
 * focus that item as soon as the group is laid out while it has the focus. wrapItems lets
 * UP/DOWN wrap around.
 */
public class ItemGroup extends Item2 {
    /**
     * Children in order; items.count is the live length within the items.items array.
     */
    public CommandSet items = new CommandSet();
    public boolean wrapItems, pendingUpdate, shown;
    /**
     * focusedIndex stays -1 until a child is focused.
     */
    public int pendingIndex, focusedIndex = -1;
    public Item2 focusedItem;
    private Layout arranger;
    /**
     * Caps the reported content height in layout and clips painting to it; a negative value
     * disables both.
     */
    private final int maxHeight;

    public ItemGroup(boolean focusFirst, Attributes style) {
        this(null, focusFirst, style, -1);
    }

    /**
     * focusFirst: entering the group focuses its first item (otherwise the first or last,
     * depending on the direction). maxHeight < 0 means no limit.
     */
    public ItemGroup(String label, boolean focusFirst, Attributes style, int maxHeight) {
        super(label, 0, 0, style);
        // focusFirst only primes pendingUpdate; the focusing itself waits for the first layout
        // while shown, starting at pendingIndex (0 unless changed).
        this.pendingUpdate = focusFirst;
        this.maxHeight = maxHeight;
    }

    public void append(Item2 item) {
        item.parent = this;
        items.add(item);
        // One focusable child is enough to make the whole group focusable.
        if (item.focusMode != 0) {
            focusMode = 3;
        }
        needsLayout = false;
        invalidate();
    }

    public Item2[] getItems() {
        // A fresh array of exactly count entries, so changing it does not change the group.
        Item2[] a = new Item2[items.count];
        System.arraycopy(items.items, 0, a, 0, a.length);
        return a;
    }

    public void applyStyle(Attributes s) {
        super.applyStyle(s);
        // A style with no Layout under key 39 leaves the previous arranger in place.
        Object l = s.getObject(39);
        if (l instanceof Layout) {
            arranger = (Layout) l;
        }
    }

    /**
     * Applies s to the group; with resetItems every item applies its own style again, so items
     * that fall back on the group's style (CheckBoxItem images) see the new one.
     */
    public void showIn(Attributes s, boolean resetItems) {
        applyStyle(s);
        needsLayout = false;
        if (resetItems) {
            for (int i = 0; i < items.count; i++) {
                Item2 it = items.get(i);
                if (it.style != null) {
                    // Children without a style are left as they are.
                    it.applyStyle(it.style);
                    it.needsLayout = false;
                }
            }
        }
    }

    /** Moves the focus inside the group to item (at index). */
    public void updateItem(int index, Item2 item, int direction) {
        Item2 old = focusedItem;
        focusedIndex = index;
        focusedItem = item;
        // Choosing the already focused item again only re-lays out and repaints.
        if (old != item) {
            if (old != null) {
                old.onBlur();
            }
            // While the group lacks focus the new item is only recorded; onEdit gives it the focus
            // later.
            if (shown) {
                item.onEdit(null, direction);
            }
        }
        needsLayout = false;
        invalidate();
    }

    /** The group's value changed through its items: tell the form. */
    public void refreshForm() {
        startEditing();
    }

    private int nextFocusable(int from, boolean forward) {
        // At most n steps, so the scan ends even when nothing is focusable. Example: 4 items, from
        // 3 forward: without wrapItems index 4 is out of range and -1 is returned; with wrapItems
        // the scan continues at 0.
        int n = items.count;
        int i = from;
        for (int k = 0; k < n; k++) {
            i += forward ? 1 : -1;
            if (i < 0 || i >= n) {
                if (!wrapItems) {
                    return -1;
                }
                i = forward ? 0 : n - 1;
            }
            if (items.get(i).focusMode != 0) {
                return i;
            }
        }
        return -1;
    }

    public void layout(int width, int height) {
        if (pendingUpdate && shown) {
            pendingUpdate = false;
            // Starting one before pendingIndex lets the item at pendingIndex itself be chosen when
            // it is focusable.
            int i = nextFocusable(pendingIndex - 1, true);
            if (i >= 0) {
                updateItem(i, items.get(i), 0);
            }
        }
        if (arranger != null) {
            // The style's horizontal and vertical gaps are handed to the arranger.
            arranger.columnSpacing = borderWidth;
            arranger.rowSpacing = padVertical;
            // The arranger expects the item count, not -1, when nothing is focused.
            arranger.focusIndex = (focusedIndex < 0) ? items.count : focusedIndex;
            arranger.anchorPending = shown && focusedItem == null;
            arranger.layoutItems(this, width, width);
            x = arranger.totalWidth;
            y = arranger.totalHeight;
            // From here on the arranger decides whether the group is focusable.
            focusMode = arranger.layoutFlags;
        } else {
            Object[] a = items.items;
            int n = Math.min(items.count, a.length);
            int cy = 0;
            int cw = 0;
            // Stacking stops at count or at the first null slot, whichever comes first.
            for (int i = 0; i < n && a[i] != null; i++) {
                Item2 it = (Item2) a[i];
                it.init(width);
                it.absX = it.offsetIn(width);
                it.absY = cy;
                cy += it.height + padVertical;
                cw = Math.max(cw, it.absX + it.width);
            }
            x = cw;
            // Example: child heights 20 and 30 with a gap of 2 give absY 0 and 22 and a content
            // height of 52, without a trailing gap.
            y = (n > 0) ? cy - padVertical : 0;
        }
        // Children past the cap are still laid out; only the reported height shrinks.
        if (maxHeight >= 0 && y > maxHeight) {
            y = maxHeight;
        }
    }

    public void paintContent(int x, int y, int left, int right, Graphics g) {
        // The clip is saved because clipRect only narrows it, and it is restored at the end so
        // later drawing is not cut.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        if (maxHeight >= 0) {
            g.clipRect(left, y, right - left, this.y);
        }
        if (arranger != null) {
            arranger.paint(x, y, left, right, g);
        } else {
            int bottom = g.getClipY() + g.getClipHeight();
            Object[] a = items.items;
            int n = Math.min(items.count, a.length);
            for (int i = 0; i < n && a[i] != null; i++) {
                Item2 it = (Item2) a[i];
                int iy = y + it.absY;
                // Children lie in rising absY order, so the first one starting at or below the
                // clip bottom ends the loop; ones ending above the clip top are skipped.
                if (iy >= bottom) {
                    break;
                }
                if (iy + it.height > g.getClipY()) {
                    it.paint(x + it.absX, iy, left, right, g);
                }
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** The focused item first, then UP/DOWN (not the 2/8 keys) move the focus. */
    public boolean handleKey(int keyCode, int gameAction) {
        Item2 f = focusedItem;
        if (f != null && f.handleKey(keyCode, gameAction)) {
            return true;
        }
        if (arranger != null) {
            // Refreshed because the focus may have changed since the last layout.
            arranger.focusIndex = (focusedIndex < 0) ? items.count : focusedIndex;
            if (arranger.findNextItem(keyCode, gameAction) != null) {
                return true;
            }
        } else if ((gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2)
            || (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8)) {
            // DOWN searches forward and UP backward from the focused index; with no focus (-1)
            // forward starts at 0.
            int i = nextFocusable(focusedIndex, gameAction == Canvas.DOWN);
            if (i >= 0) {
                updateItem(i, items.get(i), gameAction);
                return true;
            }
        }
        return super.handleKey(keyCode, gameAction);
    }

    public boolean isSpecial() {
        // super runs first so the group's own painter is ticked even when the focused child
        // reports a change.
        boolean changed = super.isSpecial();
        Item2 f = focusedItem;
        return (f != null && f.isSpecial()) || changed;
    }

    public Attributes onEdit(Attributes focusStyle, int direction) {
        Attributes old = super.onEdit(focusStyle, direction);
        // When focusing changed the group's style, every child applies its own style again so it
        // sees the new one.
        if (style != old) {
            showIn(style, true);
        }
        shown = true;
        if (focusedItem != null) {
            focusedItem.onEdit(null, direction);
        } else if (!pendingUpdate) {
            // Example: entering with UP scans backward from count and focuses the last focusable
            // child; any other direction scans forward from -1 and focuses the first.
            boolean up = direction == Canvas.UP;
            int i = nextFocusable(up ? items.count : -1, !up);
            if (i >= 0) {
                updateItem(i, items.get(i), direction);
            }
        }
        return old;
    }

    public void onBlur() {
        Attributes before = style;
        super.onBlur();
        if (style != before) {
            showIn(style, true);
        }
        shown = false;
        // focusedItem is kept, so refocusing the group returns to the same child.
        if (focusedItem != null) {
            focusedItem.onBlur();
        }
    }

    public void onShow() {
        for (int i = 0; i < items.count; i++) {
            items.get(i).onShow();
        }
    }

    public void onHide() {
        for (int i = 0; i < items.count; i++) {
            items.get(i).onHide();
        }
    }
}

/*
 * Abstract placement strategy that works hand in hand with an ItemGroup. Before layoutItems the
 * group fills in spacing, focusIndex and anchorPending, and it reads totalWidth, totalHeight and
 * layoutFlags back afterwards. findNextItem moves the focus. Subclasses report every focus change
 * through focusItem or setAnchor, which record focusIndex and pass the change on to
 * group.updateItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Places the items of an ItemGroup (a group uses the Layout its style holds under key 39) and
 * moves the focus among them. focusIndex is the focused item's index, or the item count when
 * none has the focus. anchorPending asks layoutItems to focus the first focusable item.
 */
public abstract class Layout {
    /**
     * Must be set before focusItem or setAnchor runs, since both hand the change to it.
     */
    public ItemGroup group;
    public boolean wrapping, anchorPending;
    public int totalWidth, totalHeight, layoutFlags, columnSpacing, rowSpacing, focusIndex;

    /** Positions the items of item (an ItemGroup) in rows of width h; sets totalWidth/Height. */
    public abstract void layoutItems(Item2 item, int w, int h);

    public abstract void paint(int x, int y, int left, int right, Graphics g);

    /** Moves the focus for a key; returns the newly focused item or null if it did not move. */
    public abstract Item2 findNextItem(int keyCode, int action);

    /** The first focusable item found while laying out gets the focus. */
    public void setAnchor(int index, Item2 item) {
        focusItem(index, item, 0);
    }

    /** Paints item at x/y unless it lies wholly outside the clip rectangle. */
    public void paintItem(Item2 item, int x, int y, int left, int right, int clipX, int clipY,
        int clipW, int clipH, Graphics g) {
        // Skipped only when the item's box misses the clip rectangle entirely.
        if (x > clipX + clipW || x + item.width < clipX || y > clipY + clipH
            || y + item.height < clipY) {
            return;
        }
        item.paint(x, y, left, right, g);
    }

    public void focusItem(int index, Item2 item, int action) {
        focusIndex = index;
        // focusIndex is updated first so it already matches when updateItem invalidates and
        // repaints.
        group.updateItem(index, item, action);
    }

    /**
     * The next focusable item from focusIndex, step items at a time, forward or backward;
     * with wrap it continues from the other end. null when there is none.
     */
    public Item2 findEdgeItem(Item2[] items, boolean forward, int step, boolean wrap) {
        int n = items.length;
        int i = focusIndex;
        if (i < 0 || i >= n) {
            // Example: 5 items, step 2, no focus: forward starts at -2 so the first step lands on
            // 0; backward starts at 6 and lands on 4.
            i = forward ? -step : n - 1 + step;
        }
        for (int tries = 0; tries < n; tries++) {
            i += forward ? step : -step;
            if (i < 0 || i >= n) {
                if (!wrap) {
                    return null;
                }
                // Wrapping restarts at the very end, not at the matching column of a step-wide
                // grid.
                i = forward ? 0 : n - 1;
            }
            if (items[i].focusMode != 0) {
                return items[i];
            }
        }
        return null;
    }
}

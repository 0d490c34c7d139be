/*
 * Places the items of an ItemGroup left to right in rows, where h is the row width limit.
 * layoutItems measures every item through addItem. addItem breaks to a new row on flag 0x100, on
 * LAYOUT_EXPAND, or when the item would pass h, and it closes the row after an item with flag
 * 0x200. flushRow gives each row's items their positions and adds to totalWidth and totalHeight.
 * paint and findNextItem then read the rows stored by the last layout, so layoutItems must run
 * first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

public final class FlowLayout extends Layout {

    /**
     * A CommandSet of completed rows, each itself a CommandSet of Item2.
     */
    private CommandSet rows;
    private CommandSet currentRow;
    private int rowWidth, rowHeight;
    /**
     * Column x kept across repeated UP/DOWN moves so focus stays in one column. -1 means unset,
     * and LEFT/RIGHT reset it.
     */
    private int anchor = -1;

    /**
     * y position where the next flushed row begins.
     */
    private int rowOffset;

    /**
     * h is the row width limit, while w is passed only for measuring. All row state is reset on
     * each call. layoutFlags becomes 3 if any item has nonzero focusMode, otherwise 0.
     */
    public final void layoutItems(Item2 item, int w, int h) {
        ItemGroup g = (ItemGroup) item;
        group = g;
        Item2[] entries = g.getItems();
        wrapping = g.wrapItems;
        rowWidth = rowHeight = totalWidth = totalHeight = 0;
        currentRow = new CommandSet();
        rows = new CommandSet();

        boolean align = false;
        rowOffset = 0;
        for (int i = 0; i < entries.length; i++) {
            Item2 e = entries[i];
            if (e.focusMode != 0) align = true;
            addItem(i, e, w, h);
        }

        // The final row is flushed with flags 0, so it always gets left alignment (eFlags & 3 is
        // 0).
        flushRow(h, 0);
        if (!align) layoutFlags = 0;
        else layoutFlags = 3;
    }

    /**
     * LAYOUT_EXPAND is cleared only while the item is measured, then restored. An expanding item
     * still forces a new row to start.
     */
    private void addItem(int i, Item2 e, int w, int h) {
        int eFlags = e.flags;

        boolean expand = (eFlags & Item.LAYOUT_EXPAND) == Item.LAYOUT_EXPAND;

        if (expand) { e.setFlags(eFlags ^ Item.LAYOUT_EXPAND); }
        // The anchor is set once, on the first item with nonzero focusMode.
        if (anchorPending && e.focusMode != 0) {
            setAnchor(i, e);
            anchorPending = false;
        }

        int entryWidth = e.measureWidth(w, h);
        int entryHeight = e.measureHeight(w, h);
        if (expand) { e.setFlags(eFlags); }

        // For example, with rowWidth 100, columnSpacing 4, entryWidth 50 and h 150, the sum 154
        // exceeds 150, so the row is flushed first. The flush uses the incoming item's flags.
        if (0x100 == (eFlags & 0x100) ||
                expand || rowWidth + columnSpacing + entryWidth > h) {
            flushRow(h, eFlags);
        }

        rowWidth += entryWidth;
        if (currentRow.count == 0) {
            rowHeight = entryHeight;
        } else {
            if (rowHeight < entryHeight) rowHeight = entryHeight;
            // Spacing is added only between items, so a row of widths 60 and 50 with spacing 10
            // ends at rowWidth 120.
            rowWidth += columnSpacing;
        }
        currentRow.add(e);

        if (0x200 == (eFlags & 0x200)) {
            flushRow(h, eFlags);
        }
    }

    /**
     * The first pass records each entry's width and subtracts it from wasted. The second pass sets
     * the final absX from the alignment in eFlags & 3: 3 centres the row, 2 aligns it right, and
     * any other value aligns it left. For example, with h 200, widths 60 and 50 and spacing 10,
     * wasted is 80. Centring then places the items at x 40 and x 110.
     */
    private void flushRow(int h, int eFlags) {
        if (currentRow.count == 0) return;
        int wasted = h - (currentRow.count - 1) * columnSpacing;

        int yOffset = rowOffset;
        rowOffset = rowOffset + rowHeight + rowSpacing;

        //first pass: set y positions
        int rowLeft = 0;
        for (int i = 0; i < currentRow.count; i++) {
            Item2 entry = (Item2) currentRow.getItem(i);
            entry.absY = yOffset;
            entry.absX = rowLeft;
            if (0x800 == (eFlags & 0x800)) {
                // With flag 0x800, each entry is measured again against the width left to its
                // right before its width is used.
                entry.measureWidth(h - rowLeft, h - rowLeft);
            }
            rowLeft += entry.width;
            wasted -= entry.width;
        }

        int xOffset = 0;
        currentRow.getItem(0);

        int alignment = eFlags & 3;
        switch (alignment) {
            case 3: xOffset = wasted >> 1; break;
            case 2: xOffset = wasted; break;
        }

        for (int i = 0; i < currentRow.count; i++) {
            Item2 entry = (Item2) currentRow.getItem(i);
            entry.absX = xOffset;
            xOffset += entry.width + columnSpacing;

            if (0x2000 == (eFlags & 0x2000)) {
                entry.absY = totalHeight;
                if (0x2000 != (eFlags & 0x2000)) {
                    alignment = eFlags & 0x30;
                    switch (alignment) {
                        case 32:
                            entry.absY += rowHeight - entry.height;
                            break;
                        case 48:
                            entry.absY += rowHeight - entry.height >> 1;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Spacing goes only between rows, so the first row adds just its height.
        if (rows.count == 0) totalHeight += rowHeight;
        else totalHeight += rowSpacing + rowHeight;
        if (rowWidth > totalWidth) totalWidth = rowWidth;

        rows.add(currentRow);
        rowWidth = 0; rowHeight = 0;
        currentRow = new CommandSet();
    }

    /**
     * Each item is painted at the offset x,y plus its own position. Its horizontal span is clipped
     * to left..right, and the Graphics clip rectangle is passed on.
     */
    public final void paint(int x, int y, int left, int right, Graphics graphics) {
        int screenX = graphics.getClipX();
        int screenY = graphics.getClipY();
        int screenW = graphics.getClipWidth();
        int screenH = graphics.getClipHeight();

        for (int i = 0; i < rows.count; i++) {
            CommandSet row = (CommandSet) rows.getItem(i);
            for (int j = 0; j < row.count; j++) {
                Item2 entry = (Item2) row.getItem(j);

                int ax = x + entry.absX;
                int ay = y + entry.absY;

                paintItem(entry, ax, ay, Math.max(left, ax), Math.min(right, ax+entry.width),
                        screenX, screenY, screenW, screenH, graphics);
            }
        }
    }

    /**
     * Moves focus from entries[focusIndex]. UP and DOWN search the rows above or below, nearest
     * first, for the item closest to the anchor column, and skip rows with no focusable item. LEFT
     * and RIGHT go through findEdgeItem and clear the anchor. When the key is the matching digit
     * key (2, 8, 6 or 4), the move is ignored. If the result is not among the group's items, it is
     * returned without calling focusItem.
     */
    public final Item2 findNextItem(int keyCode, int action) {
        if (rows.count == 0) return null;

        Item2[] entries = group.getItems();
        // When focusIndex is past the items, focus moves to the first item with nonzero focusMode,
        // and stays put if there is none.
        if (focusIndex >= entries.length) {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].focusMode != 0) {
                    focusItem(i, entries[i], action);
                    return entries[i];
                }
            }
            return null;
        }

        Item2 current = entries[focusIndex];
        // If the current item is in no row, the search starts from row 0 at column 0.
        int rowIndex = 0, colX = 0;
        for (int i = 0; i < rows.count; i++) {
            CommandSet row = (CommandSet) rows.getItem(i);
            for (int j = 0; j < row.count; j++) {
                Item2 entry = (Item2) row.getItem(j);
                if (entry == current) {
                    rowIndex = i;
                    colX = entry.absX + (entry.width >> 1);
                    i = 10000; //break the outer for loop
                    break;
                }
            }
        }

        Item2 result = null;

        if (action == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            if (anchor == -1) anchor = colX;
            int j = rowIndex;

            while (j > 0) {
                j--;
                CommandSet row = (CommandSet) rows.getItem(j);
                result = nearestItem(row, anchor);
                if (result != null) break;
            }

        } else if (action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            if (anchor == -1) anchor = colX;

            int j = rowIndex;
            while (j < rows.count - 1) {
                j++;
                CommandSet row = (CommandSet) rows.getItem(j);
                result = nearestItem(row, anchor);
                if (result != null) break;
            }

        } else if (action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            anchor = -1;
            result = findEdgeItem(entries, true, 1, false);
        } else if (action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            anchor = -1;
            result = findEdgeItem(entries, false, 1, false);
        }

        if (result != null) {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] == result) {
                    focusItem(i, result, action);
                    return result;
                }
            }
            return result;
        }

        if (focusIndex >= entries.length) {
            for (int i = 0; i < entries.length; i++) {
                Item2 e = entries[i];
                if (e.focusMode != 0) {
                    focusItem(i, e, action);
                    return e;
                }
            }
        }

        return result;
    }

    /**
     * Only items with nonzero focusMode count, measured by the distance from x to the item's
     * centre. On a tie the earlier item wins. Returns null when none qualify.
     */
    private static Item2 nearestItem(CommandSet row, int x) {
        Item2 result = null;
        Item2 candidate = null;
        int bestDist = 60000;
        int candidateX = 0, candidateDist = 0;

        for (int j = 0; j < row.count; j++) {
            Item2 entry = (Item2) row.getItem(j);
            if (entry.focusMode != 0) {
                // The item's centre is absX plus half its width. For example, absX 40 and width 61
                // give a centre of 70, so x 100 is 30 away.
                candidateDist = x - (entry.absX + (entry.width >> 1));
                if (candidateDist < 0) candidateDist = -candidateDist;
                if (candidateDist < bestDist) {
                    bestDist = candidateDist;
                    result = entry;
                }
            }
        }

        return result;
    }

}

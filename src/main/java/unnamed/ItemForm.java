/*
 * A screen that holds a list of Item2 children and forwards their change notifications to one
 * ChangeListener. Appending sets the child's screen back-reference, optionally applies a style,
 * and repaints only while the form is shown. queueItem queues changed items, and processPending
 * later drains that queue, so the listener runs on the thread that calls processPending rather
 * than on the thread that queued the item.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ItemForm extends Screen {
    public ChangeListener changeListener;
    private CommandSet pendingItems;

    public ItemForm(final String title) {
        this(title, null, null);
    }

    public ItemForm(final String title, final Attributes style) {
        this(title, null, style);
    }

    public ItemForm(final String title, final Item2[] items,
        final Attributes style) {
        super(title, style, true);
        if (items != null) {
            for (int i = 0; i < items.length; ++i) {
                // Items passed here are added directly, without the screen back-reference or style
                // that appendWithStyle sets.
                this.items.add(items[i]);
            }
        }
    }

    public final int append(final Item2 item) {
        return this.appendWithStyle(item, null);
    }

    public final int appendWithStyle(final Item2 child,
        final Attributes style) {
        child.screen = this;
        items.add(child);
        if (style != null) {
            child.applyStyle(style);
        }
        if (this.isShown()) {
            this.repaint();
        }
        // Returns the new item's index, so appending to a form that holds two items returns 2.
        return items.size() - 1;
    }

    public final int appendText(final String text,
        final Attributes style) {
        return this.appendWithStyle(
            new ScrollingText(null, text, style), null);
    }

    public final int appendImage(final Image image, final Attributes style) {
        return this.appendWithStyle(new PictureItem(null, image, 0, null, style), null);
    }

    public final int appendImage(final Image image) {
        return this.appendWithStyle(new PictureItem(null, image, 0, null), null);
    }

    public final void deleteAll() {
        items.clear();
        if (this.isShown()) {
            this.repaint();
        }
    }

    public final Item2 getItem(final int index) {
        return items.get(index);
    }

    public void setChangeListener(final ChangeListener listener) {
        this.changeListener = listener;
    }

    public final int getItemCount() {
        return items.size();
    }

    /**
     * Items are dropped when no listener is set, and the queue is created on first use.
     */
    public final void queueItem(final Item2 item) {
        if (this.changeListener == null) {
            return;
        }
        if (this.pendingItems == null) {
            this.pendingItems = new CommandSet();
        }
        synchronized (this.pendingItems) {
            this.pendingItems.add(item);
        }
    }

    /**
     * Removes the queued entries one at a time under the lock and hands each to the listener.
     */
    public final void flushQueue() {
        if (this.pendingItems == null) {
            return;
        }
        if (this.changeListener == null) {
            return;
        }
        // Each item is removed under the lock, but the listener is called outside it, so queueItem
        // can add more items while a callback runs; the loop continues until the queue is empty.
        while (this.pendingItems.count > 0) {
            Item2 item;
            synchronized (this.pendingItems) {
                item = (Item2) this.pendingItems.remove(0);
            }
            this.changeListener.itemStateChanged(item);
        }
    }

    @Override
    public final boolean processPending() {
        boolean result = false;
        if (this.changeListener != null && this.pendingItems != null
            && this.pendingItems.count > 0) {
            this.flushQueue();
            result = true;
        }
        // The non-short-circuit | makes super.processPending run even after this form flushed its
        // queue; the result is true if either of them did work.
        return result | super.processPending();
    }
}

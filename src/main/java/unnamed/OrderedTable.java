/*
 * A Hashtable that also keeps its distinct values, in first-insertion order, in the public order
 * Vector. put, remove and clear keep that Vector in step with the table. sort reorders only the
 * Vector, by ContentItem summary. refreshAll and removeGroup assume every value is a ContentItem.
 * order holds values, not keys.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class OrderedTable extends Hashtable {


    public Vector order = new Vector();

    public final Object put(Object key, Object value) {
        // The value is added before super.put, and only once, even when several keys hold it.
        if (!order.contains(value)) order.addElement(value);
        Object old = super.put(key, value);
        // A replaced value leaves order unless another key still holds it.
        if (old != null && !contains(old)) order.removeElement(old);
        return old;
    }

    public final Object remove(Object key) {
        Object item = super.remove(key);
        // The value leaves order only when no other key still holds it.
        if (item != null && !contains(item)) order.removeElement(item);
        return item;
    }

    public final void clear() {
        super.clear();
        order.removeAllElements();
    }

    /**
     * An exchange sort over order, taking quadratic time. Any exception, such as a value that is
     * not a ContentItem, stops it midway and leaves order partly sorted.
     */
    public final synchronized void sort() {
        try {
            for (int i = 0; i < order.size(); i++) {
                for (int j = i+1; j < order.size(); j++) {
                    int cv = StringUtils.safeCompare(((ContentItem)order.elementAt(i)).summary, ((ContentItem)order.elementAt(j)).summary);
                    if (cv > 0) {
                        Object val = order.elementAt(i);
                        order.setElementAt(order.elementAt(j), i);
                        order.setElementAt(val, j);
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Walks the table's own enumeration, so items are reloaded in hash order rather than in the
     * order of the order Vector.
     */
    public final void refreshAll() {
        Enumeration elements = elements();
        while (elements.hasMoreElements()) {
            ContentItem ci = (ContentItem) elements.nextElement();
            ci.items.loadAll();
        }
    }

    /**
     * Matches are gathered first so the table is not changed while it is being enumerated. Each
     * match's items are cleared and it is removed under its title key. It leaves the table only if
     * that is the key it is stored under.
     */
    public final void removeGroup(String key) {
        Vector tmp = new Vector();

        Enumeration toRemove = super.elements();
        while (toRemove.hasMoreElements()) {
            ContentItem c = (ContentItem)toRemove.nextElement();
            if (c.label.equals(key)) tmp.addElement(c);
        }

        toRemove = tmp.elements();
        while (toRemove.hasMoreElements()) {
            ContentItem c = (ContentItem) toRemove.nextElement();
            c.items.clear();
            remove(c.title);
        }

        tmp.removeAllElements();
    }
}

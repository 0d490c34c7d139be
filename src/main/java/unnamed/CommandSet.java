/*
 * Array-backed list that compares by identity: indexOf and remove(Object) use ==, not equals. get
 * casts to Item2, so it only suits sets that hold items.
 */
package unnamed;

/**
 * Small growable list of objects (items, commands, rows). items is the backing array; slots from
 * count on are null. clear() swaps in a new array, so a reader still scanning the old one (the
 * paint or animation thread) finishes on consistent data.
 */
public final class CommandSet {
    public Object[] items = new Object[8];
    public int count;

    public final void add(Object o) {
        // Grows by doubling when full; for example, the ninth add turns 8 slots into 16.
        if (count == items.length) {
            Object[] bigger = new Object[count * 2];
            System.arraycopy(items, 0, bigger, 0, count);
            items = bigger;
        }
        items[count++] = o;
    }

    public final Object getItem(int index) {
        // The check is against count, not the array length, so the spare null slots count as out
        // of range.
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return items[index];
    }

    public final Item2 get(int index) {
        return (Item2) getItem(index);
    }

    public final int indexOf(Object o) {
        for (int i = 0; i < count; i++) {
            if (items[i] == o) {
                return i;
            }
        }
        return -1;
    }

    public final boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    public final Object remove(int index) {
        Object o = getItem(index);
        // Shifts the tail left one place and nulls the freed last slot; removing index 1 of 3
        // moves the item at index 2 into slot 1.
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        items[--count] = null;
        return o;
    }

    public final boolean remove(Object o) {
        int i = indexOf(o);
        if (i < 0) {
            return false;
        }
        remove(i);
        return true;
    }

    public final int size() {
        return count;
    }

    public final void clear() {
        items = new Object[8];
        count = 0;
    }
}

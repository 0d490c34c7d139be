/*
 * Collects objects in arrival order inside a Vector that is created on demand, and reports zero as
 * its size while nothing has been added.
 */
package unnamed;

import java.util.Vector;

/**
 * An internal storage facility used to hold items as they arrive.
 */
public final class ItemBuffer
{

    /**
     * Stores the buffer ID
     */
    public int id;

    /**
     * Stores the list of items held in this buffer; created on the first add.
     */
    public Vector items;

    /**
     * Creates a new, empty buffer. The given ID is not stored.
     * 
     * @param id the buffer ID
     */
    public ItemBuffer(int id)
    {
    }

    /**
     * Adds an item to this buffer
     * 
     * @param obj the item to add
     */
    public final void add(Object obj)
    {
        // The Vector stays null until the first add, so code that reads the public items field
        // directly must handle null.
        if (items == null)
        {
            items = new Vector();
        }
        items.addElement(obj);
    }

    /**
     * Returns the number of items held in this buffer
     */
    public final int size()
    {
        if (items == null)
        {
            return 0;
        }
        return items.size();
    }
}

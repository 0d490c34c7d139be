/*
 * Callback type through which an ItemForm reports edited items to the object listening.
 */
package unnamed;

/**
 * The object that wants item-state changes of an ItemForm (ItemForm.queueItem keeps changed items
 * only while one is set, and ItemForm.flushQueue hands each to itemStateChanged).
 */
public interface ChangeListener {
    void itemStateChanged(Item2 item);
}

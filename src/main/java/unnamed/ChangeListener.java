package unnamed;

/**
 * Marker for the object that wants item-state changes of an ItemForm (ItemForm.queueItem keeps
 * changed items only while one is set).
 */
public interface ChangeListener {
}

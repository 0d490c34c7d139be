package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Timer task that runs a delayed Popup action.
 *
 * @see Popup
 */
public final class DelayedTask extends TimerTask {
	// Task Configuration
	private Vector items;
	private int kind;
	
	public DelayedTask(final int kind) {
		this.kind=kind;
	}
	/**
	 * Adds an item to this task, creating the list if it doesn't exist yet.
	 * 
	 */
	public final void enqueue(final Object o) {
		if(items==null) {
			items=new Vector();
		}
		items.addElement(o);
	}
	public final void run() {
		// Kind 5 replays the messages buffered during login, kind 7 hides; other kinds do nothing.
		switch(kind) {
		case 5:
			replay();
			break;
		case 7:
			process();
			break;
		}
	}
	/**
	 * Requires an enqueued item, then hides the current screen.
	 */
	private void process() {
		// Throws unless something was enqueued first, so hide() runs only after at least one
		// enqueue.
		items.elementAt(0);
		Popup.hide();
	}
	/**
	 * Items are the Messenger and the buffer of LoginScreen: key to the ChunkReaders and
	 * AccountData received before the friend list was shown, handed to the current view in order.
	 */
	private void replay() {
		final Messenger store=(Messenger)items.elementAt(0);
		final Hashtable pending=(Hashtable)items.elementAt(1);
		for(Enumeration keys=pending.keys();keys.hasMoreElements();) {
			final String key=(String)keys.nextElement();
			final Vector buffer=(Vector)pending.get(key);
			for(int i=0;i<buffer.size();i++) {
				final Object o=buffer.elementAt(i);
				if(o instanceof AccountData) {
					store.view.bindAccount((AccountData)o);
				} else if("NTI".equals(((ChunkReader)o).first)) {
					store.view.handleError(key,(ChunkReader)o);
				} else {
					store.view.handleResult(key,(ChunkReader)o);
				}
			}
		}
	}
}

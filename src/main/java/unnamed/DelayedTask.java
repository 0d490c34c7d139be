package unnamed;

import java.util.TimerTask;
import java.util.Vector;

/**
 * Timer task that runs a delayed ScreenManager2 action.
 *
 * @see ScreenManager2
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
		// Only kind 7 does any work; kind 5 and every other kind do nothing when run.
		switch(kind) {
		case 5:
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
		ScreenManager2.hide();
	}
}

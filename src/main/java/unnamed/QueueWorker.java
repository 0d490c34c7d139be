package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Runs the background thread that sends the messages queued in
 * ConnectionManager, until it is stopped.
 *
 * @see ConnectionManager
 */
public final class QueueWorker implements Runnable {
	// Internal Configuration
	private ConnectionManager owner;
	private Thread worker;
	private volatile boolean stopped=false;
	/**
	 * Object that is synchronized to pause the worker.
	 */
	public Object lock;
	
	/**
	 * Prepare a new queue for initial execution.  This constructor does not run
	 * the thread, it only performs basic variable assignments.
	 * 
	 */
	public QueueWorker(final ConnectionManager me) {
		super();
		lock=new Object();
		owner=me;
	}
	/**
	 * Start running the queue worker if the thread is not currently running.
	 * Otherwise, wakes up the queue.
	 */
	public final void start() {
		// A new thread is made only when none exists or the last one ended; otherwise the running
		// one is woken.
		if(worker==null || !worker.isAlive()) {
			worker=new Thread(this);
			worker.start();
		} else {
			// Wake it up as if a new packet was sent.
			synchronized(lock) {
				try {
					lock.notifyAll();
				} catch (Exception ignored) {
				}
			}
		}
	}
	
	/**
	 * Update the stopped flag for this worker instance.
	 */
	public final void setStopped(final boolean stopped) {
		this.stopped=stopped;
		// Wakes a waiting thread so the run loop can see the flag and return.
		if(stopped) {
			// Attempt to wake up the sender thread and make sure it ends.
			notifyWorker();
		}
	}
	
	/**
	 * Wake up this worker thread.
	 */
	public final void notifyWorker() {
		synchronized(lock) {
			try {
				lock.notifyAll();
			} catch (Exception ignored) {
			}
		}
	}
	
	/**
	 * Force the thread to sleep until it is woken up, unless a message was queued or a stop
	 * requested since the queue was found empty.
	 */
	private void waitForWork() {
		synchronized(lock) {
			try {
				// Returns on any notifyAll of lock; an interruption also returns, with its
				// exception discarded.
				if(!stopped && (owner.pending==null || owner.pending.isEmpty())) lock.wait();
			} catch (Exception ignored) {
			}
		}
	}
	
	/**
	 * Run processQueue() until the stopped flag for the worker is set.
	 */
	public final void run() {
		while(true) {
			// stopped is checked only between passes, so a pass in progress runs to its end.
			if(stopped) {
				return;
			}
			processQueue();
		}  
	}
	/**
	 * Send packets still stored in the queue while the system is running, or
	 * wait until woken up when the queue is empty.
	 */
	private void processQueue() {
		try {
			// Check for adequate run-time status
			if(!owner.running) {
				stopped=true;
				notifyWorker();
				return;
			} else if(owner.paused) {
				return;
			} else {
				final Vector q=owner.pending;
				// With nothing to send, every pending ack ages by one before the thread sleeps.
				if(q==null || q.isEmpty()) {
					// Queue Is Empty
					final Enumeration e=owner.listeners.elements();
					while(e.hasMoreElements()) {
						final RateLimiter p=(RateLimiter)e.nextElement();
						p.setValue(p.value + 1);
					}
					
					waitForWork();
					return;
				}
				// Send queued packets, remembering which were sent.
				final Vector sched=new Vector();
				
				final Enumeration e=q.elements();
				// Sending stops early once paused; only messages put in sched are removed, so the
				// rest stay queued.
				while(e.hasMoreElements() && !owner.paused) {
					final ProtocolMessage pm=(ProtocolMessage)e.nextElement();
					sched.addElement(pm);
					
                    final Object x=null, y=null;
                    Vector received;
                    try {
                        // Keys ending in "CG" use the current profile; any other key looks up its own
                        // profile.
                        if(pm.key.endsWith("CG")) {
                            final AccountData ud=SettingsManager.currentProfile;
                            received=owner.sendRequest(ud.note,pm,owner.owner.getParams());
                        } else {
                        	final AccountData ud=(AccountData)SettingsManager.profiles.get(pm.key);
                            received=owner.sendRequestDecoded(ud.note,pm,owner.owner.getParams());
                        }
                        if(received!=null && !received.isEmpty()) {
                        	// Dispatch incoming packets to their destinations.
                        	final ChunkReader cr=(ChunkReader)received.elementAt(0);
                        	received.removeElementAt(0);
                    	
                        	owner.owner.onResult(cr.fields[3],received);
                        }
                    } catch (Exception ignored) {
                    	// The message stays in sched and leaves the queue with the others, so a failure
                    	// does not keep the ones already sent queued for the next pass.
                    }
				}
				final Vector inactive=new Vector();
				
				// Remove all sent items from the pending queue.
				final Enumeration e2=sched.elements();
				while(e2.hasMoreElements()) {
					final ProtocolMessage pm=(ProtocolMessage)e2.nextElement();
					q.removeElement(pm);
					// "RCV" messages never reset an ack.
					if(pm.type.equals("RCV")) {
						continue;
					}
					RateLimiter pa;
					final String key=pm.key;
					
					pa=(RateLimiter)owner.listeners.get(key);
					if(pa==null) {
						continue;
					}
					
					// The ack of a sent message restarts at 1 while the others age by one, e.g. an
					// unsent ack at 3 becomes 4.
					pa.setValue(1);
					pa.startTime=System.currentTimeMillis();
					inactive.addElement(pa);
				}
				sched.removeAllElements();
				// Increase the age of the other callbacks by one.
				final Enumeration e3=owner.listeners.elements();
				while(e3.hasMoreElements()) {
					final RateLimiter pa=(RateLimiter)e3.nextElement();
					if(!inactive.contains(pa)) {
						pa.setValue(pa.value + 1);
					}
				}
				inactive.removeAllElements();
			}
		} catch (Exception ignored) {
		}
	}
}

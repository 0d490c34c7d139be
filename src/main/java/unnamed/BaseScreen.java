/*
 * Base screen built on ItemForm that takes the shared AppController instance and its display when
 * constructed, and keeps its own copies of the command and change listeners it passes to the
 * superclass. Another thread can block on lock until signal() wakes it.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class BaseScreen extends ItemForm
{
    public Displayable previousScreen;
    
    public Display display;
    
    public ChangeListener itemHandler;
    
    public CommandListener commandListener;
    
    public AppController app;
    
    // safe wait and notify 
    public Object lock = new Object();
    
    public boolean waiting = false;
    
    public boolean notified = false;
    
    public BaseScreen(String title)
    {
        super(title);
        app = AppController.getInstance();
        display = app.display;
    }    
    
    public BaseScreen(String title, Attributes style)
    {
        super(title, style);
        app = AppController.getInstance();
        display = app.display;
    }
    
    public void setCommandListener(CommandListener l)
    {
        super.setCommandListener(l);
        commandListener = l;
    }
    
    public final void setChangeListener(ChangeListener l)
    {
        super.setChangeListener(l);
        itemHandler = l;
    }
    
    public void paint(Graphics g)
    {
        super.paint(g);
    }
    
    /**
     * Hides any popup, then under lock clears waiting, wakes at most one thread waiting on lock
     * and sets notified, so both flags change together for a waiter that rechecks them.
     */
    public final void signal()
    {
        Popup.hide();
        synchronized (lock) {
            try {
                waiting = false;
                lock.notify();
                notified = true;
            } catch (Exception e) {
            }
        }
    }
}

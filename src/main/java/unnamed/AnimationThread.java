/*
 * Runs a background loop that sleeps, repaints Theme.currentScreen when it reports needing it,
 * invalidates registered items whose isSpecial is true, and handles a pending refresh; register
 * and unregister change the static ticker set that the loop walks.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

// Runs repaint ticks for animated items.
public final class AnimationThread extends Thread {

    private static CommandSet tickers;
    public static boolean refreshPending;

    public final void run() {
        // Set to 300 ms while no screen is current and back to 100 ms only after a repaint, so a
        // screen that never asks for one can keep the 300 ms rate.
        long sleepTime = 100;
        while (true) {
            try {
                Thread.sleep(sleepTime);
                Screen current = Theme.currentScreen;
                if (current == null) {
                    if (refreshPending) {
                        Theme.clearImageCache();
                        refreshPending = false;
                    }
                    sleepTime = 300;
                    continue;
                }

                if (current.needsRepaint()) {
                    current.repaint();
                    sleepTime = 100;
                }

                if (tickers != null) {
                    Object[] entries = tickers.items;
                    for (int i = 0; i < entries.length; i++) {
                        Item2 item = (Item2) entries[i];
                        // Stops at the first null slot, so items after it are skipped.
                        if (item == null) break;
                        if (item.isSpecial()) {
                            item.invalidate();
                        }
                    }
                }

                // A different displayed Displayable clears currentScreen, so the next pass takes
                // the no-screen branch, clears the image cache and resets the flag.
                if (refreshPending) {
                    Displayable shown = Theme.display.getCurrent();
                    if (shown != current) {
                        Theme.currentScreen = null;
                    }
                }
            } catch (InterruptedException e) {
                // ignore
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static void register(Item2 item) {
        if (tickers == null) {
            tickers = new CommandSet();
        }
        if (!tickers.contains(item)) {
            tickers.add(item);
        }
    }

    public static void unregister(Item2 item) {
        if (tickers != null) {
            tickers.remove(item);
        }
    }
}

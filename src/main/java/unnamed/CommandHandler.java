/*
 * Callback that receives a command together with the item it targets.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public interface CommandHandler {
    void onCommand(final Command command, final Item2 item);
}

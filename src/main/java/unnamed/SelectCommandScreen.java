/*
 * Screen with a shared Select item command; removing the remembered current command also clears
 * that reference.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class SelectCommandScreen extends Screen
{
	public static final Command selectCommand = new Command("Select", Command.ITEM, 3);
	
	private Command currentCommand;
	
	public final void removeCommand(Command c)
	{
		if (c == currentCommand)
			currentCommand = null;
		super.removeCommand(c);
	}
}

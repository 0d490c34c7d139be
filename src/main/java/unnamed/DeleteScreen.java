/*
 * Builds its check boxes once in the constructor from the draft's entries at that moment, in the
 * same order, so box i stands for entry i. Only OK changes the draft; Cancel leaves it as it was.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Removes recipients from the app draft: one check box per "SERVICE,name,address" entry, FIRE
 * toggles, OK removes the checked entries and returns to the previous screen (the SendScreen,
 * which re-reads the draft when shown).
 */
public final class DeleteScreen extends MessengerCanvas {
	/** The check boxes, in the order of the draft entries. */
	private Vector boxes = new Vector();

	public DeleteScreen() {
		super(null);
		initialize("Delete recipients");
		Vector entries = app.getDraft().entries;
		for (int i = 0; i < entries.size(); i++) {
			String entry = entries.elementAt(i).toString();
			String[] parts = StringUtils.split(entry, ",");
			// Shown by address, as the SendScreen lists them.
			CheckBoxItem box = new CheckBoxItem(parts.length == 3 ? parts[2] : entry, null, 2, Theme.bannerStyle);
			boxes.addElement(box);
			append(box);
		}
		addCommand(MenuCommands.okSave);
		addCommand(MenuCommands.cancelAction);
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		super.commandAction(cmd, displayable);
		if (cmd == MenuCommands.okSave) {
			Vector entries = app.getDraft().entries;
			// From the end, so the indexes still to be checked stay valid.
			for (int i = boxes.size() - 1; i >= 0; i--) {
				if (((CheckBoxItem) boxes.elementAt(i)).checked) {
					// Relies on the draft still holding the entries it had when this screen was
					// built, since boxes and entries are paired by index.
					entries.removeElementAt(i);
				}
			}
			display.setCurrent(previousScreen);
		} else if (cmd == MenuCommands.cancelAction) {
			display.setCurrent(previousScreen);
		}
	}

	public final void keyPressed(int keyCode) {
		if (!menuOpen && !Popup.active && !connecting && getGameAction(keyCode) == Canvas.FIRE) {
			Item2 item = getCurrentItem();
			if (item instanceof CheckBoxItem) {
				((CheckBoxItem) item).toggle();
				repaint();
			}
			// FIRE on an item that is not a check box is consumed as well, because the method
			// returns either way.
			return;
		}
		super.keyPressed(keyCode);
	}
}

/*
 * Callback interface for chat events: a contact added with its photo data, a message received, a
 * cancel, a refresh and a status change.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract interface ChatListener {

	    public abstract void onContactAdded(String contact, byte photo[], int index, int length, String status, Image photoImage);

	    public abstract void onMessageReceived(String sender, String time, long number, String message);

	    public abstract void onCancel();

	    public abstract void onRefresh();

		public abstract void onStatusChanged(int status);

	}

/*
 * Screen asking whether a contact may see the user's online status. setContact fills in the
 * question and must run before any command arrives, since commandAction reads the stored contact.
 * Either command sends a message with the contact's two fields and a flag, then rebuilds and shows
 * the contact list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class PresenceConsentForm extends MessengerCanvas implements CommandListener {
    public PresenceConsentForm(String title) {
        super(null);
        initialize(title);
        this.questionField = new ScrollingText(null, "");
        this.append(this.questionField);
        this.setCommandListener(this);
        this.addCommand(MenuCommands.accept);
        this.addCommand(MenuCommands.reject);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        ProtocolMessage result = new ProtocolMessage("NTI", "MSN");
        result.extras.addElement(this.contact.fields[1]);
        result.extras.addElement(this.contact.fields[2]);
        // Accept adds the flag "1" and reject adds "0"; any other command sends the message with
        // no flag.
        if (cmd == MenuCommands.accept) { result.extras.addElement("1");
        } else if (cmd == MenuCommands.reject) { result.extras.addElement("0"); }

        this.store.send(result);
        ContactListForm form;
        (form = ContactListForm.getInstance()).rebuildList();
        AppController.getInstance().display.setCurrent(form);
    }

    public final void setContact(ChunkReader contact) {
        this.contact = contact;
        StringBuffer sb;
        (sb = new StringBuffer()).append(" ");
        sb.append(contact.fields[2]);
        sb.append("(");
        sb.append(contact.fields[1]);
        sb.append(")");
        sb.append(" Do you want to allow this person to see when you online?");
        this.questionField.setText(sb.toString());
    }

    private ScrollingText questionField;
    private ChunkReader contact;
}

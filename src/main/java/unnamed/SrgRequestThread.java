package unnamed;

import java.util.Enumeration;

/**
 * Builds an SRG message from the draft's entries and passes it to the owner's relay handler on a
 * background thread.
 */
public final class SrgRequestThread extends Thread {
  private final CommandProcessor owner;
  public String target;

  public SrgRequestThread(CommandProcessor owner, String fileId) {
    this.owner = owner;
    this.target = fileId;
  }

  public final void run() {
    ProtocolMessage message = new ProtocolMessage("SRG", "CG", this.owner.network.session.email, this.owner.network.session.ownerId);
    // handleSendRelay reads extras elements 2 and 3 positionally, so the order of these appends
    // matters.
    message.extras.addElement("1");
    message.extras.addElement(this.target);

    Draft draft = AppController.getInstance().getDraft();
    String shareId = this.owner.network.popShareId();
    message.extras.addElement(shareId);

    message.extras.addElement(draft.text);

    // With no entries, a single entry in "CG,email,displayName" form is sent.
    if (draft.entryCount() == 0) {
      message.extras.addElement("1");
      message.extras.addElement("CG," + 
        this.owner.network.session.email + "," + 
        this.owner.network.session.displayName);
    } 
    else {
      message.extras.addElement(draft.entryCount() + "");
      Enumeration entries = draft.entries.elements();
      while (entries.hasMoreElements()) {
        String entry = entries.nextElement().toString();
        message.extras.addElement(entry);
      } 
    } 
    try {
      // run cannot throw checked exceptions, so failures are only printed.
      CommandProcessor.dispatchRelay(this.owner, message, new Slot());
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
}

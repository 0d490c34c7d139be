/*
 * Text-entry box used for contact and group edits and for typing a conversation reply. The mode
 * given at construction fixes both the protocol request and the commands. MSN-keyed requests go
 * through Messenger and return to the contact menu. The CG group-chat request runs on a
 * NetworkTask and returns to parentScreen. Group-message mode replaces Save with Send and reopens
 * the conversation afterwards. Callers set parentScreen, and conversation for message mode, before
 * showing the box.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class ComposeScreen extends TextBox implements CommandListener{
    private ProtocolMessage request;
    private Messenger chatManager;
    private MessageService connection;
    public Displayable parentScreen;
    /**
     * Stays -1 unless the constructor receives a mode; a value matching none of the MODE constants
     * leaves request null.
     */
    public int mode = -1;
    public static int MODE_ADD_CONTACT = 1;
    public static int MODE_ADD_GROUP = 2;
    public static int MODE_RENAME = 3;
    public static int MODE_CHANGE_GROUP = 4;
    public static int MODE_GROUP_CHAT = 5;
    public static int MODE_GROUP_MESSAGE = 6;
    public Topic conversation;

    public ComposeScreen(String title, String text, int maxSize, int constraints, int mode){
        super(title, text, maxSize, constraints);
        this.mode = mode;
        this.chatManager = Messenger.getInstance();
        this.connection = MessageService.getInstance();
        this.setCommandListener(this);
        this.addCommand(MenuCommands.backAlt);
        this.addCommand(MenuCommands.okSave);
        if(mode == MODE_ADD_CONTACT){
            this.request = new ProtocolMessage("AFD", "MSN");
        }else if(mode == MODE_ADD_GROUP){
            this.request = new ProtocolMessage("AGP", "MSN");
        }else if(mode == MODE_RENAME){
            this.request = new ProtocolMessage("CNM", "MSN");
        }else if(mode == MODE_CHANGE_GROUP){
            this.request = new ProtocolMessage("CGP", "MSN");
        }else if(mode == MODE_GROUP_CHAT){
            // Group chat reads the sender email and owner id from the current MessageService
            // session.
            this.request = new ProtocolMessage("MSG", "CG", this.connection.session.email, this.connection.session.ownerId);
        }else if(mode == MODE_GROUP_MESSAGE){
            this.request = new ProtocolMessage("CGP", "MSN");
            this.removeCommand(MenuCommands.okSave);
            this.addCommand(MenuCommands.send);
        }
    }

    public final void commandAction(Command command, Displayable displayable){
        if(command == MenuCommands.okSave){
            // With empty text nothing is sent and the box stays open.
            if(!this.getString().equals("")){
                if(this.request.key.equals("MSN")){
                    this.request.extras.addElement(this.getString());
                    // Adding a contact appends a trailing "0" after the entered text.
                    if(this.mode == MODE_ADD_CONTACT){
                        this.request.extras.addElement("0");
                    }

                    this.chatManager.send(this.request);
                    (AppController.getInstance()).display.setCurrent(ContactMenu.getInstance());
                }else if(this.request.key.equals("CG")){
                    this.request.extras.addElement(this.getString());
                    this.request.extras.addElement(SettingsManager.currentProfile.displayName);
                    // No screen receives the result, so the box goes straight back to
                    // parentScreen.
                    new NetworkTask(this.request, null).start();
                    (AppController.getInstance()).display.setCurrent(this.parentScreen);
                }

                return;
            }
        }else{
            if(command == MenuCommands.send){
                this.sendMessage();
            }else{
                // Commands other than Back are ignored. Back returns to parentScreen, except in
                // group-message mode, where it falls through and reopens the conversation just as
                // Send does.
                if(command != MenuCommands.backAlt){
                    return;
                }

                if(this.mode != MODE_GROUP_MESSAGE){
                    (AppController.getInstance()).display.setCurrent(this.parentScreen);
                    return;
                }
            }
            // return to the conversation this message belongs to
            ConversationScreen screen = ConversationScreen.getInstance();
            screen.conversation = this.conversation;
            screen.loadConversation();
            screen.previousScreen = this.parentScreen;
            (AppController.getInstance()).display.setCurrent(screen);
        }
    }
    /**
     * Appends "1" and the sender to the pending request, ahead of any text added when the user
     * saves.
     */
    public final void addResponse(StoredMessage message)
    {
        request.extras.addElement("1");
        request.extras.addElement(message.from);
    }
    private void sendMessage(){
        ProtocolMessage message;
        if((message = this.buildMessage()) == null) return;
        // The outgoing message is decoded into a record and added to the local cache before
        // sending, so it appears when the conversation reloads from that cache.
        this.chatManager.recordCache.addMessage(RecordDecoder.decode(message));
        this.chatManager.send(message);
    }

    private ProtocolMessage buildMessage(){
        ProtocolMessage message;
        Vector extras=(message = new ProtocolMessage("MSG", "MSN")).extras;


        message.extras.addElement("1");
        message.extras.addElement(this.conversation.key);
        message.extras.addElement(this.getString());
        // The first extra is always "1", so this returns null exactly when the text is empty.
        if(extras.elementAt(0).equals("1") && this.getString().equals("")){
            return null;
        }
        return message;
    }
}

/*
 * Single shared canvas showing one conversation's message history. Callers set conversation and
 * then call loadConversation. That rebuilds the list from the record cache, marks unread records
 * read and lowers the app's unread count. Incoming messages are appended live only while this
 * screen is showing the matching contact. Back clears the conversation's flag in the contact menu
 * and in every group before returning. Compose and Attach hand off to ComposeScreen and the
 * content picker.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ConversationScreen extends MessengerCanvas implements CommandListener{
    private static ConversationScreen instance = null;
    public Topic conversation;

    public static ConversationScreen getInstance(){
        // Created on first use with a null title; loadConversation sets the real title later.
        if(instance == null) instance = new ConversationScreen(null);
        return instance;
    }
    private ConversationScreen(String title){
        super(title);
        this.addCommand(MenuCommands.backAlt);
        if(SettingsManager.fileConnectionSupported){
            this.addCommand(MenuCommands.attach);
        }
        this.addCommand(MenuCommands.compose);
        this.setCommandListener(this);
    }

    public final void loadConversation(){
        // The instance is reused, so the previous conversation's items must be cleared before
        // reloading.
        this.deleteAll();
        this.initialize(conversation.subtitle + " - Conversation");
        // Messages are loaded by the conversation's title, while the live and Back checks compare
        // its key.
        this.markRead(this.store.recordCache.loadMessages(this.conversation.title));
        this.conversation.setFlagged(false);
        this.conversation.attachToChannels();
    }

    /**
     * Each unread record is marked read and written back, and every record is appended. The unread
     * total then drops by the number changed; for example, 5 unread with 3 marked here leaves 2.
     */
    private void markRead(Vector messages){
        int readCount = 0;

        for(int i = 0; i < messages.size(); ++i){
            RecordDecoder message = (RecordDecoder)messages.elementAt(i);
            if(!message.read){
                message.read= true;
                this.store.recordCache.storeMessage(message);
                ++readCount;
            }

            this.appendMessage(message);
        }

        this.app.setUnreadCount(this.app.unreadCount - readCount);
    }

    private void sendInvite(){

        if(this.conversation == null) return;
        Vector entries = new Vector();
        // entry format: "MSN,<title>,<subtitle>"
        entries.addElement("MSN," + this.conversation.title + "," + this.conversation.subtitle);
        Draft recipients;
        (recipients = new Draft()).addEntries(entries);
        // Replaces any existing app draft with one addressed to this conversation, after the
        // picker is already shown.
        this.app.showScreen(this, new ContentTypePicker());
        this.app.draft = recipients;
    }

    public final  void commandAction(Command command, Displayable displayable){
        ComposeScreen composeScreen;
        if(command == MenuCommands.attach){
            this.sendInvite();
        }else if(command != MenuCommands.compose){
            if(command == MenuCommands.backAlt){
                this.conversation.setFlagged(false);
                Vector buddies = ContactMenu.getInstance().buddies;

                // A buddy matching this conversation's key is removed, re-added unflagged at the
                // end of the vector, and the list is rebuilt.
                for(int i = 0; i < buddies.size(); ++i){
                    Topic topic;
                    if((topic = (Topic)((GroupListItem)buddies.elementAt(i)).resource).key.equals(this.conversation.key)){
                        ContactMenu.getInstance().buddies.removeElementAt(i);
                        topic.setFlagged(false);
                        GroupListItem buddyItem;
                        (buddyItem = new GroupListItem(topic.subtitle, topic.icon)).resource = topic;
                        ContactMenu.getInstance().buddies.addElement(buddyItem);
                        ContactMenu.getInstance().buildList();
                    }
                }

                // Every group holding this contact has its stored copy unflagged and then replaced
                // by the current conversation object.
                Enumeration enu = this.store.groups.elements();

                while(enu.hasMoreElements()){
                    ContentItem group;
                    Topic found;
                    if((found = (group = (ContentItem)enu.nextElement()).items.load(this.conversation.key)) != null){
                        found.setFlagged(false);
                        group.items.save(this.conversation);
                    }
                }

                this.display.setCurrent(this.previousScreen);
            }
        }else{
            (composeScreen = new ComposeScreen(this.conversation.subtitle + " - Conversation", "", 200, 0, ComposeScreen.MODE_GROUP_MESSAGE)).parentScreen = this.previousScreen;
            composeScreen.conversation = this.conversation;
            this.display.setCurrent(composeScreen);
        }
    }

    public final void onIncomingMessage(String rawMessage, ChunkReader reader){
        // The sender key is the second field. Messages from unknown contacts, or arriving while
        // another screen or contact is shown, are dropped without being stored here.
        String senderKey = reader.fields[1];
        Topic contact;
        if((contact = Messenger.getInstance().findContact(senderKey)) == null) return;
        if(!(this.display.getCurrent() instanceof ConversationScreen) || !senderKey.equals(this.conversation.key)) return;
        RecordDecoder message;
        (message = RecordDecoder.decode(rawMessage, reader)).read = true;
        this.appendMessage(message);
        // Each displayed incoming message counts as read at once.
        this.app.setUnreadCount(this.app.unreadCount - 1);
    }

    private void appendMessage(RecordDecoder message){
        String prefix = "";
        IconItem item = new IconItem(null, null);
        // Incoming lines are labelled with the peer, outgoing ones with the display name of the
        // profile named by conversation.label, each cut to 8 characters.
        if(message.direction.equals("IN")){
            item.setLabel(message.formatTime() + " " + StringUtils.truncate(message.peer, 8) + " :");
        }else{
            AccountData profile= SettingsManager.findProfile(this.conversation.label);
            item.setLabel(message.formatTime() + " " + StringUtils.truncate(profile.displayName, 8) + " :");
        }

        // Kinds 2 and 3 carry an attachment, which is shown only as a text prefix.
        if(message.kind.equals("3") || message.kind.equals("2")){
            prefix = "<With attachment>";
        }

        item.setText(prefix + message.body);
        item.resource = message;
        this.append(item);
        // Each appended item becomes the selection, so after a load the last message is selected.
        this.selectItem(item);
    }

    public final void showNotify(){
        super.showNotify();
        // Each time the screen is shown while unread messages remain, the count drops by one.
        if(this.app.unreadCount > 0){
            this.app.setUnreadCount(this.app.unreadCount - 1);
        }

    }
}

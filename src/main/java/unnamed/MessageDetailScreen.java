/*
 * Shows one stored message at a time, taken from the current page of a MessageListScreen, and lets
 * the user walk the whole result set, delete, reply or open a download link. open must run first,
 * since it binds resultPage and itemList and sets step, the 1-based position among localCount
 * messages. nextItem and previousItem move within itemList and, at a page edge, ask resultPage to
 * load the neighbouring page. Showing a message rebuilds the To, Time and body items, marks the
 * message read once, and rebuilds the commands so only possible moves are offered.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class MessageDetailScreen extends MessengerCanvas implements CommandListener {
   private StoredMessage message;
   private ScrollingText detailItem;
   public Vector itemList;
   public MessageListScreen resultPage;
   public int itemIndex = -1;
   /**
    * Tells apart the two yes/no popups this screen raises: the delete confirmation sets it, but
    * the exit prompt from downloadUpgrade does not.
    */
   private boolean deletePending = false;

   public MessageDetailScreen() {
      super(null);
      initialize("Message details");
      addCommand(MenuCommands.remove);
      addCommand(MenuCommands.backAlt);
      addCommand(MenuCommands.goTo);
      addSubCommand(MenuCommands.previousItem, MenuCommands.goTo);
      addSubCommand(MenuCommands.nextItem, MenuCommands.goTo);
      setCommandListener(this);
   }

   public final void commandAction(Command c, Displayable d) {
      super.commandAction(c, d);
      if (c == MenuCommands.remove) {
         deletePending = true;
         Popup.show("Do you want to continue?", true, Popup.TYPE_YES_NO);
         return;
      }

      if (c == MenuCommands.reply) {
         ComposeScreen panel = new ComposeScreen("", "", 200, 0, ComposeScreen.MODE_GROUP_CHAT);
         panel.addResponse(message);
         panel.parentScreen = this;
         display.setCurrent(panel);
         return;
      }

      if (c == MenuCommands.profile) {
         ((MessageListScreen) previousScreen).requestSenderProfile();
         return;
      }

      if (c == MenuCommands.previousItem) {
         previousItem();
         return;
      }

      if (c == MenuCommands.nextItem) {
         nextItem();
         return;
      }

      if (c == MenuCommands.download) {
         downloadUpgrade();
         return;
      }

      // Yes either sends the delete request and returns to the list, or, for the exit prompt,
      // quits the app; in both cases the flag is reset so the next popup starts clean.
      if (c == MenuCommands.yes) {
         if (deletePending) {
            ((MessageListScreen) previousScreen).sendDeleteRequest(message, "SGL", this);
            display.setCurrent(previousScreen);
         } else {
            app.quit();
         }
         deletePending = false;
      } else if (c == MenuCommands.no) {
         if (deletePending) {
            display.setCurrent(this);
         } else {
            Popup.show("You can download the upgraded version from wap.upgrade.example", true, Popup.TYPE_MESSAGE);
         }
         deletePending = false;
      }
   }

   private void downloadUpgrade() {
      String note = message.note;
      try {
         // The message note is handed to the platform as a URL; a true result means the app must
         // exit before the request can be served, which leads to the yes/no prompt handled in
         // commandAction.
         boolean mustExit = app.midlet.platformRequest(note);
         if (mustExit) {
            Popup.show("You need to exit before downloading the upgraded version, do you want to exit?", true, Popup.TYPE_YES_NO);
         }
         return;
      } catch (ConnectionNotFoundException error) {
         Popup.show("Incorrect URL, unable to download!", true, Popup.TYPE_MESSAGE);
         error.printStackTrace();
      }
   }

   private void showMessage(Object msg) {
      deleteAll();
      StoredMessage newMessage = (StoredMessage) msg;
      message = newMessage;
      // The flag is saved with the message, so the pending count drops only the first time a
      // message is opened.
      if (!newMessage.flagged) {
         newMessage.flagged = true;
         MessageService.saveMessage(newMessage);
         app.setPendingCount(app.pendingCount - 1);
      }
      // Download and reply are removed first so they don't pile up or linger from the previous
      // message; each is added back only when this message qualifies.
      removeCommand(MenuCommands.download);
      removeCommand(MenuCommands.reply);
      if ((newMessage.subject.equals("8")) || (newMessage.subject.equals("12"))) {
         addCommand(MenuCommands.download);
      }
      detailItem = new ScrollingText("To", newMessage.to, Theme.pillStyle);
      append(detailItem);
      detailItem = new ScrollingText("Time", DateUtils.formatDateTime(newMessage.timestamp), Theme.pillStyle);
      append(detailItem);
      detailItem = new ScrollingText(null, newMessage.body, Theme.labelStyle);
      append(detailItem);
      if ((!newMessage.from.equals("0")) && (!newMessage.from.equals("-1"))) {
         addCommand(MenuCommands.reply);
      }
   }

   private void nextItem() {
      leftIconVisible = true;
      if (step < localCount) {
         step += 1;
      }
      // At the last row of a page with more pages left, the next page is loaded and itemIndex is
      // set to -1, so the increment below lands on row 0.
      if ((itemIndex == itemList.size() - 1) && (resultPage.currentPage < resultPage.pageCount)) {
         resultPage.currentPage +=1 ;
         resultPage.refreshItems();
         itemList = resultPage.pageItems;
         itemIndex = -1;
      }
      if (itemIndex < itemList.size() - 1) {
         itemIndex +=1;
         if ((itemIndex == itemList.size() - 1) && (!resultPage.rightIconActive)) {
            rightIconVisible = false;
         }
         showMessage(itemList.elementAt(itemIndex));
         updateCommands();
      }
   }

   private void previousItem() {
      rightIconVisible = true;
      if (step > 1) {
         step -= 1;
      }
      // At the first row of any page but page 1, the previous page is loaded and itemIndex is set
      // to its size, so the decrement below lands on the last row.
      if ((itemIndex == 0) && (resultPage.currentPage != 1)) {
         resultPage.currentPage -= 1;
         resultPage.refreshItems();
         itemList = resultPage.pageItems;
         itemIndex = itemList.size();
      }
      if (itemIndex != 0) {
         itemIndex -= 1;
         if ((itemIndex == 0) && (!resultPage.leftIconActive)) {
            leftIconVisible = false;
         }
         showMessage(itemList.elementAt(itemIndex));
         updateCommands();
      }
   }

   private void updateCommands() {
      removeCommand(MenuCommands.goTo);
      // Go to is offered only when there is more than one item, and each sub-command only where
      // step leaves room to move; at step 1 only the next item is offered.
      if (resultPage.getItemCount() > 1) {
         addCommand(MenuCommands.goTo);
         if (step > 1) {
            addSubCommand(MenuCommands.previousItem, MenuCommands.goTo);
         }
         if (step < localCount) {
            addSubCommand(MenuCommands.nextItem, MenuCommands.goTo);
         }
      }
   }

   public final void open(int selectedIndex, MessageListScreen source) {
      resultPage = source;
      itemIndex = selectedIndex;
      localCount = source.totalCount;
      // Converts the page-local index to a 1-based global position: with a page size of 10, page 3
      // and index 4 give step 25.
      step = (source.currentPage - 1) * AppConfig.pageSize + itemIndex + 1;
      itemList = source.pageItems;
      if ((itemIndex > 0) || (source.leftIconActive)) {
         leftIconVisible = true;
      }
      if ((itemIndex < itemList.size() -1) || (source.rightIconActive)) {
         rightIconVisible = true;
      }
      showMessage(itemList.elementAt(itemIndex));
      updateCommands();
   }

   public final void keyPressed(int keyCode) {
      int gameAction = getGameAction(keyCode);
      // Left and right page through messages only while no popup or menu is open, so those keep
      // their own key handling.
      if (!Popup.active && !menuOpen) {
         if (gameAction == Canvas.LEFT) {
            previousItem();
         } else if (gameAction == Canvas.RIGHT) {
            nextItem();
         } else {
            super.keyPressed(keyCode);
         }
      } else {
         super.keyPressed(keyCode);
      }
   }
}

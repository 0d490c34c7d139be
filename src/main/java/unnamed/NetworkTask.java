/*
 * Runs one protocol request on its own thread, then updates the UI according to the request type.
 * run first checks that MessageService can sync, creates a CommandProcessor if none was supplied,
 * and shows an upload progress panel when the processor carries usage data. The request is then
 * dispatched and the listener screen is signalled. A non-zero result id is a failure, mostly
 * reported through a popup, and zero leads to the success step chosen by the request's type code.
 * The listener is cast to the screen type each code expects, so callers must pass the matching
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

public final class NetworkTask extends Thread {
   public ProtocolMessage request;
   private Display display;
   private CommandProcessor transport;
   public BaseScreen listener;
   public ScrollingText progressLabel;
   public ProgressBar progressGauge;
   public ItemGroup progressForm;
   public FileInfo fileInfo;

   public NetworkTask(ProtocolMessage message, BaseScreen screen) {
      this.request = message;
      this.listener = screen;
      this.display = AppController.getInstance().display;
   }

   public NetworkTask(ProtocolMessage message, BaseScreen screen, CommandProcessor transport) {
      this(message, screen);
      this.transport = transport;
   }

   public final void run() {
      if (!MessageService.getInstance().syncAll()) {
         // The splash cannot show the no-network popup, so a start that cannot connect opens the page.
         if (listener instanceof SplashScreen) {
            HttpClient.networkError = false;
            AppController.getInstance().showProgress(InfoScreen.TYPE_NO_NETWORK, listener);
         }
         return;
      }
      if (this.transport == null) {
         this.transport = new CommandProcessor();
      }
      // A non-null usage marks a file transfer, so the progress panel is shown before dispatch
      // blocks this thread.
      if (this.transport.usage != null) {
         startUpload(this.transport, this.listener);
      }
      Slot result = this.transport.dispatch(request);
      // The listener is signalled on success and on failure alike, before either outcome is
      // handled.
      if (listener != null) {
         listener.signal();
      }
      // Any non-zero id is a failure, and result.label holds the text shown to the user.
      if (result.id != 0) {
         if (request.type.equals("WBG")) {
            // For WBG a failure popup appears only for id -10; a stopped transfer or any other id
            // just sets threaded on the SendScreen and returns quietly.
            if (this.transport.stopped) {
               SendScreen form = (SendScreen) listener;
               form.threaded = true;
               return;
            }
            if (result.id == -10) {
               Popup.show(result.label, true, Popup.TYPE_MESSAGE);
               return;
            }
            SendScreen form = (SendScreen) listener;
            form.threaded = true;
            return;
         }
         if (request.type.equals("PWD")) {
            // A failed password change drops the pending password so it is not kept as if it had
            // been accepted.
            SettingsManager.currentProfile.pendingPassword = null;
         }
         Popup.show(result.label, true, Popup.TYPE_MESSAGE);
         return;
      }
      if (request.type.equals("CRG")) {
         SignUpForm form = (SignUpForm) listener;
         StringBuffer info = new StringBuffer();
         info.append("Successfully signed up");
         info.append('\n');
         info.append("Please keep your sign up information");
         info.append('\n');
         info.append("User ID:");
         // The user ID comes from the request's first extra and the password from the sign-up
         // form.
         info.append(request.extras.elementAt(0));
         info.append('\n');
         info.append("Password:");
         info.append(form.password);
         info.append('\n');
         info.append('\n');
         info.append("You can change your User ID and password by going to 'Settings'");
         InfoScreen screen = new InfoScreen(InfoScreen.TYPE_TEXT, MainMenu.getInstance(), info.toString());
         display.setCurrent(screen);
      } else if (request.type.equals("ARG")) {
      } else if (request.type.equals("ENT")) {
         display.setCurrent(MainMenu.getInstance());
         MessageService.getInstance();
         // Share IDs are fetched only when the stored batch count is zero or less.
         if (MessageService.getBatchCount() <= 0) {
            MessageService.getInstance().fillShareIds();
         }
      } else if (request.type.equals("DIT")) {
         Popup.show("Completed!", true, Popup.TYPE_MESSAGE);
      } else if (request.type.equals("BYE")) {
         LoginForm signIn = new LoginForm();
         signIn.previousScreen = listener;
         display.setCurrent(signIn);
      } else if (request.type.equals("WBG")) {
         // While the draft is not loaded, a delayed popup is given the listener and the main menu
         // with a 3000 ms argument, and this branch returns without making the menu current
         // itself.
         if (!AppController.getInstance().getDraft().loaded) {
            Popup.showDelayed("Uploading completed!Sending to your friends,please wait...", false, 0, this.listener, MainMenu.getInstance(), 3000L);
            return;
         }
         display.setCurrent(MainMenu.getInstance());
      } else if (request.type.equals("RSI")) {
         String[] items = (String[])result.value;
         RecordStore rs = null;
         try {
            // Each returned string becomes a new record in BATCH_SHARE_ID, encoded by getBytes
            // with the default charset; the store is closed in finally even when a write fails,
            // and errors are only printed.
            rs = RecordStoreHelper.openStore("BATCH_SHARE_ID", true);
            for (int i = 0; i < items.length; i++) {
               rs.addRecord(items[i].getBytes(), 0, items[i].getBytes().length);
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            RecordStoreHelper.close(rs);
         }
      } else if (request.type.equals("INF")) {
         ProfileForm panel = new ProfileForm(request.extras.elementAt(0).toString());
         panel.previousScreen = this.listener;
         display.setCurrent(panel);
         // The form is made current before showProfile fills it from the returned reader.
         panel.showProfile((ChunkReader) result.value);
      } else if (request.type.equals("RCV")) {
         if ((display.getCurrent() instanceof MessageListScreen)) {
            MessageListScreen chatScreen = (MessageListScreen)display.getCurrent();
            // The inbox is reloaded only if the current screen is a message list showing folder 1.
            if (chatScreen.folder == 1) {
               chatScreen.loadFolder("IN");
            }
         }
      } else if (request.type.equals("DMG")) {
         // sent from the message view, which has returned to the list the message was in
         ((MessageDetailScreen) listener).resultPage.loadFolder("IN");
      } else if (request.type.equals("DOM")) {
         MessageListScreen chatScreen = (MessageListScreen) listener;
         // Reopens the same page by converting it to a start offset: page 2 with a page size of 10
         // gives offset 10.
         AppController.getInstance().openChatPage(chatScreen, chatScreen.pendingText, chatScreen.folder, (chatScreen.currentPage - 1) * AppConfig.pageSize, false);
      } else if (request.type.equals("SRG")) {
         this.display.setCurrent(MainMenu.getInstance());
      }
   }

   public final void startUpload(CommandProcessor handler, BaseScreen screen) {
      this.fileInfo = handler.usage;
      this.progressForm = new ItemGroup(false, Theme.menuStyle);
      this.progressLabel = new ScrollingText(null, "Sending" + this.fileInfo.done + "K/" + this.fileInfo.total + "K" + " (" + this.fileInfo.percentText() + ")", Theme.tightStyle);
      this.progressForm.append(this.progressLabel);
      this.progressGauge = new ProgressBar(null, true, 100, 0, Theme.scoreStyle);
      this.progressForm.append(this.progressGauge);
      Popup.showPanel(this.progressForm, true, Popup.TYPE_WAIT, screen);
      // refreshes the progress text and gauge once a second while the panel is shown
      new Thread() {
         final NetworkTask owner;
         {
            this.owner = NetworkTask.this;
         }
         public final void run() {
            // Polling Popup.active ties the refresher's life to the panel: once the popup closes,
            // the loop ends within about a second.
            while (Popup.active) {
               // Zero done or total values are shown as 1, so the text never reads 0K.
               owner.progressLabel.setText("Sending" + (owner.fileInfo.done > 0 ? owner.fileInfo.done : 1) + "K/" + (owner.fileInfo.total > 0 ? owner.fileInfo.total : 1) + "K" + " (" + owner.fileInfo.percentText() + ")");
               owner.progressGauge.setValue(owner.fileInfo.percent());
               try {
                  Thread.sleep(1000L);
               } catch (InterruptedException error) {
               }
            }
         }
      }.start();
   }
}

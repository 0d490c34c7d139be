package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Login form that connects the session and buffers every server callback until the friend list has
 * taken over. After that it forwards callbacks to the friend list.
 */
public final class LoginScreen extends MessengerCanvas implements ScreenListener {
    
    /** The singleton instance of this class. */
    private static LoginScreen instance = null;
    
    /** Our friend list screen instance. */
    private ContactListForm friendList;
    
    private String accountKey;
    
    /**
     * Reference to the user ID text field.
     */
    private InputField userIdField;
    
    private InputField passwordField;
    
    private ChoiceGroup2 autoLoginMenu;
    
    /**
     * Messages queue buffered for later processing, currently only handled
     * after logged in
     */
    private Hashtable pendingMessages;
    
    /** Set once logged in; until then incoming messages are buffered. */
    private boolean connected = false;
    
    /**
     * Returns the single instance of this <code>LoginScreen</code>, creating it on first call.
     * 
     * @return the single instance of this <code>LoginScreen</code>
     */
    public static LoginScreen getInstance(String accountName) {
        // The account name only matters on the first call. Later calls return the existing screen
        // and ignore it.
        if (instance == null) {
            instance = new LoginScreen(null, accountName);
        }
        return instance;
    }
    
    private LoginScreen(String aName, String accountName) {
        super(aName, Theme.toggleStyle);
        initialize("");
        accountKey = accountName;
        
        userIdField = new InputField("Please type in MSN user ID:", "", 40, TextField.EMAILADDR, Theme.tileActiveStyle);
        passwordField = new InputField("Password:", "", 40, TextField.PASSWORD, Theme.tileActiveStyle);
        
        // check if this account has stored user ID previously.
        AccountData account = (AccountData) store.profiles.get(accountKey);
        // createAccount stores the typed password in AccountData.password.
        if (account != null) {
            userIdField.setValue(account.email);
            passwordField.setValue(account.password);
        }
        
        autoLoginMenu = new ChoiceGroup2(null, 2);
        CheckBoxItem autoLoginItem = new CheckBoxItem("Auto login", null, 2, Theme.carouselStyle);
        autoLoginMenu.appendItem(autoLoginItem);
        
        append(userIdField);
        append(passwordField);
        append(autoLoginMenu);
        
        addCommand(MenuCommands.backAlt);
        addCommand(MenuCommands.login);
        setCommandListener(this);
    }
    
    /**
     * Buffers callbacks per key, in arrival order. The table is created on first use.
     */
    private void addPending(String key, Object message) {
        if (pendingMessages == null)
            pendingMessages = new Hashtable();
        Vector buffer = (Vector) pendingMessages.get(key);
        if (buffer == null) {
            buffer = new Vector();
            pendingMessages.put(key, buffer);
        }
        buffer.addElement(message);
    }
    
    public final void commandAction(Command c, Displayable d) {
        if (c == MenuCommands.login) {
            // to avoid login twice
            if (Popup.active)
                return;
            // Null and empty values are both rejected before any network work starts.
            if (userIdField.getValue() == null || userIdField.getValue().equals("") || passwordField.getValue() == null || passwordField.getValue().equals("")) {
                Popup.show("User ID or password can't be empty", true, Popup.TYPE_MESSAGE);
                return;
            }
            
            // Cancelling from keyPressed leaves cancelled set to true, so it must be reset before
            // every new attempt.
            animating = true;
            store.cancelled = false;
            startLogin(null);
        } else if (c == MenuCommands.backAlt) {
            if (previousScreen != null)
                display.setCurrent(previousScreen);
            else
                display.setCurrent(ContactMenu.getInstance());
        }
    }
    
    /**
     * A null presetAccount means the account is built from the form fields on the login thread.
     */
    private void startLogin(final AccountData presetAccount) {
        // do remove pending messages from earlier accounts
        if (pendingMessages != null)
            pendingMessages.clear();
        // The old buffer is cleared and connected is reset before the store routes callbacks here.
        // This way, messages from this attempt are buffered and never mixed with earlier ones.
        connected = false;
        // The unread total starts again too: the friend list's onFriendListComplete counts the stored unread
        // messages of earlier sessions once more.
        app.setUnreadCount(0);
        // back buffer all messages received, until we are logged on.
        store.view = LoginScreen.this;
        
        store.syncContacts();
        
        // login in a new thread
        new Thread() {
            public AccountData account = presetAccount;
            
            public final void run() {
                if (account == null)
                    account = createAccount();
                // Any non-zero result from connect is treated as failure and reported with the
                // error record, unless the user cancelled (-2).
                if (getSession(LoginScreen.this).connect(account) != 0) {
                    ChunkReader cr = new ChunkReader();
                    cr.first = "ENT";
                    cr.fields = new String[] { "ENT", "", "", "-1", ErrorMessages.serverBusy };
                    if (!getSession(LoginScreen.this).cancelled)
                        Popup.show(cr.fields[4], true, Popup.TYPE_MESSAGE);
                } else {
                    // After a zero result, the session is expected to hold an "MSN" entry. It is
                    // marked verified.
                    AccountData acc = (AccountData) getActiveSession(LoginScreen.this).profiles.get("MSN");
                    acc.verified = true;
                    try {
                        // A null imStatus loads image "1" and "7" loads "0"; any other value is
                        // used as is. A failed load is ignored and the current avatar stays.
                        String localization = acc.imStatus;
                        if (localization == null) //$NON-NLS-1$
                            localization = "1"; //$NON-NLS-1$
                        else if (localization.equals("7")) //$NON-NLS-1$
                            localization = "0"; //$NON-NLS-1$
                        MessengerCanvas.avatarImage = AppController.iconFor(localization);
                    } catch (Exception e) {
                    }
                }
            }
            
            private AccountData createAccount() {
                AccountData newAccount = new AccountData();
                int index = getUserIdField(LoginScreen.this).getValue().indexOf("@");
                if (index < 0)
                    newAccount.email = getUserIdField(LoginScreen.this).getValue() + "@hotmail.com";
                else
                    newAccount.email = getUserIdField(LoginScreen.this).getValue();
                newAccount.password = getPasswordField(LoginScreen.this).getValue();
                newAccount.visible = true;
                // Item 0 of the auto-login choice group gives the enabled flag.
                newAccount.enabled = getAutoLoginMenu(LoginScreen.this).isSelected(0);
                newAccount.name = getAccountKey(LoginScreen.this);
                newAccount.note = "http://dispatch.example/hier/Dispatch";
                newAccount.code = SettingsManager.currentUserId;
                return newAccount;
            }
        }.start();
        
        // Progress is shown only while the main menu is not ready and this screen is on display.
        if (!MainMenu.getInstance().ready && (display.getCurrent() instanceof LoginScreen))
            if (display.getCurrent() instanceof LoginScreen)
                Popup.show("Logging in...", true, Popup.TYPE_WAIT);
    }
    
    // begin async callbacks from the server.
    
    public final void handleStatus(int status) {
        // we are ready to show buddy list after successful login.		
        if (status == 0) {
            // Status 0 prepares the friend list to open on its online group. A stale-refresh flag
            // must not carry over from before. A cancelled login keeps its "Logging out...".
            if (!MainMenu.getInstance().ready && (display.getCurrent() instanceof LoginScreen) && !store.cancelled)
                if (display.getCurrent() instanceof LoginScreen)
                    Popup.show("Obtainning your friend list", true, Popup.TYPE_WAIT);
            friendList = ContactListForm.getInstance();
            ((BaseScreen) friendList).previousScreen = previousScreen;
            friendList.currentGroupId = ContactListForm.GROUP_TYPE_ONLINE;
            friendList.refreshPending = false;
        } else {
            if (!MainMenu.getInstance().ready && (display.getCurrent() instanceof LoginScreen))
                if (display.getCurrent() instanceof LoginScreen)
                    Popup.show("Obtainning your friend list", true, Popup.TYPE_WAIT);
        }
    }
    
    /**
     * Until connected, results are queued under their version key instead of reaching the friend
     * list.
     */
    public final void handleResult(String version, ChunkReader chunks) {
        // back buffer all messages received, until we are logged on.
        if (!connected) {
            addPending(version, chunks);
            return;
        }
        if (friendList != null)
            friendList.handleResult(version, chunks);
    }
    
    public final void handleError(String version, ChunkReader chunks) {
        if (!connected) {
            addPending(version, chunks);
            return;
        }
        if (friendList != null)
            friendList.handleError(version, chunks);
    }
    
    public final void onClose() {
        if (friendList != null)
            friendList.onClose();
    }
    
    /**
     * Account bindings share the same buffer, keyed by account name.
     */
    public final void bindAccount(AccountData account) {
        if (!connected) {
            addPending(account.name, account);
            return;
        }
        if (friendList != null)
            friendList.bindAccount(account);
    }
    
    /**
     * Expects handleStatus(0) to have set friendList first.
     */
    public final void onFriendListEnd() {
        if (!MainMenu.getInstance().ready && (display.getCurrent() instanceof LoginScreen))
            Popup.show("Obtainning your friend status", true, Popup.TYPE_WAIT);
        friendList.onFriendListEnd();
    }
    
    /**
     * Completes the login: the friend list is shown, the buffer is replayed, and live routing is
     * switched on. Any exception here is reported as failure status -1.
     */
    public final void onFriendListComplete() {
        try {
            friendList.onFriendListComplete();
            animating = false;
            if ((display.getCurrent() instanceof LoginScreen) && previousScreen instanceof ContactList)
                display.setCurrent(previousScreen);
            else {
                display.setCurrent(friendList);
            }
            // handle buffered messages as soon as logged in.
            if ((pendingMessages != null) && (!pendingMessages.isEmpty())) {
                // Buffered messages are handed to the store 5000 ms later, on a timer thread, so
                // the friend list is already on screen.
                Timer timer = new Timer();
                DelayedTask task = new DelayedTask(5);
                task.enqueue(store);
                task.enqueue(pendingMessages);
                timer.schedule(task, 5000);
            }
            // disable buffer and immediately process new messages
            store.view = friendList;
            // Set only after the store points at the friend list. From here on, callbacks bypass
            // the buffer.
            connected = true;
            Popup.hide();
        } catch (Exception e2) {
            ChunkReader cr = new ChunkReader();
            cr.first = "ENT";
            cr.fields = new String[] { "ENT", "", "", "-1", ErrorMessages.serverBusy };
            Popup.show(cr.fields[4], true, Popup.TYPE_MESSAGE);
        }
    }
    
    /**
     * Before login completes, an account change just brings this form back.
     */
    public final void onAccountChanged(AccountData acc) {
        Popup.hide();
        if (connected && friendList != null)
            friendList.onAccountChanged(acc);
        else
            display.setCurrent(this);
    }
    
    public final void keyPressed(int keyCode) {
        // FIRE while the progress dialog is up cancels the login. The cancelled flag is set before
        // disconnecting "MSN" so that work in progress can see it.
        if (Popup.active && getGameAction(keyCode) == Canvas.FIRE) {
            store.cancelled = true;
            animating = false;
            Popup.showDelayed("Logging out...", false, 0, this, previousScreen, 2000); //$NON-NLS-1$
            avatarImage = AppController.iconFor("0"); //$NON-NLS-1$
            store.disconnect("MSN");
        } else
            super.keyPressed(keyCode);
    }
    
    /**
     * Static accessors let the anonymous login thread read this screen's fields.
     */
    public static Messenger getSession(LoginScreen screen) {
        return screen.store;
    }
    
    public static Messenger getActiveSession(LoginScreen screen) {
        return screen.store;
    }
    
    public static InputField getUserIdField(LoginScreen screen) {
        return screen.userIdField;
    }
    
    public static InputField getPasswordField(LoginScreen screen) {
        return screen.passwordField;
    }
    
    public static ChoiceGroup2 getAutoLoginMenu(LoginScreen screen) {
        return screen.autoLoginMenu;
    }
    
    public static String getAccountKey(LoginScreen screen) {
        return screen.accountKey;
    }
    
}

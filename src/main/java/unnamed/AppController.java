/*
 * Singleton hub that owns the MIDlet's Display and the shared unread and pending counters, and
 * switches between screens. create builds the single instance, reads the SMS-Port property, and
 * loads profiles and then settings. Later calls to create return that same object and ignore their
 * arguments, and getInstance returns null until create has run. Other screens call its show and
 * open methods to change what the Display shows. They report counts back through setters that
 * repaint the current Canvas when a value changes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AppController{
    /**
     * Set both in the constructor and in create, so getInstance already returns the object while
     * the profiles and settings are still loading.
     */
    private static AppController instance = null;
    public MIDlet midlet;
    public Display display;
    public Displayable homeScreen;
	public Displayable currentScreen;
	public Draft draft;
    public int unreadCount;
    public int pendingCount;
    public boolean busy = false;
    public boolean selecting;
    public boolean iconMode;
    /**
     * Unread count from the previous setUnreadCount call, kept so that a repaint happens only when
     * the value actually changes.
     */
    public int lastCount = 0;

    private AppController(MIDlet p, Display d){
        this.midlet= p;
        this.display= d;
        instance = this;
        // getAppProperty returns null when the application descriptor has no SMS-Port entry, so
        // the port can be null.
        AppConfig.smsPort = this.midlet.getAppProperty("SMS-Port");
        // openMainOrLogin reads SettingsManager.currentProfile, so create must run before it.
        SettingsManager.loadProfiles();
        SettingsManager.loadSettings();
    }

    /**
     * The arguments are used only on the first call; after that the existing instance is returned
     * unchanged.
     */
    public static AppController create(MIDlet p, Display d){
        if(instance == null){
            instance = new AppController(p,d);
        }
        return instance;
    }

    public static AppController getInstance(){
        return instance;
    }

    public final void openMainOrLogin(){
        AccountData account;
		// A profile missing either email or password goes to sign-up. Otherwise the login request
		// is started first, then the splash animation runs while it is pending.
		if((account = SettingsManager.currentProfile).email == null || account.password == null){
			this.display.setCurrent(new SignUpScreen());
		}else{
            registerAccount(account);
			SplashScreen splashScreen;
			(splashScreen = SplashScreen.getInstance()).loading = true;
			// The animation is sized from the splash width and the width of Icons.a5Image; on a
			// 240-pixel screen the third argument is 240 / 8 + 2 = 32.
			splashScreen.progressThread = new BounceThread(splashScreen.getWidth(), Icons.a5Image.getWidth(), splashScreen.getWidth() / 8 + 2, splashScreen);
			splashScreen.progressThread.start();
			splashScreen.repaint();
		}
	}

	private static void registerAccount(AccountData p){
        ProtocolMessage message;
        // Only the CG profile builds a request: an ENT message with email, version, the password
        // twice and the platform, in that order. Its NetworkTask reports back to the splash
        // screen.
        if(p.name.equals("CG")){
            (message= new ProtocolMessage("ENT", p.name)).extras.addElement(p.email);
            message.extras.addElement(AppConfig.version);
            message.extras.addElement(p.password);
            message.extras.addElement(p.password);
            message.extras.addElement(AppConfig.platform);
            NetworkTask task;
            (task = new NetworkTask(message, SplashScreen.getInstance())).start();
        }else if(p.name.equals("MSN")){

        }
    }

    /**
     * Maps a status code to a contact frame. null, 0 and 7 give frame 12; 1 gives 11; 3 and 6 give
     * 13; 2, 4 and 5 give 14. Any other code returns null.
     */
    public static Image iconFor(String status) {
        Image icon = null;
        if (status != null) {
            if (status.equals("1")) {
                icon = Icons.contactFrames[11];
            } else if (!status.equals("3") && !status.equals("6")) {
                if (status.equals("4") || status.equals("2")) {
                    icon = Icons.contactFrames[14];
                } else if (status.equals("5")) {
                    icon = Icons.contactFrames[14];
                } else if (status.equals("7") || status.equals("0")) {
                    icon = Icons.contactFrames[12];
                }
            } else {
                icon = Icons.contactFrames[13];
            }
        } else {
            icon = Icons.contactFrames[12];
        }

        return icon;
    }



	public final void showStart(){
		this.display.setCurrent(MainMenu.getInstance());
	}


	public final void quit(){this.midlet.notifyDestroyed();}

	public static void showMessage(String message) {
		Popup.show(message, true, Popup.TYPE_MESSAGE);
	}

	/**
	 * Either builds a new list page whose back target is screen, or reuses screen itself, which
	 * must then be a MessageListScreen. pageCount is totalItems / pageSize + 1, so with a page
	 * size of 10, 15 items give 2 pages and 20 items give 3.
	 */
	public final void openChatPage(MessengerCanvas screen, String folderName, int offset, int totalItems, boolean isNew) {
        MessageListScreen messageListScreen;
        if(isNew){
            messageListScreen= new MessageListScreen(offset);
            messageListScreen.pendingText = folderName;
            messageListScreen.pageCount = totalItems / AppConfig.pageSize + 1;
            messageListScreen.previousScreen = screen;
        }else{
            messageListScreen = (MessageListScreen)screen;
            messageListScreen.pendingText = folderName;
            messageListScreen.pageCount = totalItems / AppConfig.pageSize + 1;
        }

        // The list is shown and put in its connecting state before any fetch. A named folder is
        // fetched on a FetchThread; with no name, the IN folder is loaded at once.
        this.display.setCurrent(messageListScreen);
        messageListScreen.connect(false);
        if(folderName != null){
            new FetchThread(folderName, totalItems, messageListScreen).start();
        }else{
            messageListScreen.loadFolder("IN");
            messageListScreen.signal();
        }
    }
	public final void showItem(MediaType content, Displayable previousScreen){
		ShareForm form;
        (form = new ShareForm(ShareForm.shareModeSms)).previousScreen = previousScreen;
        // Records whatever currentScreen held at call time, alongside the explicit back target.
        form.previousScreen2 = this.currentScreen;
        form.setShareContent(content);

		this.display.setCurrent(form);
	}
	/**
	 * Starts the request on its own thread, then puts screen into its connecting state, so screen
	 * cannot be null here.
	 */
	public static void runRequest(ProtocolMessage message, MessengerCanvas screen){
    	NetworkTask task;
		(task = new NetworkTask(message,screen)).start();
		screen.connect(false);
    }
	public final void showProgress(int code, Displayable previousScreen) {
        InfoScreen screen = new InfoScreen(code, previousScreen);
		this.display.setCurrent(screen);
	}

	/**
	 * Shows a popup and returns false for StringUtils.checkUsername results 1, 2 and 3; any other
	 * result counts as valid.
	 */
	public static boolean validateUserId(String s,Displayable d) {
        switch(StringUtils.checkUsername(s)){
            case 1:
            	Popup.showMessage("User ID", true, Popup.TYPE_MESSAGE, d);
                return false;
            case 2:
            	Popup.showMessage("Incorrect user ID, Please use 4~20 characters, numbers, or (.), (-), (_) etc", true, Popup.TYPE_MESSAGE, d);
                return false;
            case 3:
            	Popup.showMessage("Please enter user ID, 4-20 characters", true, Popup.TYPE_MESSAGE, d);
                return false;
        }
        return true;
    }
	/**
	 * Rejects empty passwords and those shorter than 4 characters with a popup over homeScreen; no
	 * upper length limit is checked here.
	 */
	public final boolean validatePassword(String password) {
        if(password.length() == 0){
            Popup.showMessage("Please enter password", true, Popup.TYPE_MESSAGE,homeScreen);
            return false;
        }
        if(password.length() < 4){
        	Popup.showMessage("4-16 characters", true, Popup.TYPE_MESSAGE,homeScreen);
            return false;
        }
        return true;
    }
	public final void showScreen(Displayable previousScreen, BaseScreen nextScreen) {
		nextScreen.previousScreen = previousScreen;
		display.setCurrent(nextScreen);
    }

    /**
     * Created lazily and kept until the draft field is replaced, as ConversationScreen does when
     * sending an invite.
     */
    public final Draft getDraft(){
        if(this.draft == null){
            this.draft = new Draft();
        }
        return this.draft;
    }

    /**
     * Negative counts clamp to zero; for example, 2 unread minus 5 read stores 0.
     */
    public final void setUnreadCount(int count){
        if(count <= 0){
            count = 0;
        }

        this.unreadCount = count;
        // Only a Canvas is repainted, and only when the count differs from the one stored on the
        // previous call.
        if(this.lastCount != count && this.display.getCurrent() instanceof Canvas){
            ((Canvas)this.display.getCurrent()).repaint();
        }

        this.lastCount = count;
    }

    public final void setPendingCount(int count){
        if(count <= 0){
            count = 0;
        }

        // Compared with the stored pendingCount before it is overwritten, so an unchanged count
        // causes no repaint.
        if(this.pendingCount != count && this.display.getCurrent() instanceof Canvas){
            ((Canvas)this.display.getCurrent()).repaint();
        }

        this.pendingCount = count;
    }
}

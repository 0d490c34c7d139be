/*
 * Draws a messenger screen with status decorations over the base screen: a connection header, an
 * error footer, an online or offline icon, an unread badge, a centred status or time line,
 * soft-key icons, a spinner and an avatar sprite. initialize must run before painting, because it
 * loads the static images and builds the sprites that the draw methods use. connect shows a wait
 * popup and starts the run worker. While waiting, the worker repaints every 200 ms so the spinner
 * turns, and it can block input until a timeout. Key presses go first to an open Popup. While
 * connecting they are dropped; otherwise they page items or pass to the base screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MessengerCanvas extends BaseScreen implements CommandListener, Runnable, ChatListener
{
	public MessengerCanvas canvas;
	public BaseEntry menu;
	public XmlNode pendingAction;
	/**
	 * Seconds run waits before giving input back while connecting; 30 means 150 waits of 200 ms.
	 * Zero or less keeps input blocked until waiting ends.
	 */
	public int timeoutSeconds = 30;
	public Thread worker;
	/**
	 * Shared by all instances; showNotify points it at whichever canvas is shown.
	 */
	public static RefreshThread refresher;
	public Sprite spinner;
	public static Sprite iconSprite;
	/**
	 * Shared flag: while true, drawAvatar cycles iconSprite and RefreshThread keeps repainting;
	 * once false, both stop.
	 */
	public static boolean animating = false;
	public MessageService messageService;
	public Messenger store;
	public AccountData currentAccount;
	public int currentPage = 1;
	public int pageCount = 1;
	public IconTextItem connection;
	public IconTextItem infoPanel;
	public int badgeX;
	public int badgeY;
	public int iconX;
	public int iconY;
	public int spriteX;
	public int spriteY;
	public static Image onlineIcon;
	public static Image offlineIcon;
	public static Image badgeImage;
	public static Image avatarImage;
	public static Image leftIcon;
	public static Image rightIcon;
	public int leftIconX;
	public int leftIconY;
	public int rightIconX;
	public int rightIconY;
	public boolean hidden = false;
	public String pendingText;
	public Settings settings;
	public boolean debugMode = false;
	public boolean showStatusText = false;
	public boolean connecting = false;
	public String statusText;
	public int localCount;
	public int step = 1;
	public boolean leftIconVisible = false;
	public boolean rightIconVisible = false;
	public boolean leftIconActive = false;
	public boolean rightIconActive = false;
	
	public MessengerCanvas(String title)
	{
		super(title, Theme.captionPlainStyle);
		this.canvas = this;
	}

	public MessengerCanvas(String title, Attributes attributes)
	{
		super(title, attributes);
		this.canvas = this;
	}

	/**
	 * Reads the shared settings and services, then lays out the header, footer and icon positions
	 * from top and the screen width. Any exception silently skips the rest, which leaves later
	 * fields null; the draw methods also catch the exceptions that follow.
	 */
	public void initialize(String title)
	{
		this.settings = SettingsManager.settings;
		this.messageService = MessageService.getInstance();
		this.store = Messenger.getInstance();
		this.currentAccount = this.messageService.session;

		try
		{
			this.connection = new IconTextItem(title, Icons.rFrame, Theme.hintStyle);
			this.setHeader(this.connection);
			this.infoPanel = new IconTextItem("", null, Theme.errorStyle);
			this.setFooter(this.infoPanel);

			this.onlineIcon = Icons.contactFrames[2];
			this.offlineIcon = Icons.contactFrames[3];
			this.badgeImage = Icons.contactFrames[5];

			int badgeWidth = this.badgeImage.getWidth();
			int badgeHeight = this.badgeImage.getHeight();
			int iconWidth = this.onlineIcon.getWidth();
			int iconHeight = this.onlineIcon.getHeight();
			if (this.font == null && (this.style == null || this.style.getObject(1) == null))
			{
				Font.getDefaultFont();
			}

			this.badgeX = 2;
			this.badgeY = this.top + 3;
			this.iconX = this.getWidth() - iconWidth - 2;
			this.iconY = this.top + 3;

			// Frames are half the image width, so the sequence {0, 1} toggles between two frames;
			// the sprite sits left of the online icon with a 2 px gap.
			this.iconSprite = new Sprite(Icons.r1Image, Icons.r1Image.getWidth() / 2, Icons.r1Image.getHeight());
			this.spriteX = this.iconX - Icons.r1Image.getWidth() / 2 - 2;
			this.spriteY = this.iconY = this.top + 3;
			this.iconSprite.setPosition(this.spriteX, this.spriteY);
			this.iconSprite.setFrameSequence(new int[] {0, 1});

			// Quarter-width frames give four spinner frames; it rests on frame 0 until connect
			// loads a longer sequence.
			this.spinner = new Sprite(Icons.rImage, Icons.rImage.getWidth() / 4, Icons.rImage.getHeight());
			this.spinner.setPosition(1, 1);
			this.spinner.setFrameSequence(new int[] {0});

			// avatar of the MSN profile, if there is one
			AccountData msnProfile = SettingsManager.findProfile("MSN");

			if (msnProfile != null)
			{
				this.avatarImage = AppController.iconFor(msnProfile.imStatus);
			}
			else
			{
				this.avatarImage = Icons.contactFrames[12];
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Both back commands return to previousScreen, and do nothing when it is null; they also empty
	 * pendingAction and drop it so it is not acted on later. back goes to the start screen, and
	 * other commands are ignored here.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if (command == MenuCommands.backAlt || command == MenuCommands.backMain)
		{
			if (this.previousScreen != null)
			{
				this.display.setCurrent(this.previousScreen);
				if (this.pendingAction != null)
				{
					this.pendingAction.clearChildren();
					this.pendingAction = null;
				}
			}
		}
		else if (command == MenuCommands.back)
		{
			AppController.getInstance().showStart();
		}
	}

	public void keyPressed(int keyCode)
	{
		// some game actions are remapped to the key codes of other game actions
		int gameAction = this.getGameAction(keyCode);
		if (gameAction == 50)
		{
			// The re-entered call gets the mapped key, whose game action falls through to the else
			// branch below.
			this.keyPressed(this.getKeyCode(Canvas.UP));
		}
		else if (gameAction == 52)
		{
			this.keyPressed(this.getKeyCode(Canvas.LEFT));
		}
		else if (gameAction == 54)
		{
			this.keyPressed(this.getKeyCode(Canvas.RIGHT));
		}
		else if (gameAction == 56)
		{
			this.keyPressed(this.getKeyCode(Canvas.DOWN));
		}
		else if (gameAction == 53)
		{
			this.keyPressed(this.getKeyCode(Canvas.FIRE));
		}
		else
		{
			// An open popup takes every key: FIRE closes it and acts on its type, LEFT and RIGHT
			// move the selection, then the screen repaints and the key goes no further.
			if (Popup.active)
			{
				if (gameAction == Canvas.FIRE)
				{
					Popup.hide();
					if (Popup.currentType == Popup.TYPE_FATAL)
					{
						app.quit();
					}
					else if (Popup.currentType == Popup.TYPE_WAIT)
					{
						// A wait popup backs out: both back commands are sent, and each returns to
						// previousScreen if one is set.
						this.commandAction(MenuCommands.backAlt, this);
						this.commandAction(MenuCommands.backMain, this);
					}
					else if (Popup.currentType == Popup.TYPE_YES_NO && Popup.ready)
					{
						// ready true means the left button was chosen, giving yes or ok; false
						// gives no or cancel.
						this.commandAction(MenuCommands.yes, this);
					}
					else if (Popup.currentType == Popup.TYPE_OK_CANCEL && Popup.ready)
					{
						this.commandAction(MenuCommands.okAction, this);
					}
					else if (Popup.currentType == Popup.TYPE_YES_NO && !Popup.ready)
					{
						this.commandAction(MenuCommands.no, this);
					}
					else if (Popup.currentType == Popup.TYPE_OK_CANCEL && !Popup.ready)
					{
						this.commandAction(MenuCommands.cancel, this);
					}
					else if (Popup.currentType == Popup.TYPE_MESSAGE)
					{
						this.commandAction(MenuCommands.okAction, this);
					}
				}
				else if (gameAction == Canvas.LEFT)
				{
					if (Popup.currentType == Popup.TYPE_YES_NO)
					{
						Popup.buttonRow.setIcon(Icons.j6Frames[2]);
					}
					else if (Popup.currentType == Popup.TYPE_OK_CANCEL)
					{
						Popup.buttonRow.setIcon(Icons.j6Frames[0]);
					}
					// ready records the button FIRE will act on: true after LEFT, false after
					// RIGHT, with the icon frame showing the highlight.
					Popup.ready = true;
				}
				else if (gameAction == Canvas.RIGHT)
				{
					if (Popup.currentType == Popup.TYPE_YES_NO)
					{
						Popup.buttonRow.setIcon(Icons.j6Frames[3]);
					}
					else if (Popup.currentType == Popup.TYPE_OK_CANCEL)
					{
						Popup.buttonRow.setIcon(Icons.j6Frames[1]);
					}
					Popup.ready = false;
				}

				this.repaint();
				return;
			}

			// Other keys are dropped while connect is blocking input.
			if (this.connecting)
			{
				return;
			}
			
			// With the soft keys hidden, LEFT and RIGHT page to the previous or next item instead
			// of reaching the base screen.
			if (!this.softKeysVisible && gameAction == Canvas.LEFT)
			{
				this.commandAction(MenuCommands.previousItem, this);
			}
			else if (!this.softKeysVisible && gameAction == Canvas.RIGHT)
			{
				this.commandAction(MenuCommands.nextItem, this);
			}
			else
			{
				super.keyPressed(keyCode);
			}
		}
	}

	public void pointerPressed(int x, int y)
	{
		super.pointerPressed(x, y);

		if (this.connecting)
		{
			return;
		}
	}

	public void run()
	{
		CommandListener savedListener = null;
		ChangeListener savedChangeListener = null;
		// only what this worker saved is restored, whatever later connect calls set
		boolean blocked = this.connecting;
		if (blocked)
		{
			// input is blocked while connecting
			savedListener = this.commandListener;
			savedChangeListener = this.changeListener;

			this.setCommandListener((CommandListener) null);
			this.setChangeListener((ChangeListener) null);
		}

		long elapsed = 0L;

		// Wakes every 200 ms, or sooner on a notify of lock, and repaints so the spinner advances;
		// elapsed adds 200 per wake even when woken early.
		while (this.waiting)
		{
			synchronized (this.lock)
			{
				try
				{
					this.lock.wait(200L);
					this.repaint();

					// restore input once the timeout has passed
					if (blocked && this.timeoutSeconds > 0 && (elapsed += 200L) >= (long) (this.timeoutSeconds * 1000))
					{
						elapsed = 0L;
						blocked = false;
						this.connecting = false;

						this.setCommandListener(savedListener);
						this.setChangeListener(savedChangeListener);
					}
				}
				catch (Exception e)
				{
				}
			}
		}

		// If the loop ended before the timeout, the listeners saved by this worker are put back
		// here.
		if (blocked)
		{
			this.setCommandListener(savedListener);
			this.setChangeListener(savedChangeListener);
		}

		// Cleared in every case so that keys and pointers work again.
		this.connecting = false;
	}

	public void paint(Graphics graphics)
	{
		super.paint(graphics);

		this.drawOnlineIcon(graphics);
		this.drawBadge(graphics);
		this.drawStatusText(graphics);
		this.drawIcons(graphics);
		this.drawSpinner(graphics);
		this.drawAvatar(graphics);

		// The flag is cleared after showing, so the fatal popup is raised once per error rather
		// than on every paint.
		if (HttpClient.networkError)
		{
			Popup.show("No network conncetion, please try later!", true, Popup.TYPE_FATAL);
			HttpClient.networkError = false;
		}
	}

	/**
	 * Each soft-key icon is centred in the bottom inset, with its centre at a quarter or three
	 * quarters of the width. For a 240 px width and a 16 px icon, left x is 60 - 8 = 52 and right
	 * x is 180 - 8 = 172. Anchor 20 is TOP|LEFT.
	 */
	public final void drawIcons(Graphics graphics)
	{
		try
		{
			if (this.leftIconActive || this.leftIconVisible)
			{
				if (this.leftIcon == null)
				{
					this.leftIcon = Icons.contactFrames[31];
				}
				this.leftIconX = this.getWidth() / 4 - this.leftIcon.getWidth() / 2;
				this.leftIconY = this.getHeight() - this.bottomInset / 2 - this.leftIcon.getHeight() / 2;
				graphics.drawImage(this.leftIcon, this.leftIconX, this.leftIconY, 20);
			}

			if (this.rightIconActive || this.rightIconVisible)
			{
				if (this.rightIcon == null)
				{
					this.rightIcon = Icons.contactFrames[32];
				}
	
				this.rightIconX = this.getWidth() * 3 / 4 - this.rightIcon.getWidth() / 2;
				this.rightIconY = this.getHeight() - this.bottomInset / 2 - this.rightIcon.getHeight() / 2;
	
				graphics.drawImage(this.rightIcon, this.rightIconX, this.rightIconY, 20);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Online when this screen's settings are enabled. Offline only when the shared settings exist
	 * and are disabled. Otherwise online.
	 */
	public final void drawOnlineIcon(Graphics graphics)
	{
		try
		{
			if (this.settings.enabled)
			{
				graphics.drawImage(this.onlineIcon, this.iconX, this.iconY, 20);
			}
			else if (SettingsManager.settings != null && !SettingsManager.settings.enabled)
			{
				graphics.drawImage(this.offlineIcon, this.iconX, this.iconY, 20);
			}
			else
			{
				graphics.drawImage(this.onlineIcon, this.iconX, this.iconY, 20);
			}
		}
		catch (Exception e)
		{
		}
	}

	public final void drawBadge(Graphics graphics)
	{
		try
		{
			// Nothing is drawn at zero unread; the count is drawn 3 px right of the badge image.
			if (this.app.unreadCount > 0)
			{
				graphics.drawImage(this.badgeImage, this.badgeX, this.badgeY, 20);
				graphics.drawString(this.app.unreadCount + "", this.badgeX + this.badgeImage.getWidth() + 3, this.badgeY, 20);
			}
		}
		catch (Exception e)
		{
		}
	}

	public final void drawStatusText(Graphics graphics)
	{
		try
		{
			// System face, plain style, small size. The text is centred on the bottom line: for
			// example, 40 px of text on a 240 px width starts at x = 100.
			Font font = Font.getFont(0, 0, 8);
			graphics.setFont(font);
			int width = this.getWidth();
			int x = 0;
			int height = font.getHeight();
			int y = this.getHeight() - height;

			char[] chars;
			// Status text wins only when showStatusText is set and the text is non-empty;
			// otherwise DateUtils.formatTime with a null date fills the line.
			if (this.showStatusText && this.statusText != null && !this.statusText.equals(""))
			{
				chars = this.statusText.toCharArray();
				x = (width - font.charsWidth(chars, 0, chars.length)) / 2;
			}
			else
			{
				chars = DateUtils.formatTime((java.util.Date) null).toCharArray();
				x = (width - font.charsWidth(chars, 0, chars.length)) / 2;
			}

			graphics.drawChars(chars, 0, chars.length, x, y, 20);
		}
		catch (Exception e)
		{
		}
	}

	public final void drawSpinner(Graphics graphics)
	{
		try
		{
			// Advances one frame per paint while busy, so run's 200 ms repaints set the pace; when
			// idle it resets to frame 0.
			if (this.waiting || Popup.active)
			{
				this.spinner.nextFrame();
			}
			else
			{
				this.spinner.setFrameSequence(new int[] {0});
			}

			this.spinner.paint(graphics);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Static, so it reads only the static sprite and images. When animating, it cycles the two
	 * sprite frames; otherwise it draws the avatar image at the sprite's position.
	 */
	public static void drawAvatar(Graphics graphics)
	{
		try
		{
			if (animating)
			{
				iconSprite.nextFrame();
				iconSprite.paint(graphics);
			}
			else
			{
				graphics.drawImage(avatarImage, iconSprite.getX(), iconSprite.getY(), 20);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * The argument decides whether run blocks input. A live worker is reused because it is still
	 * looping on waiting; only an absent or finished one is replaced.
	 */
	public final void connect(boolean connecting)
	{
		Popup.show("Connecting, please wait...", true, Popup.TYPE_WAIT);

		this.connecting = connecting;
		this.waiting = true;
		// Loads the full sequence that drawSpinner steps through while waiting.
		this.spinner.setFrameSequence(Icons.frameIndexes);
		if (this.worker == null || !this.worker.isAlive())
		{
			this.worker = new Thread(this);
			this.worker.start();
		}
	}

	public void hideNotify()
	{
		super.hideNotify();
		this.hidden = true;
		Runtime.getRuntime().gc();
	}

	public void showNotify()
	{
		super.showNotify();
		this.hidden = false;
		// Retargets the shared refresher so it repaints the canvas now shown.
		if (this.refresher != null)
		{
			this.refresher.canvas = this;
		}
	}

	/**
	 * Maps a service name to an index: SMS gives 4, MSN 0, EMAIL 3 and YAHOO 5; any other name
	 * gives -1. service must not be null, because equals is called on it.
	 */
	public static int serviceIndex(String service)
	{
		int index = -1;
		if (service.equals("SMS"))
		{
			index = 4;
		}
		else if (service.equals("MSN"))
		{
			index = 0;
		}
		else
		{
			if (service.equals("EMAIL"))
			{
				return 3;
			}

			if (service.equals("YAHOO"))
			{
				index = 5;
			}
			else
			{
				service.equals("CG");
			}
		}

		return index;
	}

	/**
	 * The ChatListener callbacks below do nothing in this class.
	 */
	public void onCancel()
	{
	}

	public void onRefresh()
	{
	}

	public void onContactAdded(String name, byte[] data, int first, int second, String text, Image image)
	{
	}

	public void onMessageReceived(String sender, String message, long time, String extra)
	{
	}

	public void onStatusChanged(int status)
	{
	}
}

/*
 * Menu screen whose rows depend on device support, read once in the constructor from
 * SettingsManager. Each row, chosen by FIRE or Open, builds a fresh SendScreen whose
 * previousScreen is this picker. That screen is then shown directly (text), bound to a new
 * SnapshotForm (camera), or passed to the FileBrowser as the receiver of the chosen file. The
 * SendScreen stays in sendScreen until the next pick or clearSendScreen replaces it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Compose step 1: picks what to send. Each pick makes a SendScreen for its type ("HP" photo,
 * "HM" music, "HV" video, "OTH" other file, "TEXT"); photos come from the camera (SnapshotForm)
 * or a file, the other files from FileBrowser, which report back to the SendScreen. Recipients
 * are whatever app.draft holds. The latest picker is the one getInstance returns.
 */
public final class ContentTypePicker extends MessengerCanvas {
	private static ContentTypePicker instance = null;
	private SendScreen sendScreen;
	private IconTextItem cameraRow, imageRow, musicRow, videoRow, fileRow, textRow;

	public static ContentTypePicker getInstance() {
		if (instance == null) {
			instance = new ContentTypePicker();
		}
		return instance;
	}

	public ContentTypePicker() {
		super(null);
		initialize("Compose");
		// The camera and file rows appear only where the device has those APIs.
		if (SettingsManager.snapshotSupported) {
			cameraRow = addRow("Take a photo");
		}
		if (SettingsManager.fileConnectionSupported) {
			imageRow = addRow("Image");
			musicRow = addRow("Music");
			videoRow = addRow("Video");
			fileRow = addRow("Other file");
		}
		textRow = addRow("Text");
		addCommand(MenuCommands.openCommand);
		addCommand(MenuCommands.backAlt);
		setCommandListener(this);
		// Needed because the constructor is public: without this line, a picker built directly
		// would never become the shared one.
		instance = this;
	}

	private IconTextItem addRow(String text) {
		IconTextItem row = new IconTextItem(text, null, Theme.compactIconStyle);
		append(row);
		return row;
	}

	/** Drops the SendScreen of the last pick; SnapshotForm calls this when it closes. */
	public final void clearSendScreen() {
		sendScreen = null;
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		super.commandAction(cmd, displayable);
		if (cmd == MenuCommands.openCommand) {
			open(getCurrentItem());
		}
	}

	public final void keyPressed(int keyCode) {
		if (!menuOpen && !Popup.active && !connecting && getGameAction(keyCode) == Canvas.FIRE) {
			open(getCurrentItem());
			return;
		}
		super.keyPressed(keyCode);
	}

	private void open(Item2 row) {
		if (row == null) {
			return;
		}
		// Rows that are absent on this device are null fields that never equal a real row, so
		// their branches cannot be reached.
		if (row == cameraRow) {
			sendScreen = newSendScreen("Photo", "HP");
			// OK hands the snapshot to the SendScreen (onContactAdded); Cancel comes back here.
			SnapshotForm camera = new SnapshotForm("Take a photo", display, sendScreen);
			camera.backScreen = this;
			display.setCurrent(camera);
			camera.startCapture();
		} else if (row == imageRow) {
			pickFile("Image", "HP");
		} else if (row == musicRow) {
			pickFile("Music", "HM");
		} else if (row == videoRow) {
			pickFile("Video", "HV");
		} else if (row == fileRow) {
			pickFile("Other file", "OTH");
		} else if (row == textRow) {
			sendScreen = newSendScreen("Text", "TEXT");
			display.setCurrent(sendScreen);
		}
	}

	/** A chosen file goes to the SendScreen (onMessageReceived); Cancel comes back here (onRefresh). */
	private void pickFile(String title, String type) {
		// The type code, not the title, decides what the SendScreen sends; for example "Video" is
		// paired with "HV".
		sendScreen = newSendScreen(title, type);
		FileBrowser.getInstance("Select a file", true, sendScreen).openDirectory(null);
	}

	private SendScreen newSendScreen(String title, String type) {
		SendScreen screen = new SendScreen(title, type);
		// Every SendScreen returns to this picker, whatever its type.
		screen.previousScreen = this;
		return screen;
	}
}

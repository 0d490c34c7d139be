/*
 * A form for sharing content by SMS. A contact field takes comma-separated mobile numbers, and a
 * subject field takes the message, which setShareContent can prefill from a MediaType. Send checks
 * the numbers, shows a progress popup and hands both values to SmsSender with this form as
 * listener. onStatusChanged counts one report per number and shows a single result. The form
 * registers itself as command listener only in SMS mode.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class ShareForm
	extends MessengerCanvas
	implements CommandListener, ChatListener
{
	private InputField contactField;
	private InputField subjectField;
	public Displayable previousScreen2; 
	/**
	 * SMS mode is 0 as the static default, and text mode is 1.
	 */
	public static int shareModeSms;
	public static int shareModeText = 1;
	/**
	 * The constructor sets this before calling initialize, which reads it to choose the SMS
	 * layout.
	 */
	private int shareMode = -1;
	/** Numbers of the current send not yet reported, and how many of them failed. */
	private int pending, failed;

	public ShareForm(int type)
	{	
		super(null);
		shareMode = type;
		initialize(null);
		addCommand(MenuCommands.send);
		addCommand(MenuCommands.backAlt);
		System.out.println("shareMode = " + type);
	}

	/**
	 * Builds new contact and subject fields; in SMS mode a hint line, the listener and the title
	 * come first.
	 */
	public final void initialize(String name)
	{
		super.initialize(null);
		contactField = new InputField("Contact:", "", 150, 
										TextField.ANY, Theme.wideTileAltStyle);
		subjectField = new InputField("Subject:", "", 500, 
										TextField.ANY, Theme.wideTileStyle);
		if (shareMode == shareModeSms)
		{
			System.out.println("shareMode == EmailAndSmsShareForm.share_mode_sms");
			appendWithStyle(new ScrollingText(null, "Please type in mobile numbers, seperated by ','"), Theme.buttonStyle);
			setCommandListener(this);
			super.connection.setTitle("Via SMS");
		}

		append(contactField);
		append(subjectField);
	}

	public final void commandAction(Command cmd, Displayable d)
	{
		if (cmd == MenuCommands.send)
		{
			if (shareMode == shareModeSms)
			{
				// The whole comma-separated list is checked in one call.
				if (!StringUtils.isPhoneNumber(contactField.getValue()))
				{
					Popup.show(
						"Invalid mobile number",
						true,
						Popup.TYPE_MESSAGE);
					return;
				}


				Popup.show("Connecting, please wait...", false, 0);
				// This form receives the result of each number through onStatusChanged.
				pending = StringUtils.split(contactField.getValue(), ",").length;
				// Reset together with pending so counts from an earlier send do not carry over;
				// for example, "111,222" gives pending 2 and failed 0.
				failed = 0;
				SmsSender.send(contactField.getValue(), subjectField.getValue(), this);
			}
		}
		else if (cmd == MenuCommands.backAlt)
		{
			display.setCurrent(previousScreen);
		}
		else if (cmd == MenuCommands.yes)
		{
			display.setCurrent(previousScreen);
		}
		else if (cmd == MenuCommands.no)
		{
			display.setCurrent(previousScreen2);
		}
	}

	public final void onCancel()
	{
	}

	public final void onRefresh()
	{
	}

	public final void onMessageReceived(String message, String extra, long time, String mid)
	{
	}

	public final void onStatusChanged(int status)
	{
		// Status 0 means success. The progress screen stays until the last number is reported,
		// then is hidden and one result shown, a failure if any number failed.
		if (status != 0) failed++;
		// With pending 2, the first report leaves 1 and returns, and the second reaches 0 and
		// shows the result.
		if (--pending > 0) return;
		Popup.hide();

		if (failed == 0)
		{
			Popup.showMessage("Sending completed", true, 
									Popup.TYPE_MESSAGE, previousScreen);
		}
		else
		{
			Popup.show( "Sending failed",true,	
								 Popup.TYPE_MESSAGE);
		}
	}

	/**
	 * In SMS mode, code 1 uses extension as the text unchanged, other codes wrap it in the sharing
	 * sentence, and a set label appends a URL line built from mimeType. Text mode copies extension
	 * alone. Null media gets the default promotional text.
	 */
	public final void setShareContent (MediaType media)
	{
		if (media != null)
		{
			if (shareMode == shareModeSms)
			{
				String text;

				if (media.extension != null)
				{	
					if (media.code == 1)
					{
						text = media.extension; 
					}
					else
					{
						text = StringUtils.format("I'm sharing with you '%S' from Pixmate", new String [] {media.extension}, null);
					}

					subjectField.setValue(text);
				}
				if (media.label != null)
				{
					// Appends to whatever the subject already holds, so without an extension it
					// extends the existing subject.
					subjectField.setValue(subjectField.getValue() + "\n" + "URL:" + " " + media.mimeType + "\n");
				}

			}
			else if (shareMode == shareModeText)
			{
				if (media.extension != null)
				{	
					subjectField.setValue(media.extension);
				}
			}
		}
		else
		{
			subjectField.setValue("Pixmate gets you an ease of sharing with your friends on the go of mobile image, audio, video and so on, please visit http://wap.pixmate.example");
		}
	}
}

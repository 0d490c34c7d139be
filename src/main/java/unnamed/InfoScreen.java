/*
 * Shows one read-only page of text chosen by a type code. It offers commands that go back to the
 * screen it was opened from or, on the no-network page, ask whether to quit. Each constructor
 * builds the page through buildContent and then records the previous screen, which commandAction
 * returns to.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class InfoScreen extends MessengerCanvas {
    /**
     * Page type codes that the constructors pass to buildContent. No branch there tests the value
     * 4, so that code gets an empty, untitled page with only OK.
     */
    public static int TYPE_ABOUT = 0x1;
    public static int TYPE_ABOUT_SHORT = 0x2;
    public static int TYPE_HELP = 0x3;
    public static int TYPE_NO_NETWORK = 0x5;
    public static int TYPE_TEXT = 0x6;

    private String text;

    /**
     * This constructor leaves text unset, so it fits every type except TYPE_TEXT, which shows the
     * text field.
     */
    public InfoScreen(int type, Displayable previousScreen) {
        super(null);
        buildContent(type);
        // This is assigned after the build because nothing in buildContent reads it; only
        // commandAction uses it, once a command fires.
        this.previousScreen = previousScreen;
    }

    public InfoScreen(int type, Displayable previousScreen, String text) {
        super(null);
        // The text has to be stored before buildContent runs, because the TYPE_TEXT branch copies
        // this field into the page during the build.
        this.text = text;
        buildContent(type);
        this.previousScreen = previousScreen;
    }

    private void buildContent(int pageType) {
        // Resets the canvas with an empty title. clearMenu then drops any earlier commands, so the
        // page ends up with only OK, or with Yes and No.
        super.initialize("");
        String textContent = null;
        clearMenu();
        // OK is the default command for every page type; only the no-network branch clears it
        // again.
        addCommand(MenuCommands.okSave);

        if (pageType == TYPE_ABOUT) {
            connection.setTitle("About");
            textContent = "Quillspace\n" + "Version: V2.0\n"
                    + "Website:www.quillspace.example\n"
                    + "Copyright2006-2007 Quillbox Inc. All rights reserved.";
        } else if (pageType == TYPE_ABOUT_SHORT) {
            // The short about page sets just the title and leaves textContent null.
            connection.setTitle("About");
        } else if (pageType == TYPE_HELP) {
            connection.setTitle("How to use");
            // The help page is nine numbered sections, joined one after another into a single
            // string that the one appendText call below renders.
            textContent = "1." + "What is the cost to download and use Quillbox client?\n\n"
                    + "Quillbox provides an absolutely free service. "
                    + "However, your mobile data rate will be charged by your local mobile service provider for using mobile Internet or GPRS connection. "
                    + "Please check with your local mobile operator for a cell phone data plan. \n\n";
            textContent = textContent
                    + "2 What Quillbox can do?\n\n"
                    + "Compose: Quillbox user can send any mobile file to one or more friends.\n\n"
                    + "Sent: Your sending history. You can "
                    + "send the file again to other friends.\n\n"
                    + "Inbox: Receive messages, comments from friends or system messages.\n\n"
                    + "Contact: Select contact, you can send file to friends via different channels, such as your phone book, Email or MSN buddies.\n\n";
            textContent = textContent + "3 How to check 'new messages' \n\n"
                    + "When receives new message you can check it by selecting 'Current chat buddies'.\n\n";
            textContent = textContent
                    + "4 What does 'Only save to Quillspace' mean?\n\n"
                    + "It happens when you compose a new messages, you can choose 'Only save to Quillspace' to save in draft. You can also send it later.\n\n";
            textContent = textContent
                    + "5 How to use keys?\n\n"
                    + "Normally\n"
                    + "'Left button': Options\n"
                    + "'Right button': Back or Cancel\n"
                    + "'Up/Down': move up/down to select 'Left/Right': left key goes to previous page,right key goes to next page 'Central Key'[OK]\n\n";
            textContent = textContent
                    + "6 Can I make phone calls or check new SMSs while Quillbox is running?\n\n"
                    + "Yes, Quillbox will be running when you get phone calls or short messages.\n\n";
            textContent = textContent
                    + "7 What shall I do if I can't connect to Quillbox?\n\n"
                    + "A.Check network settings. Contact your Network Service Provider and ask for the settings to be sent to you via SMS.\n\n"
                    + "APN configuration. This can be set in your mobile web options menu.\n\n"
                    + "C.Check mobile Internet access In order to take advantage of all that Quillbox has to offer, your network service needs to allow you to access the mobile internet.\n\n";
            textContent = textContent
                    + "8 How can I send my cellphone files to friends such as image, audio and video clips?\n\n"
                    + "A.Run Quillbox, after login select'Sent'.\n\n"
                    + "B.Select a mobile file and write a message to your friend.\n\n"
                    + "C.Select sending method.\n\n";
            textContent = textContent + "9 How can I invite friends to use Quillbox?\n\n"
                    + "1) \n\n" + "A.Run Quillbox,go to 'Options'.\n\n"
                    + "B.Go to'invite friends'.\n\n"
                    + "C.Select method:SMS.\n\n" + "2)Website:"
                    + "www.quillspace.example" + ", Wapsite:"
                    + "wap.quillspace.example" + "\n";
        } else if (pageType == TYPE_NO_NETWORK) {
            // The no-network page swaps OK for Yes and No. In commandAction, Yes quits the
            // application and No goes back to the previous screen.
            textContent = "No network conncetion, please try later!";
            clearMenu();
            addCommand(MenuCommands.yes);
            addCommand(MenuCommands.no);

        } else if (pageType == TYPE_TEXT) {
            // TYPE_TEXT shows whatever the three-argument constructor stored, so the caller
            // supplies the whole message.
            textContent = text;
        }

        // Whichever branch ran, its text is added once, in caption style. For the short about page
        // this is the null set at the start.
        appendText(textContent, Theme.captionStyle);
        // The screen handles its own commands, so commandAction below sees OK, Yes and No.
        setCommandListener(this);
    }

    /**
     * OK and No both show previousScreen again, and Yes quits through the application controller.
     * Any other command is ignored here.
     */
    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == MenuCommands.okSave)
            display.setCurrent(previousScreen);
        else if (cmd == MenuCommands.yes)
            AppController.getInstance().quit();
        else if (cmd == MenuCommands.no) {
            display.setCurrent(previousScreen);
        }
    }
}

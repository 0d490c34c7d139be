/*
 * A static catalogue of MIDP Command objects shared by all screens. Handlers compare commands by
 * identity, so two constants with the same label and type can still be told apart. Each command's
 * type picks its soft key as described above, and its priority orders the commands of one screen,
 * lower numbers ranking first in MIDP. The constants are created once when the class loads and
 * reused by every screen that adds them.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Every menu and soft-key command of the program. BACK, CANCEL and EXIT commands go to the left
 * soft key, the others to the right one or the "Menu" list. Commands under a sub-menu parent
 * (see Screen.addSubCommand) are listed after it.
 */
public final class MenuCommands {
    // Leaving a screen
    public static final Command backAlt = new Command("Back", Command.BACK, 1);
    /**
     * A separate instance from backAlt though label, type and priority match, so a screen can
     * react to each one differently.
     */
    public static final Command backMain = new Command("Back", Command.BACK, 1);
    /**
     * A BACK command labelled "Main menu"; priority 2 ranks it after a priority-1 back command on
     * the same screen.
     */
    public static final Command back = new Command("Main menu", Command.BACK, 2);
    public static final Command cancelAction = new Command("Cancel", Command.CANCEL, 1);
    /**
     * Two Cancel instances, like the OK variants below, let different handlers each match only
     * their own.
     */
    public static final Command cancel = new Command("Cancel", Command.CANCEL, 1);
    /**
     * Closing uses the BACK type, so it lands on the left soft key like the other leaving
     * commands.
     */
    public static final Command closeAlert = new Command("Close", Command.BACK, 3);
    public static final Command exit = new Command("Exit", Command.EXIT, 1);

    // Answers and confirmations
    public static final Command okSave = new Command("OK", Command.OK, 1);
    public static final Command okAction = new Command("OK", Command.OK, 1);
    public static final Command okMain = new Command("OK", Command.OK, 1);
    public static final Command okMainAlt = new Command("OK", Command.OK, 1);
    public static final Command save = new Command("Save", Command.OK, 1);
    public static final Command yes = new Command("Yes", Command.OK, 1);
    /**
     * No is a CANCEL command, so it takes the left soft key while Yes, an OK command, does not.
     */
    public static final Command no = new Command("No", Command.CANCEL, 1);
    public static final Command accept = new Command("Accept", Command.OK, 1);
    /**
     * Reject is CANCEL as well, pairing with the OK-typed Accept.
     */
    public static final Command reject = new Command("Reject", Command.CANCEL, 1);

    // Lists and files
    public static final Command openCommand = new Command("Open", Command.OK, 1);
    public static final Command select = new Command("Select", Command.OK, 1);
    /**
     * Download, Forward and Refresh are SCREEN commands; their priorities 2, 3 and 4 set their
     * order among a screen's menu commands.
     */
    public static final Command download = new Command("Download", Command.SCREEN, 2);
    public static final Command forward = new Command("Forward", Command.SCREEN, 3);
    public static final Command refresh = new Command("Refresh", Command.SCREEN, 4);
    public static final Command checkForNew = new Command("Check for new", Command.SCREEN, 3);
    public static final Command viewProfile = new Command("View profile", Command.SCREEN, 2);
    public static final Command profile = new Command("Profile", Command.SCREEN, 4);
    /**
     * An ITEM command, tied to the focused item rather than to the whole screen.
     */
    public static final Command reply = new Command("Reply", Command.ITEM, 1);
    /**
     * The label "Delete" is shared by remove, deleteContactMenu and deleteItem at different
     * priorities; each screen matches the instance it added.
     */
    public static final Command remove = new Command("Delete", Command.SCREEN, 5);
    public static final Command current = new Command("Current", Command.SCREEN, 1);
    public static final Command all = new Command("All", Command.SCREEN, 2);
    public static final Command turnPage = new Command("Turn page", Command.SCREEN, 6);
    /**
     * Previous page and Next page take priorities 1 and 2, so they rank ahead of Turn page at 6.
     */
    public static final Command previousPage = new Command("Previous page", Command.SCREEN, 1);
    public static final Command nextPage = new Command("Next page", Command.SCREEN, 2);
    public static final Command goTo = new Command("Go to", Command.SCREEN, 6);
    public static final Command previousItem = new Command("Previous", Command.SCREEN, 1);
    public static final Command nextItem = new Command("Next", Command.SCREEN, 2);

    // Accounts
    public static final Command login = new Command("Login", Command.OK, 1);
    /**
     * A second Login instance with identical settings, told apart by identity.
     */
    public static final Command loginAlt = new Command("Login", Command.OK, 1);
    public static final Command signUp = new Command("Sign up", Command.OK, 1);
    /**
     * Unlike signUp, this one is a SCREEN command at priority 2, so it ranks after an OK command
     * at priority 1.
     */
    public static final Command signUpAlt = new Command("Sign up", Command.SCREEN, 2);
    /**
     * Shares the label "Next" with nextItem but is an OK command rather than a SCREEN one.
     */
    public static final Command nextStep = new Command("Next", Command.OK, 1);

    // Composing and sending
    public static final Command send = new Command("Send", Command.OK, 1);
    public static final Command selectRecipient = new Command("Select recipient", Command.SCREEN, 2);
    public static final Command keyInRecipient = new Command("Key in recipient", Command.SCREEN, 3);
    /**
     * Mobile number and Email take priorities 1 and 2, so they list in that order.
     */
    public static final Command mobile = new Command("Mobile number", Command.SCREEN, 1);
    public static final Command email = new Command("Email", Command.SCREEN, 2);
    public static final Command attach = new Command("Attach", Command.SCREEN, 2);
    public static final Command shoot = new Command("Shoot", Command.OK, 1);
    /**
     * Shoot is the OK action; Reshoot is a SCREEN command at priority 2.
     */
    public static final Command reshoot = new Command("Reshoot", Command.SCREEN, 2);

    // Contact lists
    public static final Command sendFile = new Command("Send file", Command.SCREEN, 2);
    public static final Command viewContact = new Command("View", Command.SCREEN, 3);
    public static final Command editContact = new Command("Edit", Command.SCREEN, 4);
    public static final Command addContactMenu = new Command("Add", Command.SCREEN, 5);
    public static final Command importContact = new Command("Import", Command.SCREEN, 6);
    public static final Command deleteContactMenu = new Command("Delete", Command.SCREEN, 6);

    // MSN
    public static final Command myStatus = new Command("My status", Command.SCREEN, 2);
    /**
     * The status commands run from priority 1 to 7 in the order they are declared, so a menu shows
     * them in that sequence.
     */
    public static final Command online = new Command("Online", Command.SCREEN, 1);
    public static final Command busy = new Command("Busy", Command.SCREEN, 2);
    public static final Command beRightBack = new Command("Be right back", Command.SCREEN, 3);
    public static final Command away = new Command("Away", Command.SCREEN, 4);
    public static final Command inCall = new Command("On the phone", Command.SCREEN, 5);
    public static final Command outToLunch = new Command("Out to lunch", Command.SCREEN, 6);
    public static final Command offline = new Command("Appear offline", Command.SCREEN, 7);
    public static final Command currentContact = new Command("Current contact", Command.SCREEN, 1);
    public static final Command compose = new Command("Compose", Command.SCREEN, 1);
    public static final Command details = new Command("Details", Command.SCREEN, 3);
    public static final Command deleteItem = new Command("Delete", Command.SCREEN, 4);
    /**
     * displayName and changeDisplayName share priority 3 and differ only in label.
     */
    public static final Command displayName = new Command("My display name", Command.SCREEN, 3);
    public static final Command changeDisplayName = new Command("Change display name", Command.SCREEN, 3);
    public static final Command hideOfflinesToggle = new Command("Show/hide offline", Command.SCREEN, 4);
    public static final Command expandCollapseAll = new Command("Expand/collapse all", Command.SCREEN, 5);
    public static final Command msgAlertToggle = new Command("Message alert", Command.SCREEN, 6);
    public static final Command createGroupCommand = new Command("Create a group", Command.SCREEN, 6);
    public static final Command addContact = new Command("Add a contact", Command.SCREEN, 6);
    public static final Command messageList = new Command("Message list", Command.SCREEN, 7);
    public static final Command moveTo = new Command("Move to", Command.SCREEN, 7);
    /**
     * Log out has the highest number here, 8, so it ranks last among these MSN commands.
     */
    public static final Command msnLogout = new Command("Log out", Command.SCREEN, 8);
}

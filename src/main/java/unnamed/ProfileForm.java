/*
 * Shows one person's profile as read-only text rows filled from a ChunkReader's fields, with one
 * command that returns to the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ProfileForm extends MessengerCanvas
{
  private String[] profileFields;

  public ProfileForm(String userId)
  {
    // The title is set by initialize, passing userId with "Profile" appended.
    super(null);

    initialize(userId + "Profile");
    initLayout();
    addCommand(MenuCommands.okMainAlt);
    setCommandListener(this);
  }

  /**
   * Fields 4 through 9 are read by position, so cr.fields needs at least ten entries; rows are
   * cleared first so repeated calls replace them.
   */
  public final void showProfile(ChunkReader cr) {
    deleteAll();
    profileFields = cr.fields;

    ScrollingText displayNameField = new ScrollingText("Display name", profileFields[4], Theme.stepperStyle);

    append(displayNameField);

    ScrollingText genderField = null;

    // A gender field of "1" shows Male; any other value shows Female.
    if (profileFields[5].equals("1"))
      genderField = new ScrollingText("Gender ", "Male", Theme.stepperStyle);
    else
      genderField = new ScrollingText("Gender ", "Female", Theme.stepperStyle);
    append(genderField);

    ScrollingText emailField = new ScrollingText("Email", profileFields[6], Theme.stepperStyle);
    append(emailField);

    ScrollingText spaceNameField = new ScrollingText("Space name", profileFields[7], Theme.stepperStyle);
    append(spaceNameField);

    ScrollingText spaceAddressField = new ScrollingText("Space address", profileFields[8], Theme.stepperStyle);
    append(spaceAddressField);

    ScrollingText permissionField = null;
    // "ALL" shows Public and "NONE" shows Private; any other value shows Friends.
    if (profileFields[9].equals("ALL"))
      permissionField = new ScrollingText("Please select permissions:", "Public", Theme.stepperStyle);
    else if (profileFields[9].equals("NONE"))
      permissionField = new ScrollingText("Please select permissions:", "Private", Theme.stepperStyle);
    else
    {
      permissionField = new ScrollingText("Please select permissions:", "Friends", Theme.stepperStyle);
    }
    append(permissionField);
  }

  public final void commandAction(Command aCommand, Displayable aDisplayable) {
    // The superclass handles the command first, then OK returns to the previous screen.
    super.commandAction(aCommand, aDisplayable);
    if (aCommand == MenuCommands.okMainAlt)
      display.setCurrent(previousScreen);
  }
}

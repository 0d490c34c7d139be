/*
 * Shows one shared canvas, reached through getInstance, that lists message recipients in three
 * groups chosen by a type id: recent recipients, the phone's PIM contacts and saved email
 * contacts. open records the group, rebuilds the commands for it, and then loadGroup fills the
 * rows, loading each group's vector once and redrawing from that cache after that. When
 * app.selecting is set the rows are checkable, and okSave copies every checked row into the app's
 * draft as a "SERVICE,name,address" string; otherwise sendFile adds just the focused row.
 * addRecentRecipients later turns those draft strings into the recent list, keeps at most 30,
 * saves it under "RECENTLY_LINKMAN" and empties the draft.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIMItem;

public final class ContactList extends MessengerCanvas implements CommandListener
{
  
  /**
   * The constructor also assigns this, so getInstance creates at most one instance, titled
   * "Contact".
   */
  public static ContactList instance=null;
  
  public static ContactList getInstance()
  {
    if (instance==null)instance=new ContactList("Contact");
    return instance;
  }
  /**
   * loadEmailList replaces this with stored records, each decoded in place into an EmailContact;
   * after a delete it is saved back under "EMAIL_LINKMAN".
   */
  public Vector emailList = new Vector();
  /**
   * Filled by the phone book thread in loadPhoneBook; once it is non-empty it is never reloaded.
   */
  private Vector mobileLinkman = new Vector();
  /**
   * Oldest entry first; addRecentRecipients moves repeats to the end and keeps at most 30.
   */
  private Vector recentList=new Vector();
 
  /**
   * "-1" matches none of the three type ids, so nothing loads until open supplies one.
   */
  private String currentGroup="-1";
  /**
   * Group ids are compared with equals in updateCommands, loadGroup and deleteContact.
   */
  public static String RECENT_TYPE="1";
  public static String PHONEBOOK_TYPE="2";
  public static String EMAIL_TYPE="3";

  private ContactList(String title)
  {
    super(title);
    initialize(title);
    instance=this;
  }
  
  /**
   * Commands must be rebuilt before loadGroup; both read app.selecting, which decides between
   * checkable and plain rows.
   */
  public final void open(String groupId)
  {
    currentGroup=groupId;
	display.setCurrent(this);
	updateCommands(currentGroup);
    setCommandListener(this);
    loadGroup(currentGroup);
  }
  
  public final void commandAction(Command command, Displayable displayable)
  {
    // Rows with resource.index 0 are MSN contacts; sending to them needs a verified MSN profile,
    // else a popup offers login, and its yes command opens the MSN login screen.
    if (command==MenuCommands.sendFile)
    {
      if (getCurrentItem()==null) 
      {
        return;
      }
      IconItem curItem=(IconItem)getCurrentItem();
      AccountData msn=SettingsManager.findProfile("MSN");
      if (curItem.resource.index==0&&!msn.verified) 
      {
        Popup.show("You haven't login MSN, login now?", true, Popup.loginAction);
      }
      else
      {
        // The focused contact goes into the draft before the content picker is shown.
        sendSelected(true);
        app.showScreen(this, new ContentTypePicker());
      }
      
    }
    else if (command==MenuCommands.viewContact)
    {
      Item2 selected=getCurrentItem();
      if (selected==null)
      {
        return;
      }
      else
      {
    	ProfileScreen profileScreen=new ProfileScreen((IconItem)getCurrentItem());
        
        app.showScreen(this, profileScreen);
      }
    }
    else if (command==MenuCommands.editContact)
    {
      if (getCurrentItem()==null)
      {
        return;
      }
      IconItem curItem=(IconItem)getCurrentItem();
      // Only the email group offers editContact, so its rows hold EmailContact resources.
      EmailContact contact=(EmailContact)curItem.resource;
      openContact(contact);
    }
    else if (command==MenuCommands.addContactMenu) 
    {
      openNewContact();
    }
    else if (command==MenuCommands.importContact) 
    {
    }
    else if (command==MenuCommands.deleteContactMenu) 
    {
      deleteContact();
    }
    else if (command==MenuCommands.okSave)
    {
      // Copies every checked row into the draft, leaves selecting mode and goes back to the screen
      // before the one that opened this list.
      sendSelected(false);
      app.selecting=false;
      display.setCurrent(((MessengerCanvas)previousScreen).previousScreen);
    }
    else if (command==MenuCommands.cancelAction||command==MenuCommands.backAlt)
    {
      
      if (app.selecting)
      {
        display.setCurrent(previousScreen);
      }
      else
      {
        display.setCurrent(previousScreen);
      }
    }
    else if (command ==MenuCommands.yes)
    {
    // Reached from the login popup shown for an unverified MSN profile.
    LoginScreen loginScreen=LoginScreen.getInstance("MSN");  
    	app.showScreen(this, loginScreen);
    }
  }

/**
 * Returns "" for a null item and null when the item's list doesn't support Contact.TEL or the item
 * has no number.
 */
public static String getPhoneNumber(PIMItem item)
{
  if (item==null)
  {
    return "";
  }
  String number=null;
  // Walks the list's supported fields, and if TEL is among them and the item has a TEL value,
  // takes the first one; for example, a list without TEL leaves number null.
  int[] fields = item.getPIMList().getSupportedFields();
  for (int i=0; i<fields.length; i++)
  {
    if (fields[i]==Contact.TEL&&item.countValues(Contact.TEL)>0)
    {
      number=item.getString(fields[i],0);
    }
  }
  return number;
}

/**
 * With sendOne true only the focused row is added; with false every checked row is added, which
 * relies on the rows being IconMenuItems, and the show methods build those only in selecting mode.
 */
private void sendSelected(boolean sendOne)
{
	if (getCurrentItem()==null)return;
    Draft recipients=app.getDraft();
    Vector contacts=recipients.entries;
    if (sendOne)
    {
      IconItem curItem=(IconItem)getCurrentItem();
      // Resource index picks the service prefix: 0 MSN, 3 EMAIL, 4 SMS, 5 YAHOO (a Topic using
      // title and subtitle); any other index adds nothing.
      if (curItem.resource.index==0)//msn
      {
        EmailContact contact =(EmailContact)curItem.resource;
        contacts.addElement("MSN,"+contact.displayName+","+contact.address);
      }
      else if (curItem.resource.index==3)//email
      {
        EmailContact contact =(EmailContact)curItem.resource;
        contacts.addElement("EMAIL,"+contact.displayName+","+contact.address);
      }
      else if (curItem.resource.index==4)//mobile
      {
        EmailContact contact =(EmailContact)curItem.resource;
        // Phone contacts keep the number in displayName (see loadPhoneBook); if it is empty, the
        // number is read again from the PIM item.
        if (contact.displayName==null||contact.displayName.equals(""))
        {
          PIMItem pimItem=contact.pimItem;
           {
             if(pimItem!=null)
            {
              String number = getPhoneNumber(pimItem);
              contact.displayName=number;
            }
          }
        }
        contacts.addElement("SMS,"+contact.displayName+","+contact.address);        
      }
      else if (curItem.resource.index==5)
      {
        Topic contact =(Topic)curItem.resource;
        contacts.addElement("YAHOO,"+contact.title+","+contact.subtitle);
      }
      return;
    }
	 // In this path only indices 0, 3 and 4 add entries.
	 for (int i = 0; i < getItemCount(); i++)
	 {
		 IconMenuItem item = (IconMenuItem)getItem(i);
		 if (item.checked)
		 {
	    	if (item.resource.index==0)//msn  
	    	{
	    		EmailContact contact = (EmailContact)item.resource;
	    		// MSN entries take name and address from the stored contact found by displayName,
	    		// not from the row itself.
	    		Topic buddy = store.findContact(contact.displayName);
	    		contacts.addElement("MSN,"+buddy.title+","+buddy.subtitle);
	    	} 
	    	else if (item.resource.index==3)         
	    	{
	    		EmailContact contact = (EmailContact)item.resource;  
	    		contacts.addElement("EMAIL,"+contact.displayName+","+contact.address);
	    	}
	    	else if (item.resource.index==4)//mobile
	    	{
	    		EmailContact contact = (EmailContact)item.resource;
	            if (contact.displayName==null||contact.displayName.equals(""))
	            {
	              PIMItem pimItem=contact.pimItem;
	               {
	                 if(pimItem!=null)
	                {
	                  String number = getPhoneNumber(pimItem);
	                  contact.displayName=number;
	                }
	              }
	            }
	            contacts.addElement("SMS,"+contact.displayName+","+contact.address);
	        }
		 }
	 }    
}

private void updateCommands(String groupId)
{
  // All eight commands are removed first, so reopening with another group or mode does not leave
  // stale ones.
  removeCommand(MenuCommands.okSave);
  removeCommand(MenuCommands.cancelAction);
  removeCommand(MenuCommands.sendFile);
  removeCommand(MenuCommands.viewContact);
  removeCommand(MenuCommands.deleteContactMenu);
  removeCommand(MenuCommands.backAlt);
  removeCommand(MenuCommands.editContact); 
  removeCommand(MenuCommands.addContactMenu);
  
  // Selecting mode offers only confirm and cancel; otherwise each group gets its own set, with
  // edit and add only for email, and delete for recent and email.
  if (app.selecting)
  {
      addCommand(MenuCommands.okSave);
      addCommand(MenuCommands.cancelAction);
  }
  else
  {
  	clearMenu();
  	
  	if (groupId.equals(ContactList.RECENT_TYPE))
  	{
  	  addCommand(MenuCommands.sendFile);
  	  addCommand(MenuCommands.viewContact);
  	  addCommand(MenuCommands.deleteContactMenu);
  	  addCommand(MenuCommands.backAlt);
  	}
  	else if (groupId.equals(ContactList.PHONEBOOK_TYPE))
  	{
  	  addCommand(MenuCommands.sendFile);
  	  addCommand(MenuCommands.viewContact);
  	  addCommand(MenuCommands.backAlt);
    }
  	else if (groupId.equals(ContactList.EMAIL_TYPE))
  	{
  	  addCommand(MenuCommands.sendFile);
  	  addCommand(MenuCommands.viewContact);
  	  addCommand(MenuCommands.editContact);
  	  addCommand(MenuCommands.deleteContactMenu);
  	  addCommand(MenuCommands.addContactMenu);
  	  addCommand(MenuCommands.backAlt);
    }
  }
}

private void loadGroup(String groupId)
{
  // A group is loaded from storage only while its vector is empty, so an empty group is reloaded
  // on every open.
  deleteAll();
  
	if (groupId.equals(ContactList.RECENT_TYPE))
	{
	  if (recentList.size()<=0)
	  {
	    loadRecentList(); 
	  }
		else
		{
		  showRecentList();
		}
	  connection.setTitle("Recent recipients");  
	}
	else if (groupId.equals(ContactList.PHONEBOOK_TYPE))
	{
	  if (mobileLinkman.size()<=0)
	  {
	    loadPhoneBook();
	  }
	  else 
	  {
	    showPhoneList(); 
	  } 
	  connection.setTitle("Phone book"); 
	}
	else if (groupId.equals(ContactList.EMAIL_TYPE))
	{
	  if (emailList.size()<=0)
	  {
	    loadEmailList();
	  } 
	  else
	  {
	    showEmailList();
	  }
	  connection.setTitle("Email");
	}
}

private void loadEmailList()
{
  // loadRecords yields raw byte[] records; each is replaced at the same index by its decoded
  // EmailContact, and a record that fails to decode leaves an empty EmailContact(3) in its place.
  emailList = MessageService.loadRecords("EMAIL_LINKMAN");  
  for (int i=0; i<emailList.size(); i++) 
  {
    byte[] record = (byte[])emailList.elementAt(i);
    EmailContact contact = new EmailContact(3);
    try
    {
  	  contact  = (EmailContact)contact.fromBytes(record);
    }
    catch (Exception e)
    {

    }
    emailList.setElementAt(contact, i);
  }   
  // Shows a single "No contacts!" row when nothing was stored.
  if (emailList == null || emailList.size() == 0) 
  {
   	append(new ScrollingText(null, "No contacts!"));
  } 
  else 
  {
    showEmailList();
  }
}

private void openNewContact()
{
  AddContactScreen addNewContact=new AddContactScreen();
  addNewContact.previousScreen=this;
  display.setCurrent(addNewContact);
}

/**
 * Always returns false; commandAction ignores the result.
 */
private boolean openContact(EmailContact contact)
{
  AddContactScreen newScreen = new AddContactScreen(contact);
  newScreen.previousScreen=this;
  display.setCurrent(newScreen);
	return false;
}

private void deleteContact()
{
  if (getCurrentItem()==null)
  {
    return;
  }
  IconItem curItem=(IconItem)getCurrentItem();
  // Only the email and recent groups are handled, and the phone book offers no delete command. The
  // vector is saved even when nothing was removed, but the rows are redrawn only after a removal.
  if (currentGroup.equals(EMAIL_TYPE))
  {
  	boolean removed = emailList.removeElement(curItem.resource);
  	if (removed)showEmailList();
    MessageService.saveVectorToStore(emailList,"EMAIL_LINKMAN");
  }
  else if (currentGroup.equals(RECENT_TYPE))
  {
    boolean removed = recentList.removeElement(curItem.resource);
  	if (removed)showRecentList();  	 
    MessageService.saveVectorToStore(recentList,"RECENTLY_LINKMAN");
  }
} 

/**
 * Labels are "address displayName"; in selecting mode the rows are IconMenuItems so they can be
 * checked.
 */
public final void showEmailList()
{
	deleteAll();
    Enumeration enumeration = emailList.elements();
    while (enumeration.hasMoreElements()) 
    {
      EmailContact contact = (EmailContact)enumeration.nextElement();
      if (app.selecting)
      {
        IconMenuItem item= new IconMenuItem(contact.address+" "+contact.displayName, null);
        item.resource=contact;
        append(item);
      }
      else
      {
        IconItem item= new IconItem(contact.address+" "+contact.displayName, null);
        item.resource=contact;
        append(item);
      }
    }	
}

public final void showPhoneList()
{
  deleteAll();
  Enumeration enumeration=mobileLinkman.elements();
  while (enumeration.hasMoreElements()) 
  {
    EmailContact contact=(EmailContact)enumeration.nextElement();
    if (app.selecting)
    {
      // For phone contacts, address holds the contact's name, so it alone forms the label.
      IconMenuItem item= new IconMenuItem(contact.address, null);
      item.resource=contact;
      append(item);
    }
    else
    {
      IconItem item= new IconItem(contact.address, null);
      item.resource=contact;
      append(item);
    }
  } 
}

private void loadPhoneBook()
{ 
    // Rows are cleared on the caller's thread; reading the PIM runs on a new thread, since PIM
    // calls can block, and that thread appends the rows when it finishes.
    deleteAll();
    (new Thread(new Runnable() {

        public final void run() {   
            try
            {
         	   javax.microedition.pim.PIM pim = javax.microedition.pim.PIM.getInstance();
                String[] lists = pim.listPIMLists(javax.microedition.pim.PIM.CONTACT_LIST);
                for (int t = 0; t < lists.length; t++)
                {
                	// Opened READ_WRITE because fillFromNames may store a built formatted name
                	// into the item.
                	javax.microedition.pim.PIMList pimlist = pim.openPIMList(javax.microedition.pim.PIM.CONTACT_LIST, javax.microedition.pim.PIM.READ_WRITE, lists[t]);
                	java.util.Enumeration enumeration =  pimlist.items();
                	while (enumeration.hasMoreElements()) 
                	{
                		javax.microedition.pim.PIMItem pimitem = (javax.microedition.pim.PIMItem)enumeration.nextElement();
                		String name = readName(pimitem);
                	    if (name == null )
                		  {
                		    name = "<Incomplete data>";
                		  }
                	    // getPhoneNumber's value goes into displayName, and the formatted name goes
                	    // into address.
                	    String number = getPhoneNumber(pimitem);
                	     // Type 4 and index 4 mark the entry as a phone contact, which
                	     // sendSelected sends as SMS.
                	     EmailContact mobile = new EmailContact(4);
                	    mobile.address=name;
                	    mobile.displayName=number;
                	    mobile.index=4;
                	    
	                	mobile.pimItem=pimitem;
	                	mobileLinkman.addElement(mobile);
                	}
                }
                // Checked only after every list is read, so an empty phone book shows a single "No
                // contacts!" row.
                if (mobileLinkman == null || mobileLinkman.size() <= 0) 
                {
                	ScrollingText scrollingText=new ScrollingText(null, "No contacts!");
                  append(scrollingText);
                } 
                else 
                {
                  showPhoneList();
                    System.out.println("mobileLinkman.size() =    1111            ");
                }
                return;
            } catch (Exception exception) 
            {  
                 // On any exception the message is shown as text; contacts added before it stay in
                 // mobileLinkman and appear on the next open.
                 appendText(exception.getMessage(), null);
                 
            }
      }

		// Fills the formatted name from the name parts first, then returns it, or null when it is
		// absent or only whitespace.
		private String readName(PIMItem item) {
			int k = nameField();
	        fillFromNames(item);
	        if (item.countValues(k) != 0) {
	            String s = item.getString(k, 0);
	            if (s != null && s.trim().length() != 0)
	            {
	                return s;
	            }
	            return null;
	        } else {
	            return null;
	        }
		}

		// The formatted name field.
		private int nameField() {
            return Contact.FORMATTED_NAME;
        }

        // Builds the formatted name from the given and family name parts (Contact.NAME) when it is missing
        private void fillFromNames(PIMItem item) {
            int k = nameField();
            boolean hasName = false;
            if (item.countValues(k) != 0) {
                String s = item.getString(k, 0);
                if (s != null && s.trim().length() > 0)
                {
                    hasName = true;
                }
            }
            if (!hasName && item.countValues(Contact.NAME) != 0) {
                String nameParts[] = item.getStringArray(Contact.NAME, 0);
                if (nameParts != null) {
                    StringBuffer stringbuffer = new StringBuffer();
                    // The given name (element 1) comes before the family name (element 0), joined
                    // by one space; for example, parts ["Y","X"] give "X Y", and a single present
                    // part is used alone.
                    if (nameParts[1] != null)
                    {
                        stringbuffer.append(nameParts[1]);
                    }
                    if (nameParts[0] != null) {
                        if (stringbuffer.length() > 0)
                        {
                            stringbuffer.append(" ");
                        }
                        stringbuffer.append(nameParts[0]);
                    }
                    String name = stringbuffer.toString().trim();
                    if (name.length() > 0) {
                        // A blank formatted name already present is overwritten with setString; if
                        // none is present, the name is added with addString.
                        if (item.countValues(k) == 0)
                        {
                            item.addString(k, 0, name);
                        } else
                        {
                            item.setString(k, 0, 0, name);
                        }
                    }
                }
            }
        }
         
    	}
            ) 
    ).start();
}

/**
 * Each draft entry is split on commas and used only if it has exactly three parts, so an entry
 * whose name or address contains a comma is skipped.
 */
public final void addRecentRecipients(Draft recipientsGroup)
{
  Vector recipients=recipientsGroup.entries;
  
  for (int i=0;i<recipients.size();i++)
  {
    String entry=recipients.elementAt(i).toString();
    String[] parts=StringUtils.split(entry, ",");
    if (parts.length==3)
    {
    	int index=serviceIndex(parts[0]);
      EmailContact contact=new EmailContact(index);
      
      contact.address=parts[2];
      contact.displayName=parts[1];
      // Loads stored recents first so the new ones merge with them; on an empty store this also
      // appends a "No contacts!" row to this canvas.
      if (recentList.size()==0)
      {
    	  loadRecentList();
      }
      Enumeration enumeration=recentList.elements();
      while (enumeration.hasMoreElements())
      {
        EmailContact recent=(EmailContact)enumeration.nextElement();
        // A repeat (same name, address and service index) is removed, so the re-added copy moves
        // to the end.
        if (recent.displayName.equals(contact.displayName)&&recent.address.equals(contact.address)&&recent.index==index)
        {
          recentList.removeElement(recent);
          break;
        }
      }
      // At 30 entries the oldest is dropped before appending; for example, 30 entries plus a new
      // contact stays at 30, while a repeat first drops to 29, then returns to 30.
      if (recentList.size()==30)
      {
        recentList.removeElementAt(0);
      }
      recentList.addElement(contact);
      
    }
  }
  // Saves once after all entries, then empties the app's current draft.
  MessageService.saveVectorToStore(recentList, "RECENTLY_LINKMAN");
  recipients=app.getDraft().entries;
  recipients.removeAllElements();
}

private void showRecentList()
{
  deleteAll();
  Enumeration enumeration=recentList.elements();
  while (enumeration.hasMoreElements()) 
  {
    EmailContact contact=(EmailContact)enumeration.nextElement();
    if (app.selecting)
    {
      IconMenuItem item=new IconMenuItem(contact.address+" "+contact.displayName, null);
      item.resource=contact;
      append(item);
    }
    else
    {
      IconItem item=new IconItem(contact.address+" "+contact.displayName, null);
      item.resource=contact;
      append(item);
    }
  }
}

private void loadRecentList()
{
  recentList = MessageService.loadRecords("RECENTLY_LINKMAN");  
  for (int i=0; i<recentList.size(); i++) 
  {
    byte[] record = (byte[])recentList.elementAt(i);
    // A record that fails to decode stays as an empty EmailContact(-1).
    EmailContact contact = new EmailContact(-1);
    try
    {
  	  contact  = (EmailContact)contact.fromBytes(record);
    }
    catch (Exception e)
    {

    }
    recentList.setElementAt(contact, i);
  }   
  if (recentList == null || recentList.size() == 0) 
  {
   	append(new ScrollingText(null, "No contacts!"));
  } 
  else 
  {
    showRecentList();
  }
}






public final void keyPressed(int code)
{
  int gameAction=getGameAction(code);
  // While a Popup dialog is up, keys go only to the dialog handling.
  if (Popup.active)
  {
	  super.keyPressed(code);
	  return;
  }
  // Saved before super handles the key, so a FIRE used inside the open menu does not also toggle a
  // row.
  final boolean menuWasOpen=menuOpen;
  super.keyPressed(code);
  if (!menuWasOpen)
  {
      // In selecting mode FIRE toggles the focused row's check, except on MSN rows while the MSN
      // profile is unverified, which raise the login popup instead.
      if (gameAction==Canvas.FIRE&&app.selecting)
      {
        if (getCurrentItem()==null) 
        {
          return;
        }
        IconMenuItem curItem=(IconMenuItem)getCurrentItem();
        AccountData msn=SettingsManager.findProfile("MSN");
        if (curItem.resource.index==0&&!msn.verified) 
        {
            Popup.show("You haven't login MSN, login now?", true, Popup.loginAction);
        }
        else
        {
          IconMenuItem item=(IconMenuItem)getCurrentItem();
          item.toggle();
        }
        repaint();
      }
  }
}

public final void showNotify()
{
  super.showNotify();
}



}

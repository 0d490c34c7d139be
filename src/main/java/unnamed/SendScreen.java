/*
 * Compose screen on which the user builds a recipient list in the shared app draft, enters a
 * subject (plus a description for "TEXT"), optionally receives an attachment, and sends. When a
 * type is given, the constructor pre-sizes a "WBG" request whose extras slots are filled by index
 * when sending. Attachments arrive either as bytes through onContactAdded or as a url through
 * onMessageReceived, and attachmentKind records which. On send, validate gates the action. A null
 * type sends an "SRG" share request directly, using the item set by onItemLoaded. Otherwise the
 * screen uploads through a CommandProcessor, and in threaded mode it follows the upload with an
 * "SRG" request that lists the draft entries.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Compose screen for sending to the recipients held in the app draft. A null type sends plain
 * text through sendText; any other type goes through send and an upload request.
 */
public final class SendScreen extends MessengerCanvas implements CommandListener, ChatListener, CommandHandler
{	

	/**
	 * Displays the chosen recipients. validate checks its recipient value.
	 */
	private IconTextItem recipientField;
	private InputField subjectField;
	private InputField descriptionField;
	/**
	 * Built once per screen and reused on every send. Its extras have slots 0–6 for "TEXT" and 0–9
	 * otherwise.
	 */
	private ProtocolMessage request;
	public PictureItem attachmentItem;
	public String type;
	/**
	 * Holds the attachment bytes when attachmentKind is 1. attachmentUrl below is used instead
	 * when attachmentKind is 0.
	 */
	private byte[] attachmentData;
	private String attachmentUrl;
	public int attachmentSize;
	// 0 = attachment given by url, 1 = attachment given as data, -1 = none
	private int attachmentKind;
	
	private String fileName;
	private String mediaType;
	private String dateText;
	/**
	 * Local reference to the recipient draft, set by showDraft or by the okMain input handler.
	 * fillRequest writes the subject into it.
	 */
	private Draft draft;
	
	private TextBox inputBox;
	/**
	 * Selects the background upload-then-share path in send.
	 */
	public boolean threaded;
	/**
	 * Set by onItemLoaded. sendText reads its itemGuid, so sendText needs onItemLoaded to have run
	 * first.
	 */
	private UserInfo selectedItem;
	private Image image;
	/**
	 * The uploader for the current send. The non-threaded path replaces it on each send, the
	 * threaded path uses the one already set, and cancelUpload stops it.
	 */
	public CommandProcessor sender;
	
	
	public SendScreen(String title, String FileType)
	{
		
		super(null);
		attachmentSize=0;
		attachmentKind=-1;
		fileName=null;
		mediaType=null;
		dateText=null;
		threaded=false;
		type=FileType;
		setup(title, FileType);
		initCommands();
		setCommandListener(this);
		if(type!=null) {
			// The upload request exists only for a non-null type, because sendText builds its own
			// request.
			request=new ProtocolMessage("WBG","CG",currentAccount.email,currentAccount.ownerId);
			request.extras.setSize(7);
			if(type.equals("TEXT")==false) {
				request.extras.setSize(10);
			}
		}
		
	}
	
	private void initCommands() {
		clearMenu();
		addCommand(MenuCommands.send);
		addCommand(MenuCommands.selectRecipient);
		addCommand(MenuCommands.keyInRecipient);
		// mobile and email appear as sub-entries under keyInRecipient. commandAction handles them
		// by opening the matching input box.
		addSubCommand(MenuCommands.mobile,MenuCommands.keyInRecipient);
		addSubCommand(MenuCommands.email,MenuCommands.keyInRecipient);
		addCommand(MenuCommands.closeAlert);
	}
	
	private void setup(String title, String FileType) {
		super.initialize(title);
		String sLabel = "Press OK to select";
		recipientField = new IconTextItem(sLabel, null, Theme.tileStyle);			
		recipientField.setText("To:");
		recipientField.addCommand(MenuCommands.remove);
		recipientField.listener = this;
		append(recipientField);	
		subjectField = new InputField("Subject:", "", 40, 0,
		        Theme.tileActiveStyle);
		append(subjectField);
		
		// The description field exists only for "TEXT". validate and fillRequest read it only
		// under the same condition.
		if((FileType!=null) && FileType.equals("TEXT")){
			descriptionField = new InputField("Description:", "", 1000, 0,
			        Theme.wideTileActiveStyle);
			append(descriptionField);
		}
			
	}

	public  void onCommand(Command cmd, Item2 item2) {		
		if(cmd == MenuCommands.remove ) {
			// Removal opens DeleteScreen only when the draft has at least one entry.
			if( app.getDraft().entryCount() > 0 )
			app.showScreen(this, new DeleteScreen());
		}		
		
		}
	
	public  void commandAction(Command cmd, Displayable disp) {
		super.commandAction(cmd,disp);
		if( cmd == MenuCommands.send ) {
			if( validate() ) {								
				if(type!=null){
					send();
				}else{
					sendText();
				}
				
				connect(true);
			}
		} else if( cmd == MenuCommands.selectRecipient) {
			selectRecipient();
		} else if( cmd == MenuCommands.mobile) {		
			showInputBox("Please key in recipient's mobile number");
		} else if( cmd == MenuCommands.email) {
			showInputBox("Please key in recipient's Email");
		} else if( cmd == MenuCommands.closeAlert) {
			// Clears the draft and the selecting flag set by selectRecipient before returning to
			// the previous screen.
			app.draft = null;
			app.selecting = false;
			display.setCurrent(previousScreen);
		} else if( cmd ==  MenuCommands.okMain) {
            String sInput = inputBox.getString();            
			draft = app.getDraft();
			// indexOf(...) > 0 means an '@' at position 0 is not treated as an email, so such
			// input falls through to the phone check. Valid input is stored as "KIND,value,value",
			// for example "SMS,12345,12345".
			if( sInput.indexOf( "@" ) > 0 ) {
				if( StringUtils.isEmail(sInput)==false) {
					Popup.show( "Please type in correct Email address, such as xxx@xxx.com", 
						true, Popup.TYPE_MESSAGE );
				} else {					
					draft.entries.addElement( new StringBuffer().append( "EMAIL,").append( sInput
							 ).append( "," ).append( sInput ).toString()  );
					// Clearing loaded makes validate require a recipient from now on.
					app.getDraft().loaded = false;
				}
			} else if( StringUtils.isPhoneNumber( sInput)==false ) {								
					Popup.show( "Invalid mobile number", true, Popup.TYPE_MESSAGE );
			} else {				
				draft.entries.addElement( new StringBuffer().append( "SMS,").append( sInput
						).append( "," ).append( sInput ).toString()  );
				app.getDraft().loaded = false;
				
			}
			// Runs even after an invalid-input popup, so the screen always comes back with the
			// current draft shown.
			showDraft(draft);					
			display.setCurrent(this);
	
		} else if( cmd == MenuCommands.cancelAction) {
			display.setCurrent(this);
		}
			
	}
	

	
	private void showInputBox(String prompt) {
		int style=TextField.PHONENUMBER;
		// The email constraint is chosen by exact match on the prompt text, which must stay
		// identical to the text passed from commandAction.
		if(prompt.equals("Please key in recipient's Email")) {
			style=TextField.EMAILADDR;
			inputBox = new TextBox(prompt,"",1000,style); 
		} else{
			style=TextField.PHONENUMBER; 
			inputBox = new TextBox(prompt,"",1000,style);
		}		

		inputBox.addCommand(MenuCommands.okMain);	
		inputBox.addCommand(MenuCommands.cancelAction);
		inputBox.setCommandListener(this);
		display.setCurrent(inputBox);
		
	}
	private void selectRecipient() {
		// The selecting flag is cleared again by closeAlert, and the contact menu is told to
		// return to this screen.
		app.selecting = true;
		app.getDraft().loaded = false;
		ContactMenu contactList = ContactMenu.getInstance();
		contactList.previousScreen = this;
		display.setCurrent(contactList); 		
	}
	
	/**
	 * While the draft is loaded (shown as "Only save to MyLocker"), no recipient is required.
	 * Otherwise the recipient must not be null, empty or the placeholder label. The placeholder
	 * must match the text used in setup and showNotify.
	 */
	private boolean validate() {
		if(app.getDraft().loaded){
			if( subjectField.getValue().equals("") ) {
				Popup.show("The subject can't be empty", true, Popup.TYPE_MESSAGE );
				return false;
			} 
			if(type!=null && type.equals("TEXT")) {
				if( descriptionField.getValue().equals("") ) {
					Popup.show("The description can't be empty", true, Popup.TYPE_MESSAGE );
					return false;
				} 
			}
		} else {
					
			if( recipientField.recipient == null || recipientField.recipient.equals("") || recipientField.recipient.equals("Press OK to select")) {
				Popup.show("Please select recipient", true, Popup.TYPE_MESSAGE );
				return false;
			} 
			if( subjectField.getValue().equals("") ) {
				Popup.show("The subject can't be empty", true, Popup.TYPE_MESSAGE );
				return false;
			}
						
			if(type!=null && type.equals("TEXT")) {
				if( descriptionField.getValue().equals("") ) {
					Popup.show("The description can't be empty", true, Popup.TYPE_MESSAGE );
					return false;
				} 
			}
		}
		return true;
	}
	
	/**
	 * Writes the description into slot 5 for "TEXT" and the current time, to the minute, into slot
	 * 4. It also stores the subject in draft.text, which the threaded send later reads as g.text.
	 */
	private void fillRequest(){
		if(type.equals("TEXT")) {
			request.extras.setElementAt(descriptionField.getValue(),5);
		}
		request.extras.setElementAt(DateUtils.formatDateMinutes(new java.util.Date()),4);	
		
		draft.text = subjectField.getValue();
		
	}
	

	/**
	 * Built by buildRequest. The threaded path in send uploads it without rebuilding it.
	 */
	public MessagePart packet;
	/**
	 * Calls fillRequest first, so an attachment can then overwrite slot 4 with the file name. Slot
	 * map: 0 "1", 1 "NONE", 2 "2" with an attachment and "1" without, 3 "WX", 6 media type, 7 file
	 * name, 9 date. Packet type 1 carries the bytes, while type 0 carries the url and
	 * attachmentSize.
	 */
	private ProtocolMessage buildRequest(CommandProcessor uploader)
	{
		fillRequest();
		boolean hasAttachment=false;
		packet=new MessagePart();

			
		if((attachmentKind==1) && (attachmentData!=null)) {
			hasAttachment=true;
			packet.length = attachmentData.length;
			packet.type = 1;
			packet.content = attachmentData;
			uploader.setSource(packet);
		} else if((attachmentKind==0) && (attachmentUrl!=null)) {
			hasAttachment=true;
			packet.type = 0;
			packet.address = attachmentUrl;
			packet.length = attachmentSize;
			uploader.setSource(packet);
		}
		if(hasAttachment)
		{
			request.extras.setElementAt(mediaType,6);
			request.extras.setElementAt(fileName,7);
			request.extras.setElementAt("2",2);
			request.extras.setElementAt(dateText,9);
			
			request.extras.setElementAt(fileName,4);
			}
		else
		{
			request.extras.setElementAt("1",2);
			
			}
		
		
		request.extras.setElementAt("1",0);
		request.extras.setElementAt("NONE",1);
		
		request.extras.setElementAt("WX",3);
		return request;
	}

	
	public  void onCancel( ) {
		display.setCurrent( ContentTypePicker.getInstance() );	  	
	}

	public  void onContactAdded( String name, byte[] source, int port, int h, String cc, Image img ) {
		display.setCurrent(this);
		// An empty byte array means nothing was attached. The image is stored before
		// setPhotoAttachment because the "HP" preview reads it.
		if( source.length == 0 )	return;
		this.image = img;
		setPhotoAttachment(name,source, cc);
		
	}
	public void onStatusChanged( int status )
	{
		
	}
	
	public  void onRefresh( ) {
			display.setCurrent( ContentTypePicker.getInstance() );	
	}
	public void onMessageReceived( String url, String name, long size, String dateTime ) {
		display.setCurrent(this);
		// A null or empty url is ignored after the screen is shown again.
		if(url!=null && (url.equals("")==false)) {
			setAttachment(url,name, size, dateTime);
			}
		}
	
	/**
	 * Records a url-based attachment and appends a preview item plus a size line to the screen.
	 */
	private void setAttachment(String url_,String name_, long size_, String dateTime_) {
		attachmentUrl=url_;		
		fileName=name_;
		dateText=dateTime_;
		attachmentKind = 0;
		mediaType = StringUtils.getFileType(fileName);
		attachmentSize=(int)size_;
		try{
			if(type.equals("HP")) {
				// 40<<10 is 40960 bytes. A larger "HP" file gets a stock icon instead of being
				// decoded, and a smaller one is read and decoded from its stream.
				if(attachmentSize>40<<10){
					attachmentItem=new PictureItem(fileName,Icons.bFrames[5],1,fileName,Theme.radioStyle );	
				} else {
					InputStream is = FileIo.openStream(url_);
					try {
						attachmentItem=new PictureItem(fileName,Image.createImage(is),1,fileName,Theme.radioStyle );
					} finally {
						is.close();
					}
																	
				}
				append(attachmentItem);
			} else if(type.equals("HM")) {
				attachmentItem=new PictureItem(fileName,Icons.bFrames[6],1,fileName,Theme.radioStyle );
				append(attachmentItem);
			} else if(type.equals("HV")) {
				attachmentItem=new PictureItem(fileName,Icons.bFrames[7],1,fileName,Theme.radioStyle );
				append(attachmentItem);
			} else if(type.equals("OTH")) {
				attachmentItem=new PictureItem(fileName,Icons.bFrames[8],1,fileName,Theme.radioStyle );
				append(attachmentItem);
			}
		}catch(Exception e){
			
		}
		// Sizes are shown in whole kilobytes, and anything under 1024 bytes shows as 1. For
		// example, 5000 bytes becomes 5000/1024 = 4, giving "Size:[4K]".
		long sz= (size_<1024L)?1L:size_/1024L;
		String sizeS=(new StringBuffer().append("Size:[").append(sz).append("K]")).toString();
		
		ScrollingText sizeText=new ScrollingText(null, sizeS, Theme.titleStyle);
		append(sizeText);
	}
	
	/**
	 * Here the parameter type shadows the field. It holds the name passed to onContactAdded and
	 * becomes the media type. The file name is the current time to the minute plus "." plus cc.
	 */
	private void setPhotoAttachment(String type, byte[] data, String cc) {
		attachmentData = data;
		String ID = (new StringBuffer().append("").append( StringUtils.nextId())).toString();
		fileName = (new StringBuffer().append( DateUtils.formatDateMinutes(new java.util.Date())).append(".").append(
				cc)).toString();
		attachmentKind = 1;
		mediaType=type;
		dateText = DateUtils.formatRfc1123(new Date());

		attachmentSize= attachmentData.length;
				

		try{
			if(type.equals("HP")) {
				attachmentItem=new PictureItem(null,image,1,fileName,Theme.radioStyle );
				append(attachmentItem);
			} else if(type.equals("HM")) {
				attachmentItem=new PictureItem(null,Icons.bFrames[6],1,fileName,Theme.radioStyle );
				append(attachmentItem);
			} else if(type.equals("HV")) {
				attachmentItem=new PictureItem(null,Icons.bFrames[7],1,fileName,Theme.radioStyle );
				append(attachmentItem);
			}
		}catch(Exception e){

		}
		appendText((new StringBuffer().append("Size:[").append(
				((attachmentSize < 1024) ? 1
						: (attachmentSize/1024) )).append("K]"))
				.toString(), Theme.titleStyle);


	}
	
	private void send()
	{
		app.draft = draft;
		if((threaded==true) && (draft!=null)){
			// The background path does not call buildRequest. It relies on sender and packet
			// having been set earlier, and it does nothing if sender.usage is null.
			new Thread() {
				
				 public void run(){
					
					if(sender.usage==null) return;

					NetworkTask task = new NetworkTask( null , canvas  );
					task.startUpload( sender, canvas );
					
					String id = app.getDraft().name;
					// The upload is keyed by the draft's name, and a null or empty name skips both
					// the upload and the share.
					if (id != null && !id.equals("")){
						int result=sender.uploadFile( id, packet );
						canvas.signal();
						Popup.hide();
						display.setCurrent( canvas );
						
						// The share is sent only after a zero result and only if the upload was
						// not stopped.
						if (result==0 && !sender.stopped ) {
							// upload successful now send recipients
							display.setCurrent( canvas );
							ProtocolMessage shareRequest = new ProtocolMessage( "SRG", "CG", messageService.session.email, messageService.session.ownerId );
							shareRequest.extras.addElement( "1" );
							shareRequest.extras.addElement( app.getDraft().code );
							Draft g = AppController.getInstance().getDraft();
							String s = messageService.popShareId();
							shareRequest.extras.addElement( s );
							shareRequest.extras.addElement( g.text );
							// With no recipients, the share names a single "CG,email,displayName"
							// entry for the current session's own account, with a count of "1".
							if (g.entryCount() == 0) {
								shareRequest.extras.addElement( "1" );
								shareRequest.extras.addElement( new StringBuffer().append("CG,").append( messageService.session.email ).append( "," ).append( messageService.session.displayName ).toString()  );
							} else {
								shareRequest.extras.addElement( new StringBuffer().append( g.entryCount() ).append( "" ).toString()  );
								Enumeration e = g.entries.elements();
								while (e.hasMoreElements()){
									shareRequest.extras.addElement(e.nextElement().toString());
								}
							}
						
							task = new NetworkTask( shareRequest, canvas  );
							task.start();
							canvas.connect( false );
						} 
					}
				}
			}.start();
		} else {
			sender = new CommandProcessor();
			ProtocolMessage r = buildRequest(sender);		
			NetworkTask task = new NetworkTask( r, this, sender );
			task.start();		
		}
		
	}
	
	/**
	 * Sends the share request at once, with no upload. The extras are "1", the selected item's
	 * guid, a popped share id, the subject, the entry count, and then each entry.
	 */
	private void sendText() {
		app.draft = draft;
		ProtocolMessage shareRequest = new ProtocolMessage( "SRG", "CG", currentAccount.email, currentAccount.ownerId );
		shareRequest.extras.addElement( "1");
		shareRequest.extras.addElement( selectedItem.itemGuid);						
		String s  = messageService.popShareId();
		shareRequest.extras.addElement(s);
		
		shareRequest.extras.addElement(subjectField.getValue());		
		shareRequest.extras.addElement(new StringBuffer().append("").append(draft.entryCount()).toString());
		Enumeration e = draft.entries.elements();
		while( e.hasMoreElements() ) {
			shareRequest.extras.addElement( e.nextElement().toString());
		}
		
		NetworkTask task = new NetworkTask( shareRequest, this );
		task.start();
	}
	
	private void cancelUpload() {
		if(sender!=null) sender.cancel();		
	}
	 
	public  void pointerPressed( int x, int y ) {

		super.pointerPressed( x, y );
		
	}
	public  void keyPressed( int key ) {
		int action = getGameAction(key);
		// While a popup is showing, FIRE cancels any upload and closes the popup, and the key goes
		// no further.
		if(Popup.active) {
			if( action == Canvas.FIRE){
				cancelUpload();
				Popup.hide();
				return;
			}
		} else {
			// On an empty, idle screen, FIRE opens the recipient picker instead of passing the key
			// on.
			if (getItemCount() == 0 && action == Canvas.FIRE && !busy) {
				selectRecipient();
				return;
			}
		}
		
		super.keyPressed(key);
		repaint();
	}
	
	/** Items come from RssParser. */
	public  void onItemLoaded(BaseEntry entry, Image img) {		
		// The entry must be a UserInfo, or the cast throws. An item with a file type shows a
		// preview and its size, and one without shows its text.
		selectedItem=(UserInfo)entry;		
		if(selectedItem.fileType!=null ) {
			
				if(img!=null) {	
					
					appendImage(img,Theme.radioStyle);
				} else {						
					if(selectedItem.fileType.equals("HM")) {						
						appendImage(Icons.bFrames[6]);
					} else if(selectedItem.fileType.equals("OTH")){						
						appendImage(Icons.bFrames[8]);
					} else {
						
						try {
							
							// Types other than "HM" and "OTH" load a preview from imageUrl. An
							// IOException falls back to a stock icon.
							InputStream is = Connector.openInputStream(selectedItem.imageUrl	);
							try {
								appendImage(Image.createImage(is));
							} finally {
								is.close();
							}
						} catch (IOException ex) {
							
							appendImage(Icons.contactFrames[24]);
						}
					}						
					
				}				
				
				long size=selectedItem.fileLength;
				// Shown in whole kilobytes with a minimum of 1, so 3000 bytes gives "[2 K]".
				int len=(size<1024)?1:(int)(size/1024L);
				append(new ScrollingText("Size:", (new StringBuffer().append("[").append(len).append(" K]")).toString(), Theme.chipSelectedStyle));
				
		} else {
				appendText(selectedItem.text,Theme.labelStyle);
		}		
	}

	/**
	 * A null group is replaced by a new one that also becomes the app draft. Values are joined
	 * with " , \n", so ["a","b"] gives "a , \nb". An empty list leaves the field text unchanged.
	 */
	public void showDraft(Draft g) {
		if( g == null ) {
			g = new Draft();
			app.draft = g;
		}
		draft = g;		
	    Vector v = g.getValues();
	    StringBuffer buff = new StringBuffer();
	    if( v.size() > 0 ) {
	    	buff.append( "" + v.firstElement() );
		}	    
	    for( int i = 1; i < v.size(); i++ ) {	    	
	    	buff.append( " , \n" );
	    	buff.append( "" + v.elementAt(i) );
	    }

		String s = buff.toString();
		if ( !s.equals("")) {			
			recipientField.setRecipient(buff.toString()); 
		}
		
	}

	
	/**
	 * Runs each time the screen is shown. It reloads the draft, then replaces the recipient text
	 * with the loaded label or with the placeholder. The placeholder must match the text validate
	 * rejects.
	 */
	public  void showNotify( ) {
		super.showNotify( );
		showDraft(app.getDraft());
		if( app.getDraft().loaded ) {
			recipientField.setRecipient("Only save to MyLocker"); 
		} else if( app.getDraft().entryCount() == 0 ) {
			recipientField.setRecipient("Press OK to select"); 
		}
	}	
	
	  

}

/*
 * Runs protocol commands for a messaging client: dispatch picks a handler by the message's
 * three-letter type, and most handlers send the request through the shared MessageService, parse
 * element 1 of the reply vector as a ChunkReader, and update the session account or settings. Each
 * handler fills the Slot it is given, setting id to 0 on success and usually putting error text in
 * label. WBG at stage "2" starts a thread that sends the request, uploads a file in acknowledged
 * chunks through uploadFile, and then starts an SrgRequestThread. The caller blocks in
 * awaitResponse until that thread calls notifyWaiter. The upload fields offset, endOffset,
 * chunkCount, stopped and usage persist on the instance between calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

/**
 * One instance keeps per-command state: every dispatch overwrites command and args, and
 * handleEntry reads args rather than its request parameter.
 */
public final class CommandProcessor {
  /**
   * Taken from MessageService.getInstance(); handlers send through it and read or write its
   * session account.
   */
  public MessageService network;
  private String command;
  /**
   * dispatch sets this to the message's own extras vector, so handleEntry's writes through args
   * change the request before it is sent.
   */
  private Vector args = new Vector();

  /**
   * Stored by handleBackgroundSync so the upload thread can send the same request through
   * getLastRequest.
   */
  private ProtocolMessage lastRequest;
  /**
   * The part uploadFile sends; setSource sets it and the upload thread reads it through getSource.
   */
  private MessagePart source;
  /**
   * Shared by the upload branch of handleBackgroundSync and its thread: the thread fills it, and
   * the waiting caller returns it.
   */
  private Slot result = new Slot();
  // Set when the upload thread signals, so a signal sent before the caller waits is not lost.
  private boolean responded = false;
  /**
   * Progress counter: setSource adds to total, in 1024-byte units rounded up, and uploadFile adds
   * to done after each accepted chunk.
   */
  public FileInfo usage;
  /**
   * Set by cancel. uploadFile resets it to false on entry and checks it after each read, and the
   * upload thread checks it before and after the upload.
   */
  public boolean stopped = false;
  /**
   * Inclusive index of the last byte in the chunk being sent.
   */
  public int endOffset = 0;
  /**
   * Counts every read that returned data, including the read on which a cancellation is noticed.
   */
  public int chunkCount = 0;
  /**
   * Byte position of the next chunk. uploadFile never resets it, so a later call on the same
   * instance skips ahead to where the previous upload stopped.
   */
  public int offset = 0;

  public CommandProcessor() {
    this.network = MessageService.getInstance();
  }

  public final void setSource(MessagePart source) {
    this.source = source;
    try {
      this.usage = new FileInfo();
      // Examples: length 500 adds 1, length 1024 adds 2 and length 3000 adds 3000/1024+1 = 3. If
      // source is null, the exception is swallowed and usage keeps its fresh value.
      usage.total += (source.length < 1024) ? 1 : (source.length / 1024 + 1);
    }
    catch(Exception exception) {}
  }

  /**
   * The type must match exactly; an unknown type returns an untouched Slot. Handlers modify the
   * Slot passed in, so if a handler throws, the swallowed exception leaves that same Slot with
   * whatever fields were set before the throw.
   */
  public final Slot dispatch(ProtocolMessage message) {
    Slot result = new Slot();
    this.command = message.type;
    this.args = message.extras;
    try {
      if(command.equals("ENT")) {
        result = handleEntry(message, result);
      }
      else if(command.equals("BYE")) { result = handleBye(message, result); }
      else if(command.equals("SVR")) { result = handleServer(message, result); }
      else if(command.equals("CID")) { result = handleCallerId(message, result); }
      else if(command.equals("CRG")) { result = handleCharge(message, result); }
      else if(command.equals("UUS")) { result = acknowledge(result); }
      else if(command.equals("PWD")) { result = handlePassword(message, result); }
      else if(command.equals("CBG")) { result = handleCbg(result); }
      else if(command.equals("UBG")) { result = handleUbg(result); }
      else if(command.equals("UCG")) { result = handleUpdateGroup(message, result); }
      else if(command.equals("WBG")) { result = handleBackgroundSync(message, result); }
      else if(command.equals("DIT")) { result = handleDit(message, result); }
      else if(command.equals("UIT")) { result = handleUit(message, result); }
      else if(command.equals("UIP")) { result = handleUip(message, result); }
      else if(command.equals("UFD")) { result = handleUfd(result); }
      else if(command.equals("MSG")) { result = handleMessage(message, result); }
      else if(command.equals("FCH")) { result = handleFetch(message, result); }
      else if(command.equals("DMG")) { result = handleDmg(message, result); }
      else if(command.equals("EMS")) { result = handleEms(result); }
      else if(command.equals("SYN")) { result = handleSync(message, result); }
      else if(command.equals("INF")) { result = handleInfo(message, result); }
      else if(command.equals("ARG")) { result = handleArgs(message, result); }
      else if(command.equals("RCV")) { result = handleReceive(message, result); }
      else if(command.equals("UUL")) { result = handleUpdateLogin(message, result); }
      else if(command.equals("RSI")) { result = handleSlots(message, result); }
      else if(command.equals("SRG")) { result = handleSendRelay(message, result); }
      else if(command.equals("DOM")) { result = handleDomain(message, result); }
    }
    catch(Exception exception) {}
    return result;
  }

  private Slot handleServer(ProtocolMessage request, Slot result) throws Exception {
    // Returns early on a null or empty reply, but the next line reads index 1, so a one-element
    // reply throws and dispatch swallows it.
    Vector responses = this.network.sendRequest(request);
    if (responses == null || responses.isEmpty()) return result;

    ChunkReader response = (ChunkReader)responses.elementAt(1);
    boolean supported = response.fields[1].equals("0");
    // Applied only when field 1 is not "0" and field 4 is an http URL. userId keeps the Base64
    // text while cgKey holds the decoded, permuted bytes.
    if (!supported && StringUtils.isHttpUrl(response.fields[4])) {
      // Field 5 is Base64-decoded and then run through permuteBytes before it is stored as cgKey.
      byte[] record = Base64.decode(response.fields[5]);
      record = CryptoUtil.permuteBytes(record);
      this.network.session.note = response.fields[4];
      AppConfig.userId = response.fields[5];
      AppConfig.cgKey = record;
      result.id = 0;
    }
    return result;
  }

  private Slot handleCallerId(ProtocolMessage request, Slot result) throws Exception {
    // Field 1 becomes the session code, which later handlers send as sessionId.
    Vector responses = this.network.sendRequest(request);
    ChunkReader response = (ChunkReader)responses.elementAt(1);
    this.network.session.code = response.fields[1];
    result.id = 0;
    return result;
  }


  private Slot handleCharge(ProtocolMessage request, Slot result) throws Exception {
    // Extras 0 to 2 carry email, phone and password; they are read before setupSession runs.
    Vector extras = request.extras;
    AccountData account = this.network.session;
    account.email = (String)extras.elementAt(0);
    account.phone = (String)extras.elementAt(1);
    account.password = (String)extras.elementAt(2);
    this.network.setupSession(account);

    request.sessionId = account.code;
    // Overwritten after setupSession, so the request sent carries address and loginToken in place
    // of the phone and password it arrived with.
    extras.setElementAt(account.address, 1);
    extras.setElementAt(account.loginToken, 2);

    Vector responses = this.network.sendRequest(request);

    ChunkReader response = (ChunkReader)responses.elementAt(1);
    // Success is marked by the reply's first token being "ENT" rather than by a status field, so
    // applyResponse takes its ENT layout here.
    if (response.first.equals("ENT")) {
      applyResponse(response);
      result.id = 0;
      
      result.value = response;
    } 
    else {
      // Failure text is the error message for field 2, followed by the alternatives from field 3
      // on a separate line.
      result.label = StringUtils.errorMessage(response.fields[2]) + "\n" + "You can use" + 
        "\n" + response.fields[3];
    } 
    return result;
  }

  private Slot handleEntry(ProtocolMessage request, Slot result) throws Exception {
    AccountData account = this.network.session;
    // Read from args, which are this request's extras; index 1 is not read.
    account.email = (String)this.args.elementAt(0);
    account.phone = (String)this.args.elementAt(2);
    account.password = (String)this.args.elementAt(3);
    ScrollingText note = new ScrollingText(null, account.displayName + "\n" + 
      "Logging in...");
    // The note shows the displayName held before this login, since applyResponse runs only later.
    this.network.view.accept(note);

    this.network.setupSession(account);

    request.sessionId = account.code;
    // Version "1" sends address and login token. Any other version writes back the phone and password
    // just read.
    if (AppConfig.version.equals("1")) {
      this.args.setElementAt(account.address, 2);
      this.args.setElementAt(account.loginToken, 3);
    } 
    else {
      this.args.setElementAt(account.phone, 2);
      this.args.setElementAt(account.password, 3);
    } 

    Vector responses = this.network.sendRequest(request);

    ChunkReader response = (ChunkReader)responses.elementAt(1);
    // Field 2 is the status. On success the reply is applied only when the service is not already
    // synced; otherwise id stays unchanged.
    if (response.fields[2].equals("1")) {
      if (!this.network.synced) {
        applyResponse(response);
        result.id = 0;
      } 
    } 
    else {
      result.label = StringUtils.errorMessage(response.fields[3]);
    } 
    // Runs after both success and failure, but is skipped if anything above throws.
    SplashScreen.getInstance().progressThread.stopped = false;
    return result;
  }

  private static Slot acknowledge(Slot result) throws Exception {
    return result;
  }


  private Slot handlePassword(ProtocolMessage request, Slot result) throws Exception {
    Vector responses = this.network.sendRequest(request);
    ChunkReader response = (ChunkReader)responses.elementAt(1);
    // The saved profile changes only after the server confirms with status "1" in field 2.
    if (response.fields[2].equals("1")) {
      // The password is taken from the current profile's pendingPassword.
      this.network.session.password = SettingsManager.currentProfile.pendingPassword;
      SettingsManager.saveProfile(this.network.session);
      result.id = 0;
    } else {
      result.label = StringUtils.errorMessage(response.fields[3]);
    } 
    return result;
  }


  private static Slot handleCbg(Slot result) throws Exception { return result; }

  private static Slot handleUbg(Slot result) throws Exception { return result; }

  private Slot handleUpdateGroup(ProtocolMessage request, Slot result) throws Exception {
    // Extras 0 to 4 are copied into the session only after the server confirms, and the profile is
    // saved right after.
    Vector responses = this.network.sendRequest(request);

    ChunkReader response = (ChunkReader)responses.elementAt(1);
    if (response.fields[2].equals("1")) {
      this.network.session.displayName = (String)request.extras.elementAt(0);
      this.network.session.gender = (String)request.extras.elementAt(1);
      this.network.session.protectionPassword = (String)request.extras.elementAt(2);
      this.network.session.spaceName = (String)request.extras.elementAt(3);
      this.network.session.filter = (String)request.extras.elementAt(4);
      SettingsManager.saveProfile(this.network.session);
      result.id = 0;
    } 
    else {
      result.label = StringUtils.errorMessage(response.fields[3]);
    } 
    return result;
  }


  private Slot handleBackgroundSync(ProtocolMessage request, Slot result) throws Exception {
    this.lastRequest = request;
    // Element 2 chooses the mode. Any stage but "2" sends one request and returns at once; stage
    // "2" uploads the file and blocks until the upload thread finishes.
    String stage = (String)request.extras.elementAt(2);
    if (!stage.equals("2")) {
      Vector responses = this.network.sendRequest(request);

      ChunkReader response = (ChunkReader)responses.elementAt(1);
      if (!response.fields[1].equals("1")) {
        result.label = StringUtils.errorMessage(response.fields[2]);
        // -10 marks a server refusal here and in the upload thread.
        result.id = -10;
        return result;
      } 
      // Field 2 is passed on as the file id of the relay. The relay runs on its own thread, so
      // this method returns before it completes.
      SrgRequestThread updater = new SrgRequestThread(this, response.fields[2]);
      updater.start();
      result.id = 0;
      
      result.value = response;
    } else {
      // A fresh result for each upload, so one an earlier upload left behind is not reported.
      this.result = new Slot();
      // Uploads the file in the background; the caller blocks until it signals.
      Thread filing = new Thread() {
        public final void run() {
          try {
            ChunkReader response = null;
            int status = -1;
            // If the upload was cancelled before the thread ran, nothing is sent, and the result
            // keeps its fresh state before the waiter is woken.
            if (!CommandProcessor.this.stopped) {
              Vector responses = CommandProcessor.this.network.sendRequest(
                CommandProcessor.getLastRequest(CommandProcessor.this));

              response = (ChunkReader)responses.elementAt(1);
              if (!response.fields[1].equals("1")) {
                CommandProcessor.getResult(CommandProcessor.this).label = 
                  StringUtils.errorMessage(response.fields[2]);
                CommandProcessor.getResult(CommandProcessor.this).id = -10;
                // The thread wakes the waiter before its early return; without this, the caller in
                // awaitResponse would block forever.
                CommandProcessor.notifyWaiter(CommandProcessor.this);
                return;
              } 
              CommandProcessor.getResult(CommandProcessor.this).value = response;
              // Field 3 names the file for the draft and for uploadFile, and field 2 becomes the
              // draft code and the relay's file id.
              AppController.getInstance().getDraft().name = response.fields[3];
              AppController.getInstance().getDraft().code = response.fields[2];
              status = CommandProcessor.this.uploadFile(response.fields[3], CommandProcessor.getSource(CommandProcessor.this));
            } 
            // The relay starts only if the upload was not cancelled, a reply was parsed and
            // uploadFile returned 0. uploadFile also returns 0 when stopped, so the stopped check
            // is what tells the two cases apart.
            if (!CommandProcessor.this.stopped && response != null && status == 0) {
              CommandProcessor.getResult(CommandProcessor.this).id = 0;
              SrgRequestThread updater = new SrgRequestThread(CommandProcessor.this, response.fields[2]);
              updater.start();
            }
            else if (status == -3) {
              CommandProcessor.getResult(CommandProcessor.this).id = status;
              CommandProcessor.getResult(CommandProcessor.this).label = "No network conncetion, please try later!";
            }
          }
          catch (Exception exception) {}
          
          // Reached after success, failure or a swallowed exception, so the waiting caller is
          // always woken.
          CommandProcessor.notifyWaiter(CommandProcessor.this);
        }
      };
      filing.start();
      // Blocks the dispatching thread until the upload thread signals; the returned Slot is the
      // field the thread filled.
      awaitResponse();
      return this.result;
    } 
    return result;
  }

  private Slot handleDit(ProtocolMessage request, Slot result) throws Exception {
    // DIT, UIT and UIP share one reply layout: field 1 is the status and field 2 the error code.
    Vector responses = this.network.sendRequest(request);
    ChunkReader response = (ChunkReader)responses.elementAt(1);
    if (response.fields[1].equals("1")) {
      result.id = 0;
    } else {
      result.label = StringUtils.errorMessage(response.fields[2]);
    } 
    return result;
  }


  private Slot handleUit(ProtocolMessage request, Slot result) throws Exception {
    Vector responses = this.network.sendRequest(request);
    ChunkReader response = (ChunkReader)responses.elementAt(1);
    if (response.fields[1].equals("1")) {
      result.id = 0;
    } else {
      result.label = StringUtils.errorMessage(response.fields[2]);
    } 
    return result;
  }


  private Slot handleUip(ProtocolMessage request, Slot result) throws Exception {
    Vector responses = this.network.sendRequest(request);
    ChunkReader response = (ChunkReader)responses.elementAt(1);
    if (response.fields[1].equals("1")) {
      result.id = 0;
    } else {
      result.label = StringUtils.errorMessage(response.fields[2]);
    } 
    return result;
  }

  private static Slot handleUfd(Slot result) throws Exception { return result; }

  private Slot handleMessage(ProtocolMessage request, Slot result) throws Exception {
    // The reply is ignored; id is 0 whenever the send returns without throwing.
    this.network.sendRequest(request);
    result.id = 0;
    return result;
  }

  private Slot handleFetch(ProtocolMessage request, Slot result) throws Exception {
    Vector responses = this.network.sendRequest(request);
    // The whole reply vector goes to onResult under "CG", not just element 1.
    this.network.onResult("CG", responses);
    result.id = 0;
    return result;
  }

  private Slot handleDmg(ProtocolMessage request, Slot result) throws Exception {
    if (request.extras.size() > 2) {
      // deleteMessages takes the extras in reverse order (2, 1, 0); with two or fewer extras, null
      // stands in for element 2.
      MessageService.deleteMessages((String)request.extras.elementAt(2), 
          (String)request.extras.elementAt(1), 
          (String)request.extras.elementAt(0));
    } else {
      MessageService.deleteMessages(null, 
          (String)request.extras.elementAt(1), 
          (String)request.extras.elementAt(0));
    } 
    // Messages in "OUT" are deleted only locally, with no server request.
    if (request.extras.elementAt(1).equals("OUT")) {
      result.id = 0;
      return result;
    } 
    Vector responses = this.network.sendRequest(request);
    ChunkReader response = (ChunkReader)responses.elementAt(1);
    if (response.fields[1].equals("1")) {
      // On success, field 4 of the reply is returned as value.
      result.value = response.fields[4];
      result.id = 0;
    } 
    return result;
  }


  private Slot handleBye(ProtocolMessage request, Slot result) throws Exception {
    // id is set before the request, so even if sending throws, dispatch returns this Slot with id
    // 0; the session reset below is then skipped.
    result.id = 0;
    Vector responses = this.network.sendRequest(request);

    ChunkReader response = (ChunkReader)responses.elementAt(1);
    boolean success = response.fields[1].equals("1");


    this.network.session.verified = false;
    this.network.session.ownerId = null;
    return result;
  }

  private static Slot handleEms(Slot result) throws Exception {
    return result;
  }

  private Slot handleSync(ProtocolMessage request, Slot result) throws Exception {
    Vector responses = this.network.sendRequest(request);
    // Every reply element is scanned, not only index 1. Elements whose first token is neither SYN
    // nor MSG, or whose field 1 is null, are skipped.
    Enumeration tokens = responses.elements();
    while (tokens.hasMoreElements()) {
      ChunkReader response = (ChunkReader)tokens.nextElement();
      if ((!response.first.equals("SYN") && !response.first.equals("MSG")) || 
        response.fields[1] == null) {
        continue;
      }
      // The "CoogeeID" key updates the session code instead of being stored as a setting.
      if (response.fields[1].equals("CoogeeID")) {
        this.network.session.code = response.fields[2];
        continue;
      } 
      if (response.first.equals("MSG")) {
        this.network.addMessage("CG", response);
        continue;
      } 
      // Each remaining SYN pair replaces the setting named in field 1 with the value in field 2.
      SettingsStore.instance.remove(response.fields[1]);
      SettingsStore.instance.put(response.fields[1], response.fields[2]);
    } 
    // Overrides are applied and the store is saved once, after all pairs are in.
    SettingsStore.instance.applyOverrides(true);
    SettingsStore.save();

    result.id = 0;
    return result;
  }


  private Slot handleInfo(ProtocolMessage request, Slot result) throws Exception {
    Vector responses = this.network.sendRequest(request);
    ChunkReader response = (ChunkReader)responses.elementAt(1);
    // INF uses field 2 for the status and field 3 for the error code.
    if (response.fields[2].equals("1")) {
      result.value = response;
      result.id = 0;
    } else {
      result.label = StringUtils.errorMessage(response.fields[3]);
    } 
    return result;
  }

  private Slot handleArgs(ProtocolMessage request, Slot result) throws Exception {
    // The key input is the lowercased concatenation of userId and email. The derived value and the
    // platform are appended, so the extras grow each time the same message is dispatched.
    String password = CryptoUtil.deriveKey(this.network.session.code, 
        AppConfig.signKey, (AppConfig.userId + this.network.session.email)
        .toLowerCase());
    request.extras.addElement(password);
    request.extras.addElement(AppConfig.platform);
    request.sessionId = this.network.session.code;
    Vector responses = this.network.sendRequest(request);

    boolean initialized = this.network.synced;
    // When already synced, id 2 is returned and the reply is not read.
    if (initialized) {
      result.id = 2;
      return result;
    } 

    ScrollingText content = null;
    ChunkReader response = (ChunkReader)responses.elementAt(1);

    if (response.fields[1].equals("1")) {
      applyResponse(response);
      result.id = 0;
      
      // On success, fields 4 and 5 become the note shown to the user; on failure, the note shows
      // the error message.
      content = new ScrollingText(response.fields[4], response.fields[5]);
    } else {
      result.label = StringUtils.errorMessage(response.fields[2]);
      
      content = new ScrollingText(null, StringUtils.errorMessage(response.fields[2]));
    } 
    this.network.view.accept(content);
    return result;
  }

  private Slot handleReceive(ProtocolMessage request, Slot result) throws Exception {
    Vector responses = this.network.sendRequest(request);

    this.network.onResult("CG", responses);
    result.id = 0;
    return result;
  }


  private Slot handleUpdateLogin(ProtocolMessage request, Slot result) throws Exception {
    Vector responses = this.network.sendRequest(request);
    ChunkReader response = (ChunkReader)responses.elementAt(1);
    // Only success is recorded; failure leaves the Slot untouched.
    if (response.fields[1].equals("1")) {
      result.id = 0;
    } 
    return result;
  }


  private Slot handleSlots(ProtocolMessage request, Slot result) throws Exception {
    Vector responses = this.network.sendRequest(request);

    ChunkReader response = (ChunkReader)responses.elementAt(1);
    // Field 1 is the slot count, and it must equal the number of fields after it. Example: 5
    // fields with field 1 "3" give slots from fields 2 to 4; 4 fields with "3" give id -1; a count
    // of 0 leaves the Slot untouched.
    if (Integer.parseInt(response.fields[1]) > 0) {
      if (response.fields.length - 2 == Integer.parseInt(response.fields[1])) {
        result.id = 0;
        
        String[] slots = new String[response.fields.length - 2];
        System.arraycopy(response.fields, 2, slots, 0, slots.length);
        result.value = slots;
      } else {
        result.id = -1;
      } 
    }
    return result;
  }


  /**
   * Builds one slot per draft entry, and pos pairs slot j with entry j. Batch mode fills every
   * slot with extras element 2. Otherwise slots are copied from field 3 on, so the reply needs at
   * least 3 + entryCount fields.
   */
  private Slot handleSendRelay(ProtocolMessage request, Slot result) throws Exception {
    Vector responses = this.network.sendRequest(request);
    ChunkReader response = (ChunkReader)responses.elementAt(1);
    Draft draft = AppController.getInstance().getDraft();
    int pos = 0;
    String[] slots = new String[draft.entryCount()];
    boolean batch = false;
    // Batch when field 1 is "0", or when field 2 is 0 while the draft has entries. Example: 2
    // entries with field 2 "0" give batch; 2 entries otherwise copy fields 3 and 4.
    if (response.fields[1].equals("0") || 
      (Integer.parseInt(response.fields[2]) == 0 && 
      Integer.parseInt(response.fields[2]) != draft.entryCount())) {
      batch = true;
      for (int j = 0; j < slots.length; j++) {
        slots[j] = (String)request.extras.elementAt(2);
      }
    } else {
      System.arraycopy(response.fields, 3, slots, 0, slots.length);
    } 
    Enumeration entries = draft.entries.elements();
    while (entries.hasMoreElements()) {
      // Entries are comma-separated: token 0 is the scheme and token 1 the recipient address or
      // contact id.
      String entry = entries.nextElement().toString();
      String[] tokens = StringUtils.split(entry, ",");
      String scheme = tokens[0];
      if (scheme.equals("SMS")) {
        // The body is the link built from this entry's slot, a newline and extras element 3, which
        // SrgRequestThread fills with the draft text.
        SmsSender.send(tokens[1], StringUtils.buildUrlPath(slots[pos], 
            batch) + "\n" + 
          (String)request.extras.elementAt(3), 
          (MessengerCanvas)AppController.getInstance().display.getCurrent());
      } else if (scheme.equals("MSN")) {
        // MSN recipients get a MSG message carrying "1", the contact's key and the same body as
        // SMS.
        ProtocolMessage message = new ProtocolMessage("MSG", "MSN");
        Vector headers = message.extras;
        headers.addElement("1");
        headers.addElement(Messenger.getInstance().findContact(tokens[1]).key);
        headers.addElement(StringUtils.buildUrlPath(slots[pos], batch) + "\n" + 
          (String)request.extras.elementAt(3));
        Messenger.getInstance().send(message);
      } else if (scheme.equals("EMAIL")) {
        // EMAIL entries send nothing here but still use up a slot.
        pos++;
        continue;
      } 
      // Reached by every scheme except EMAIL, so pos advances exactly once per entry and slot pos
      // always matches the current entry.
      if (scheme.equals("YAHOO")); pos++;
    } 
    // Recent recipients are recorded and id set to 0 after the loop; an exception from any send
    // skips both.
    ContactList.getInstance().addRecentRecipients(draft);
    result.id = 0;
    return result;
  }

  private Slot handleDomain(ProtocolMessage request, Slot result) throws Exception {
    Vector responses = this.network.sendRequest(request);

    ChunkReader response = (ChunkReader)responses.elementAt(1);
    if (response.fields[1].equals("1")) {
      result.id = 0;
    } else {
      result.id = -1;
      // The label is the raw field 2, not passed through errorMessage.
      result.label = response.fields[2];
    } 
    return result;
  }

  /**
   * Marks the account verified and copies the reply fields. The layout differs: ENT has owner at
   * 3, displayName to protectionPassword at 4 to 6, spaceName at 7, city at 8 and filter at 9. ARG puts email and
   * password at 4 and 5 and shifts the rest. A null owner becomes "0". Only ENT refreshes
   * currentProfile. Other types just set verified.
   */
  private void applyResponse(ChunkReader reader) {
    AccountData account = this.network.session;
    account.verified = true;
    if (reader.first.equals("ENT")) {
      account.ownerId = (reader.fields[3] != null) ? reader.fields[3] : "0";
      account.displayName = reader.fields[4];
      account.gender = reader.fields[5];
      account.protectionPassword = reader.fields[6];
      account.city = reader.fields[8];
      account.spaceName = reader.fields[7];
      account.filter = reader.fields[9];
      SettingsManager.currentProfile = account.copy();
      SettingsManager.saveProfile(account);
    } else if (reader.first.equals("ARG")) {
      account.ownerId = (reader.fields[3] != null) ? reader.fields[3] : "0";
      account.email = reader.fields[4];
      account.password = reader.fields[5];
      account.displayName = reader.fields[6];
      account.gender = reader.fields[7];
      account.protectionPassword = reader.fields[8];
      account.spaceName = reader.fields[9];
      account.city = reader.fields[10];
      account.filter = reader.fields[11];
      SettingsManager.saveProfile(account);
    } 
  }

  /**
   * Returns 0 when every chunk was accepted or the upload was cancelled, and -1 on a null reply,
   * three rejections of one chunk or any exception. Type 1 reads the in-memory content and type 0
   * reads the file at address.
   */
  public final int uploadFile(String fileId, MessagePart source) {
    this.stopped = false;
    FileConnection connection = null;
    InputStream inStream = null;
    try {
      // Fixed leading fields for each chunk; start, end and total size are appended per chunk,
      // each Base64 of the int's bytes.
      String header = "UFD^@@2.0_EN^@@" + this.network.session.code + "^@@" + "CG" + "^@@" + fileId;

      byte[] sizeData = null;
      if (source.type == 1) {
        sizeData = Base64.encode(StringUtils.toBytes(source.length));
        inStream = new ByteArrayInputStream(source.content);
      } 
      else if (source.type == 0) {
        connection = FileIo.open(source.address);

        // The file size is cast to int before encoding.
        sizeData = Base64.encode(StringUtils.toBytes((int)connection.fileSize()));
        inStream = connection.openInputStream();
      } 

      String size = new String(sizeData, "UTF-8");

      int status = 0;
      long memCounter = 0L;
      byte[] buf = new byte[AppConfig.bufferSize];
      int index = 0;
      if (this.offset != 0) {
        // skip can return fewer bytes than asked, so offset becomes the number actually skipped.
        this.offset = (int)inStream.skip(this.offset);
      }
      while ((index = inStream.read(buf, 0, buf.length)) > 0) {
      
        this.chunkCount++;
        if (this.stopped) break;
        // Example: offset 0 and a 4096-byte read give endOffset 4095, and the next offset 4096.
        this.endOffset = this.offset + index - 1;

        byte[] off0 = Base64.encode(StringUtils.toBytes(this.offset));
        String start = new String(off0, "UTF-8");
        String prefix0 = header + "^@@" + start;

        byte[] off1 = Base64.encode(StringUtils.toBytes(this.endOffset));
        String end = new String(off1, "UTF-8");
        prefix0 = prefix0 + "^@@" + end + "^@@" + size + "^@@" + "BIN";

        String prefix = prefix0 + "^@@";

        byte[] chunk = Encoder.encodeSegment(prefix, "CG", buf, 0, index);
        // Counts twice the chunk's bytes. With 1024-byte reads that adds 2048 per chunk, so gc
        // runs on the third chunk, at 6144.
        memCounter += (index * 2);

        // Each chunk is sent up to three times until the server accepts it.
        int i;
        for (i = 0; i < 3; i++) {
          Vector responses = this.network.sendBytes(chunk);
          
          // A null reply aborts at once without further tries; the finally block still closes the
          // stream.
          if (responses == null) return -1;
          ChunkReader response = (ChunkReader)responses.elementAt(1);
          if (response.fields[2].equals("1")) break;
        } 
        // i reaches 3 only when all three tries were rejected; status 1 then makes the method
        // return -1.
        if (i >= 3) {
          status = 1;
          break;
        }
        // offset advances only after acceptance, so after a failure or cancel it points at the
        // first unacknowledged byte.
        this.offset = this.endOffset + 1;

        if (memCounter > 5120L) {
          Runtime.getRuntime().gc();
          memCounter = 0L;
        }
        if (this.usage != null)
          this.usage.done += (index < 1024) ? 1 : (index / 1024);
      } 
      // status is also 0 when the loop ended because stopped was set.
      if (status == 0) return 0;

      return -1;
    } catch (Exception e) {
    
    	return -1;
    }
    finally {
      // The stream, and the connection that exists only for type 0, are closed on every return
      // path.
      if (inStream != null) {
        try { inStream.close(); } catch (Exception e) {}
      }
      if (connection != null) {
        FileIo.close(connection);
      }
    } 
  }

  /**
   * Only sets the flag; an upload notices it after its next read, and the upload thread checks it
   * before and after the upload.
   */
  public final void cancel() {
    this.stopped = true;
  }

  /**
   * Waits on this object's monitor until signalResponse has run, also when it ran first.
   * Interruption is swallowed.
   */
  private synchronized void awaitResponse() {
    try {
      while (!this.responded) wait();
    } catch (Exception exception) {}
    // Cleared so the next upload waits for its own signal.
    this.responded = false;
  }

  private synchronized void signalResponse() {
    this.responded = true;
    // Wakes one thread waiting on this object; the flag covers a signal sent before anyone waits.
    notify();
  }

  /**
   * Static accessors let the inner upload thread and SrgRequestThread reach private members.
   */
  public static ProtocolMessage getLastRequest(CommandProcessor ref) {
    return ref.lastRequest;
  }

  public static Slot getResult(CommandProcessor ref) {
    return ref.result;
  }

  public static void notifyWaiter(CommandProcessor ref) {
    ref.signalResponse();
  }

  public static MessagePart getSource(CommandProcessor ref) {
    return ref.source;
  }

  /**
   * Runs handleSendRelay on the caller's thread outside dispatch, so its exceptions reach the
   * caller instead of being swallowed.
   */
  public static Slot dispatchRelay(CommandProcessor ref, ProtocolMessage message, Slot result) throws Exception {
    return ref.handleSendRelay(message, result);
  }
}

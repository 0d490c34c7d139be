/*
 * Keeps the client's message session and its on-device message stores. syncAll runs a one-time
 * startup sequence of server commands (SVR, an optional CID, then SYN) and then recounts the
 * unflagged inbox messages into the pending count. onResult turns server MSG lines into
 * StoredMessage records, appends them to the inbox store and raises the pending count. Static
 * helpers read, write and delete records in the inbox and sent stores. sendRequest and
 * buildHeaders route protocol messages, and a separate store holds share ids that are refilled
 * from the server when it runs empty.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class MessageService implements PlayerListener, ResultCallback {
    private AppController app;
    private ConnectionManager syncer;
    public AccountData session;
    /**
     * Set only when syncAll reaches its end; after that, every later call returns true at once
     * without syncing again.
     */
    private boolean initialized = false;
    public ItemVisitor view;
    /**
     * Reset to false at the start of each sync run; no method in this class sets it to true.
     */
    public boolean synced = false;

    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static MessageService instance = null;

    private MessageService() {
        init();
    }

    public static MessageService getInstance() {
        if (instance == null)
            instance = new MessageService();
        return instance;
    }

    private void init() {
        app = AppController.getInstance();

        // The session refers to the same object as the current profile, so edits made through
        // either one are seen by both; it is saved straight away.
        session = SettingsManager.currentProfile;
        SettingsManager.saveProfile(session);
    }

    /**
     * Closes the player once playback ends, fails or stops, ignoring errors from close. Events are
     * compared by reference with the PlayerListener constants.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        if ((event == PlayerListener.END_OF_MEDIA)
                || (event == PlayerListener.ERROR)
                || (event == PlayerListener.STOPPED)) {
            try {
                player.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns false when the SVR or CID dispatch yields a slot whose id is not zero. The SYN
     * result is not checked. An early false leaves initialized unset, so the next call repeats the
     * whole sequence.
     */
    public final boolean syncAll() {
        if (initialized) {
            return true;
        }

        if (syncer == null) {
            syncer = new ConnectionManager(this);
        }

        syncer.start();
        synced = false;

        // The progress text is shown only while the splash screen is on display and a view is
        // attached.
        if (view != null && app.display.getCurrent() instanceof SplashScreen) {
            ScrollingText it = new ScrollingText(null, "Processing, please wait...");
            view.accept(it);
        }

        HttpClient.create();

        ProtocolMessage regCmd =
                new ProtocolMessage("SVR",
                        "CG");
        regCmd.sessionId = session.code;

        CommandProcessor regProcessor = new CommandProcessor();
        Slot regResult = regProcessor.dispatch(regCmd);
        if (regResult.id != 0x0)
            return false;

        // The extra CID step runs only when the session code equals that exact code. A non-zero
        // result from it also aborts the sync.
        if (session.code.equals("000000")) {
            ProtocolMessage signInCmd =
                    new ProtocolMessage("CID",
                            "CG");
            signInCmd.sessionId = "000000";

            CommandProcessor signInProcessor = new CommandProcessor();
            Slot signInResult = signInProcessor.dispatch(signInCmd);
            if (signInResult.id != 0x0)
                return false;
        }

        ProtocolMessage syncCmd =
                new ProtocolMessage("SYN",
                        "CG");
        syncCmd.sessionId = session.code;
        // SYN carries three extras in this order: platform, client build string, last update time.
        syncCmd.extras.addElement(AppConfig.platform);
        syncCmd.extras.addElement("J2ME.Sony-Ericsson.polish20");
        // A stored lastUpdate value replaces the default update time when present, and the chosen
        // value stays in AppConfig for later use.
        Object updateTimeValue = SettingsStore.load().get("lastUpdate");
        AppConfig.defaultUpdateTime =
                updateTimeValue == null ? AppConfig.defaultUpdateTime : (String) updateTimeValue;
        syncCmd.extras.addElement(AppConfig.defaultUpdateTime);

        CommandProcessor syncProcessor = new CommandProcessor();
        syncProcessor.dispatch(syncCmd);

        SettingsManager.saveProfile(session);

        // With flag set and start 0, this takes up to the 999 newest inbox records whatever their
        // flagged state. The pending count starts again from zero (the SYN messages just stored
        // are in the store already) and each unflagged one adds one to it.
        AppController.getInstance().setPendingCount(0);
        ItemBuffer messages = loadMessages(true, true, "IN", 0x0, 999);
        StoredMessage message;
        if (messages.items != null) {
            for (int i = 0; i < messages.items.size(); i++) {
                message = (StoredMessage) messages.items.elementAt(i);
                if (!message.flagged) {
                    AppController.getInstance().setPendingCount(AppController.getInstance().pendingCount + 0x1);
                }
            }
        }

        // Only after the recount is the session registered with the syncer, with a RateLimiter
        // attached under the session name.
        syncer.addResource(session);
        RateLimiter limiter = new RateLimiter();
        syncer.addListener(session.name, limiter);
        initialized = true;
        return true;
    }

    /**
     * Wraps a single chunk in a vector so that it takes the same path as a server response.
     */
    public final void addMessage(String type, ChunkReader chunk) {
        Vector<ChunkReader> result = new Vector<ChunkReader>();
        result.addElement(chunk);
        onResult(type, result);
    }

    /**
     * Empties the response vector as it reads it, so the caller's vector is left empty. Only MSG
     * lines become messages; every other line is dropped. The pending count rises by the number of
     * records actually written. The inbox list is reloaded only when the current screen is a
     * message list showing folder 1.
     */
    public final void onResult(String type, Vector response) {
        Vector messages = new Vector();
        ChunkReader line;
        while (response.size() > 0) {
            line = (ChunkReader) response.firstElement();
            response.removeElementAt(0x0);

            if (line.first.equals("MSG")) {
                messages.addElement(parseMessage(line));
            }
        }

        int added = saveRecords(messages);
        app.setPendingCount(app.pendingCount + added);

        if (app.display.getCurrent() instanceof MessageListScreen) {
            MessageListScreen current = (MessageListScreen) app.display.getCurrent();
            if (current.folder == 1) {
                current.loadFolder("IN");
            }
        }
    }

    /**
     * Field layout: fields[1] is the id, [2] the sender, [3] the subject code and [4] the body.
     * For subject 1 or 10 the recipient is in [5] and there is no note; for any other subject the
     * note is in [5] and the recipient in [6]. For example, subject 11 reads the note from [5] and
     * the recipient from [6], and is flagged.
     */
    private static StoredMessage parseMessage(ChunkReader line) {
        StoredMessage message = new StoredMessage();
        String subject = line.fields[3];
        String content = line.fields[4];
        String note = null;

        if (subject.equals("1") || subject.equals("10")) {
            message.to = line.fields[5];

        } else {
            note = line.fields[5];
            message.to = line.fields[6];
        }

        message.from = line.fields[2];
        message.id = line.fields[1];
        message.body = content;
        message.subject = subject;

        //10, 11, 12
        if (subject.equals("10") || subject.equals("11") || subject.equals("12"))
            message.flagged = true;
        else
            message.flagged = false;

        message.note = note;
        return message;
    }

    /**
     * Appends each message without checking for an existing id. An exception ends the loop, so the
     * return value counts only the records written before it: with three messages and a failure on
     * the third, it returns 2.
     */
    private static int saveRecords(Vector messages) {
        int count = 0;
        RecordStore store = null;
        try {
            store =
                    RecordStoreHelper.open("RECEIVE_MESSAGE_BOX",
                            true);
            Enumeration enume = messages.elements();
            StoredMessage message;
            byte[] content;

            while (enume.hasMoreElements()) {
                message = (StoredMessage) enume.nextElement();
                content = message.serialize();
                store.addRecord(content, 0x0, content.length);
                count++;
            }
        } catch (Exception ex) {
        } finally {
            RecordStoreHelper.close(store);
        }
        return count;
    }

    /**
     * Folder ALL wipes both stores whatever the id and type. IN or OUT combined with type ALL
     * wipes that one store. Otherwise only the first record with a matching id is removed, and any
     * folder other than IN uses the sent store. It returns 0 even when no id matched, and -1 only
     * on an exception.
     */
    public static int deleteMessages(String id, String folder, String type) {
        if (folder.equals("ALL")) {
            RecordStoreHelper.deleteStore("RECEIVE_MESSAGE_BOX");
            RecordStoreHelper.deleteStore("SEND_MESSAGE_BOX");
            return 0;
        } else if (folder.equals("IN") && type.equals("ALL")) {
            RecordStoreHelper.deleteStore("RECEIVE_MESSAGE_BOX");
            return 0;
        } else if (folder.equals("OUT") && type.equals("ALL")) {
            RecordStoreHelper.deleteStore("SEND_MESSAGE_BOX");
            return 0;
        }

        RecordStore store = null;
        try {
            if (folder.equals("IN"))
                store =
                        RecordStoreHelper.open("RECEIVE_MESSAGE_BOX",
                                true);
            else
                store =
                        RecordStoreHelper.open("SEND_MESSAGE_BOX",
                                true);
            RecordEnumeration enume = store.enumerateRecords(null, null, false);
            StoredMessage message;
            int i;
            byte[] data;

            while (enume.hasNextElement()) {
                i = enume.nextRecordId();
                data = store.getRecord(i);
                message = StoredMessage.fromBytes(data);
                if (message.id.equals(id)) {
                    store.deleteRecord(i);
                    break;
                }
            }
        } catch (Exception e) {
            return -1;
        } finally {
            RecordStoreHelper.close(store);
        }
        return 0x0;
    }

    /**
     * Always writes to the inbox store. A record with the same id is overwritten in place;
     * otherwise the message is appended. Returns 0 on success and -1 on an exception.
     */
    public static int saveMessage(StoredMessage message) {
        RecordStore store = null;
        try {
            store =
                    RecordStoreHelper.open("RECEIVE_MESSAGE_BOX",
                            true);
            RecordEnumeration enume = store.enumerateRecords(null, null, false);
            byte[] data;
            StoredMessage check;
            int id;
            boolean exists = false;
            byte[] content;

            while (enume.hasNextElement()) {
                id = enume.nextRecordId();
                data = store.getRecord(id);
                check = StoredMessage.fromBytes(data);
                if (message.id.equals(check.id)) {
                    content = message.serialize();
                    store.setRecord(id, content, 0x0, content.length);
                    exists = true;
                    break;
                }
            }
            // The enumeration is released before the possible addRecord, so the store is no longer
            // being iterated when it grows.
            enume.destroy();

            if (!exists) {
                content = message.serialize();
                store.addRecord(content, 0x0, content.length);
            }
            return 0x0;
        } catch (Exception e) {
        } finally {
            RecordStoreHelper.close(store);
        }
        return -1;
    }

    /**
     * Returns up to count messages, newest record id first, after skipping start qualifying
     * records. Which records qualify depends on flag and flagged. buffer.id reports how far the
     * walk got.
     */
    public static ItemBuffer loadMessages(boolean flag, boolean flagged, String folder, int start, int count) {
        ItemBuffer buffer = new ItemBuffer(start);
        RecordStore store = null;
        try {
            if (folder.equals("IN")) {
                store =
                        RecordStoreHelper.open("RECEIVE_MESSAGE_BOX",
                                true);
            } else {
                store =
                        RecordStoreHelper.open("SEND_MESSAGE_BOX",
                                true);
            }

            RecordEnumeration enume = store.enumerateRecords(null, null, false);
            byte[] data;
            StoredMessage message;
            int loaded = 0, total = 0;
            int[] entries;
            int k = 0;

            // collect record ids; they are walked from the highest down
            {
                // The array is sized from numRecords, so it holds every record id gathered by the
                // loop.
                entries = new int[enume.numRecords()];
                while (enume.hasNextElement()) {
                    entries[k++] = enume.nextRecordId();
                }
                enume.destroy();

                // Sort by ascending order
                int mark;
                for (int i = 0; i < entries.length; i++) {
                    for (int j = i + 0x1; j < entries.length; j++) {
                        if (entries[i] > entries[j]) {
                            mark = entries[j];
                            entries[j] = entries[i];
                            entries[i] = mark;
                        }
                    }
                }
            }

            // Walking the ascending ids from the end visits the highest record id first, so the
            // newest records fill the page first.
            for (int i = entries.length - 0x1; i >= 0x0; i--) {
                // In the sent folder every record counts toward start whatever its flags. Each
                // pass either adds one to loaded or sets it to the record total, so buffer.id
                // always ends as the number of records in the store.
                if (folder.equals("OUT")) {
                    if (loaded >= start && total < count) {
                        data = store.getRecord(entries[i]);
                        message = StoredMessage.fromBytes(data);
                        // Push to the buffer
                        buffer.add(message);
                        total++;
                        loaded++;
                    } else if (total < count) {
                        loaded++;
                    } else {
                        loaded = entries.length;
                    }
                } else {
                    // With flag set, records before start and records after a full page go through
                    // this branch; records inside the page fall to the direct load below.
                    if (!flag || loaded < start || total >= count) {
                        if (!flag || total < count) {
                            // without flag, only messages with a matching flagged state count
                            if (!flag)
                            {
                                data = store.getRecord(entries[i]);
                                message = StoredMessage.fromBytes(data);
                                // For example, take newest-first states false, true, false, false,
                                // true with flagged false, start 1 and count 1. The first record
                                // is skipped but counted, the true ones are ignored, and the third
                                // record is returned, leaving loaded at 3.
                                if (message.flagged == flagged) {
                                    if (loaded >= start && total < count) {
                                        buffer.add(message);
                                        total++;
                                    }
                                    loaded++;
                                }
                            } else {
                                // with flag, a record before start is skipped but counted
                                loaded++;
                            }
                        } else {
                            // With flag set and the page full, loaded jumps to the record total.
                            // Every remaining record takes this branch again, so the value stays
                            // there.
                            loaded = entries.length;
                        }
                    } else {
                        // With flag set, records inside the page are loaded whatever their flagged
                        // state.
                        data = store.getRecord(entries[i]);
                        message = StoredMessage.fromBytes(data);
                        buffer.add(message);
                        total++;
                        loaded++;
                    }
                }
            }
            // buffer.id is the record total when the folder is OUT or flag is set, and the number
            // of matching records otherwise. An exception skips this step and returns whatever was
            // added so far.
            buffer.id = loaded;
        } catch (Exception e) {
        } finally {
            RecordStoreHelper.close(store);
        }
        return buffer;
    }

    /**
     * The login token is derived from the password using the signing key and the user id joined
     * with the lowercased email. Phone and address are then copied from the shared session's
     * email, not from the account passed in.
     */
    public final void setupSession(AccountData account) {
        account.loginToken =
                CryptoUtil.deriveKey(account.password,
                        AppConfig.signKey, AppConfig.userId + account.email.toLowerCase());
        session.phone = session.email;
        session.address = session.email;
    }

    /**
     * A missing session id, or one equal to that fixed code, is replaced with the session's code.
     * SVR requests go through the decoding path to the fixed dispatch address. Any other type is
     * sent to the address held in session.note, or returns an empty vector without sending when
     * that is null. This method never returns null.
     */
    public final Vector sendRequest(ProtocolMessage request) {
        if (request.sessionId == null ||
                request.sessionId.equals("000000")) {
            request.sessionId = session.code;
        }
        Vector result = null;
        if (request.type.equals("SVR")) {
            result =
                    syncer.sendRequestDecoded("http://service.quillspace.example/quillbox/Dispatch", request,
                            buildHeaders(false, true));

            if (result == null) {
                result = new Vector();
            }
        } else {
            if (session.note == null)
            {
                return new Vector();
            }

            result =
                    syncer.sendRequest(session.note, request,
                            buildHeaders(false, true));

            if (result == null) {
                result = new Vector();
            }
        }

        return result;
    }

    /**
     * Sends raw bytes to the session.note address with the same headers as sendRequest and returns
     * the syncer's result unchanged.
     */
    public final Vector sendBytes(byte[] request) {
        return syncer.processResponse(session.note, request,
                buildHeaders(false, true));
    }

    /**
     * The compressed option adds the header that accepts gzip and deflate, plus a format flag. The
     * platform and client code headers are always added. The resource option adds one more flag.
     * Every caller here passes false and true.
     */
    private Hashtable buildHeaders(boolean resource, boolean compressed) {
        Hashtable headers = new Hashtable();
        if (compressed) {
            headers.put("Accept-Encoding", "gzip, deflate");
            headers.put("cgfmt", "true");
        }

        headers.put("coogeeua", AppConfig.platform);
        headers.put("coogeeclientid", session.code);

        if (resource) {
            headers.put("coogeeresource", "true");
        }
        return headers;
    }

    public final Hashtable getParams() {
        return buildHeaders(false, true);
    }

    /**
     * The page number comes from pageType. Page 1 with a record id and no force is read from local
     * storage first, and the network is used only when that gives nothing. Any non-empty page 1
     * data, including a cache hit, is written back under the record id. Returns null when neither
     * source yields bytes.
     */
    private InputStream fetchStream(String url, String recordId,
                                    boolean force, int pageType) throws Exception {
        System.gc();

        int pageCount = StringUtils.pageCount(pageType);
        byte[] data = null;
        InputStream stream;
        // Only first page is cached local, others are read every time.
        if (pageCount == 0x1 && !force && recordId != null) {
            data = RecordStoreHelper.readBytes(recordId);
        }

        if (data == null || data.length == 0x0) {
            HttpClient httpClient =
                    HttpClient.create();
            data =
                    httpClient.get(StringUtils.buildPageUrl(url, pageCount,
                            AppConfig.itemLimit), buildHeaders(false, true));
        }

        if (data == null || data.length == 0x0) {
            return null;
        } else {
            // save 1st page
            if (pageCount == 0x1 && recordId != null) {
                RecordStoreHelper.writeBytes(recordId,
                        data);
            }
            stream = new ByteArrayInputStream(data);
            return stream;
        }
    }

    /**
     * Never returns null: a missing stream, a parse failure or any exception all yield an empty
     * XmlNode, and the stream is closed in every case.
     */
    public final XmlNode fetchObject(String urlPrefix, String recordId,
                                     boolean force, int pageType) {
        XmlNode object = null;

        java.io.InputStream stream = null;
        try {
            stream = fetchStream(urlPrefix, recordId, force, pageType);
            if (stream == null)
                return new XmlNode();

            object = RssParser.parseFeed(stream);
        } catch (Exception e) {
        } finally {
            StringUtils.closeQuietly(stream);
        }
        if (object == null)
            object = new XmlNode();
        return object;
    }

    /**
     * A negative index returns null without opening the store. RMS record ids start at 1, so index
     * 0 or a missing record also ends in the caught exception and returns null.
     */
    public static byte[] loadImage(int index) {
        if (index < 0) {
            return null;
        }
        RecordStore store = null;
        byte[] data = null;
        // Retrieve image
        try {
            store =
                    RecordStoreHelper.open("COMPACT_IMAGE",
                            true);
            data = store.getRecord(index);
        } catch (Exception e) {
        } finally {
            RecordStoreHelper.close(store);
        }
        return data;
    }

    /**
     * The store is truncated first and each element's toBytes is then appended. A failure part-way
     * through leaves only the elements written before it, and an element that is not ByteEncodable
     * also stops the loop.
     */
    public static void saveVectorToStore(Vector elements, String storeId) {
        RecordStore store = null;

        RecordStoreHelper.truncateStore(storeId, true);

        try {
            store = RecordStoreHelper.open(storeId, true);
            ByteEncodable object;
            byte[] data;

            Enumeration enume = elements.elements();
            while (enume.hasMoreElements()) {
                object = (ByteEncodable) enume.nextElement();
                data = object.toBytes();
                store.addRecord(data, 0x0, data.length);
            }
        } catch (Exception e) {
        } finally {
            RecordStoreHelper.close(store);
        }
    }

    /**
     * Returns the raw bytes of every record in enumeration order, which RMS does not fix without a
     * comparator. An open failure gives an empty vector.
     */
    public static Vector loadRecords(String storeId) {
        Vector records = new Vector();
        RecordStore store = null;
        try {
            store =
                    RecordStoreHelper.open(storeId, true);
            RecordEnumeration enume = store.enumerateRecords(null, null, false);
            while (enume.hasNextElement()) {
                records.addElement(store.getRecord(enume.nextRecordId()));
            }
        } catch (Exception ex) {
        } finally {
            RecordStoreHelper.close(store);
        }
        return records;
    }

    /**
     * Number of stored share ids; 0 when the store cannot be opened.
     */
    public static int getBatchCount() {
        RecordStore store = null;
        int total = 0;
        try {
            store = RecordStoreHelper.open("BATCH_SHARE_ID", true);
            total = store.getNumRecords();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            RecordStoreHelper.close(store);
        }
        return total;
    }

    /**
     * Takes one id from the store and deletes it. When the store is empty, it refills from the
     * server and tries again; it returns null only when the refill leaves the store still empty.
     */
    public final String popShareId() {
        RecordStore store = null;
        String shareId = null;
        try {
            store =
                    RecordStoreHelper.open("BATCH_SHARE_ID",
                            true);
            RecordEnumeration enume = store.enumerateRecords(null, null, false);
            if (enume.hasNextElement()) {
                int id = enume.nextRecordId();
                byte[] data = store.getRecord(id);
                shareId = new String(data);
                store.deleteRecord(id);
            } else // fetch more
            {
                fillShareIds();
                // null when the refill added nothing
                return getBatchCount() > 0 ? popShareId() : null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            RecordStoreHelper.close(store);
        }

        return shareId;
    }

    /**
     * Asks the server for 5 ids. Element 1 of the response holds the announced count in fields[1]
     * and the ids from fields[2] on. Nothing is stored unless the count is positive and equals the
     * number of trailing fields: a node with five fields and a count of 3 stores fields 2 to 4. A
     * short or malformed response ends in the caught exception.
     */
    public final void fillShareIds() {
        RecordStore store = null;
        try {
            store = RecordStoreHelper.open("BATCH_SHARE_ID", true);
            ProtocolMessage request =
                    new ProtocolMessage("RSI", "CG", session.email, session.ownerId);
            request.extras.addElement("5");
            Vector response = sendRequest(request);
            ChunkReader node = (ChunkReader) response.elementAt(0x1);
            int count = Integer.parseInt(node.fields[0x1]);
            if (count <= 0) {
                return;
            }

            if (node.fields.length - 2 != count) {
                return;
            }

            String[] ids = new String[node.fields.length - 2];
            System.arraycopy(node.fields, 2, ids, 0, ids.length);
            try {
                // should be 0x1 or more records
                for (int i = 0; i < ids.length; i++) {
                    // A failure while adding stops at that id; ids added before it stay in the
                    // store.
                    store.addRecord(ids[i].getBytes(), 0x0, ids[i].getBytes().length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            RecordStoreHelper.close(store);
        }
    }
}

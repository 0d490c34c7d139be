/*
 * Single IM client that logs accounts in, pulls their group and friend lists, handles incoming
 * server replies and sends outgoing protocol messages over a ConnectionManager, keeping account
 * state in the shared profiles table. connect sends SVR and then ENT, passes the replies to
 * onResult, and polls with RCV every 200 ms until onResult marks the list finished or closed; it
 * then registers a RateLimiter listener for the account. onResult drains a vector of ChunkReader
 * entries, branching on the command code to update groups, account flags, the unread count and the
 * ContactMenu buddy list, and it reports back through the view. The transport is stopped and set
 * to null whenever no account is still verified, and syncContacts creates it again when it is
 * absent. The finished, closed, finTime and enterTime fields are shared between connect and
 * onResult and decide when the friend list counts as complete.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 协议客户端
 */
public final class Messenger implements ResultCallback {
    /**
     * 单实例对象
     */
    private static Messenger instance = null;
    /**
     * IM超时时间(毫秒)
     */
    public static int timeoutMillis = 60000;

    /**
     * 传输连接对象
     */
    private ConnectionManager transport;
    /**
     * 屏幕监听器对象
     */
    public ScreenListener view;

    /**
     * IM的分组信息
     */
    public OrderedTable groups = new OrderedTable();

    /**
     * IM的账号表
     */
    public Hashtable profiles = SettingsManager.profiles;
    /**
     * 已发送过消息的目标
     */
    private Hashtable seen = new Hashtable();
    /**
     * 消息记录存储操作对象
     */
    public RecordBackedList recordCache;

    /**
     * IM登录的客户端 ID
     */
    private String clientId;
    /**
     * 是否数据拉取完毕
     */
    private boolean finished = false;
    /**
     * 是否IM会话关闭
     */
    private boolean closed = false;
    /**
     * 获取到结束标记时间
     */
    private long finTime;
    /**
     * 登录时间
     */
    private long enterTime;
    /**
     * 是否取消IM连接标记
     */
    public boolean cancelled = false;

    /**
     * 构造器
     */
    private Messenger() {
        reset();
    }

    /**
     * 获取单实例对象
     * @return IM对象
     */
    public static Messenger getInstance() {
        // Created lazily on the first call, and every later call returns that same instance.
        if (instance == null) {
            instance = new Messenger();
        }
        return instance;
    }

    /**
     * 方法功能：重置分组信息<br/>
     */
    private void reset() {
        groups.clear();
        // This starting clientId is later replaced by connect or by an HID reply, and getParams
        // sends it with every request.
        clientId = SettingsManager.currentUserId;
    }

    /**
     * 方法功能：IM链接<br/>
     * 方法处理流程：
     * 1、判断传输对象<br/>
     * 2、启动传输<br/>
     * 3、添加所有账号<br/>
     */
    public final void syncContacts() {
        // The transport is set to null elsewhere once every account has disconnected, so this is
        // where it is recreated.
        if (transport == null) {
            transport = new ConnectionManager(this);
        }
        transport.start();
        // Every profile is registered with the transport after it starts, whether or not the
        // account is verified.
        for (Enumeration resources = profiles.elements(); resources.hasMoreElements(); ) {
            AccountData resource = (AccountData) resources.nextElement();
            transport.addResource(resource);
        }
    }

    /**
     * 方法功能：IM请求用基本参数<br/>
     * 方法处理流程：
     * 1、初始化map<br/>
     * @return 生成的Map
     */
    public final Hashtable getParams() {
        // Builds a new table on each call, holding the platform and the current clientId under the
        // two keys the server reads.
        Hashtable hashtable = new Hashtable();
        hashtable.put("coogeeua", AppConfig.platform);
        hashtable.put("coogeeclientid", clientId);
        return hashtable;
    }

    /**
     * IM断开连接的后续处理
     * @param accountId 要断开连接的账号，为null时断开所有账号
     */
    public final void disconnect(String accountId) {
        // With a null id, BYE goes only to verified accounts, but every account's listener is
        // removed, unless the last BYE has already dropped the transport with its listeners. For a
        // single account the listener is kept.
        if (accountId == null) {
            // Clearing seen means the next MSG to each target is again marked as a first contact
            // by send.
            seen.clear();
            for (Enumeration accounts = profiles.elements(); accounts.hasMoreElements(); ) {
                AccountData resource = (AccountData) accounts.nextElement();
                // Only accounts that are still verified get a BYE, and the flag is cleared first
                // so allDisconnected reports them as gone.
                if (resource.verified) {
                    resource.verified = false;
                    ProtocolMessage outbound = new ProtocolMessage("BYE", resource.name);
                    outbound.sessionId = resource.code;
                    outbound.email = resource.email;
                    transport.send(outbound);
                }
                if (transport != null) transport.removeListener(resource.name);
            }
            return;
        }
        // An unknown or already unverified id does nothing, and seen and the listeners are left as
        // they are.
        AccountData account = (AccountData) profiles.get(accountId);
        if (account != null && account.verified) {
            account.verified = false;
            ProtocolMessage message = new ProtocolMessage("BYE", account.name);
            message.sessionId = account.code;
            message.email = account.email;
            transport.send(message);
        }
    }

    /**
     * 方法功能：
     * 根据账号信息生成登录用的状态参数
     */
    private static void computeSignature(AccountData account) {
        // loginToken is derived from the password, the service name and userId followed by the lower-cased
        // email.
        account.loginToken = CryptoUtil.deriveKey(account.password, AppResources.serviceName, new StringBuffer().append(AppConfig.userId).append(account.email.toLowerCase()).toString());
    }

    /**
     * 加载消息记录，到对象里面
     */
    public final RecordBackedList loadRecords() {
        // The existing cache object is reset and reused, so the same instance is returned on every
        // call after the first.
        if (recordCache != null) {
            recordCache.reset();
        } else recordCache = new RecordBackedList();

        RecordStore store = null;
        try {
            // load the messages of the first verified account into recordCache
            for (Enumeration accounts = profiles.elements(); accounts.hasMoreElements(); ) {
                AccountData account = (AccountData) accounts.nextElement();
                // Accounts with no email or not yet verified are skipped, because the store name
                // is derived from the email.
                if (account.email == null || !account.verified) {
                    continue;
                }
                recordCache.storeName = StringUtils.deriveUserName(account.email);
                store = RecordStoreHelper.openStore(recordCache.storeName, true);
                for (RecordEnumeration records = store.enumerateRecords(null, null, false);
                     records.hasNextElement(); ) {
                    try {
                        // Each record is decoded and indexed under its record id in the store.
                        int recordId = records.nextRecordId();
                        RecordDecoder decodedRecord = new RecordDecoder();
                        decodedRecord =
                                (RecordDecoder) decodedRecord.decode(store.getRecord(recordId));
                        recordCache.putIndex(recordId, decodedRecord);
                    } catch (Exception exception) {
                        //考虑到解码出错，这个时候忽略过去
                    }
                }
                break;
            }
        } catch (Exception exception) {
            //说明这里打开消息存储库出错了
        } finally {
            // The finally block closes the store (which may still be null if no account qualified)
            // and sorts the index, so even after an error a sorted and possibly empty cache is
            // returned.
            RecordStoreHelper.closeStore(store);
            recordCache.sortIndex();
        }
        return recordCache;
    }

    //
    // result callback
    //
    public final void onResult(String accountId, Vector response) {
        // repaint collects whether any entry changed the visible list, so the view is refreshed
        // only once per batch; gotListEntry records whether the batch held any GRP or FRD entry,
        // for the completion check at the end.
        boolean repaint = false;
        boolean gotListEntry = false;
        do {
            // Entries are taken from the front until none remain, so the caller's vector is empty
            // once this returns.
            if (response.size() <= 0) {
                break;
            }
            ChunkReader message = (ChunkReader) response.elementAt(0);
            response.removeElementAt(0);
            if (message.first.equals("ENT")) {
                // For ENT, fields[1] names the account and fields[3] equal to "1" means success;
                // handleStatus gets 0 on success and -1 on failure.
                if (message.fields[3].equals("1")) {
                    // handle successful connection to server
                    AccountData account = (AccountData) profiles.get(message.fields[1]);
                    if (account != null) {
                        account.verified = true;
                        view.handleStatus(0);
                    }
                    seen.clear();
                    // A nonzero enterTime starts the 3 × timeoutMillis window that can close the
                    // list even without a FIN.
                    enterTime = System.currentTimeMillis();
                } else {
                    // handle failed connection
                    if (allDisconnected()) {
                        // The transport is dropped only when no other account is still verified.
                        transport.stop();
                        transport = null;
                    }
                    view.handleStatus(-1);
                }
            } else if (message.first.equals("HID")) {
                // store the server-assigned number as the client ID
                clientId = message.fields[2];
                // save the user's ID in all AccountData instances and persist them
                for (Enumeration e = profiles.elements(); e.hasMoreElements(); ) {
                    AccountData account = (AccountData) e.nextElement();
                    // The server-assigned id is written into every profile and each one is
                    // persisted, not just the replying account.
                    account.code = clientId;
                    SettingsManager.saveProfile(account);
                }
            } else if (message.first.equals("GRP")) {
                // receive group, creating and inserting it if unknown
                gotListEntry = true;
                // GRP layout: fields[1] is the group key and title, and fields[2] is the summary.
                ContentItem group = (ContentItem) groups.get(message.fields[1]);
                if (group == null) {
                    group = new ContentItem(groups);
                    group.title = message.fields[1];
                    groups.put(message.fields[1], group);
                }
                group.setAccount(accountId);
                group.summary = message.fields[2];
                // While the list is still being pulled, sorting is left to the completion block
                // below; after that, each update re-sorts.
                if (closed) groups.sort();
            } else if (message.first.equals("AGP")) {
                // add group, creating and inserting it if unknown
                if (message.fields[2].equals("1")) {
                    // AGP uses a different layout from GRP: fields[2] is the result flag,
                    // fields[3] is the key and fields[1] is the summary.
                    ContentItem group = (ContentItem) groups.get(message.fields[3]);
                    if (group == null) {
                        group = new ContentItem(groups);
                        group.title = message.fields[3];
                        groups.put(message.fields[3], group);
                    }
                    group.setAccount(accountId);
                    group.summary = message.fields[1];
                    groups.sort();
                    repaint = true;
                }
            } else if (message.first.equals("CGP")) {
                // update group if present
                if (message.fields[2].equals("1")) {
                    // CGP: fields[1] is the key and fields[3] the new summary; the table is
                    // re-sorted even when the group is absent.
                    ContentItem group = (ContentItem) groups.get(message.fields[1]);
                    if (group != null) group.summary = message.fields[3];
                    groups.sort();
                    repaint = true;
                }
            } else if (message.first.equals("DGP")) {
                // remove group, due to it being removed on the server side
                if (message.fields[2].equals("1")) {
                    groups.remove(message.fields[1]);
                    repaint = true;
                }
            } else if (message.first.equals("FRD")) {
                // friend details received, add accordingly
                gotListEntry = true;
                // FRD layout: 1 key, 2 group keys separated by ";", 3 title, 4 subtitle, 5 status,
                // 6 comment. For example, "a;b" stores the topic in groups a and b, creating
                // either one if it is missing.
                Topic topic = new Topic();
                topic.registry = groups;
                topic.key = message.fields[1];
                topic.setLabel(accountId);
                topic.title = message.fields[3];
                topic.subtitle = message.fields[4];
                topic.setStatus(message.fields[5]);
                topic.comment = message.fields[6];
                topic.linkKeys = StringUtils.split(message.fields[2], ";");
                // A friend with no group keys goes into group "0", which is created on demand and
                // always triggers a repaint.
                if (topic.linkKeys == null || topic.linkKeys.length == 0) {
                    // attach this topic to group 0
                    ContentItem group = (ContentItem) groups.get("0");
                    if (group == null) {
                        group = new ContentItem(groups);
                        group.title = "0";
                        groups.put("0", group);
                    }
                    group.setAccount(accountId);
                    group.items.save(topic);
                    if (closed) group.items.loadAll();
                    repaint = true;
                } else {
                    for (int i = 0; i < topic.linkKeys.length; i++) {
                        ContentItem group = (ContentItem) groups.get(topic.linkKeys[i]);
                        if (group == null) {
                            group = new ContentItem(groups);
                            group.title = topic.linkKeys[i];
                            groups.put(topic.linkKeys[i], group);
                        }
                        group.items.save(topic);
                        // In this branch, a repaint is requested only when an expanded group
                        // receives the friend.
                        if (group.expanded) repaint = true;
                        if (closed) group.items.loadAll();
                    }
                }
            } else if (message.first.equals("DFD")) {
                // remove a friend from the list, due to it being removed on the server
                // side
                if (message.fields[2].equals("1")) {
                    // When fields[3] is present, the friend is removed only from that group;
                    // otherwise it is removed from every group.
                    if (message.fields.length > 3) {
                        ContentItem group =
                                (ContentItem) groups.get(message.fields[3]);
                        if (group != null) group.items.delete(message.fields[1]);
                    } else {
                        for (Enumeration e = groups.elements(); e.hasMoreElements(); ) {
                            ((ContentItem) e.nextElement()).items.delete(message.fields[1]);
                        }
                    }
                    repaint = true;
                }
            } else if (message.first.equals("AFD")) {
                // add friend result
                if (message.fields[2].equals("0")) {
                }
            } else if (message.first.equals("FIN")) {
                // user list has ended
                finTime = System.currentTimeMillis();
                finished = true;
                view.onFriendListEnd();
            } else if (message.first.equals("CNM")) {
                // CNM and CST both use fields[1] equal to "1" as success and fields[2] as the new
                // display name or status, then rebind the account in the view.
                if (message.fields[1].equals("1")) {
                    AccountData account = (AccountData) profiles.get(accountId);
                    if (account != null) {
                        account.displayName = message.fields[2];
                        view.bindAccount(account);
                    }
                }
            } else if (message.first.equals("CST")) {
                if (message.fields[1].equals("1")) {
                    AccountData account = (AccountData) profiles.get(accountId);
                    if (account != null) {
                        account.imStatus = message.fields[2];
                        view.bindAccount(account);
                    }
                }
            } else if (message.first.equals("NTI")) {
                view.handleError(accountId, message);
            } else if (message.first.equals("EML")) {
                if (message.fields[1].equals("0")) {
                }
            } else if (message.first.equals("MSG")) {
                // receive message
                boolean received = false;
                // fields[1] equal to "0" is a system message, which counts as received without
                // looking up a friend.
                if (message.fields[1].equals("0")) {
                    // received system message
                    received = true;
                } else {
                    // Every group is searched, so a friend listed in several groups is flagged in
                    // each of them.
                    for (Enumeration e = groups.elements(); e.hasMoreElements(); ) {
                        ContentItem content = (ContentItem) e.nextElement();
                        Topic item = content.items.load
                                (message.fields[1]);
                        if (item != null) {

                            item.setFlagged(true);//标记为未读
                            content.items.save(item);
                            received = true;
                            repaint = true;
                            boolean listed = false;
                            // A buddy already in the list is moved to the end with a new
                            // GroupListItem built from the same topic, and the list is rebuilt.
                            Vector buddies = ContactMenu.getInstance().buddies;
                            for (int index = 0; index < buddies.size(); index++) {
                                Topic topic = ((Topic) (((GroupListItem) buddies.elementAt(index)).resource));
                                if (topic.key.equals(item.key)) {
                                    ContactMenu.getInstance().buddies.removeElementAt(index);

                                    topic.setFlagged(true);
                                    GroupListItem groupListItem = new GroupListItem(topic.subtitle, topic.icon);
                                    groupListItem.resource = topic;
                                    ContactMenu.getInstance().buddies.addElement(groupListItem);
                                    ContactMenu.getInstance().buildList();
                                    listed = true;

                                }
                            }
                            // A sender not yet in the buddy list is appended with a new item.
                            if (!listed) {

                                item.setFlagged(true);
                                GroupListItem groupListItem = new GroupListItem(item.subtitle, item.icon);
                                groupListItem.resource = item;
                                ContactMenu.getInstance().buddies.addElement(groupListItem);
                                ContactMenu.getInstance().buildList();
                            }
                        }
                    }
                }
                // The unread count goes up by one per MSG entry, however many groups hold the
                // sender.
                if (received) {
                    AppController.getInstance().setUnreadCount(AppController.getInstance().unreadCount + 1);
                    view.handleResult(accountId, message);
                    SettingsManager player = new SettingsManager();
                    // A new SettingsManager instance plays the bundled MIDI resource as a
                    // notification.
                    player.playMedia(this.getClass().getResourceAsStream("/z1.mid"), "audio/midi");
                }
            } else if (message.first.equals("BYE")) {
                // handle termination
                boolean wasVerified = false;
                AccountData account = (AccountData) profiles.get(accountId);
                if (account != null) {
                    // The earlier verified state is kept so the view is told of the change only
                    // for an account that was actually signed in.
                    wasVerified = account.verified;
                    account.verified = false;
                    transport.removeListener(account.name);
                }
                // clear groups involving this account
                Vector targets = new Vector();
                // Group keys are collected first and removed after the enumeration ends, so the
                // table is not changed while it is being enumerated.
                for (Enumeration g = groups.keys(); g.hasMoreElements(); ) {
                    String name = (String) g.nextElement();
                    ContentItem group = (ContentItem) groups.get(name);
                    if (group.account.equals(accountId)) {
                        targets.addElement(name);
                        group.items.clear();
                    }
                }
                for (Enumeration t = targets.elements(); t.hasMoreElements(); ) {
                    groups.remove(t.nextElement());
                }
                targets.removeAllElements();
                // stop the transport once no account is connected
                if (allDisconnected()) {
                    transport.stop();
                    transport = null;
                    seen.clear();
                }
                if (account != null && wasVerified) {
                    view.onAccountChanged(account);
                }
            }
        } while (true);
        // One onClose call covers every change in the batch.
        if (repaint) {
            view.onClose();
        }
        // && binds tighter than ||, so the list closes when it is not already closed and one of
        // these holds: FIN seen and this batch had no GRP or FRD; FIN seen more than timeoutMillis
        // ago (60 s by default); or no FIN yet, but more than 180 s have passed since a successful
        // ENT.
        if (!closed && finished && !gotListEntry || !closed && finished && finTime + timeoutMillis < System.currentTimeMillis() || !closed && !finished && (enterTime != 0 && enterTime + 3 * timeoutMillis < System.currentTimeMillis())) {
            finished = true;
            closed = true;
            // Sorting and refreshing happen once here, and closed stays true until connect resets
            // it.
            groups.sort();
            groups.refreshAll();
            view.onFriendListComplete();
            // Each listener on the transport has its initialized flag cleared when the list
            // completes.
            for (Enumeration listeners = transport.listeners.elements(); listeners.hasMoreElements(); ) {
                RateLimiter listener = (RateLimiter) listeners.nextElement();
                listener.initialized = false;
            }
        }
    }

    /**
     * 所有账户都未通过登录校验时返回true<br/>
     * 遍历账户判断所有的账户是否已经登录校验
     */
    public final boolean allDisconnected() {
        // Returns true for an empty profiles table as well.
        boolean disconnected = true;
        for (Enumeration resources = profiles.elements(); resources.hasMoreElements(); ) {
            AccountData resource = (AccountData) resources.nextElement();
            if (resource.verified) {
                disconnected = false;
            }
        }
        return disconnected;
    }

    //
    // message sending
    //

    /**
     * 找到好友信息<br/>
     * 方法处理流程：
     * 1、判断key是否是账号（含@）<br/>
     * 2、遍历找到对应的content<br/>
     * 3、返回对应的Topic<br/>
     * @param key key可能是用户号码或者是账号
     */
    public final Topic findContact(String key) {
       // A key containing "@" is matched against each topic's title by loading every stored topic;
       // any other key is looked up directly as a topic key. The first match in group enumeration
       // order is returned, or null if there is none.
       if (key.indexOf("@") >= 0) {
            Enumeration content = groups.elements();
            while (content.hasMoreElements()) {
                ContentItem group = (ContentItem) content.nextElement();
                Enumeration topics = group.items.keyToRecordId.keys();
                while (topics.hasMoreElements()) {
                    Topic topic = group.items.load((String) topics.nextElement());
                    if (topic.title.equals(key)) return topic;
                }
            }
        } else {
            Enumeration contents = groups.elements();
            while (contents.hasMoreElements()) {
                ContentItem group = (ContentItem) contents.nextElement();
                Topic topic = group.items.load(key);
                if (topic != null) return topic;
            }
        }
        return null;
    }

    /**
     * 连接到服务器<br/>
     * 方法处理流程：
     * 1、删除之前的会话缓存<br/>
     * 2、设置当前的会话为不验证<br/>
     * 3、发送登录请求<br/>
     * 4、发送进入请求并处理返回数据<br/>
     * 5、循环拉取新的系统消息直到处理完毕<br/>
     * @return 返回登录返回状态
     * 值为0表示登录成功<br/>
     * 值为-1表示登录失败<br/>
     * 值为-2表示登录取消<br/>
     */
    public final int connect(AccountData resource) {
        // clear old sessions
        RecordStoreHelper.deleteStore("IM_RECEIVAL_DATA", true);
        RecordStoreHelper.deleteStore("IM_RECEIVAL_STREAM", true);
        RecordStoreHelper.deleteStore("IM_FRIEND", true);

        // set session as unverified until connection is established
        profiles.remove(resource.name);
        // clientId is taken from the caller's object before resource is rebound.
        clientId = resource.code;
        // From here on, resource is the object returned by copy(), and that object is the one
        // stored in profiles and given to the transport.
        resource = resource.copy();
        resource.verified = false;
        profiles.put(resource.name, resource);
        transport.addResource(resource);

        // Resetting these re-arms the completion check in onResult; an enterTime of 0 turns off
        // the 180 s case until an ENT succeeds.
        finished = false;
        closed = false;

        enterTime = 0;

        // remove groups left from this account
        groups.removeGroup(resource.name);

        ProtocolMessage openSession = new ProtocolMessage("SVR",
                resource.name);
        openSession.sessionId = clientId;
        openSession.email = resource.email;

        // cancelled is checked before each request and returns -2 with no cleanup at this stage.
        if (cancelled) return -2;

        //进行登录请求
        Vector connection = transport.sendRequestDecoded
                ("http://service.example/hier/Dispatch", openSession, getParams());

        // connection error
        if (connection == null || connection.isEmpty()) {
            if (allDisconnected()) {
                transport.stop();
                transport = null;
            }
            return -1;
        } else {
            // The second chunk carries the result: fields[1] equal to "0" means refused, fields[4]
            // is the server address used for every later request, and fields[5] is the user id.
            ChunkReader response = (ChunkReader) connection.elementAt(1);
            if (response.fields[1].equals("0")) {
                // session disallowed
                if (allDisconnected()) {
                    transport.stop();
                    transport = null;
                }
                return -1;
            } else {
                // store personal server and id in user's profile and persist it
                resource.note = response.fields[4];
                // userId has to be set before computeSignature, because the login token is derived
                // from it.
                AppConfig.userId = response.fields[5];
                computeSignature(resource);
                SettingsManager.saveProfile(resource);
                // enter
                ProtocolMessage entRequest = new ProtocolMessage("ENT", resource.name);

                entRequest.sessionId = resource.code;
                entRequest.email = resource.email;

                // The ENT extras go in this order: login token, platform, "Y", and the cache size
                // as a string.
                entRequest.extras.addElement(resource.loginToken);
                entRequest.extras.addElement(AppConfig.platform);
                entRequest.extras.addElement("Y");
                entRequest.extras.addElement("" + AppConfig.cacheSize);

                if (cancelled) return -2;
                Vector enterRoom = transport.sendRequestDecoded(resource.note, entRequest, getParams());
                if (enterRoom != null && !enterRoom.isEmpty()) {
                    // The first chunk of a reply is a header whose fields[3] is passed to onResult
                    // as the account id; the remaining chunks are the entries.
                    ChunkReader reply = (ChunkReader) enterRoom.elementAt(0);
                    enterRoom.removeElementAt(0);
                    onResult(reply.fields[3], enterRoom);
                }
                // The loop ends as soon as onResult sets finished (on FIN) or closed (through the
                // completion check).
                while (!finished && !closed) {
                    // start message receive loop; a refused ENT has dropped the transport, and a
                    // cancel once ENT went through signs the account out again
                    if (transport == null) return -1;
                    if (cancelled) {
                        disconnect(resource.name);
                        return -2;
                    }

                    ProtocolMessage rcvRequest = new ProtocolMessage("RCV", resource.name);
                    rcvRequest.sessionId = resource.code;
                    rcvRequest.email = resource.email;
                    Vector messages = transport.sendRequestDecoded(resource.note, rcvRequest,
                            getParams());
                    if (messages != null && !messages.isEmpty()) {
                        ChunkReader reply = (ChunkReader) messages.elementAt(0);
                        messages.removeElementAt(0);
                        onResult(reply.fields[3], messages);
                    }
                    //休眠一会
                    try {
                        // A 200 ms pause between RCV polls.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The RateLimiter is registered only after the list pull ends, and the status icon
                // is taken from the account's imStatus.
                transport.addListener(resource.name, new RateLimiter());
                MainMenu.getInstance();
                MainMenu.languageIcon = AppController.iconFor(resource.imStatus);
                return 0;
            }
        }
    }

    /**
     * 方法功能：数据发送处理<br/>
     * 方法处理流程：
     * 1、判断账号是否可以发送数据<br/>
     * 2、组装要发送的协议数据<br/>
     * 3、发送<br/>
     * @param message 发送的协议数据
     * @return 返回状态
     * 值为-1表示找不到账号，未登录<br/>
     * 值为0表示发送成功<br/>
     */
    public final int send(ProtocolMessage message) {
        // message.key names the sending account; without a matching profile, nothing is sent.
        AccountData account = (AccountData) profiles.get(message.key);
        if (account == null) {
            //找不到账号回调错误
            return -1;
        }
        message.sessionId = account.code;
        message.email = account.email;
        // For a MSG whose extras[0] is "1", extras[1] lists comma-separated targets. For example,
        // with "a,b" where a is already in seen, b is new, so "1" is appended; if both had been
        // seen, nothing would be appended.
        if (message.type.equals("MSG") && message.extras.elementAt(0).equals("1")) {
            boolean send = false;
            String[] targets = StringUtils.split((String) message.extras.elementAt(1), ",");
            for (int index = 0; index < targets.length; index++) {
                String target = targets[index];
                if (seen.get(target) == null) {
                    seen.put(target, "0");
                    send = true;
                }
            }
            if (send) message.extras.addElement("1");
        }
        // The message is handed to the transport without waiting for a reply, so 0 means only that
        // it was passed on.
        transport.send(message);
        return 0;
    }

}

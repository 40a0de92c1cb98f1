/*
 * Wraps one Smack XMPP connection as an app-wide singleton that logs a user in, sends and stores
 * one-to-one chat messages, and manages roster entries and multi-user rooms. Call getInstance
 * first, then login. Login builds or reuses the connection, connects, authenticates and announces
 * presence, and only after that registers the message and connection listeners. Incoming chat
 * messages and the messages passed to sendMessage are both written through the DataBaseUtils chat
 * DAO. Incoming ones are also passed to the optional MsgCallBack. Loginout removes listeners and
 * disconnects but keeps the connection object, so a later login reconnects that same object.
 */
package com.elrenia.shop.chat.smack;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elrenia.shop.chat.ChatMsgBean;
import com.elrenia.shop.chat.DataBaseUtils;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.chat.XmppGlobals;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.carbons.Carbon;
import org.jivesoftware.smackx.forward.Forwarded;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class SmackImpl implements ISmack{

    static {
        // The served Smack 3.2.1 starts its managers, service discovery first, when SmackConfiguration
        // loads; touching ServiceDiscoveryManager before that puts it last and every connect fails.
        SmackConfiguration.getVersion();
        // Runs in the static initializer, so providers and the disco identity are registered once,
        // before any connection is built. XMPP_IDENTITY_NAME and XMPP_IDENTITY_TYPE are
        // compile-time constants, so their values are already set even though they are declared
        // below this block.
        registerSmackProviders();
    }

    /**
     * Only the host part is used: ConnectionConfig turns this into an http URL, passes it through
     * Globals.local and reads getHost() of the result.
     */
    public static final String SMACKHOST="203.0.113.10";
    public static final String SERVER="chat.example";
    public final static int PORT=5222;
    /**
     * Milliseconds. Login installs this as Smack's global reply timeout, and joinMultiUserChat
     * reads it back from SmackConfiguration as its join timeout.
     */
    public final static int PACKET_TIMEOUT = 30000;


    public final static String XMPP_IDENTITY_NAME = "android";
    public final static String XMPP_IDENTITY_TYPE = "phone";
    /**
     * Registers parsers, keyed by element name plus namespace, with the process-wide
     * ProviderManager for disco#info queries, delay stamps, forwarded stanzas, carbons, delivery
     * receipts and pings.
     */
    static void registerSmackProviders() {
        ProviderManager pm = ProviderManager.getInstance();
        pm.addIQProvider("query","http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());

        pm.addExtensionProvider("delay", "urn:xmpp:delay",new DelayInfoProvider());
        pm.addExtensionProvider("x","jabber:x:delay",new DelayInfoProvider());

        // Carbons
        pm.addExtensionProvider("forwarded", "urn:xmpp:forward:0", new Forwarded.Provider());
        // The sent and received carbon elements share one namespace and one provider class.
        pm.addExtensionProvider("sent", "urn:xmpp:carbons:2", new Carbon.Provider());
        pm.addExtensionProvider("received", "urn:xmpp:carbons:2", new Carbon.Provider());
        // Delivery receipts
        pm.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
        // The "received" element name is also registered for carbons above, but the namespaces
        // differ, so the two registrations use separate keys and both stay in effect.
        pm.addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());
        // Ping
        pm.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
        // Name and type this client reports as its identity in service discovery answers.
        ServiceDiscoveryManager.setIdentityName(XMPP_IDENTITY_NAME);
        ServiceDiscoveryManager.setIdentityType(XMPP_IDENTITY_TYPE);
    }

    /**
     * Holds the single instance. It is public, so it can be read directly, but it stays null until
     * the first getInstance call.
     */
    public static SmackImpl smackImpl;


    /**
     * Only builds the connection configuration; no connection is opened until login.
     */
    private SmackImpl(Context context){
        ConnectionConfig();
        mContext=context;
    }
    /**
     * Synchronized lazy singleton. Only the Context passed on the first call is kept, so
     * getInstance(a) followed by getInstance(b) returns the instance holding a.
     */
    public static synchronized SmackImpl getInstance(Context context){
        if(smackImpl==null){
            smackImpl=new SmackImpl(context);
        }
        return smackImpl;
    }
    /**
     * Created lazily by login and never reset to null by this class, so after Loginout the same
     * object is reconnected on the next login.
     */
    private XMPPConnection mXMPPConnection = null;
    ConnectionConfiguration mXMPPConfig;
    private ConnectionListener mConnectionListener = null;
    /**
     * Logging-only listener added by login. It is held separately from mConnectionListener so each
     * one can be swapped without touching the other.
     */
    private ConnectionListener mLogConnectionListener = null;
    private PacketListener mPacketListener;
    private Context mContext;
    private RosterListener mRosterListener;
    /**
     * Set only by registeRosterListener and addRosterItem. Loginout detaches the roster listener
     * only when this is non-null.
     */
    private Roster mRoster;
    //创建xmpp连接配置
    private void ConnectionConfig() {
        // URI.getHost() keeps only the host of the processed URL, dropping scheme and path; the
        // port and service name come from PORT and SERVER.
        mXMPPConfig = new ConnectionConfiguration(java.net.URI.create(Globals.local("http://" + SMACKHOST + "/")).getHost(), PORT,
                SERVER);
        mXMPPConfig.setReconnectionAllowed(false);
        // No presence goes out automatically on login; refrashState sends the available presence
        // explicitly after authentication.
        mXMPPConfig.setSendPresence(false);
        mXMPPConfig.setCompressionEnabled(false);
        mXMPPConfig.setDebuggerEnabled(false);
        // Overrides the setReconnectionAllowed(false) made a few lines above, so the configuration
        // ends with automatic reconnection turned on.
        mXMPPConfig.setReconnectionAllowed(true);
        mXMPPConfig.setSASLAuthenticationEnabled(false);
        mXMPPConfig.setTruststorePath("/system/etc/security/cacerts.bks");
        mXMPPConfig.setTruststorePassword("changeit");
        mXMPPConfig.setTruststoreType("bks");
        // With security mode required, the connection must switch to TLS, checked against the
        // truststore set above, or connecting fails.
        mXMPPConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
    }

    @Override
    public boolean isAuthenticated() {
        // Checks that the connection exists and is still connected before asking about
        // authentication, so a null or dropped connection reports false.
        if(mXMPPConnection!=null&&mXMPPConnection.isConnected()){
            return mXMPPConnection.isAuthenticated();
        }
        return false;
    }

    @Override
    public boolean login(String account, String password) {
        boolean isLogin = false;
        try {
            // A connection object is created only on the first login, from a freshly rebuilt
            // configuration; later logins reuse it.
            if (mXMPPConnection == null) {
                ConnectionConfig();
                mXMPPConnection = new XMPPConnection(mXMPPConfig);
            }
            // An open connection is closed first, so connect below starts a new session. A failure
            // to disconnect is only logged.
            if (mXMPPConnection.isConnected()) {
                try {
                    mXMPPConnection.disconnect();
                } catch (Exception e) {
                    Log.e("LoginError","conn.disconnect() failed: "
                            + e.getMessage());
                }
            }
            // These are global settings. The reply timeout is 30000 ms = 30 s, and -1 turns off the
            // periodic keep-alive; Smack 3.2.1 sends no periodic ping of its own.
            SmackConfiguration.setPacketReplyTimeout(PACKET_TIMEOUT);
            SmackConfiguration.setKeepAliveInterval(-1);
            // Throws XMPPException if the server cannot be reached; the catch below then returns
            // false without registering listeners.
            mXMPPConnection.connect();
            String serviceName = mXMPPConnection.getServiceName();
            System.out.println("serviceName:"+serviceName);
            // A connect that returns without reaching the connected state is treated as failure by
            // throwing into the generic catch, which returns false.
            if (mXMPPConnection.isConnected()) {
            } else {
                throw new Exception("conneted failed!");
            }
            // This listener only logs; the one added by an earlier login is removed first.
            // Loginout does not remove it.
            if (mLogConnectionListener != null) {
                mXMPPConnection.removeConnectionListener(mLogConnectionListener);
            }
            mXMPPConnection.addConnectionListener(mLogConnectionListener = new ConnectionListener() {
                @Override
                public void connectionClosedOnError(Exception e) {
                    Log.e("connectionClosedOnError", e.getMessage());
                }
                @Override
                public void connectionClosed() {
                    Log.e("connectionClosed", "连接关闭");
                }
                @Override
                public void reconnectingIn(int seconds) {
                    Log.e("reconnectingIn","seconds:"+seconds);
                }
                @Override
                public void reconnectionFailed(Exception exception) {
                    Log.e("reconnectionFailed", exception.getMessage());
                }
                @Override
                public void reconnectionSuccessful() {
                    Log.e("reconnectionSuccessful", "重连成功");
                }
            });

            // Logs in only if the connection is not already authenticated. A rejected account or
            // password throws XMPPException, so login returns false.
            if (!mXMPPConnection.isAuthenticated()) {
                mXMPPConnection.login(account,password);
            }
            // Must run after authentication: it sends the available presence so contacts see the
            // user online.
            refrashState();
        } catch (XMPPException e) {
            e.printStackTrace();
            mXMPPConnection.isConnected();
            return isLogin;
        } catch (Exception e) {
            e.printStackTrace();
            return isLogin;
        }
        // Listeners are attached only after the whole try block succeeds; registeListener checks
        // authentication once more itself.
        registeListener();

        // 如果以上过程都没有什么错误，那么就表示登陆成功
        isLogin = mXMPPConnection.isAuthenticated();
        return isLogin;
    }

    private void registeListener() {


        // Attaches nothing unless isAuthenticated holds; the message listener is registered before
        // the connection listener.
        if (isAuthenticated()) {
            // 1. 注册消息监听器
            registerMessageListener();

            // 2. 注册连接监听器
            registeConnectListener();
        }

    }


    /**
     * Null-safe connected check; unlike isAuthenticated, it says nothing about whether login
     * succeeded.
     */
    public boolean iSconnected() {
        return mXMPPConnection == null ? false : mXMPPConnection.isConnected();
    }



    /**
     * 监听smack 的链接断开，smack的api实现了断开重连接，但需要处理特殊情况下的断开，以便主界面提醒用户
     */
    private void registeConnectListener() {
        // Removes the listener from an earlier login, so repeated logins on the same connection do
        // not stack duplicate listeners.
        if (mConnectionListener != null) {
            mXMPPConnection.removeConnectionListener(mConnectionListener);
        }
        if(mXMPPConfig==null){
            ConnectionConfig();
        }
        // Each callback only prints and logs; nothing is forwarded to the UI.
        mConnectionListener = new ConnectionListener() {
            /**
             * 关闭连接
             */
            @Override
            public void connectionClosed() {
                System.out.println("连接关闭");

                Log.e("connectionListener:", "进入connectionClosed");

            }

            /**
             * 关闭链接，有异常抛出
             */
            @Override
            public void connectionClosedOnError(Exception e) {
                System.out.println("未知错误导致连接关闭");
                Log.e("connectionListener:", "进入connectionClosedOnError");

            }

            /**
             * 正在重新连接中
             */
            @Override
            public void reconnectingIn(int arg0) {
                System.out.println("正在重连");

                Log.e("connectionListener:", "进入reconnectingIn");

            }

            /**
             * 重新连接失败
             */
            @Override
            public void reconnectionFailed(Exception arg0) {
                System.out.println("重新连接失败!");

                Log.e("connectionListener:", "进入reconnectionFailed");

            }

            /**
             * 重新连接成功
             */
            @Override
            public void reconnectionSuccessful() {
                System.out.println("重新连接成功！");

                Log.e("connectionListener:", "进入reconnectionSuccessful");

            }
        };
        mXMPPConnection.addConnectionListener(mConnectionListener);
    }



    /**
     * 注册消息监听器
     */
    private void registerMessageListener() {

        // Drops the previous listener first, so each login leaves one message listener on the
        // connection.
        if (mPacketListener != null) {
            mXMPPConnection.removePacketListener(mPacketListener);
        }

        // Only Message stanzas reach the listener; presence and IQ packets are filtered out.
        PacketTypeFilter filter = new PacketTypeFilter(Message.class);
        //接收消息
        mPacketListener= new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                if (packet instanceof Message) {
                    Message message = (Message) packet;

                    // Only the chat type is stored. Groupchat is ignored, and normal, headline or
                    // error messages fall through both branches.
                    if(message.getType().equals(Message.Type.chat)){

                        // 保存聊天消息到数据库，并通知界面
                        ChatMsgBean bean= XmppGlobals.getServerMsgBean(message.getBody());
                        // The body is turned into a bean by XmppGlobals.getServerMsgBean and
                        // inserted through the chat DAO.
                        DataBaseUtils dataBaseUtils=DataBaseUtils.getInstance(mContext);
                        try {
                            dataBaseUtils.getChatMsgDAO().create(bean);
                        } catch (SQLException e) {
                            // A failed insert is only printed; the callback below still runs.
                            e.printStackTrace();
                        }
                        // The callback receives the raw message body, not the stored bean. With no
                        // callback set, the message is only stored.
                        if(msgCallBack!=null){
                            msgCallBack.MessageCallBack(message.getBody());
                        }
                    }else if (message.getType().equals(Message.Type.groupchat)) {

                        // 群消息暂不处理
                    }
                }
            }
        };

        mXMPPConnection.addPacketListener(mPacketListener,filter);

    }



    private void registeRosterListener() {
        // Fetches the roster and attaches one listener that turns presence changes into app
        // broadcasts; mRosterListener is what Loginout later removes.
        mRoster = mXMPPConnection.getRoster();
        mRosterListener = new RosterListener() {
            // 联系人的在线状态改变时触发
            public void presenceChanged(Presence presence) {
                String from = presence.getFrom();// 用户
                String name = from.substring(0, from.indexOf("/"));
                String sm = null;
                if (presence.isAvailable()) {// 在线
                    try {
                        // A mode such as away gives "away". If getMode() returns null, name()
                        // throws and the catch falls back to "online".
                        sm = presence.getMode().name();
                    } catch (Exception e) {
                        e.printStackTrace();
                        sm = "online";
                    }
                    if (sm == null) {
                        sm = "online";
                    }

                    // 在线好友上线
                    Log.e("presenceChanged", name);
                } else {
                    // Every unavailable presence is reported with the literal "outline"; receivers
                    // must match that spelling.
                    sm = "outline";
                    Log.e("presenceChanged", name);
                }

                // Receivers registered for the XMPP_MSG_CENTER action tell this event apart by its
                // Action extra. fromName holds the bare address and mode holds the value chosen
                // above.
                Intent intent = new Intent("XMPP_MSG_CENTER");
                intent.putExtra("Action", "PRESENCE_CHANGED");
                intent.putExtra("fromName", name);
                intent.putExtra("mode", sm);
                mContext.sendBroadcast(intent);
            }

            // Roster updates, deletions and additions are only logged or printed.
            public void entriesUpdated(Collection<String> arg0) {
                Log.e("entriesUpdated", arg0.toString());
                System.out.println("好友更新名片的时候");


            }

            public void entriesDeleted(Collection<String> arg0) {
                Log.e("entriesDeleted", arg0.toString());
                System.out.println("有好友删除时！");


            }

            public void entriesAdded(Collection<String> arg0) {
                System.out.println("有人添加好友！");

            }

        };
        mRoster.addRosterListener(mRosterListener);
    }


    @Override
    public boolean sendMessage(String toUserId, ChatMsgBean bean) {
        Message newMessage = new Message(
                toUserId + "@" + SERVER, Message.Type.chat);
        String msg=bean.getMsgContent();
        newMessage.setBody(msg);
        boolean flag = false;
        // The readed flag records whether the packet was handed to the connection. It is set only
        // when an authenticated connection sends the packet, and cleared for a null or
        // unauthenticated connection.
        if (mXMPPConnection == null) {
            bean.setReaded(false);
        }else if (mXMPPConnection.isAuthenticated()) {
            mXMPPConnection.sendPacket(newMessage);
            flag = true;
            bean.setReaded(true);
        }else{
            bean.setReaded(false);
        }
        // The bean is stored in every case, sent or not, so local history also keeps unsent
        // messages. A database error is only printed and does not change the return value.
        DataBaseUtils dataBaseUtils=DataBaseUtils.getInstance(mContext);
        try {
            dataBaseUtils.getChatMsgDAO().create(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        System.out.println("保存到数据库");
        return flag;
    }

    @Override
    public boolean addRosterItem(String userName, String name, String group) {

        // Refreshes mRoster from the connection, which also gives Loginout a roster to detach
        // from.
        mRoster = mXMPPConnection.getRoster();

        boolean isAddSuccess = false;

        try {
            // Creates the entry in the single given group, and createEntry also asks the contact
            // for a presence subscription. A server error surfaces as XMPPException and yields
            // false.
            mRoster.createEntry(userName, name, new String[]{group});

            isAddSuccess = true;
        } catch (XMPPException e) {
            e.printStackTrace();
            isAddSuccess = false;
        }
        return isAddSuccess;
    }

    @Override
    public void removeRosterItem(String userName) {

    }

    @Override
    public List<RosterEntry> getEntries(String jid) {
        return null;
    }

    public void refrashState() {
        // Announces the user as available at priority 0. Precondition: mXMPPConnection must be
        // non-null and connected, because the presence is sent without any check.
        Presence presence = new Presence(Presence.Type.available);
        Presence.Mode mode = Presence.Mode.available;
        presence.setMode(mode);
        presence.setStatus("在线");
        presence.setPriority(0);
        mXMPPConnection.sendPacket(presence);
    }

    @Override
    public String getNameForJID(String jabberID) {
        return null;
    }


    public MultiUserChat createRoom(String name, String roomName,
                                    String password) {
        if (mXMPPConnection != null && mXMPPConnection.isAuthenticated()) {
            String serviceName = mXMPPConnection.getServiceName();
            try {
                MultiUserChat muc = new MultiUserChat(
                        mXMPPConnection, roomName+ "@conference."
                        + serviceName);
                // create uses roomName as this user's nickname in the room. Under XEP-0045 a new
                // room stays locked until its configuration form is submitted below.
                muc.create(roomName);
                Form form = muc.getConfigurationForm();
                Form submitForm = form.createAnswerForm();
                // Starts from the server's own defaults: each field that is not hidden and has a
                // variable gets its default answer. The setAnswer calls below then override
                // specific fields.
                Iterator<FormField> fields = form.getFields();
                while (fields.hasNext()) {
                    FormField field = fields.next();
                    if (!FormField.TYPE_HIDDEN
                            .equals(field.getType())
                            && field.getVariable() != null) {
                        submitForm.setDefaultAnswer(field
                                .getVariable());
                    }
                }
                List<String> owners = new ArrayList<String>();
                // The current full user address becomes the only listed owner.
                owners.add(mXMPPConnection.getUser());
                submitForm.setAnswer("muc#roomconfig_roomowners",
                        owners);
                submitForm.setAnswer("muc#roomconfig_persistentroom",
                        true);// 创建持久会议室
                submitForm.setAnswer("muc#roomconfig_membersonly",
                        true);// 设置只有注册的用户才能加入。
                submitForm.setAnswer("muc#roomconfig_allowinvites",
                        true);// 允许占有者可以邀请其他人
                // An empty password leaves the room unprotected; a non-empty one turns on password
                // protection and becomes the room secret.
                if (!password.equals("")) {
                    submitForm
                            .setAnswer(
                                    "muc#roomconfig_passwordprotectedroom",
                                    true);// 登录房间的时候是否需要密码
                    submitForm
                            .setAnswer("muc#roomconfig_roomsecret",
                                    password);// 登录房间时的密码
                }
                submitForm.setAnswer("muc#roomconfig_enablelogging",
                        true);// 允许登录会议记录
                submitForm.setAnswer("x-muc#roomconfig_reservednick",
                        true);// 仅允许注册的昵称登录
                submitForm.setAnswer(
                        "x-muc#roomconfig_canchangenick", false);// 允许使用者修改昵称
                submitForm.setAnswer(
                        "x-muc#roomconfig_registration", false);// 允许用户注册房间
                // Submitting the form configures and unlocks the room. Any XMPPException in these
                // steps is printed and null is returned.
                muc.sendConfigurationForm(submitForm);
                return muc;
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
        return null;

    }


    public MultiUserChat joinMultiUserChat(String myNumber,
                                           String multiUserChatName, String password) {
        // Only a null connection is checked here; login state is not.
        if (mXMPPConnection == null)
            return null;
        try {
            // 使用XMPPConnection创建一个MultiUserChat窗口
            MultiUserChat muc = new MultiUserChat(mXMPPConnection,
                    multiUserChatName + "@conference."
                            + mXMPPConnection.getServiceName());
            // 不接收历史记录
            DiscussionHistory history = new DiscussionHistory();
            // Zero characters means no earlier room messages are replayed. join below uses
            // myNumber as the nickname and waits up to the global reply timeout, which is 30000 ms
            // once login has set it.
            history.setMaxChars(0);
            // 用户加入聊天室
            muc.join(myNumber, password, history,
                    SmackConfiguration.getPacketReplyTimeout());
            Log.i("MultiUserChat", "会议室【" + multiUserChatName
                    + "】加入成功........");
            return muc;
        } catch (XMPPException e) {
            // A failed join is logged and returns null; no other exception type is caught.
            e.printStackTrace();
            Log.i("MultiUserChat", "会议室【" + multiUserChatName
                    + "】加入失败........");
            return null;
        }
    }


    @Override
    public boolean Loginout() {

        boolean isLoginOut = false;

        try {
            if (mXMPPConnection != null) {
                // Detaches the message and connection listeners that registeListener added.
                mXMPPConnection.removeConnectionListener(mConnectionListener);
                mXMPPConnection.removePacketListener(mPacketListener);
            }

            if (mRoster != null) {
                mRoster.removeRosterListener(mRosterListener);
            }

            // Disconnects only when there is a live session. Any exception in these steps makes
            // Loginout return false.
            if (mXMPPConnection.isAuthenticated()
                    || mXMPPConnection.isConnected()) {
                mXMPPConnection.disconnect();
            }

            isLoginOut = true;
        } catch (Exception e) {
            e.printStackTrace();
            isLoginOut = false;
        }


        return isLoginOut;

    }


    /**
     * The single callback for incoming chat messages. It is package-visible, replaced by
     * setMsgCallBack, and null means no callback.
     */
    MsgCallBack msgCallBack;

    /**
     * Receives the raw body of each stored incoming chat message.
     */
    public interface MsgCallBack{
        void MessageCallBack(String msg);
    }

    public void setMsgCallBack(MsgCallBack msgCallBack){
        this.msgCallBack=msgCallBack;
    }
}

package callara.client.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import callara.client.android.library.bean.UserNoticeBean;
import callara.client.android.library.socket.bean.ReceiveMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.socket.bean.ReceiveUserNoticeRequestBody;
import callara.client.android.library.socket.bean.SendMessageResponseBody;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The chat socket, speaking the frames of the app's SocketMessageParser: a 2-byte head (first
 * byte 11000000; in the second, bit 7 a ciphered and bit 6 a gzipped body), a 4-byte message id,
 * a 4-byte length and a JSON body. Ciphered bodies are read as they are (the cipher is the native
 * library's, which cannot be had); frames go out plain.
 * A connection logs in with its session key. A chat message is acknowledged to its sender and
 * delivered to its addressee when connected; it stays pending until the addressee acknowledges
 * it, and pending messages go out again on the addressee's next log-in.
 * What PeopleState keeps for a user to be told goes out the same way, at once to a connected user
 * and on its next log-in otherwise: its notices (until it acknowledges them) and the counts of
 * new comments and of new likes (once each).
 */
class ChatServer {

    static final int LOGIN = 81001;
    static final int SEND = 81002;
    static final int PUSH_MESSAGE = 81003;
    static final int HEART = 81004;
    static final int LOGOUT = 81005;
    static final int NOT_LOGGED_IN = 81006;
    static final int RECEIVE_ACK = 81009;
    static final int PUSH_NOTICES = 81013;
    static final int PUSH_COMMENT_COUNT = 81014;
    static final int PUSH_LIKE_COUNT = 81015;
    static final int NOTICE_ACK = 81018;
    static final int LOGIN_OK = 82001;
    static final int SEND_OK = 82002;
    static final int HEART_OK = 82004;
    static final int LOGIN_FAIL = 83001;

    private static final Gson GSON = new Gson();

    private final ServerState mState;
    private final ServerSocket mServerSocket;
    private final Map<Long, Connection> mOnline = new ConcurrentHashMap<Long, Connection>();
    private final Map<Long, List<ReceiveMessageRequestBody>> mPending = new ConcurrentHashMap<Long, List<ReceiveMessageRequestBody>>();
    private final AtomicInteger mMessageIds = new AtomicInteger();
    private final PeopleState mPeople;
    /** Hands notices on away from the threads of the requests that made them. */
    private final ExecutorService mNoticeSender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in chat notices");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean isStopped;

    ChatServer(ServerState state) throws IOException {
        mState = state;
        mServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        mPeople = PeopleState.of(state);
        mPeople.setNoticeListener(uid -> mNoticeSender.execute(() -> sendNotices(uid)));
    }

    int getPort() {
        return mServerSocket.getLocalPort();
    }

    void start() {
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isStopped) {
                    try {
                        final Connection connection = new Connection(mServerSocket.accept());
                        Thread readThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                connection.read();
                            }
                        }, "stand-in chat connection");
                        readThread.setDaemon(true);
                        readThread.start();
                    } catch (IOException e) {
                        if (!isStopped) {
                            StandInServer.log("chat socket: " + e);
                        }
                    }
                }
            }
        }, "stand-in chat socket");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    void stop() {
        isStopped = true;
        try {
            mServerSocket.close();
        } catch (IOException e) {
        }
        for (Connection connection : mOnline.values()) {
            connection.close();
        }
        mNoticeSender.shutdownNow();
    }

    private void onLogin(Connection connection, JsonObject body) throws IOException {
        String key = body.has("key") ? body.get("key").getAsString() : null;
        Long uid = mState.uidOfSession(key);
        if (uid == null) {
            connection.send(LOGIN_FAIL, "{}");
            return;
        }
        connection.uid = uid;
        mOnline.put(uid, connection);
        StandInServer.log("chat: uid " + uid + " connected");
        connection.send(LOGIN_OK, "{\"loginSessionTime\":" + System.currentTimeMillis() + "}");
        List<ReceiveMessageRequestBody> pending = pending(uid);
        List<ReceiveMessageRequestBody> messages;
        synchronized (pending) {
            messages = new ArrayList<ReceiveMessageRequestBody>(pending);
        }
        for (ReceiveMessageRequestBody message : messages) {
            connection.send(PUSH_MESSAGE, GSON.toJson(message));
        }
        mNoticeSender.execute(() -> sendNotices(uid));
    }

    /** Sends the user, when connected, its waiting notices and its new comment and like counts. */
    private void sendNotices(long uid) {
        Connection connection = mOnline.get(uid);
        if (connection == null) {
            return;
        }
        try {
            List<UserNoticeBean> notices = mPeople.noticesOf(uid);
            if (!notices.isEmpty()) {
                ReceiveUserNoticeRequestBody body = new ReceiveUserNoticeRequestBody();
                body.notices = notices;
                connection.send(PUSH_NOTICES, GSON.toJson(body));
            }
            ReceiveUnReadMessageCountRequestBody comments = mPeople.takeUnread(mPeople.unreadComments, uid);
            if (comments != null) {
                connection.send(PUSH_COMMENT_COUNT, GSON.toJson(comments));
            }
            ReceiveUnReadMessageCountRequestBody likes = mPeople.takeUnread(mPeople.unreadLikes, uid);
            if (likes != null) {
                connection.send(PUSH_LIKE_COUNT, GSON.toJson(likes));
            }
        } catch (IOException e) {
            StandInServer.log("chat: notices to uid " + uid + ": " + e);
        }
    }

    private void onSend(Connection connection, JsonObject body) throws IOException {
        if (connection.uid == 0) {
            connection.send(NOT_LOGGED_IN, "{}");
            return;
        }
        ServerState.Account sender = mState.account(connection.uid);
        long targetUid = body.get("targetid").getAsLong();
        ReceiveMessageRequestBody message = new ReceiveMessageRequestBody();
        message.msgid = mMessageIds.incrementAndGet();
        message.type = body.get("type").getAsInt();
        message.msgtype = body.get("msgtype").getAsInt();
        message.targetid = (int) targetUid;
        JsonElement content = body.get("content");
        message.content = content == null || content.isJsonNull() ? null
                : content.isJsonPrimitive() ? content.getAsString() : GSON.fromJson(content, Object.class);
        message.attachment = body.has("attachment") && !body.get("attachment").isJsonNull() ? body.get("attachment").getAsString() : null;
        message.datetime = System.currentTimeMillis();
        message.user = sender == null ? null : PeopleState.of(mState).userFor(targetUid, sender);

        SendMessageResponseBody answer = new SendMessageResponseBody();
        answer.flag = body.get("flag").getAsLong();
        answer.msgid = message.msgid;
        answer.targetid = message.targetid;
        answer.type = message.type;
        connection.send(SEND_OK, GSON.toJson(answer));

        List<ReceiveMessageRequestBody> pending = pending(targetUid);
        synchronized (pending) {
            pending.add(message);
        }
        Connection target = mOnline.get(targetUid);
        StandInServer.log("chat: message " + message.msgid + " from uid " + connection.uid + " to uid " + targetUid
                + (target == null ? " kept for the next connect" : " delivered"));
        if (target != null) {
            target.send(PUSH_MESSAGE, GSON.toJson(message));
        }
    }

    /**
     * Type 1 acknowledges one message, type 2 a batch up to and including msgid.
     */
    private void onReceiveAck(Connection connection, JsonObject body) {
        if (connection.uid == 0) {
            return;
        }
        long msgid = body.get("msgid").getAsLong();
        int type = body.has("type") ? body.get("type").getAsInt() : 1;
        List<ReceiveMessageRequestBody> pending = pending(connection.uid);
        synchronized (pending) {
            Iterator<ReceiveMessageRequestBody> iterator = pending.iterator();
            while (iterator.hasNext()) {
                ReceiveMessageRequestBody message = iterator.next();
                if (message.msgid == msgid || (type == 2 && message.msgid <= msgid)) {
                    iterator.remove();
                }
            }
        }
    }

    private List<ReceiveMessageRequestBody> pending(long uid) {
        List<ReceiveMessageRequestBody> pending = mPending.get(uid);
        if (pending == null) {
            mPending.putIfAbsent(uid, new ArrayList<ReceiveMessageRequestBody>());
            pending = mPending.get(uid);
        }
        return pending;
    }

    private class Connection {
        private final Socket mSocket;
        private final DataInputStream mIn;
        private final DataOutputStream mOut;
        volatile long uid;

        Connection(Socket socket) throws IOException {
            mSocket = socket;
            mIn = new DataInputStream(socket.getInputStream());
            mOut = new DataOutputStream(socket.getOutputStream());
        }

        void read() {
            try {
                while (!isStopped) {
                    byte[] head = new byte[2];
                    mIn.readFully(head);
                    int messageId = mIn.readInt();
                    byte[] body = new byte[mIn.readInt()];
                    mIn.readFully(body);
                    if ((head[1] & 0x40) != 0) {
                        body = ProtoCodec.gunzip(body);
                    }
                    String text = new String(body, StandardCharsets.UTF_8);
                    JsonObject json = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
                    switch (messageId) {
                        case LOGIN:
                            onLogin(this, json);
                            break;
                        case SEND:
                            onSend(this, json);
                            break;
                        case HEART:
                            send(HEART_OK, "");
                            break;
                        case RECEIVE_ACK:
                            onReceiveAck(this, json);
                            break;
                        case NOTICE_ACK:
                            if (uid != 0) {
                                mPeople.noticesRead(uid, json.get("msgid").getAsLong());
                            }
                            break;
                        case LOGOUT:
                            logout();
                            break;
                        default:
                            StandInServer.log("chat: frame " + messageId + " " + text);
                            break;
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                logout();
                close();
            }
        }

        synchronized void send(int messageId, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            mOut.writeByte(0xC0);
            mOut.writeByte(0);
            mOut.writeInt(messageId);
            mOut.writeInt(bytes.length);
            mOut.write(bytes);
            mOut.flush();
        }

        void logout() {
            if (uid != 0) {
                mOnline.remove(uid, this);
                uid = 0;
            }
        }

        void close() {
            try {
                mSocket.close();
            } catch (IOException e) {
            }
        }
    }
}

/*
 * Models one socket frame as a header (message id, gzip flag, encrypted flag, content length) plus
 * a string body, and offers static factories that build the login, heartbeat, send, receipt and
 * logout frames, each with its id and the encrypted flag set. setContentBody keeps the length in
 * step with the body; getBytes hands the frame to SocketMessageParser for encoding, and
 * getContentBody(Class) decodes the body through GsonUtils. Parcelable support writes and reads
 * the five fields in one fixed order.
 */
package callara.client.android.library.socket.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.support.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket 消息
 * 消息头：Message ID、是否压缩 isGzip、是否加密 isEncrypted、Content Length
 * 消息体：Content Body
 */
public class SocketMessage implements Parcelable {

    private int mMessageID;
    private boolean isGzip;
    private boolean isEncrypted;
    private int mContentLength;
    /**
     * Starts empty with length 0, matching what setContentBody stores for an empty body; heartbeat
     * and logout frames never set a body, so they keep both.
     */
    private String mContentBody = "";

    public SocketMessage() {

    }

    public SocketMessage(Parcel in) {
        readFromParcel(in);
    }

    public int getMessageID() {
        return mMessageID;
    }

    public void setMessageID(int messageID) {
        mMessageID = messageID;
    }

    public boolean isGzip() {
        return isGzip;
    }

    public void setGzip(boolean isGzip) {
        this.isGzip = isGzip;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public int getContentLength() {
        return mContentLength;
    }

    public void setContentLength(int contentLength) {
        mContentLength = contentLength;
    }

    public String getContentBody() {
        return mContentBody;
    }

    public <T> T getContentBody(Class<T> clazz) {
        return GsonUtils.getInstance().parseIfNull(clazz, mContentBody);
    }

    public void setContentBody(String contentBody) {
        mContentBody = contentBody;
        if (TextUtils.isEmpty(mContentBody)) {
            mContentLength = 0;
        } else {
            // Length is the byte count in the platform default charset (UTF-8 on Android), not the
            // char count: "ab" plus one CJK character gives 2 + 3 = 5. A null or empty body gives
            // 0, since TextUtils.isEmpty accepts null.
            mContentLength = mContentBody.getBytes().length;
        }
    }

    @Override
    public String toString() {
        return "MessageID=" + mMessageID +
                "   isGzip=" + isGzip
                + "   isEncrypted=" + isEncrypted
                + "   ContentLength=" + mContentLength
                + "   ContentBody=" + mContentBody;
    }

    /**
     * Encoding is left entirely to SocketMessageParser; ClientException from it propagates to the
     * caller.
     */
    public byte[] getBytes(Context context) throws ClientException {
        return SocketMessageParser.parserSocketMessageToBytes(context, this);
    }

    /**
     * 登录请求，加密
     */
    public static SocketMessage getLoginRequestMessage(String loginCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("key", loginCode);
            json.put("plat", 1);
            json.put("version", 320);
            json.put("packet_id", BaseApplication.app.getPackageChannelId());
            json.put("loginSessionTime", BaseApplication.sLastLoginSessionTime);
            // type is 2 while the app reports isBackground, otherwise 1; a JSONException from any
            // put is swallowed, so the frame still goes out with the keys added before it.
            json.put("type", BaseApplication.app.isBackground() ? 2 : 1);
        } catch (JSONException e) {
        }

        SocketMessage message = new SocketMessage();
        message.setMessageID(81001);
        message.setContentBody(json.toString());
        message.setEncrypted(true);
        return message;
    }

    /**
     * 心跳包
     */
    public static SocketMessage getHeartRequestMessage() {
        // No body is set, so this frame keeps the empty body and length 0.
        SocketMessage message = new SocketMessage();
        message.setMessageID(81004);
        message.setEncrypted(true);
        return message;
    }

    /**
     * 发送消息
     */
    public static SocketMessage getSendRequestMessage(SocketMessageBody body) {
        SocketMessage message = new SocketMessage();
        message.setMessageID(81002);
        // Send frames serialise the body with GsonUtils, while both receipt factories below use
        // SocketMessageBody.toString, which reflects only over fields declared on the body's own
        // class.
        message.setContentBody(GsonUtils.getInstance().parseIfNull(body));
        message.setEncrypted(true);
        return message;
    }

    /**
     * 消息接收回执
     */
    public static SocketMessage getReceiveMessageResponseMessage(SocketMessageBody body) {
        SocketMessage message = new SocketMessage();
        message.setMessageID(81009);
        message.setContentBody(body.toString());
        message.setEncrypted(true);
        return message;
    }

    /**
     * 通知消息接收回执
     */
    public static SocketMessage getReceiveNoticeMessageResponseMessage(SocketMessageBody body) {
        SocketMessage message = new SocketMessage();
        message.setMessageID(81018);
        message.setContentBody(body.toString());
        message.setEncrypted(true);
        return message;
    }

    /**
     * 登出
     */
    public static SocketMessage getLogoutRequestMessage() {
        SocketMessage message = new SocketMessage();
        message.setMessageID(81005);
        message.setEncrypted(true);
        return message;
    }

    /**
     * Rebuilds a frame through the Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<SocketMessage> CREATOR = new Parcelable.Creator<SocketMessage>() {
        @Override
        public SocketMessage createFromParcel(Parcel in) {
            return new SocketMessage(in);
        }

        @Override
        public SocketMessage[] newArray(int size) {
            return new SocketMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMessageID);
        // Booleans travel as single bytes, 1 or 0; readFromParcel treats any non-zero byte as
        // true.
        dest.writeByte((byte) (isGzip ? 1 : 0));
        dest.writeByte((byte) (isEncrypted ? 1 : 0));
        // Length is written as stored rather than recomputed, so a value set via setContentLength
        // survives the round trip even if it disagrees with the body.
        dest.writeInt(mContentLength);
        dest.writeString(mContentBody);
    }

    /**
     * Must read the same fields in the same order as writeToParcel; changing one side without the
     * other misaligns every later field.
     */
    public void readFromParcel(Parcel in) {
        mMessageID = in.readInt();
        isGzip = in.readByte() != 0;
        isEncrypted = in.readByte() != 0;
        mContentLength = in.readInt();
        mContentBody = in.readString();
    }
}

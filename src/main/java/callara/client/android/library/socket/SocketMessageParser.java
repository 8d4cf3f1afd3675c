/*
 * Frames messages for the comet socket in both directions: a 2-byte flag header, a 4-byte message
 * ID, a 4-byte body length, then the body. On write, the body bytes go through NativeLibUtil.sign1
 * and then gzip when the message flags ask for it. On read, each field is pulled off a
 * SocketChannel in loops, and those steps are undone in reverse: gunzip first, sign1 second. Both
 * methods pass a ClientException through unchanged and wrap any other exception in one, so callers
 * handle a single failure type.
 */
package callara.client.android.library.socket;

import android.content.Context;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.support.ZipUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.BitUtils;
import callara.client.android.utils.java.SocketChannelUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import yourpet.client.android.sign.NativeLibUtil;

/**
 * Comet服务端与客户端通信的协议
 * 1. Protocol header (2 bytes) <br>
 * 1.1 Second byte: bit 7 Encrypted, bit 6 Gzip <br>
 * 1.2 Message ID (4 bytes) 1.3 Content length (4 bytes) <br>
 * 2. Content body <br>
 */

public class SocketMessageParser {
    /**
     * 将SocketMessage转成byte[]
     * 包头总共2个字节（16位bit）
     */
    public static byte[] parserSocketMessageToBytes(Context context, SocketMessage message) throws ClientException {
        try {
            byte[] msgHeader;
            byte[] msgBody;
            byte[] msgMergeByte;
            // The second header byte starts at zero and gains a flag bit only when the matching
            // transform is applied. The reader below never inspects the first byte.
            byte[] protocolHeader = new byte[2];
            // 第一个字节：最高两位置1，其余位置0
            protocolHeader[0] = BitUtils.setBitValue(protocolHeader[0], 7, (byte) 1);
            protocolHeader[0] = BitUtils.setBitValue(protocolHeader[0], 6, (byte) 1);
            protocolHeader[0] = BitUtils.setBitValue(protocolHeader[0], 5, (byte) 0);
            protocolHeader[0] = BitUtils.setBitValue(protocolHeader[0], 4, (byte) 0);
            protocolHeader[0] = BitUtils.setBitValue(protocolHeader[0], 3, (byte) 0);
            protocolHeader[0] = BitUtils.setBitValue(protocolHeader[0], 2, (byte) 0);
            protocolHeader[0] = BitUtils.setBitValue(protocolHeader[0], 1, (byte) 0);
            protocolHeader[0] = BitUtils.setBitValue(protocolHeader[0], 0, (byte) 0);

            // 把消息内容转成byte[]
            if (!TextUtils.isEmpty(message.getContentBody())) {
                msgBody = message.getContentBody().getBytes();
                // 把消息内容加密，生成byte[]
                if (message.isEncrypted()) {
                    // 加密标志位置为1，已加密
                    protocolHeader[1] = BitUtils.setBitValue(protocolHeader[1], 7, (byte) 1);
                    // sign1 runs before gzip. The reader gunzips first so that the two steps are
                    // undone in reverse order.
                    msgBody = NativeLibUtil.getInstance().sign1(context.getApplicationContext(), false, msgBody, 1, 1);
                }
                // 把消息内容压缩，生成byte[]
                if (message.isGzip()) {
                    // 压缩标志位置为1，已压缩
                    protocolHeader[1] = BitUtils.setBitValue(protocolHeader[1], 6, (byte) 1);
                    msgBody = ZipUtils.gZip(msgBody);
                }
                // The length field records the body size after both transforms. Example: a 5-byte
                // body that becomes 25 bytes gives a 35-byte frame, with the ID at offset 2, the
                // length 25 at offset 6 and the body from offset 10.
                msgMergeByte = new byte[2 + 4 + 4 + msgBody.length];
                msgHeader = protocolHeader;
                // 合并msgHeader和msgBody
                System.arraycopy(msgHeader, 0, msgMergeByte, 0, msgHeader.length);
                // Each field copies exactly four bytes from the Helper.int2Bytes result.
                System.arraycopy(Helper.int2Bytes(message.getMessageID()), 0, msgMergeByte, 2, 4);
                System.arraycopy(Helper.int2Bytes(msgBody.length), 0, msgMergeByte, 6, 4);

                System.arraycopy(msgBody, 0, msgMergeByte, 2 + 4 + 4, msgBody.length);
            } else {
                // An empty or null body skips both transforms. The frame is 10 bytes with length
                // 0, and both flag bits stay clear even if the message asked for them.
                msgMergeByte = new byte[2 + 4 + 4];
                msgHeader = protocolHeader;
                // 合并msgHeader和空的消息长度
                System.arraycopy(msgHeader, 0, msgMergeByte, 0, msgHeader.length);
                System.arraycopy(Helper.int2Bytes(message.getMessageID()), 0, msgMergeByte, 2, 4);
                System.arraycopy(Helper.int2Bytes(0), 0, msgMergeByte, 2 + 4, 4);
            }
            return msgMergeByte;
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ClientException(e);
        }
    }

    /**
     * 将byte[]转成SocketMessage
     */
    public static SocketMessage parserBytesToSocketMessage(Context context, SocketChannel socketChannel) throws ClientException {
        SocketMessage pushMessage;
        try {
            pushMessage = new SocketMessage();
            ByteBuffer fourBytesBuffer = ByteBuffer.allocate(4);
            ByteBuffer headByteBuffer = ByteBuffer.allocate(2);
            int toReadSize;
            int readSize;
            byte[] messageContent;

            // get the protocol header (2 bytes)
            toReadSize = 2;
            // A single read may return fewer bytes than the field needs, so reading repeats until
            // the field is full. A closed connection, an unavailable network or end of stream (-1)
            // throws ClientException instead.
            while (toReadSize > 0) {
                readSize = socketChannel.read(headByteBuffer);
                if (!SocketChannelUtils.isConnect(socketChannel) || !NetworkUtils.isNetworkAvailable(context)) {
                    throw new ClientException();
                }
                if (readSize < 0) {
                    throw new ClientException();
                }
                toReadSize -= readSize;
            }
            ((Buffer) headByteBuffer).flip();
            // array() returns the whole backing array, which matches the field only because each
            // buffer is allocated to exactly the field size. Only ioBuffer[1] is used, for the two
            // flags.
            byte[] ioBuffer = headByteBuffer.array();

            // ioBuffer[1]的第7位是加密的标记
            pushMessage.setEncrypted(BitUtils.checkBitValue(ioBuffer[1], 7));
            // ioBuffer[1]的第6位是压缩的标记
            pushMessage.setGzip(BitUtils.checkBitValue(ioBuffer[1], 6));

            // get the message ID (4 bytes)
            toReadSize = 4;
            while (toReadSize > 0) {
                readSize = socketChannel.read(fourBytesBuffer);
                if (!SocketChannelUtils.isConnect(socketChannel) || !NetworkUtils.isNetworkAvailable(context)) {
                    throw new ClientException();
                }
                if (readSize < 0) {
                    throw new ClientException();
                }
                toReadSize -= readSize;
            }
            ((Buffer) fourBytesBuffer).flip();
            // The ID comes from the four bytes after the header. Clearing the buffer afterwards
            // lets the same buffer receive the length field.
            pushMessage.setMessageID(Helper.bytes2Int(fourBytesBuffer.array()));
            ((Buffer) fourBytesBuffer).clear();

            // get the content length (4 bytes)
            toReadSize = 4;
            while (toReadSize > 0) {
                readSize = socketChannel.read(fourBytesBuffer);
                if (!SocketChannelUtils.isConnect(socketChannel) || !NetworkUtils.isNetworkAvailable(context)) {
                    throw new ClientException();
                }
                if (readSize < 0) {
                    throw new ClientException();
                }
                toReadSize -= readSize;
            }
            ((Buffer) fourBytesBuffer).flip();
            pushMessage.setContentLength(Helper.bytes2Int(fourBytesBuffer.array()));
            ((Buffer) fourBytesBuffer).clear();

            // get the content body
            if (pushMessage.getContentLength() > 0) {
                // A zero or negative length skips this block, so the returned message has no
                // content body set.
                ByteBuffer messageContentBuffer = ByteBuffer.allocate(pushMessage.getContentLength());
                toReadSize = pushMessage.getContentLength();
                while (toReadSize > 0) {// read the body into messageContentBuffer
                    readSize = socketChannel.read(messageContentBuffer);
                    if (!SocketChannelUtils.isConnect(socketChannel) || !NetworkUtils.isNetworkAvailable(context)) {
                        throw new ClientException();
                    }
                    if (readSize < 0) {
                        throw new ClientException();
                    }
                    toReadSize -= readSize;
                }
                ((Buffer) messageContentBuffer).flip();
                messageContent = messageContentBuffer.array();
                byte[] encryMessageContentBuffer = messageContent;
                // 解析消息
                if (pushMessage.isGzip()) {
                    // Gunzip comes before sign1, the reverse of the writing order. This lets a
                    // frame built by the method above decode back to its original text.
                    encryMessageContentBuffer = ZipUtils.unGZip(encryMessageContentBuffer);
                }
                if (pushMessage.isEncrypted()) {
                    encryMessageContentBuffer = NativeLibUtil.getInstance().sign1(context.getApplicationContext(), false, encryMessageContentBuffer, 1, 2);
                }
                String contentBody = new String(encryMessageContentBuffer, "UTF-8");
                pushMessage.setContentBody(contentBody);
            }
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
            throw new ClientException(e);
        }
        return pushMessage;
    }

}

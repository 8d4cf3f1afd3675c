/*
 * Converts between protobuf messages and a framed wire format of two header bytes, a four-byte
 * length, then the payload. On the way out, toBody serialises the message, passes it through
 * NativeLibUtil.sign1, and marks the encrypted flag without gzip. On the way in, fromBody checks
 * the first header byte, bounds the declared length, reads the payload, and undoes gzip and then
 * encryption as the second header byte directs. Every response body is parsed as FYPB.FY_CLIENT,
 * whatever target type is requested.
 */
package callara.client.android.library.http;

import com.google.protobuf.AbstractMessageLite;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.converter.ConversionException;
import callara.client.android.retrofit.converter.Converter;
import callara.client.android.retrofit.mime.TypedByteArray;
import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;
import callara.client.android.support.ZipUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.java.BitUtils;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;

import org.apache.commons.io.IOUtils;

import yourpet.client.android.sign.NativeLibUtil;

public class ProtoConverter implements Converter {

    private static final String MIME_TYPE = "application/x-protobuf";
    
    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            byte[] head = new byte[2];
            // The first two bytes are the header; it is checked below, and only bits 7 and 6 of
            // its second byte are consulted.
            body.in().read(head);
            
            if (BitUtils.checkBitValue(head[0], 7)
                    && BitUtils.checkBitValue(head[0], 6)
                    && !BitUtils.checkBitValue(head[0], 5)
                    && !BitUtils.checkBitValue(head[0], 4)
                    && !BitUtils.checkBitValue(head[0], 3)
                    && !BitUtils.checkBitValue(head[0], 2)
                    && !BitUtils.checkBitValue(head[0], 1)
                    && !BitUtils.checkBitValue(head[0], 0)) {
                
            } else {
                throw new Exception();
            }
            
            byte[] lengthBytes = new byte[4];
            body.in().read(lengthBytes);
            // Helper.bytes2Int turns the next four bytes into the declared payload length.
            int length = Helper.bytes2Int(lengthBytes);
            long bodyLength = body.length();
            // With a body.length() of 106, the limit is 106 − 2 − 4 = 100 bytes; when the length
            // is unknown (negative) only the non-negative check applies.
            if (length < 0 || (bodyLength >= 0 && length > bodyLength - head.length - lengthBytes.length)) {
                throw new Exception();
            }
            byte[] contentBuffer = new byte[length];
            IOUtils.read(body.in(), contentBuffer);
            // Gzip is undone before the encryption step, so a sender that sets both flags must
            // encrypt first and compress second.
            boolean isEncrypt = BitUtils.checkBitValue(head[1], 7);
            boolean isGzip = BitUtils.checkBitValue(head[1], 6);
            if (isGzip) {
                contentBuffer = ZipUtils.unGZip(contentBuffer);
            }
            
            if (isEncrypt) {
                contentBuffer = NativeLibUtil.getInstance().sign1(BaseApplication.app.getApplicationContext(), false, contentBuffer, 1, 2);
            }
            
            // The type argument is ignored; any failure in reading, unzipping, sign1 or parsing is
            // wrapped in a ConversionException.
            FYPB.FY_CLIENT result = FYPB.FY_CLIENT.parseFrom(contentBuffer);
            LogUtils.d("ProtoBuff", result.toString());
            return result;
        } catch (Throwable e) {
            throw new ConversionException(e);
        }
    }

    /*
     * 消息格式：2字节头 + 4字节长度 + 消息体。
     * 第一个头字节固定为 11000000；
     * 第二个头字节最高位(1)表示加密，次高位(1)表示gzip压缩。
     */
    
    @Override
    public TypedOutput toBody(Object object) {
        try {     
            LogUtils.d("ProtoBuff", object.toString());
            
            byte[] head = new byte[2];
            // The first header byte is built bit by bit to match the pattern that fromBody
            // requires.
            head[0] = BitUtils.setBitValue(head[0], 7, (byte) 1);
            head[0] = BitUtils.setBitValue(head[0], 6, (byte) 1);
            head[0] = BitUtils.setBitValue(head[0], 5, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0], 4, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0], 3, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0], 2, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0], 1, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0], 0, (byte) 0);
            
            //1代表消息内容使用了加密
            head[1] = BitUtils.setBitValue(head[1], 7, (byte) 1);
            // Gzip is never set on requests, so only the encryption path applies to outgoing
            // bodies.
            head[1] = BitUtils.setBitValue(head[1], 6, (byte) 0);
            
            // The object must be an AbstractMessageLite, or the cast fails and is rethrown as a
            // ClientException.
            byte[] content = ((AbstractMessageLite) object).toByteArray();
            ByteBuffer contentBuffer;
            if (content != null) {
                // This call passes 1 as its final argument where fromBody passes 2; the length
                // written into the frame is that of this result, not of the raw message.
                content = NativeLibUtil.getInstance().sign1(BaseApplication.app.getApplicationContext(), false, content, 1, 1);
                // For a 50-byte result the buffer is 2 + 4 + 50 = 56 bytes, with the length field
                // holding 50.
                contentBuffer = ByteBuffer.allocate(head.length + 4 + content.length);
            } else {
                contentBuffer = ByteBuffer.allocate(head.length + 4);
            }
            
            contentBuffer.put(head);
            if (content != null) {
                contentBuffer.put(Helper.int2Bytes(content.length));
                contentBuffer.put(content);
            } else {
                // An absent payload is framed as a zero length with nothing after it.
                contentBuffer.put(Helper.int2Bytes(0));
            }
            
            return new TypedByteArray(MIME_TYPE, contentBuffer.array());
        } catch (Throwable e) {
            throw new ClientException(e);
        }
    }
}

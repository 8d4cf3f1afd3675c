package callara.client.android.server;

import callara.client.android.library.http.gpb.FYPB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

/**
 * The app's HTTP body (see ProtoConverter): a 2-byte head (first byte 11000000; in the second,
 * bit 7 marks a ciphered body and bit 6 a gzipped one), a 4-byte big-endian length and the
 * FYPB.FY_CLIENT body. The body cipher is the native library's, which cannot be had: as in the
 * app's stand-in for it, ciphered bytes are read as they are. Answers go out plain.
 */
public final class ProtoCodec {

    private static final byte HEAD = (byte) 0xC0;

    private ProtoCodec() {
    }

    public static FYPB.FY_CLIENT decode(byte[] frame) throws IOException {
        if (frame.length < 6 || frame[0] != HEAD) {
            throw new IOException("not a protocol frame");
        }
        int length = ByteBuffer.wrap(frame, 2, 4).getInt();
        if (length < 0 || length > frame.length - 6) {
            throw new IOException("bad frame length " + length);
        }
        byte[] body = new byte[length];
        System.arraycopy(frame, 6, body, 0, length);
        if ((frame[1] & 0x40) != 0) {
            body = gunzip(body);
        }
        return FYPB.FY_CLIENT.parseFrom(body);
    }

    public static byte[] encode(FYPB.FY_CLIENT message) {
        byte[] body = message.toByteArray();
        ByteBuffer buffer = ByteBuffer.allocate(6 + body.length);
        buffer.put(HEAD).put((byte) 0).putInt(body.length).put(body);
        return buffer.array();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}

/*
 * Fixed in-memory body, used by the Gson converter for request bodies; its length is the array's
 * length, so it is always known.
 */
package callara.client.android.retrofit.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A body held in memory as bytes, with its mime type.
 */
public class TypedByteArray implements TypedOutput {

    private final String mMimeType;

    private final byte[] mBytes;

    public TypedByteArray(String mimeType, byte[] bytes) {
        mMimeType = mimeType;
        // The array is kept as given, not copied, so later changes to it change the body.
        mBytes = bytes;
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return mMimeType;
    }

    @Override
    public long length() {
        return mBytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mBytes);
    }
}

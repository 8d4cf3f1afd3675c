package callara.client.android.retrofit.mime;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read side of a typed body: a mime type and length paired with a stream that the caller opens and
 * must close.
 */
public interface TypedInput {
    /** Returns the mime type. */
    String mimeType();

    /** Length in bytes. */
    long length();

    /** Read bytes to this input. Please close resource.*/
    InputStream in() throws IOException;
}

package callara.client.android.retrofit.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Write side of a typed body; unlike the read side it also carries a file name and writes into a
 * caller-supplied stream.
 */
public interface TypedOutput {
    /** Original filename. */
    String fileName();

    /** Returns the mime type. */
    String mimeType();

    /** Length in bytes. */
    long length();

    /** Write bytes from the beginning of the data. */
    void writeTo(OutputStream out) throws IOException;
}

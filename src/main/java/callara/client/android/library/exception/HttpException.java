/*
 * Passes the server's error code and display text straight to ClientException, so callers can
 * catch server failures apart from other client errors.
 */
package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

/**
 * A failed server call: the server's error code and the text to show for it (see
 * HttpExceptionFilter).
 */
public class HttpException extends ClientException {

    public HttpException(int code, String detail) {
        super(code, detail);
    }
}

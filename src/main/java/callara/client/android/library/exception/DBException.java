/*
 * Database exception type that adds no behaviour of its own; each of its four constructors hands
 * its single argument, or nothing, straight to ClientException.
 */
package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

public class DBException extends ClientException {

    public DBException() {
        super();
    }

    public DBException(String detailMessage) {
        super(detailMessage);
    }

    public DBException(int exception) {
        super(exception);
    }

    public DBException(Exception exception) {
        super(exception);
    }
}

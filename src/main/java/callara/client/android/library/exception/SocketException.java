/*
 * Socket-layer exception that adds no behaviour; each of its four constructors passes its
 * argument, or nothing, to ClientException, taking any Throwable as a cause.
 */
package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

public class SocketException extends ClientException {

    public SocketException() {
        super();
    }

    public SocketException(String detailMessage) {
        super(detailMessage);
    }

    public SocketException(int exception) {
        super(exception);
    }

    public SocketException(Throwable throwable) {
        super(throwable);
    }
}

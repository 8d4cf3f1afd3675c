/*
 * Unchecked exception for a failed call, with the request URL at the end of its message.
 */
package callara.client.android.retrofit;

/**
 * A call that failed: the network, an answer other than 2xx, or an answer the converter could
 * not read. It is handed to the ErrorHandler.
 */
public class RetrofitError extends RuntimeException {

    RetrofitError(String message, String url, Throwable cause) {
        super(message + " " + url, cause);
    }
}

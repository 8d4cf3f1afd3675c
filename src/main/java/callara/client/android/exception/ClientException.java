/*
 * Each constructor fills some of the code, detail and wrapped exception, and leaves the rest at 0,
 * "" or null. Callers read them through the getters rather than the message.
 */
package callara.client.android.exception;

/**
 * The app's exception. It is unchecked, as the code throws it from methods that do not declare it,
 * though most of them do. It carries a code (0 when none was given), a detail text meant for
 * the user ("" when none was given) and the exception it wraps, if any. Wrapping another
 * ClientException keeps that one's code and detail.
 */
public class ClientException extends RuntimeException {

    private int mCode;

    private String mDetail = "";

    private Throwable mException;

    public ClientException() {
        super();
    }

    public ClientException(String detail) {
        super(detail);
        // Null detail becomes "", so getDetail never returns null, whichever constructor was used.
        mDetail = detail == null ? "" : detail;
    }

    public ClientException(int code) {
        // Only the message names the code; getDetail stays "" for this constructor.
        super("code " + code);
        mCode = code;
    }

    public ClientException(int code, String detail) {
        super(detail);
        mCode = code;
        mDetail = detail == null ? "" : detail;
    }

    public ClientException(Throwable throwable) {
        // super(throwable) makes getMessage the cause's toString, while the detail takes the
        // cause's plain message; wrapping a ClientException with code 7 and detail "x" keeps code
        // 7 and detail "x".
        super(throwable);
        mException = throwable;
        if (throwable instanceof ClientException) {
            mCode = ((ClientException) throwable).getCode();
            mDetail = ((ClientException) throwable).getDetail();
        } else if (throwable != null && throwable.getMessage() != null) {
            mDetail = throwable.getMessage();
        }
    }

    public int getCode() {
        return mCode;
    }

    public String getDetail() {
        return mDetail;
    }

    /**
     * The wrapped exception, or null when this one was built from a code or a text.
     */
    public Throwable getException() {
        return mException;
    }
}

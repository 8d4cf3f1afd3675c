package callara.client.android.server;

/**
 * An error the stand-in server answers with: the errCode of COMMON_RESULT (one of the codes that
 * the app's HttpExceptionFilter knows) and its errMsg.
 */
public class ApiError extends Exception {

    /** No valid session: the app logs in again. */
    public static final int NO_PERMISSION = 100;
    public static final int PARAMS_EXCEPTION = 300;
    public static final int ACCOUNT_REGISTERED = 4100;
    public static final int ACCOUNT_NO_REGISTER = 4101;
    public static final int ACCOUNT_PASSWORD_ERROR = 4102;
    public static final int MOBILE_REGISTERED = 4104;
    public static final int MOBILE_NO_REGISTER = 4105;
    public static final int SMS_VERIFY_ERROR = 4106;
    public static final int USER_NOT_EXIST = 6300;

    private final int mCode;

    public ApiError(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}

/*
 * Reports a handled error two ways at once: to the Bugly reporter and to the local file log at wtf
 * level, under one of the category tags defined here.
 */
package callara.client.android.library.utils;

import callara.client.android.exception.ClientException;
import callara.client.android.utils.BuglyLogUtils;

public class ExceptionLogUtils {

    public static final String COMMON = "Common";

    public static final String REGISTER = "Register";

    public static final String LOGIN = "Login";
    public static final String PAY = "Pay";
    public static final String THIRD_SHARE = "ThirdShare";
    public static final String PUBLISH = "Publish";
    public static final String MESSAGE = "Message";

    /**
     * With no throwable, the log text is wrapped in a new ClientException so the reporter still
     * gets an exception to record.
     */
    public static void postCatchedException(String tag, String log) {
        BuglyLogUtils.postCatchedException(new ClientException(log));
        FileLogUtils.wtf(tag, log);
    }
    /**
     * The throwable goes to the reporter as given, and the log text goes only to the file log.
     */
    public static void postCatchedException(String tag, String log, Throwable throwable) {
        BuglyLogUtils.postCatchedException(throwable);
        FileLogUtils.wtf(tag, log);
    }
}

/*
 * Helps Logger: getStackTrace finds the caller's frame by matching frame class names against a
 * fixed list, and objectToString renders messages, checking Throwable before arrays.
 */
package callara.client.android.utils.log;

import android.util.Log;

/**
 * Where a log call came from, and objects turned into log text.
 */
public final class SystemUtil {

    /**
     * The logging classes whose frames are skipped to reach the caller.
     */
    private static final String[] LOG_CLASSES = {
            SystemUtil.class.getName(),
            LogHelper.class.getName(),
            Logger.class.getName(),
            "callara.client.android.utils.LogUtils"
    };

    private SystemUtil() {
    }

    /**
     * The frame of the code that called the log, i.e. the one right after the last frame of the
     * logging classes; null if there is none.
     */
    public static StackTraceElement getStackTrace() {
        // LOG_CLASSES names one class by a string, so renaming that class without changing the
        // string stops its frames from being skipped.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // The whole stack is scanned and the last match kept, so nested calls between logging
        // classes are all skipped; frames above them, such as Thread.getStackTrace, do not match.
        int last = -1;
        for (int i = 0; i < elements.length; i++) {
            if (isLogClass(elements[i].getClassName())) {
                last = i;
            }
        }
        // No logging frame, or one at the very bottom of the stack, gives null, and Logger then
        // writes no place prefix.
        if (last >= 0 && last + 1 < elements.length) {
            return elements[last + 1];
        }
        return null;
    }

    private static boolean isLogClass(String className) {
        for (String logClass : LOG_CLASSES) {
            if (logClass.equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Arrays are printed element by element, a Throwable with its stack trace, anything else
     * with toString; null gives "null".
     */
    public static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        if (object instanceof Throwable) {
            return Log.getStackTraceString((Throwable) object);
        }
        if (ArrayUtil.isArray(object)) {
            return ArrayUtil.traverseArray(object);
        }
        return object.toString();
    }
}

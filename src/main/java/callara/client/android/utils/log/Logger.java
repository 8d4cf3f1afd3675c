/*
 * Turns each level call into one logcat line. The String overloads fill in format args, the Object
 * overloads go through SystemUtil.objectToString, and both end in log, which reads LogHelper's
 * static settings on every call, builds the tag and the caller prefix from the given frame, and
 * picks the Log method by LogType. json always logs at Debug.
 */
package callara.client.android.utils.log;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Writes LogHelper's calls to logcat. Each line starts with the caller's place, e.g.
 * "[(MainActivity.java:42)#onCreate] ". Without a tag the caller's simple class name is the tag,
 * and LogHelper.configTagPrefix goes before every tag. Nothing is written while
 * LogHelper.configAllowLog is false.
 */
public final class Logger {

    /**
     * Spaces per nesting level in pretty-printed JSON.
     */
    private static final int JSON_INDENT = 4;

    /**
     * A call with only a String message binds to the Object overload below, because Java tries
     * non-varargs methods first; the text comes out the same.
     */
    public void v(StackTraceElement element, String tag, String msg, Object... args) {
        log(LogType.Verbose, element, tag, format(msg, args));
    }

    public void v(StackTraceElement element, String tag, Object msg) {
        log(LogType.Verbose, element, tag, SystemUtil.objectToString(msg));
    }

    public void d(StackTraceElement element, String tag, String msg, Object... args) {
        log(LogType.Debug, element, tag, format(msg, args));
    }

    public void d(StackTraceElement element, String tag, Object msg) {
        log(LogType.Debug, element, tag, SystemUtil.objectToString(msg));
    }

    public void i(StackTraceElement element, String tag, String msg, Object... args) {
        log(LogType.Info, element, tag, format(msg, args));
    }

    public void i(StackTraceElement element, String tag, Object msg) {
        log(LogType.Info, element, tag, SystemUtil.objectToString(msg));
    }

    public void w(StackTraceElement element, String tag, String msg, Object... args) {
        log(LogType.Warn, element, tag, format(msg, args));
    }

    public void w(StackTraceElement element, String tag, Object msg) {
        log(LogType.Warn, element, tag, SystemUtil.objectToString(msg));
    }

    public void e(StackTraceElement element, String tag, String msg, Object... args) {
        log(LogType.Error, element, tag, format(msg, args));
    }

    public void e(StackTraceElement element, String tag, Object msg) {
        log(LogType.Error, element, tag, SystemUtil.objectToString(msg));
    }

    public void wtf(StackTraceElement element, String tag, String msg, Object... args) {
        log(LogType.Wtf, element, tag, format(msg, args));
    }

    public void wtf(StackTraceElement element, String tag, Object msg) {
        log(LogType.Wtf, element, tag, SystemUtil.objectToString(msg));
    }

    /**
     * Pretty-prints a JSON object or array; other text is logged as it is.
     */
    public void json(StackTraceElement element, String tag, String json) {
        String text = json;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Trimmed so leading spaces or newlines do not hide the opening bracket.
                String trimmed = json.trim();
                if (trimmed.startsWith("{")) {
                    text = new JSONObject(trimmed).toString(JSON_INDENT);
                } else if (trimmed.startsWith("[")) {
                    text = new JSONArray(trimmed).toString(JSON_INDENT);
                }
            } catch (JSONException e) {
                // Text that looks like JSON but does not parse is logged unchanged.
                text = json;
            }
        }
        // Null or empty input is logged as it is; concatenation in log turns a null message into
        // the word null.
        log(LogType.Debug, element, tag, text);
    }

    /**
     * The message with the args put in by String.format; when they do not fit the format, they
     * are appended instead.
     */
    private static String format(String msg, Object... args) {
        // A null format gives "null" even when args are given.
        if (msg == null) {
            return "null";
        }
        // Without args, msg is not run through String.format, so a lone % in it is kept and cannot
        // throw.
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            // Example: format("id=%d", "abc") throws IllegalFormatConversionException and gives
            // "id=%d [abc]".
            return msg + " " + Arrays.toString(args);
        }
    }

    private void log(LogType type, StackTraceElement element, String tag, String msg) {
        // Checked first, so no tag or text is built while logging is off.
        if (!LogHelper.configAllowLog) {
            return;
        }
        String prefix = LogHelper.configTagPrefix == null ? "" : LogHelper.configTagPrefix;
        String finalTag;
        String head = "";
        if (element != null) {
            String className = element.getClassName();
            // Drops the package: a.b.MainActivity becomes MainActivity; with no package,
            // lastIndexOf gives -1 and the whole name is kept.
            String simpleName = className.substring(className.lastIndexOf('.') + 1);
            int inner = simpleName.indexOf('$');
            // Inner and anonymous classes report Outer$1; only the part before $ is kept, so they
            // share the outer class's tag.
            if (inner > 0) {
                simpleName = simpleName.substring(0, inner);
            }
            finalTag = prefix + (TextUtils.isEmpty(tag) ? simpleName : tag);
            // getFileName can be null for frames without debug info, which then shows as
            // (null:...).
            head = "[(" + element.getFileName() + ":" + element.getLineNumber() + ")#" + element.getMethodName() + "] ";
        } else {
            // Without a frame there is no class name to use, so an empty tag becomes Log and no
            // place prefix is written.
            finalTag = prefix + (TextUtils.isEmpty(tag) ? "Log" : tag);
        }
        String text = head + msg;
        switch (type) {
            case Verbose:
                Log.v(finalTag, text);
                break;
            case Debug:
                Log.d(finalTag, text);
                break;
            case Info:
                Log.i(finalTag, text);
                break;
            case Warn:
                Log.w(finalTag, text);
                break;
            case Error:
                Log.e(finalTag, text);
                break;
            case Wtf:
                Log.wtf(finalTag, text);
                break;
            default:
                break;
        }
    }
}

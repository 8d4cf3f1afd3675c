/*
 * Static facade over the JLog library that sets up file logging once and then forwards wtf-level
 * and e-level calls to it. init must run first so JLog has its context and settings. It also
 * starts a background sweep that deletes log files from earlier weeks. Every forwarding method
 * catches any Exception from JLog and prints its stack trace, so a logging failure never reaches
 * the caller.
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jiongbull.jlog.JLog;
import com.jiongbull.jlog.constant.LogSegment;
import com.jiongbull.jlog.util.LogUtils;

import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;

import java.io.File;
import java.util.Calendar;

public class FileLogUtils {

    /**
     * Tag prefixes that group file log entries by area.
     */
    public static final String TAG_AUTOSTART = "AUTOSTART--->";
    public static final String TAG_LAUNCH = "LAUNCH--->";
    public static final String TAG_WEBVIEW = "WEBVIEW--->";
    public static final String TAG_HTTP = "HTTP--->";

    private FileLogUtils() {}

    /**
     * Turns debug mode off, writes entries to files in the yclog folder, and starts a new file
     * segment every two hours.
     */
    public static void init(Context context) {
        JLog.init(context)
                .setDebug(false)  //switch log debug
                .setPackagedLevel(1)  //switch log level
                .writeToFile(true)  //true to write log to file
                .setLogDir("yclog")  //log saved folder
                .setLogSegment(LogSegment.TWO_HOURS);  //log切割时间

        // The sweep runs on the IO executor, so listing and deleting files does not block the
        // calling thread.
        AsyncQueueExecutorWithIO.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(LogUtils.genDirPath());
                File[] files = dir.listFiles();
                // listFiles gives null when the directory is missing or cannot be read, so there
                // is nothing to clean.
                if (files == null) {
                    return;
                }

                Calendar current = Calendar.getInstance();
                Calendar temp = Calendar.getInstance();
                // A file is kept only if it was last modified in the same calendar year and the
                // same week of year as now. For example, a file from last week is deleted, and so
                // is one from this week number a year earlier.
                for (File file : files) {
                    temp.setTimeInMillis(file.lastModified());
                    if (current.get(Calendar.YEAR) != temp.get(Calendar.YEAR)
                            || current.get(Calendar.WEEK_OF_YEAR) != temp.get(Calendar.WEEK_OF_YEAR)) {
                        file.delete();
                    }
                }
            }
        });
    }

    /**
     * The overloads below differ only in which of tag, throwable and message they pass through to
     * the matching JLog method.
     */
    public static void wtf(String tag, Throwable throwable, String message) {
        try {
            JLog.wtf(tag, throwable, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(Throwable throwable, String message) {
        try {
            JLog.wtf(throwable, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(String tag, @NonNull String message) {
        try {
            JLog.wtf(tag, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(@NonNull String message) {
        try {
            JLog.wtf(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(String tag, @NonNull Throwable throwable) {
        try {
            JLog.wtf(tag, throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(@NonNull Throwable throwable) {
        try {
            JLog.wtf(throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The error-level overloads mirror the wtf ones, with the same exception guard.
     */
    public static void e(String tag, Throwable throwable, String message) {
        try {
            JLog.e(tag, throwable, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(Throwable throwable, String message) {
        try {
            JLog.e(throwable, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, @NonNull String message) {
        try {
            JLog.e(tag, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(@NonNull String message) {
        try {
            JLog.e(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, @NonNull Throwable throwable) {
        try {
            JLog.e(tag, throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(@NonNull Throwable throwable) {
        try {
            JLog.e(throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

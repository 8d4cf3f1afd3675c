/*
 * Stand-in for JLog (com.jiongbull.jlog.JLog), a file logger that Maven Central does not serve.
 * Error and wtf lines go to logcat and, when writing to file is on, are appended to a text file
 * in the log folder (see util.LogUtils.genDirPath), one file per time segment of the day.
 */
package com.jiongbull.jlog;

import android.content.Context;
import android.util.Log;

import com.jiongbull.jlog.constant.LogSegment;
import com.jiongbull.jlog.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class JLog {

    private static final String DEFAULT_TAG = "JLog";

    private static final int LEVEL_ERROR = 5;
    private static final int LEVEL_WTF = 6;

    private static final Settings sSettings = new Settings();

    private JLog() {
    }

    /**
     * Keeps the application context and returns the settings to adjust.
     */
    public static Settings init(Context context) {
        sSettings.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return sSettings;
    }

    public static Settings getSettings() {
        return sSettings;
    }

    public static void e(String tag, Throwable throwable, String message) {
        log(LEVEL_ERROR, tag, throwable, message);
    }

    public static void e(Throwable throwable, String message) {
        log(LEVEL_ERROR, null, throwable, message);
    }

    public static void e(String tag, String message) {
        log(LEVEL_ERROR, tag, null, message);
    }

    public static void e(String message) {
        log(LEVEL_ERROR, null, null, message);
    }

    public static void e(String tag, Throwable throwable) {
        log(LEVEL_ERROR, tag, throwable, null);
    }

    public static void e(Throwable throwable) {
        log(LEVEL_ERROR, null, throwable, null);
    }

    public static void wtf(String tag, Throwable throwable, String message) {
        log(LEVEL_WTF, tag, throwable, message);
    }

    public static void wtf(Throwable throwable, String message) {
        log(LEVEL_WTF, null, throwable, message);
    }

    public static void wtf(String tag, String message) {
        log(LEVEL_WTF, tag, null, message);
    }

    public static void wtf(String message) {
        log(LEVEL_WTF, null, null, message);
    }

    public static void wtf(String tag, Throwable throwable) {
        log(LEVEL_WTF, tag, throwable, null);
    }

    public static void wtf(Throwable throwable) {
        log(LEVEL_WTF, null, throwable, null);
    }

    private static void log(int level, String tag, Throwable throwable, String message) {
        String finalTag = tag == null ? DEFAULT_TAG : tag;
        StringBuilder text = new StringBuilder();
        if (message != null) {
            text.append(message);
        }
        if (throwable != null) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(Log.getStackTraceString(throwable));
        }
        if (sSettings.mDebug) {
            if (level == LEVEL_WTF) {
                Log.wtf(finalTag, text.toString());
            } else {
                Log.e(finalTag, text.toString());
            }
        }
        if (sSettings.mWriteToFile && sSettings.mContext != null && level >= sSettings.mPackagedLevel) {
            writeToFile(level, finalTag, text.toString());
        }
    }

    private static synchronized void writeToFile(int level, String tag, String text) {
        File dir = new File(LogUtils.genDirPath());
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        Date now = new Date();
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                + (level == LEVEL_WTF ? " WTF/" : " E/") + tag + ": " + text + "\n";
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName(now)), true), "UTF-8");
            writer.write(line);
        } catch (IOException e) {
            Log.e(DEFAULT_TAG, "cannot write log file", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The file for the segment the time falls in, e.g. "2024-05-01_14-16.log" for a two-hour
     * segment.
     */
    private static String fileName(Date now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int hours = sSettings.mLogSegment.getHours();
        int start = calendar.get(Calendar.HOUR_OF_DAY) / hours * hours;
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)
                + String.format(Locale.US, "_%02d-%02d.log", start, start + hours);
    }

    /**
     * JLog's settings; each setter returns the settings so they can be chained.
     */
    public static final class Settings {
        private Context mContext;
        private boolean mDebug = true;
        private int mPackagedLevel = 0;
        private boolean mWriteToFile = false;
        private String mLogDir = "jlog";
        private LogSegment mLogSegment = LogSegment.TWO_HOURS;

        private Settings() {
        }

        /**
         * Whether lines also go to logcat.
         */
        public Settings setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        /**
         * The lowest level written to file (5 error, 6 wtf); lower levels are logcat only.
         */
        public Settings setPackagedLevel(int level) {
            mPackagedLevel = level;
            return this;
        }

        public Settings writeToFile(boolean writeToFile) {
            mWriteToFile = writeToFile;
            return this;
        }

        /**
         * The name of the log folder, under the app's external files folder.
         */
        public Settings setLogDir(String logDir) {
            mLogDir = logDir;
            return this;
        }

        public Settings setLogSegment(LogSegment logSegment) {
            mLogSegment = logSegment;
            return this;
        }

        public Context getContext() {
            return mContext;
        }

        public String getLogDir() {
            return mLogDir;
        }
    }
}

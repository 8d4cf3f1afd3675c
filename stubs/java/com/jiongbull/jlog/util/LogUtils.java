/*
 * Stand-in for JLog's com.jiongbull.jlog.util.LogUtils (JLog is not served by Maven Central): where
 * the log files go.
 */
package com.jiongbull.jlog.util;

import android.content.Context;

import com.jiongbull.jlog.JLog;

import java.io.File;

public final class LogUtils {

    private LogUtils() {
    }

    /**
     * The log folder with a trailing separator: the folder named by setLogDir under the app's
     * external files folder, or under its internal files folder when there is no external one.
     */
    public static String genDirPath() {
        Context context = JLog.getSettings().getContext();
        File root = null;
        if (context != null) {
            root = context.getExternalFilesDir(null);
            if (root == null) {
                root = context.getFilesDir();
            }
        }
        String base = root == null ? "" : root.getAbsolutePath();
        return base + File.separator + JLog.getSettings().getLogDir() + File.separator;
    }
}

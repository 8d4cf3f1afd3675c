/*
 * Gathers small static queries about the running platform and the app's own process. They cover
 * the SDK level checks, whether the caller is on the main thread, whether a character belongs to
 * the CJK blocks, the app's own PackageInfo, and the current process name. The process name is
 * found by trying three sources in turn and stopping at the first that gives an answer.
 */
package callara.client.android.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Platform version checks and facts about the app's own process and package.
 */
public class AndroidUtils {

    private AndroidUtils() {
    }

    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The Android release, e.g. "9".
     */
    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isMainThread() {
        // Only the main thread's looper equals getMainLooper(). A background thread with no looper
        // gets null here, so it returns false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * CJK ideographs and the CJK and full-width punctuation typed with them.
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // The full-width forms block also holds full-width Latin letters and digits, so those
        // count too.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * The app's own package info, or null if the package manager cannot give it.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 returns the basic fields, such as versionName and versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The name of the process this runs in, e.g. the package name for the main process or
     * "package:push" for a service process; null if it cannot be found.
     */
    public static String getCurProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                // First source: the activity manager's list of this app's running processes,
                // matched on this process id.
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        }
        // Second source, from Android P on: the platform reports the name directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null && name.length() > 0) {
                return name;
            }
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            byte[] buffer = new byte[256];
            // At most 256 bytes are read. A longer name would be cut short, and an empty file
            // gives -1, which skips the loop.
            int length = in.read(buffer);
            int end = 0;
            // Stops at the first NUL byte. For example, the bytes "app:push\0" give end = 8.
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buffer, 0, end, "UTF-8") : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}

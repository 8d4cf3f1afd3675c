/*
 * Reports the mount state of external storage and returns the app's own external files and cache
 * directories. Check the state first, since both directories come back null when storage is
 * unavailable.
 */
package callara.client.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class EnvironmentUtils {

    private EnvironmentUtils() {
    }

    /**
     * External storage is present, mounted read-write or read-only.
     */
    public static boolean isExternalStorageExist() {
        String state = Environment.getExternalStorageState();
        // Read-only media counts here, so a true result does not mean files can be written. Use
        // isExternalStorageMountedReadWrite for that.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * External storage is mounted and can be written.
     */
    public static boolean isExternalStorageMountedReadWrite() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's own directory of the type on external storage, or null when that is unavailable.
     */
    public static File getExternalFilesDir(Context context, String type) {
        return context.getExternalFilesDir(type);
    }

    public static File getExternalCacheDir(Context context) {
        // Null when external storage is not available. Files here belong to the app and are
        // removed with it.
        return context.getExternalCacheDir();
    }
}

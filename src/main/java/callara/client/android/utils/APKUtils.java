/*
 * Answers whether a package is installed, gives an APK file to the system installer, and launches
 * an installed app by package name. isInstall and isApkInstalled answer the same question in two
 * ways: one scans the whole installed list, the other asks for the single package. An empty or
 * null package name is always reported as not installed, and for openApp it does nothing.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

/**
 * Installs and opens other apps.
 */
public class APKUtils {

    private APKUtils() {
    }

    /**
     * Looks the package up in the list of installed packages.
     */
    public static boolean isInstall(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Flags 0 asks for only the basic fields of each package. That is enough here, because
        // only packageName is compared.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                if (packageName.equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the package manager for the package directly.
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // The returned info is not used. Reaching the next line means the package exists, and
            // an unknown name throws NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the APK file to the system installer; nothing happens when the file is missing.
     */
    public static void installApk(File apkFile, Context context) {
        if (apkFile == null || !apkFile.isFile()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This MIME type is what routes the view intent to the system package installer.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the app's launcher activity; nothing happens when it has none.
     */
    public static void openApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Returns null when the package is not installed or has no launcher activity, so both
        // cases fall through without starting anything.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

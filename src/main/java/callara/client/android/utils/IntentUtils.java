/*
 * Factories for implicit intents that open system screens: browser, location settings, dialer,
 * camera, e-mail and the package installer. Each returns an Intent without starting it; callers
 * pass it to isIntentAvailable and then start it themselves.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

/**
 * Builds the intents for the system's own screens; check them with isIntentAvailable before
 * starting them.
 */
public class IntentUtils {

    private IntentUtils() {
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which is what
        // startActivity resolves an implicit intent against. Returns false when no such activity
        // exists or an argument is null.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Opens the link in the browser.
     */
    public static Intent openLink(String url) {
        // A null url becomes an empty Uri.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : url));
    }

    /**
     * The location settings screen, where GPS is switched on.
     */
    public static Intent openGPS() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * The dialer with the number filled in; the user places the call.
     */
    public static Intent dialPhone(String phoneNumber) {
        // The number goes into the tel: URI exactly as given, without encoding.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
    }

    /**
     * The camera, told to write the photo to the given file path.
     */
    public static Intent photoCapture(String outputPath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path becomes a file: Uri through Uri.fromFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        return intent;
    }

    public static Intent sendEmail(String email, String subject, String text) {
        // ACTION_SENDTO with a mailto: URI narrows the choice to apps that handle e-mail; the
        // address is appended as given.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * The package installer for the APK at the uri.
     */
    public static Intent openApk(Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type is what routes the intent to the installer.
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        return intent;
    }
}

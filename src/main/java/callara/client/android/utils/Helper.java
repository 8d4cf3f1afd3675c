/*
 * Small static helpers that share no state except a lazily loaded typeface cached in a static
 * field. They convert text to colours, HTML spans, MAC strings and trimmed text, and pack ints to
 * and from four big-endian bytes. They also split percentages into whole numbers, check activity,
 * window and telephony state, and copy to the clipboard. clearWebViewCache removes WebView data on
 * disk first, then posts the in-memory clear to the UI thread.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.File;

/**
 * Small helpers shared across the app: colours, clipboard, byte order, window state, MAC text and
 * vote percentages.
 */
public class Helper {

    /**
     * The custom font in the app's assets, loaded once.
     */
    private static final String CUSTOM_FONT = "font/meng.ttf";

    /**
     * Null until the first load succeeds; a failed load leaves it null, so the next call tries the
     * asset again.
     */
    private static Typeface sCustomTypeface;

    private Helper() {
    }

    /**
     * Parses "#rrggbb", "#aarrggbb" or the same without "#"; anything else gives defaultColor.
     */
    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        // Trimmed first, then prefixed, so " ff0000 " becomes "#ff0000"; a colour name such as
        // "red" becomes "#red", fails to parse and yields defaultColor.
        String value = color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    public static void setPrimaryClip(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // A null text is copied as an empty clip; "text" is only the clip's label.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /**
     * Big-endian: byte [0] is the highest byte and [3] the lowest.
     */
    public static byte[] int2Bytes(int value) {
        // Unsigned shifts and casts keep the low eight bits of each part: 0x01020304 gives {1, 2,
        // 3, 4}, and -1 gives four bytes of 0xFF.
        return new byte[] {
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        };
    }

    /**
     * Reads the first four bytes big-endian, the inverse of int2Bytes.
     */
    public static int bytes2Int(byte[] bytes) {
        // Masking with 0xFF stops sign extension; without it byte 0xFF would turn into 0xFFFFFFFF
        // and overwrite the higher bytes when ORed. Needs at least four bytes, and any beyond the
        // fourth are ignored.
        return ((bytes[0] & 0xFF) << 24)
                | ((bytes[1] & 0xFF) << 16)
                | ((bytes[2] & 0xFF) << 8)
                | (bytes[3] & 0xFF);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // A null input yields an empty Spanned. The one-argument Html.fromHtml is deprecated from
        // API 24, hence the suppression.
        return Html.fromHtml(html == null ? "" : html);
    }

    public static boolean isDestroyedActivity(Activity activity) {
        // Null or finishing already counts as destroyed, so callers skip UI work for an activity
        // on its way out.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        // Activity.isDestroyed exists only from API 17, so older devices rely on the isFinishing
        // check alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    /**
     * Whether windows draw under a translucent status bar, which the platform offers from KitKat
     * on; layouts then show a status-bar-high spacer at the top.
     */
    public static boolean isFullScreen() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Falls back to the default typeface when the font asset cannot be read.
     */
    public static Typeface getCustomTypeface(Context context) {
        // When loading fails, DEFAULT is returned without being cached.
        if (sCustomTypeface == null) {
            try {
                // The assets are read through the application context, so any context passed in
                // works.
                sCustomTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), CUSTOM_FONT);
            } catch (Exception e) {
                return Typeface.DEFAULT;
            }
        }
        return sCustomTypeface;
    }

    /**
     * The MAC address without separators and in upper case, e.g. "a1:b2:c3:d4:e5:f6" gives
     * "A1B2C3D4E5F6".
     */
    public static String getTrimMac(String mac) {
        if (mac == null) {
            return null;
        }
        // Null passes through. Both ':' and '-' separators go, and trim runs after that, so only
        // outer white space is removed: "a1-b2-c3 " gives "A1B2C3".
        return mac.replace(":", "").replace("-", "").trim().toUpperCase();
    }

    /**
     * The MAC address in the colon form Bluetooth uses, e.g. "a1b2c3d4e5f6" gives
     * "A1:B2:C3:D4:E5:F6". Text that is not 12 hex digits comes back only upper-cased.
     */
    public static String getMac(String mac) {
        if (mac == null) {
            return null;
        }
        String trim = getTrimMac(mac);
        // A string that is too short, such as "a1b2c3", fails the match and comes back as
        // "A1B2C3".
        if (!trim.matches("[0-9A-F]{12}")) {
            return mac.trim().toUpperCase();
        }
        StringBuilder sb = new StringBuilder();
        // Steps two digits at a time (i = 0, 2, … 10), giving six pairs with five colons between
        // them.
        for (int i = 0; i < trim.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(trim, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * Turns percentages into whole numbers with the same rounded total, giving the points lost to
     * rounding down to the largest remainders: 33.33 and 66.67 give 33 and 67. NaN counts as 0.
     */
    public static int[] getRatioArray(double[] percents) {
        // An empty input gives an empty result.
        int[] result = new int[percents.length];
        double[] remainders = new double[percents.length];
        double total = 0;
        int sum = 0;
        for (int i = 0; i < percents.length; i++) {
            // Each value is floored and its fractional part kept: 33.33 gives 33 and 0.33, 66.67
            // gives 66 and 0.67, so total is 100.0 and sum is 99.
            double value = Double.isNaN(percents[i]) ? 0 : percents[i];
            total += value;
            result[i] = (int) Math.floor(value);
            remainders[i] = value - result[i];
            sum += result[i];
        }
        // left is the number of points still owed to reach the rounded total, here 100 - 99 = 1.
        // When it is zero or less, the floored values are returned unchanged.
        int left = (int) Math.round(total) - sum;
        while (left > 0) {
            int max = -1;
            for (int i = 0; i < remainders.length; i++) {
                // The strict '>' picks the earliest index among equal remainders. Only positive
                // remainders qualify, so a value that was already whole never gains a point.
                if (remainders[i] > 0 && (max < 0 || remainders[i] > remainders[max])) {
                    max = i;
                }
            }
            // If no positive remainder is left, the loop stops even though points are still owed.
            if (max < 0) {
                break;
            }
            result[max]++;
            // Zeroing the remainder gives each entry at most one extra point: 0.4, 0.4, 0.4 totals
            // 1.2, rounds to 1, and only the first entry becomes 1.
            remainders[max] = 0;
            left--;
        }
        return result;
    }

    /**
     * Drops the spaces and tabs around line breaks and collapses blank lines, so each line break
     * stands alone: "a  \n \n  b" gives "a\nb".
     */
    public static String trimSpaceBetweenWrap(String text) {
        if (text == null) {
            return null;
        }
        // U+3000 is the ideographic space. "\r\n" pairs come out as "\n". String.trim only strips
        // characters up to U+0020, so ideographic spaces at either end of the text remain unless
        // they sit next to a line break.
        return text.replaceAll("[ \\t\\u3000]*(\\r?\\n[ \\t\\u3000]*)+", "\n").trim();
    }

    public static boolean isTelephonyEnabled(Context context) {
        // Devices without the telephony feature return false before the TelephonyManager is
        // queried.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * "voice.amr" gives "voice"; a name without a dot comes back unchanged.
     */
    public static String getFileNameNoExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        // dot > 0 leaves names that start with a dot, such as ".nomedia", unchanged; only the last
        // extension is removed, so "a.b.c" gives "a.b".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Deletes the WebView cache files and databases; may run off the main thread. The WebView's
     * in-memory cache is cleared on the main thread.
     */
    public static void clearWebViewCache(final Activity activity) {
        // The databases and cache directories go first on the calling thread; names that do not
        // exist are passed over, since the delete results are ignored.
        activity.deleteDatabase("webview.db");
        activity.deleteDatabase("webviewCache.db");
        deleteFile(new File(activity.getCacheDir(), "webviewCache"));
        deleteFile(new File(activity.getCacheDir(), "org.chromium.android_webview"));
        deleteFile(new File(activity.getApplicationInfo().dataDir, "app_webview/Cache"));
        // A WebView has to be created on the UI thread, so the in-memory clear is posted there.
        // clearCache(true) also clears disk files, and destroy releases the throwaway view at
        // once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WebView webView = new WebView(activity);
                    webView.clearCache(true);
                    webView.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Children are deleted before their directory, because File.delete fails on a directory that
     * is not empty. listFiles returns null on an I/O error, and failed deletes are silently
     * ignored.
     */
    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}

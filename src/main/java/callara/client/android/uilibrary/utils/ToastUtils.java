/*
 * Shows a toast from any thread: a call made off the main thread is posted to a Handler on the
 * main looper, which calls show again there. Null contexts and empty texts are dropped before
 * anything is shown, and the resource-id forms look up the string first.
 */
package callara.client.android.uilibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows a toast from any thread; empty texts are not shown.
 */
public class ToastUtils {

    /**
     * Created on the first call from a background thread and reused after that.
     */
    private static Handler sMainHandler;

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        if (context != null) {
            show(context, context.getString(resId), duration);
        }
    }

    public static void show(final Context context, final CharSequence text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Off the main thread, the same arguments are posted again; the repeated call passes this
        // check and shows the toast.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, text, duration);
                }
            });
            return;
        }
        Toast.makeText(context, text, duration).show();
    }
}

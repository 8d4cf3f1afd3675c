/*
 * Stand-in for Mi push's com.xiaomi.mipush.sdk.MiPushClient. The Mi push service cannot be had
 * here, so the app is never registered: there is no registration id and an alias has nothing to
 * be bound to. Clearing a notification cancels it in the NotificationManager.
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

public class MiPushClient {
    public static void setAlias(Context context, String alias, String category) {
    }

    public static String getRegId(Context context) {
        return null;
    }

    public static void clearNotification(Context context, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }
}

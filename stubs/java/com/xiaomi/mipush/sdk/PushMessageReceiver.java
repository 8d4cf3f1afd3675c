/*
 * Stand-in for Mi push's com.xiaomi.mipush.sdk.PushMessageReceiver, the receiver through which the
 * Mi push service hands an app its registration result and notifications. The service cannot be
 * had here, so no broadcast carries anything for it and onReceive does nothing.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}

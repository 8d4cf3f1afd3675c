/*
 * Keeps the process in the foreground with a title-only notification for as long as the service is
 * started; binding is refused because onBind returns null. Clicking the notification reopens
 * MainActivity if ActivitiesHelper reports it, otherwise the launcher, and this choice is made
 * once in onCreate.
 */
package callara.client.android.petstar.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.utils.ActivitiesHelper;

public class LowMemoryService extends Service {
    @Override
    public @Nullable IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(PetStringUtil.getString(R.string.pet_text_47))
                .setSmallIcon(R.drawable.notify_icon)
                .setColor(ContextCompat.getColor(BaseApplication.app,R.color.vi));
        Intent resultIntent;
        if (ActivitiesHelper.getInstance().hasActivity(MainActivity.class)) {
            resultIntent = new Intent(this, MainActivity.class);
        } else {
            resultIntent = new Intent(this, LauncherActivity.class);
        }
        // Request code and notification id are both 6409, distinct from the 6416 used by
        // BeiBeiHardwareService, so the two notifications do not replace each other.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(),6409,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        startForeground(6409,builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true removes the notification as well.
        stopForeground(true);
    }
}

/*
 * Runs as a started service that cannot be bound and whose only job is to stay in the foreground
 * with a notification. onCreate builds the notification and calls startForeground, and onDestroy
 * removes it. The click target is fixed once, at creation: the hardware walk screen when
 * ActivitiesHelper reports MainActivity, otherwise the launcher.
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
import callara.client.android.petstar.ui.hardware.beibei.HardwareWalkActivity;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.utils.ActivitiesHelper;

/**
 *<p>功能描述：beibei硬件服务</p>
 */
public class BeiBeiHardwareService extends Service{
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(PetStringUtil.getString(R.string.app_name))
                .setContentText(PetStringUtil.getString(R.string.pet_text_316))
                .setSmallIcon(R.drawable.notify_icon)
                .setColor(ContextCompat.getColor(BaseApplication.app,R.color.vi));
        Intent resultIntent;
        if (ActivitiesHelper.getInstance().hasActivity(MainActivity.class)) {
            resultIntent = new Intent(this, HardwareWalkActivity.class);
            // The mode extra is 34 while HardwareManager reports a Bluetooth scan running, and 17
            // otherwise; the state is read only at this moment.
            if(HardwareManager.getInstance().isBluetoothScanRunning()){
                resultIntent.putExtra("mode",34);
            }else {
                resultIntent.putExtra("mode",17);
            }
        } else {
            resultIntent = new Intent(this, LauncherActivity.class);
        }
        // FLAG_UPDATE_CURRENT makes a later start with the same request code replace the extras of
        // the existing PendingIntent, so the mode chosen last wins.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(),6416,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        startForeground(6416,builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification posted under id 6416.
        stopForeground(true);
    }
}

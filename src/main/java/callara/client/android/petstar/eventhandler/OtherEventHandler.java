/*
 * Subscribes on the main thread to app-level events that are not chat messages: restarting the
 * main screen, uploading zipped logs, opening a tapped push, showing a short-lived status
 * notification, and presenting pet notices. Pet notices become a system notification when the app
 * is backgrounded and a dialog on the top activity when it is in the foreground. Both routes open
 * the same screen, chosen by displayType. Screens are reached through NotifitionBridgeActivity
 * intents, started either from the application context with FLAG_ACTIVITY_NEW_TASK or, in
 * launchStartActivity, from the top activity when one is alive.
 */
package callara.client.android.petstar.eventhandler;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.util.LogUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.events.RestartMainActivityEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.events.message.UploadFileLogEvent;
import callara.client.android.library.events.pet.notice.PetNoticeEvent;
import callara.client.android.library.events.push.ClickXMPushMessageEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.NotifitionBridgeActivity;
import callara.client.android.petstar.ui.event.JumpToChoiceSharesEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.event.RefreshChoiceSharesEvent;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.File;
import java.lang.reflect.Method;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherEventHandler {
    
    private PetstarApplication mPetstarApplication;

    public OtherEventHandler(PetstarApplication petstarApplication){
        mPetstarApplication = petstarApplication;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RestartMainActivityEvent event) {
        Account account = AccountManager.getInstance().getLoginAccount();
        // Visitor accounts are ignored. If a MainActivity is in the stack, the activities above it
        // are closed and JumpToShowEvent, JumpToChoiceSharesEvent and RefreshChoiceSharesEvent are
        // posted in that order; otherwise a fresh MainActivity is launched and then the other
        // activities are closed.
        if (!account.isVistor()) {

            Activity topMainActivity = ActivitiesHelper.getInstance().getTopTargetActivity(MainActivity.class);
            if (topMainActivity != null) {
                ActivitiesHelper.getInstance().closeToTarget(topMainActivity);
                EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                EventBusUtil.getInstance().getCommonEventBus().post(new JumpToChoiceSharesEvent());
                EventBusUtil.getInstance().getCommonEventBus().post(new RefreshChoiceSharesEvent());
            } else {
                MainActivity.launch(mPetstarApplication);
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadFileLogEvent event) {
        try {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (!account.isVistor()) {
                File logDir = new File(LogUtils.genDirPath());
                // The archive is placed in the log directory's parent, so it is not inside the
                // folder being zipped.
                File log = new File(logDir.getParentFile(), "log.zip");
                // Any earlier archive is deleted first so the new one holds only the current log
                // folder.
                if(log.exists()) {
                    log.delete();
                }
                // This handler runs in MAIN mode, so compression happens on the main thread; any
                // exception, such as an I/O failure, is printed and the upload is not started.
                ZipFile zipFile = new ZipFile(log.getAbsolutePath());
                ZipParameters parameters=new ZipParameters();
                parameters.setCompressionMethod(8);
                parameters.setCompressionLevel(5);
                zipFile.addFolder(logDir, parameters);
                UploadController.getInstance().uploadFile(account, 9, 0, log.getAbsolutePath(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClickXMPushMessageEvent event){
        Intent resultIntent = null;
        // Visitors, and pushes without custom content, go to the launcher screen; others go to the
        // target built from the custom content. FLAG_ACTIVITY_NEW_TASK is needed because the start
        // comes from the application context, not an activity.
        if(AccountManager.getInstance().getLoginAccount().isVistor() || TextUtils.isEmpty(event.customContent)){
            resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, LauncherActivity.class.getName());
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(resultIntent);
        } else {
            resultIntent = NotifitionBridgeActivity.getYourPetIntent(mPetstarApplication,event.customContent);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(resultIntent);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowNotifycationEvent event) {
        // Shows a brief auto-cancelling notification under fixed id 2201 and removes it 1500 ms
        // later. Each event reuses that id, so a new one replaces any still showing.
        NotificationManager nm = (NotificationManager) mPetstarApplication
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                mPetstarApplication).setSmallIcon(R.drawable.logo)
                .setTicker(event.ticker).setContentTitle(event.contentTitle).setContentText(event.contentText)
                .setAutoCancel(true);

        fixedNotifucationBuilder(builder);

        nm.notify(2201, builder.build());

        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager nm = (NotificationManager) mPetstarApplication
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(2201);
            }
        }, 1500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeEvent event){
        // The background path posts a notification; the foreground path shows a dialog instead.
        boolean isBackground = mPetstarApplication.isBackground();
        if(isBackground){
            NotificationManager nm = (NotificationManager) mPetstarApplication
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mPetstarApplication)
                    .setContentTitle(mPetstarApplication.getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.notify_icon)
                    .setColor(ContextCompat.getColor(BaseApplication.app,R.color.vi));
            builder.setContentText(event.content);

            fixedNotifucationBuilder(builder);
            // displayType 1 opens DisplayNoticeActivity with petId and notice_type; 2 opens
            // UserMessageActivity with the helper user from makeYourPetHelper and its uid. Any
            // other value leaves the notification without a tap action.
            if(event.displayType == 1){
                Bundle bundle = new Bundle();
                bundle.putLong("petId", event.petId);
                bundle.putInt("notice_type", event.type);
                Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, DisplayNoticeActivity.class.getName(), bundle);

                // Request code and notification id are both 2400, so each new pet notice replaces
                // the last and FLAG_UPDATE_CURRENT puts the newest extras into the shared
                // PendingIntent.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(mPetstarApplication.getApplicationContext(), 2400,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);

            }else if(event.displayType == 2){
                UserBean petStar = UserBean.makeYourPetHelper();

                Bundle bundle = new Bundle();
                bundle.putSerializable("user", petStar);
                bundle.putLong("uid", petStar.uid);
                Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, UserMessageActivity.class.getName(), bundle);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(mPetstarApplication.getApplicationContext(), 2400, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);
            }
            nm.notify(2400, builder.build());
        }else{

            BaseActivity topActivity= (BaseActivity)ActivitiesHelper.getInstance().getTopActivity();
            // Without a live top activity no dialog is shown, so a foreground notice is not
            // presented at all.
            if (topActivity!=null && !topActivity.isDestroyedActivity()) {
                // The dialog is not cancelable, and only the positive button has a callback; it
                // opens the same screens as the notification for displayType 1 or 2.
                new YourPetDialogBuilder(topActivity)
                        .content(event.content)
                        .positiveText(PetStringUtil.getString(R.string.pet_text_518))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_508))
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if(event.displayType == 1){
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("petId",event.petId);
                                    bundle.putInt("notice_type",event.type);
                                    Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, DisplayNoticeActivity.class.getName(), bundle);
                                    launchStartActivity(resultIntent);

                                }else if(event.displayType == 2){
                                    UserBean petStar = UserBean.makeYourPetHelper();

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("user", petStar);
                                    bundle.putLong("uid", petStar.uid);
                                    Intent resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, UserMessageActivity.class.getName(), bundle);
                                    launchStartActivity(resultIntent);
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * Starting from the live top activity keeps the new screen in that activity's task; without
     * one, the application context is used, which requires FLAG_ACTIVITY_NEW_TASK.
     */
    private void launchStartActivity(Intent intent){
        BaseActivity topActivity= (BaseActivity)ActivitiesHelper.getInstance().getTopActivity();
        if (topActivity!=null && !topActivity.isDestroyedActivity()) {
            topActivity.startActivity(intent);
        }else{
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(intent);
        }
    }

    /**
     * Same reflective setInternalApp call as for chat notifications: invoked on the builder with
     * 1, with every failure ignored.
     */
    private static void fixedNotifucationBuilder(NotificationCompat.Builder builder){

        try {
            Class<?> clazz = Class.forName("android.app.Notification$Builder");
            Method m1 = clazz.getDeclaredMethod("setInternalApp",int.class);
            m1.invoke(builder,1);
        }catch (Exception e){}
    }

}

/*
 * Binds the looper service in the main process, or the receiver service in a process whose name
 * contains ":message", and passes the bound AIDL interface to the matching singleton. Each service
 * connection rebinds as soon as it disconnects. A broadcast receiver listens for connectivity,
 * unlock, Bluetooth, power and media events and rebinds whenever the service reference is still
 * null. Logout and setupMessageReadThreadPre reset stored sending statuses through
 * MessagingController before asking the looper to restart its read thread. Every call on the
 * looper interface is wrapped in try/catch, so remote failures are logged or ignored rather than
 * thrown.
 */
package callara.client.android.library.message;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

public abstract class MessagingApplication extends BaseApplication {
    public static final String TAG = "MessagingApplication";
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    public static final int AUTO_RETRY_SEND_WAIT_RESPONSE_MESSAGE_MAX_TIMEOUT = 10 * 60 * 1000;
    /**
     * 3 * 15 * 1000 = 45000 milliseconds, that is 45 seconds.
     */
    public static final int RETRY_SEND_WAIT_RESPONSE_MESSAGE_MIN_TIMEOUT = 3 * 15 * 1000;

    /**
     * Kept so that the previous binding can be unbound before a new one is made; it is replaced on
     * every start call.
     */
    private ServiceConnection mIMessageLooperServiceConnection;
    private ServiceConnection mIMessageReceiverServiceConnection;
    /**
     * Set in onServiceConnected and cleared on disconnect; null means the looper is not bound,
     * which the guarded calls and the check receiver rely on.
     */
    private IMessageLooperService mMessageLooperService;
    private IMessageReceiverService mMessageReceiverService;
    /**
     * Created with the application object, but registered only in the two processes that onCreate
     * recognises.
     */
    private MessageCheckReceiver mMessageReceiver = new MessageCheckReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // The main process runs under the package name, so only it binds the looper. Any other
        // process whose name contains ":message" binds the receiver instead, and all other
        // processes bind nothing and register no receiver.
        if(StringUtils.equals(AndroidUtils.getCurProcessName(this), getPackageName())) {
            log("启动MessageLooperService服务");
            startLooperService();
            registerHeartReceiver();
        } else if(StringUtils.contains(AndroidUtils.getCurProcessName(this), ":message")) {
            log("启动MessageLooperService服务");
            startReceiverService();
            registerHeartReceiver();
        }

    }

    /**
     * The listed system broadcasts act as frequent wake-up points at which MessageCheckReceiver
     * can rebind a service that has gone down.
     */
    private void registerHeartReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    public void logout(ClientException error) {
        super.logout(error);

        // Acts only when a looper is bound. It disconnects the looper with the error detail, or
        // with an empty reason when error is null, and then resets sending statuses and restarts
        // the read thread.
        if(mMessageLooperService != null) {
            try {
                mMessageLooperService.disConnect(error != null ? error.getDetail() : "");
            } catch(Exception e) {
            }
            setupMessageReadThreadPre();
        }
    }

    /**
     * synchronized serialises calls from here, from onServiceDisconnected and from the check
     * receiver. Each call unbinds any earlier connection before binding, so only one connection
     * object is held at a time.
     */
    public synchronized void startReceiverService() {
        if(mIMessageReceiverServiceConnection != null) {
            unbindService(mIMessageReceiverServiceConnection);
            mIMessageReceiverServiceConnection = null;
        }

        mIMessageReceiverServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Hands the remote receiver to MessageLooperImpl, then sets up its read thread,
                // calling the Pre step before the main step.
                mMessageReceiverService = IMessageReceiverService.Stub.asInterface(service);

                MessageLooperImpl.getInstance().setMessageReceiver(mMessageReceiverService);
                MessageLooperImpl.getInstance().setupMessageReadThreadPre();
                MessageLooperImpl.getInstance().setupMessageReadThread();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Clears both references so the check receiver sees the service as down, then
                // rebinds at once; BIND_AUTO_CREATE lets the system recreate the service.
                mMessageReceiverService = null;
                MessageLooperImpl.getInstance().setMessageReceiver(null);
                startReceiverService();
            }
        };

        bindService(new Intent(getApplicationContext(), MessageReceiverService.class), mIMessageReceiverServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public synchronized void startLooperService() {
        // The receiver singleton is given the sender before any binding starts.
        MessageReceiverImpl.getInstance().setMessageSender(MessageSenderImpl.getInstance());

        if(mIMessageLooperServiceConnection != null) {
            unbindService(mIMessageLooperServiceConnection);
            mIMessageLooperServiceConnection = null;
        }

        mIMessageLooperServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mMessageLooperService = IMessageLooperService.Stub.asInterface(service);

                // Installing the looper into MessageSenderImpl is what lets its sends succeed;
                // until this runs, chat sends fail into their retry path.
                MessageSenderImpl.getInstance().setMessageLooper(mMessageLooperService);

                try {
                    // Pre runs before the read thread itself, in the same order used by
                    // setupMessageReadThreadPre.
                    mMessageLooperService.setupMessageReadThreadPre();
                    mMessageLooperService.setupMessageReadThread();
                } catch (Exception e) {
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Clearing MessageSenderImpl's looper makes chat sends fail into retries until
                // rebinding completes.
                mMessageLooperService = null;

                MessageSenderImpl.getInstance().setMessageLooper(null);
                startLooperService();
            }
        };

        bindService(new Intent(getApplicationContext(), MessageLooperService.class), mIMessageLooperServiceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Does nothing when the looper is not bound, and ignores remote errors.
     */
    public synchronized void disConnect(String reason) {
        if(mMessageLooperService != null) {
            try {
                mMessageLooperService.disConnect(reason);
            } catch (Exception e) {
            }
        }
    }

    public synchronized void setupMessageReadThreadPre() {
        if(mMessageLooperService != null) {
            log("setupMessageReadThread--->");

            // The reset runs for the logged-in account. onStart triggers the looper's Pre step,
            // and both onComplete and onError start the read thread, so the thread restarts even
            // when the reset fails.
            MessagingController.getInstance().resetSendingMessageStatus(AccountManager.getInstance().getLoginAccount(), new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    log("setupMessageReadThread--->onStart");
                    try {
                        mMessageLooperService.setupMessageReadThreadPre();
                    } catch (Exception e) {
                        log("setupMessageReadThread--->" + e.getMessage());
                    }
                }

                @Override
                public void onComplete(Controller controller) {
                    log("setupMessageReadThread--->onComplete");
                    try {
                        mMessageLooperService.setupMessageReadThread();
                    } catch (Exception e) {
                        log("setupMessageReadThread--->" + e.getMessage());
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    log("setupMessageReadThread--->onError" + error.getMessage());
                    try {
                        mMessageLooperService.setupMessageReadThread();
                    } catch (Exception e) {
                        log("setupMessageReadThread--->" + e.getMessage());
                    }
                }
            });
        }
    }

    private static void log(String msg) {
        LogUtils.d(TAG, msg);
        FileLogUtils.wtf(TAG, msg);
    }

    private class MessageCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same process-name test as onCreate to choose which service to check. A null
            // reference there triggers a fresh bind.
            if(StringUtils.equals(AndroidUtils.getCurProcessName(context), getPackageName())) {
                if(mMessageLooperService == null) {
                    log("检测到MessageLooperService服务没有运行,启动");
                    startLooperService();
                }
            } else if(StringUtils.contains(AndroidUtils.getCurProcessName(context), ":message")){
                if(mMessageReceiverService == null) {
                    log("检测到MessageReceiverService服务没有运行,启动");
                    startReceiverService();
                }
            }
        }
        /**
         * Scans at most 40 running services for an exact class-name match; an empty list returns
         * false.
         */
        private boolean isServiceWork(Context context, String serviceName) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> myList = manager.getRunningServices(40);
            if (!(myList.size() > 0)) {
                return false;
            }
            boolean isWork = false;
            for (ActivityManager.RunningServiceInfo runningServiceInfo : myList) {
                if (runningServiceInfo.service.getClassName().equals(serviceName)) {
                    isWork = true;
                    break;
                }
            }
            return isWork;
        }
    }

}

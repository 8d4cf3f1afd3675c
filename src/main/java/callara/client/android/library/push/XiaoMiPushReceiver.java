/*
 * Handles Xiaomi push callbacks. After a successful register command it sets the account uid as
 * alias and uploads the registration id. When a notification arrives it may cancel it, and when
 * one is clicked it posts a ClickXMPushMessageEvent. Arrival handling shares the PushReceiverUtils
 * set with the XG receiver, but keys it on the raw content string rather than on message text.
 */
package callara.client.android.library.push;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.push.ClickXMPushMessageEvent;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.LogUtils;

import org.json.JSONObject;

public class XiaoMiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "XiaoMiPushReceiver";

    public XiaoMiPushReceiver() {
        super();
    }

    @Override
    public void onReceiveRegisterResult(Context context, final MiPushCommandMessage message) {
        String command = message.getCommand();
        // Only a "register" command with result code 0 goes further; other commands and failed
        // registrations are ignored.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                // The logged-in account supplies both the alias (its uid) and the owner of the
                // uploaded registration id, which is sent with channel value 2.
                final Account account = AccountManager.getInstance().getLoginAccount();
                MiPushClient.setAlias(BaseApplication.app, String.valueOf(account.getUid()), null);
                final String regId = MiPushClient.getRegId(BaseApplication.app);
                UserController.getInstance().updatePushToken(account, regId, 2, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        if (result) {
                            XiaoMiPushReceiver.log("提交小米Push token成功:" + regId);
                        } else {
                            XiaoMiPushReceiver.log("提交小米Push token失败");
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        XiaoMiPushReceiver.log("提交小米Push token失败:" + error.getDetail());
                    }
                });
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // The superclass runs first. The rest only decides whether to cancel the notification with
        // id p2.
        super.onNotificationMessageArrived(context, miPushMessage);
        String customContent = miPushMessage.getContent();
        // Content that is not a JSON object throws here and is silently ignored, leaving the
        // notification untouched.
        try {
            int nid = new JSONObject(customContent).optInt("p2");
            // A missing or non-positive p2 skips everything, since optInt returns 0 for an absent
            // key.
            if (nid > 0) {
                // While logged in the notification is cleared, but the check below still runs, so
                // a first-time payload is also recorded as shown.
                if (MessageReceiverImpl.getInstance().isLogin()) {
                    log("MessageReceiverImpl isLogin true");
                    MiPushClient.clearNotification(context, nid);
                } else {
                    log("MessageReceiverImpl isLogin false");
                }
                // Example: the same payload arriving twice with p2 = 7 while logged out is
                // recorded the first time, and notification 7 is cleared the second time.
                if (PushReceiverUtils.getInstance().isShowed(customContent)) {
                    log("PushReceiverUtils isShowed true");
                    MiPushClient.clearNotification(context, nid);
                } else {
                    log("PushReceiverUtils isShowed false");
                    PushReceiverUtils.getInstance().showed(customContent);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        String title = miPushMessage.getTitle();
        String description = miPushMessage.getDescription();
        String customContent = miPushMessage.getContent();
        LogUtils.d("XiaoMiPushReceiver", "title ->" + title);
        LogUtils.d("XiaoMiPushReceiver", "content ->" + description);
        LogUtils.d("XiaoMiPushReceiver", "customContent ->" + customContent);
        // The static flag on BaseApplication is cleared before any event is posted.
        BaseApplication.sNeedRestartMainActivityEvent = false;
        try {
            String p1 = new JSONObject(customContent).optString("p1");
            // A parsed payload with an empty or absent p1 posts nothing. A payload that fails to
            // parse posts the event from the catch with a null p1.
            if (!TextUtils.isEmpty(p1)) {
                log("post ClickXMPushMessageEvent");
                EventBusUtil.getInstance().getMessageEventBus().post(new ClickXMPushMessageEvent(title, description, p1));
            }
        } catch (Exception e) {
            log("post ClickXMPushMessageEvent");
            EventBusUtil.getInstance().getMessageEventBus().post(new ClickXMPushMessageEvent(title, description, null));
        }
    }

    /**
     * Writes each line to both logcat and the file log.
     */
    private static void log(String msg) {
        LogUtils.d("XiaoMiPushReceiver", msg);
        FileLogUtils.wtf("XiaoMiPushReceiver", msg);
    }
}

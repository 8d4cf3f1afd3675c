/*
 * Receives Tencent XG push callbacks. On registration it uploads the device token for the
 * logged-in account through UserController. On a pass-through text message it may post a
 * ReceivePushMessageEvent on the message event bus. Duplicates are filtered through the shared
 * PushReceiverUtils set, keyed by the message content text, so the same text is posted at most
 * once until that set is cleared. The remaining callbacks do nothing.
 */
package callara.client.android.library.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.push.ReceivePushMessageEvent;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.LogUtils;

import org.json.JSONObject;

public class XGPushReceiver extends XGPushBaseReceiver {
    private static final String TAG = "XGPushReceiver";

    public XGPushReceiver() {
        super();
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // The token is uploaded whatever errorCode says. The 1 passed to updatePushToken differs
        // from the 2 the Xiaomi receiver passes for its own token.
        final String token = message.getToken();
        Account account = AccountManager.getInstance().getLoginAccount();
        UserController.getInstance().updatePushToken(account, token, 1, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                // The listener only logs the outcome; a false result or an error is not retried
                // here.
                if (result) {
                    XGPushReceiver.log("提交信鸽Push token成功:" + token);
                } else {
                    XGPushReceiver.log("提交信鸽Push token失败");
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                XGPushReceiver.log("提交信鸽Push token失败:" + error.getDetail());
            }
        });
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        log("onTextMessage");
        // Nothing is posted unless both a context and a message are present.
        if (context == null || message == null) {
            return;
        }
        String title = message.getTitle();
        String content = message.getContent();
        String customContent = message.getCustomContent();
        log("title ->" + title);
        log("content ->" + content);
        log("customContent ->" + customContent);
        try {
            // optString and optInt return an empty string and 0 when a key is absent, so a JSON
            // object without p2 takes the else branch below. A customContent that is not a JSON
            // object throws, and the catch still posts the event, but with a null p1.
            String p1 = new JSONObject(customContent).optString("p1");
            int notifyId = new JSONObject(customContent).optInt("p2");
            // With a positive p2 the event is posted only while MessageReceiverImpl reports not
            // logged in. When it reports logged in, the message is dropped and only logged.
            if (notifyId > 0) {
                if (!MessageReceiverImpl.getInstance().isLogin()) {
                    log("MessageReceiverImpl isLogin false");
                    // The check-then-mark uses content, not customContent. Two messages with the
                    // same text but different p1 values therefore post only once.
                    if (!PushReceiverUtils.getInstance().isShowed(content)) {
                        log("PushReceiverUtils isShowed false");
                        PushReceiverUtils.getInstance().showed(content);
                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePushMessageEvent(title, content, p1));
                    } else {
                        log("PushReceiverUtils isShowed true");
                    }
                } else {
                    log("MessageReceiverImpl isLogin true");
                }
            } else {
                if (!PushReceiverUtils.getInstance().isShowed(content)) {
                    log("PushReceiverUtils isShowed false");
                    PushReceiverUtils.getInstance().showed(content);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePushMessageEvent(title, content, p1));
                } else {
                    log("PushReceiverUtils isShowed true");
                }
            }
        } catch (Exception e) {
            if (!PushReceiverUtils.getInstance().isShowed(content)) {
                log("PushReceiverUtils isShowed false");
                PushReceiverUtils.getInstance().showed(content);
                EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePushMessageEvent(title, content, null));
            } else {
                log("PushReceiverUtils isShowed true");
            }
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {

    }

    /**
     * Every line goes to both logcat and the file log under the same tag.
     */
    private static void log(String msg) {
        LogUtils.d("XGPushReceiver", msg);
        FileLogUtils.wtf("XGPushReceiver", msg);
    }
}

/*
 * Subscribes to message-related events on the main thread and turns them into sound, vibration,
 * in-app toasts and system notifications, according to the logged-in account's notice settings and
 * whether the app is in the background. Chat messages go through
 * onEventMainThread(ReceiveMessageEvent), which beeps at once. It then asks MessagingController
 * for the unread count and, if the app is still backgrounded when the count arrives, builds the
 * text with getNotifycationLastMsg and posts it. Notice, like, comment and push events use fixed
 * notification ids, while chat notifications take an id derived from the conversation by
 * createNoticeId. Every notification is built by the four-argument showMessageNotification, 600 ms
 * after it is requested.
 */
package callara.client.android.petstar.eventhandler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.events.ReceiveCoinEvent;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.events.message.ReceiveCommentEvent;
import callara.client.android.library.events.message.ReceiveLikeEvent;
import callara.client.android.library.events.message.ReceiveMessageEvent;
import callara.client.android.library.events.message.ReceiveMessagesEvent;
import callara.client.android.library.events.message.ReceiveNoticeEvent;
import callara.client.android.library.events.push.ReceivePushMessageEvent;
import callara.client.android.library.socket.bean.ReceiveCoinRequestBody;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.NotifitionBridgeActivity;
import callara.client.android.petstar.ui.login.LoginActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.AddCoinToast;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.BeepManagerUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageEventHandler {

    /**
     * Created on first use by the chat or push handler, then reused for every later beep.
     */
    private BeepManagerUtils mMessageBeepManagerUtils;
    
    private PetstarApplication mPetstarApplication;
    
    public MessageEventHandler(PetstarApplication petstarApplication) {
        mPetstarApplication = petstarApplication;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessagesEvent event) {
        // Forwards only the last model of a batch to the single-message handler, calling it
        // directly rather than posting, so a batch gives one beep and one notification. A null or
        // empty list, or a null last entry, does nothing.
        if (event.messageModels != null && !event.messageModels.isEmpty()) {
            MessageModel messageModel = event.messageModels.get(event.messageModels.size() - 1);
            if (messageModel != null) {
                onEventMainThread(new ReceiveMessageEvent(messageModel));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessageEvent event) {
        // Built before any setting is checked, so it exists even when this event is then dropped.
        if (mMessageBeepManagerUtils == null) {
            mMessageBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.message_beep);
        }

        // Three gates follow in order: the account's global notice switch, a message with a
        // sender, and the sender's own notice switch. Failing any one skips both sound and
        // notification.
        Account account = AccountManager.getInstance().getLoginAccount();
        if (!account.isShowNotice()) {
            return;
        }

        if(event.messageModel == null || event.messageModel.getUserBean() == null) {
            return;
        }

        if (!event.messageModel.getUserBean().isShowMessageNotice()) {
            return;
        }

        // In the foreground only a UserMessageActivity on top whose uid equals the sender's uid
        // changes the beep; any other top activity gets the general beep.
        if (!mPetstarApplication.isBackground()) {
            boolean needBeepAndVibrate = true;
            BaseActivity activity = (BaseActivity) ActivitiesHelper.getInstance().getTopActivity();
            if (activity != null && !activity.isDestroyedActivity() && activity instanceof UserMessageActivity) {
                UserMessageActivity c2cMessageActivity = (UserMessageActivity) activity;
                // Same chat is open. A voice message may still play sound and vibrate. Other types only
                // vibrate. The general beep below is then skipped.
                if (c2cMessageActivity.getUid() == event.messageModel.getUserBean().uid) {
                    needBeepAndVibrate = false;
                    if(event.messageModel != null) {
                        if(event.messageModel.getType() == MessageModel.TYPE_VOICE) {
                            // Each setting maps to an argument: sound on gives 0 and off gives -1,
                            // vibration on gives 500 and off gives -1. For example, sound off and
                            // vibration on passes (-1, 500).
                            mMessageBeepManagerUtils.playBeepSoundAndVibrate(account.isShowNoticeHasSound() ? 0:-1 , account.isShowNoticeHasVibrate()?500:-1);
                        } else {
                            mMessageBeepManagerUtils.playBeepSoundAndVibrate(-1, account.isShowNoticeHasVibrate()?500:-1);
                        }
                    }
                } 
            }
            
            if(needBeepAndVibrate) {
                mMessageBeepManagerUtils.playBeepSoundAndVibrate(account.isShowNoticeHasSound() ? 0:-1, account.isShowNoticeHasVibrate()?500:-1);
            }
           
        } else {
            // In the background every allowed message beeps, whichever conversation it belongs to.
            mMessageBeepManagerUtils.playBeepSoundAndVibrate(account.isShowNoticeHasSound() ? 0:-1, account.isShowNoticeHasVibrate()?500:-1);
        }

        // The unread count for the message's conversation arrives asynchronously through this
        // listener.
        MessagingController.getInstance().getUnReadedCount(account, event.messageModel.getTargetId(), event.messageModel.getTargetType(), new Listener<Long>() {
            @Override
            public void onNext(Controller controller, Long next) {
                // Background state is read again here because the app may have come forward while
                // the count was loading; only a backgrounded app gets a notification.
                boolean isBackground = mPetstarApplication.isBackground();
                try {
                    if (isBackground) {
                        // A null count is treated as 1, which adds no count prefix. Any exception
                        // while building or posting is swallowed, so one malformed message does
                        // not escape the handler.
                        String lastmsg = getNotifycationLastMsg(account, next == null ? 1 : next.intValue(), event.messageModel);
                        showMessageNotification(createNoticeId(event.messageModel.getTargetType(), event.messageModel.getTargetId()), lastmsg);
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveNoticeEvent event) {
        // Posts only while backgrounded and the account allows notices. The text is the content of
        // the last notice; an empty or null list throws inside the try and is swallowed, so
        // nothing is shown. The fixed id 2304 makes each new notice replace the previous one.
        boolean isBackground = mPetstarApplication.isBackground();
        if (isBackground) {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (!account.isShowNotice()) {
                return;
            }
            try {
                String lastmsg = event.noticeModels.get(event.noticeModels.size() - 1).getContent();
                showMessageNotification(2304, lastmsg);
            } catch (Exception e) {

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveLikeEvent event) {
        // Same flow as the notice handler, using the like body's content and fixed id 2305, so
        // likes replace each other in the tray but not notices or comments.
        boolean isBackground = mPetstarApplication.isBackground();
        if (isBackground) {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (!account.isShowNotice()) {
                return;
            }
            try {
                String lastmsg = event.receiveUnReadMessageCountRequestBody.content;
                showMessageNotification(2305, lastmsg);
            } catch (Exception e) {

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveCommentEvent event) {
        boolean isBackground = mPetstarApplication.isBackground();
        if (isBackground) {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (!account.isShowNotice()) {
                return;
            }
            try {
                String lastmsg = event.receiveUnReadMessageCountRequestBody.content;
                showMessageNotification(2306, lastmsg);
            } catch (Exception e) {

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceivePushMessageEvent event){
        // Push messages pass 0 and 500 with the sound setting as a flag to the three-argument beep
        // overload. The push's own title and custom content are used, so a tap can open the pushed
        // target instead of the chat list.
        boolean isBackground = mPetstarApplication.isBackground();
        if (isBackground) {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (account.isShowNotice()) {
                if (mMessageBeepManagerUtils == null) {
                    mMessageBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.message_beep);
                }
                mMessageBeepManagerUtils.playBeepSoundAndVibrate(0, 500, account.isShowNoticeHasSound());
                showMessageNotification(event.title, 2320, event.content,event.customContent);
            }
        }
        // Runs whether or not the app is backgrounded, and even when notices are off.
        mPetstarApplication.setupMessageReadThreadPre();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveCoinEvent event) {
        boolean isBackground = mPetstarApplication.isBackground();
        // The coin toast only shows in the foreground, but SynTaskEvent is posted in both cases.
        if (!isBackground) {
            ReceiveCoinRequestBody coinRequestBody = event.message;
            if(coinRequestBody != null) {
                new AddCoinToast().show(coinRequestBody.message, coinRequestBody.score);
            }
        }
        EventBusUtil.getInstance().getCommonEventBus().post(new SynTaskEvent());
    }

    /**
     * 根据会话类型和id动态生成通知id，不同会话的通知id不一样
     *
     * @param targetType 会话类型
     * @param targetId 会话id
     */
    private int createNoticeId(int targetType, long targetId) {
        // Joins type and id with an x, so type 1 with id 23 ("1x23") and type 12 with id 3
        // ("12x3") give different strings. Messages of one conversation reuse one id, so their
        // notification is updated in place.
        return (String.valueOf(targetType) + "x" + String.valueOf(targetId)).hashCode();
    }


    /**
     * Builds the body of a chat notification. With nNonReadCount 3 and details on, a text message
     * yields the count prefix followed by "Name:hello"; with count 1 there is no prefix. With
     * details off the result is only the count-format string, negatives clamped to 0, so -2
     * becomes 0.
     */
    public static String getNotifycationLastMsg(Account account, int nNonReadCount, MessageModel messageModel) {
        String lastmsg = "";
        if (nNonReadCount > 1) {
            lastmsg = String.format(PetStringUtil.getString(R.string.pet_text_916), Integer
                    .valueOf(nNonReadCount));
        }

        // Most types append "sender:label" to the prefix. News and picture-text assign rather than append,
        // so their title replaces the count prefix.
        if (account.isShowNoticeDetail()) {
            if (messageModel.getType() == MessageModel.TYPE_TEXT) {
                lastmsg += messageModel.getUserBean().getDisplayName() + ":" + messageModel.getMsg();
            } else if (messageModel.getType() == MessageModel.TYPE_IMAGE) {
                lastmsg += messageModel.getUserBean().getDisplayName() + ":"
                        + PetStringUtil.getString(R.string.pet_text_950);
            } else if (messageModel.getType() == MessageModel.TYPE_VOICE) {
                lastmsg += messageModel.getUserBean().getDisplayName() + ":"
                        + PetStringUtil.getString(R.string.pet_text_599);
            } else if (messageModel.getType() == MessageModel.TYPE_VIDEO) {
                lastmsg += messageModel.getUserBean().getDisplayName() + ":"
                        + PetStringUtil.getString(R.string.pet_text_1037);
            } else if (messageModel.getType() == MessageModel.TYPE_LOCATION) {
                lastmsg += messageModel.getUserBean().getDisplayName() + ":"
                        + PetStringUtil.getString(R.string.pet_text_1077);
            } else if (messageModel.getType() == MessageModel.TYPE_NEWS) {
                // A news message shows its first item's title, falling back to a fixed string when
                // the bean or its list is missing or empty.
                if(messageModel.getNewsMessageBean() != null && messageModel.getNewsMessageBean().newsList != null && !messageModel.getNewsMessageBean().newsList.isEmpty()) {
                    lastmsg = messageModel.getNewsMessageBean().newsList.get(0).title;
                } else {
                    lastmsg = PetStringUtil.getString(R.string.pet_text_709);
                }
            } else if (messageModel.getType() == MessageModel.TYPE_PET_CARD) {
                lastmsg += messageModel.getUserBean().getDisplayName() + ":"
                        + PetStringUtil.getString(R.string.pet_text_156);
            } else if (messageModel.getType() == MessageModel.TYPE_STICKER_FACE) {
                // Assumes a sticker-face message always carries its face bean. A null bean throws here,
                // and that exception is caught by the caller.
                MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
                lastmsg += messageModel.getUserBean().getDisplayName() + ":" +"[" +mapFaceMessage.name + "]";
            } else if (messageModel.getType() == MessageModel.TYPE_PICTURE_TEXT) {
                // As with sticker faces, the picture-text bean is read without a null check. Only its
                // article list is checked for emptiness.
                PictureTextMessage pictureTextMessage = messageModel.getPictureTextMessageBean();
                if(pictureTextMessage.articles != null && !pictureTextMessage.articles.isEmpty()) {
                    PictureTextInfoBean bean = pictureTextMessage.articles.get(0);
                    lastmsg = bean.title;
                } else {
                    lastmsg = PetStringUtil.getString(R.string.pet_text_1108);
                }
            } else if (messageModel.getType() == MessageModel.TYPE_SHARE) {
                // Share and gift messages join name and label with no colon, unlike the other types.
                lastmsg += messageModel.getUserBean().getDisplayName() + PetStringUtil.getString(R.string.pet_text_745);
            } else if (messageModel.getType() == MessageModel.TYPE_GIFT) {
                lastmsg += messageModel.getUserBean().getDisplayName() + PetStringUtil.getString(R.string.message_chat_gift_title);
            }
            else {
                // The fallback branch is the only one that checks for a null sender before reading
                // the display name.
                lastmsg += (messageModel.getUserBean() != null ? messageModel.getUserBean().getDisplayName() + ":" : "") + PetStringUtil.getString(R.string.pet_text_331);
            }
        } else {
            lastmsg = String
                    .format(PetStringUtil.getString(R.string.pet_text_345), nNonReadCount < 0 ? 0 : nNonReadCount);
        }

        return lastmsg;
    }

    private void showMessageNotification(final int noticeId, final String lastMsg) {
        showMessageNotification(PetStringUtil.getString(R.string.app_name), noticeId, lastMsg);
    }

    private void showMessageNotification(final String title, final int noticeId, final String lastMsg) {
        // Passes null custom content, so a tap opens the chat list, or the login screen for
        // visitors.
        showMessageNotification(title, noticeId, lastMsg, null);
    }

    private void showMessageNotification(final String title, final int noticeId, final String lastmsg,final String customContent){
        // The notification is built 600 ms later on the main thread, so the visitor state used
        // below is read when it runs, not when the event arrived.
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {

            @Override
            public void run() {
                NotificationManager nm = (NotificationManager) mPetstarApplication
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(mPetstarApplication)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.notify_icon)
                        .setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                builder.setContentText(lastmsg);

                fixedNotifucationBuilder(builder);

                Intent resultIntent = null;
                // Visitors are sent to login; otherwise empty custom content opens the chat list
                // and non-empty content is handed to getYourPetIntent.
                if (AccountManager.getInstance().getLoginAccount().isVistor()) {
                    resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, LoginActivity.class.getName());
                } else if(TextUtils.isEmpty(customContent)){
                    resultIntent = NotifitionBridgeActivity.getLauncherIntent(
                            mPetstarApplication, MessageChatsActivity.class.getName());
                } else {
                    resultIntent = NotifitionBridgeActivity.getYourPetIntent(mPetstarApplication, customContent);
                }

                if (resultIntent != null) {
                    // noticeId doubles as the request code, so notifications with different ids
                    // keep separate PendingIntents, while FLAG_UPDATE_CURRENT refreshes the extras
                    // of an existing one with the same id.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(mPetstarApplication.getApplicationContext(), noticeId, resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(resultPendingIntent);
                }

                // Posting under an id already shown replaces that notification.
                nm.notify(noticeId, builder.build());
            }
        }, 600);

    }

    /**
     * Looks up setInternalApp on the platform Notification.Builder by reflection and invokes it on
     * the given builder with 1; any failure in lookup or invocation is ignored and the builder is
     * used as it is.
     */
    private static void fixedNotifucationBuilder(NotificationCompat.Builder builder) {

        try {
            Class<?> clazz = Class.forName("android.app.Notification$Builder");
            Method m1 = clazz.getDeclaredMethod("setInternalApp", int.class);
            m1.invoke(builder, 1);
        } catch (Exception e) {
        }
    }
}

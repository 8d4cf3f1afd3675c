/*
 * Turns download-finished events into refresh events on the common EventBus, and installs
 * downloaded game APKs. The background handlers compare the downloaded item with what the current
 * account has saved, so a finished download that is no longer the active choice posts nothing.
 * Face downloads always post FaceUpdateEvent when there was no error. The game handler runs on a
 * background thread for file work, then moves to the main thread to install.
 */
package callara.client.android.petstar.eventhandler;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.events.ChatBackgroundDownloadEvent;
import callara.client.android.library.events.CommonChatBackgroundDownloadEvent;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.library.events.UserInfoBackgroundDownloadEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.FileUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadEventHandler {

    private PetstarApplication mPetstarApplication;

    public DownloadEventHandler(PetstarApplication petstarApplication) {
        mPetstarApplication = petstarApplication;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatBackgroundDownloadEvent event) {
        // Events that report an error or carry no bean are dropped.
        if (!event.isError && event.chatBackgroundBean != null) {
            Account currentAccount = AccountManager.getInstance().getLoginAccount();
            ChatBackgroundBean chatBackgroundBean = ChatPreferencesStore.getChatBackground(currentAccount, event.targetType, event.targetId);
            // The change event is posted only when the background saved for this chat target has
            // the same id as the one downloaded. For example, if the user picked background 5 and
            // then 7, the finish of 5 posts nothing.
            if (chatBackgroundBean.id == event.chatBackgroundBean.id) {
                EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent(event.targetType, event.targetId));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommonChatBackgroundDownloadEvent event) {
        if (!event.isError && event.chatBackgroundBean != null) {
            Account currentAccount = AccountManager.getInstance().getLoginAccount();
            ChatBackgroundBean chatBackgroundBean = ChatPreferencesStore.getChatBackgroundComm(currentAccount);
            if (chatBackgroundBean.id == event.chatBackgroundBean.id) {
                // The no-argument event is used here because the common background is not tied to
                // a particular chat target.
                EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoBackgroundDownloadEvent event) {
        if (!event.isError && event.chatBackgroundBean != null) {
            Account currentAccount = AccountManager.getInstance().getLoginAccount();
            // The string is compared with equals, so the account's cover must exactly match the
            // downloaded bigImage before the update is posted.
            if (currentAccount.getCover().equals(event.chatBackgroundBean.bigImage)) {
                EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(event.chatBackgroundBean.bigImage));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FaceDownloadEvent event) {
        if (!event.isError) {
            EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
        }
    }

    /**
     * ThreadMode.BACKGROUND keeps the file rename below off the main thread, despite the method's
     * name.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(GameDownloadEvent event) {
        if(event != null && event.mGameBean != null && !event.isError && !StringUtils.isEmpty(event.mGameBean.downloadUrl)) {
            final String downloadUrl = event.mGameBean.downloadUrl;
            final Account account = AccountManager.getInstance().getLoginAccount();
            // fileRename gets the local APK file and the temporary download file for the same URL;
            // the install that follows reads the local APK file.
            FileUtils.fileRename(account.getGameStoreManager().getLocalApkFile(downloadUrl), account.getGameStoreManager().getTempDownloadFile(downloadUrl));
            // The install is posted to the main thread using the captured account and URL, so it
            // runs after the rename has returned.
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    APKUtils.installApk(account.getGameStoreManager().getLocalApkFile(downloadUrl), mPetstarApplication.getApplicationContext());
                }
            });
        }
    }
}

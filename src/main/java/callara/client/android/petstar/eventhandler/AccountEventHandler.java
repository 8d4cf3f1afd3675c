/*
 * Reacts to account events from an EventBus by ending or renewing the session of the logged-in
 * account. A passive logout or an admin kick logs the current account out through UserController,
 * then calls PetstarApplication.logout with a ClientException carrying the message. A token-expire
 * event for the current account clears the auth flag and starts a relogin. The relogin counts its
 * attempts and logs out only on error codes that mean the account can no longer sign in. The
 * handler keeps the application it was constructed with and receives events only while registered
 * on a bus.
 */
package callara.client.android.petstar.eventhandler;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.TokenExpireEvent;
import callara.client.android.library.events.message.AdminKickEvent;
import callara.client.android.library.events.message.PassiveLogoutEvent;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountEventHandler {

    private PetstarApplication mPetstarApplication;

    public AccountEventHandler(PetstarApplication petstarApplication) {
        mPetstarApplication = petstarApplication;
    }

    @Subscribe
    public void onEventMainThread(PassiveLogoutEvent petevent) {
        Account lastAccount = AccountManager.getInstance().getLoginAccount();
        // The listener is null, so the result of this logout is not observed; the application
        // logout follows immediately without waiting for it.
        UserController.getInstance().logout(lastAccount, null);
        mPetstarApplication.logout(new ClientException(PetStringUtil.getString(R.string.pet_text_898)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdminKickEvent event) {
        // The event's content is shown in the toast and also reused as the message of the logout
        // exception.
        ToastUtils.show(mPetstarApplication, event.content);
        Account lastAccount = AccountManager.getInstance().getLoginAccount();
        UserController.getInstance().logout(lastAccount, null);
        mPetstarApplication.logout(new ClientException(event.content));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TokenExpireEvent event) {
        final Account currentAccount = AccountManager.getInstance().getLoginAccountNewInstance();
        // Uids are compared so that a token-expire event for an account other than the current one
        // is ignored.
        if (currentAccount.getUid() == event.account.getUid()) {
            // The auth flag is cleared before the relogin starts, so it stays false until
            // something else sets it again.
            BaseApplication.IS_AUTH_SUCCESS = false;
            ((MessagingApplication)MessagingApplication.app).setupMessageReadThreadPre();
            UserController.getInstance().relogin(currentAccount, new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    Account lastAccount = AccountManager.getInstance().getLoginAccount();
                    long reloginCount = SystemPreferencesStore.getInstance().getReloginCount(lastAccount, BaseApplication.app);
                    // Each relogin start reads the stored count and saves and logs it plus one;
                    // for example, a stored 2 becomes 3.
                    SystemPreferencesStore.getInstance().saveReloginCount(lastAccount, BaseApplication.app, reloginCount+1);
                    FileLogUtils.wtf("AUTOSTART--->", "reloginCount:"+(reloginCount+1));

                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    Account lastAccount = AccountManager.getInstance().getLoginAccount();
                    // The logged-in account is checked again because the error arrives later, and
                    // the logout should hit only the account being relogged.
                    if (lastAccount.getUid() == currentAccount.getUid()) {
                        // Any other error code leaves the session in place and does not log out.
                        if (e.getCode() == HttpExceptionFilter.ACCOUNT_PASSWORD_ERROR ||
                                e.getCode() == HttpExceptionFilter.ACCOUNT_UNENABLE ||
                                e.getCode() == HttpExceptionFilter.ACCOUNT_NO_REGISTER ||
                                e.getCode() == HttpExceptionFilter.MOBILE_NO_REGISTER ||
                                e.getCode() == HttpExceptionFilter.ACCOUNT_RELOGIN) {
                            mPetstarApplication.logout(e);
                        }
                    }
                }

            });
        }
    }
}

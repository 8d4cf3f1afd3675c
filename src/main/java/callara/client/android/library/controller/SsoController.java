/*
 * Wraps two single-sign-on requests to the business HTTP store as command controllers, one for the
 * list of SSO authorisations and one for a token. Each passes the controller's tag and the
 * caller's app id, and the token request also passes a scopes string, with no caching and no local
 * state.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.SsoTokenBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SsoAuthListBean;
import callara.client.android.library.store.remote.HttpBusinessStore;

public class SsoController extends BaseControllers {

    private SsoController() {
    }

    /**
     * Holder-class singleton: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class SingletonHolder {
        public static final SsoController INSTANCE = new SsoController();
    }

    public static SsoController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Controller getSsoAuthList(final Account account, final String appId, Listener<SsoAuthListBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<SsoAuthListBean>() {
            @Override
            public SsoAuthListBean run(Controller controller) {
                // The HttpBusinessStore response is returned as it comes, and runCommandController
                // delivers it to the listener.
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getSsoAuthList(controller.getTag(), appId);
            }
        });
    }

    public Controller getSsoToken(final Account account, final String appId, final String scopes, Listener<SsoTokenBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<SsoTokenBean>() {
            @Override
            public SsoTokenBean run(Controller controller) {
                // scopes is forwarded to the store exactly as given, with no parsing or checking
                // here.
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getSsoToken(controller.getTag(), appId, scopes);
            }
        });
    }
}

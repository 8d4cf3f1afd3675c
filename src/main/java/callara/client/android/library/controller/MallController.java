/*
 * Exposes two mall requests for an account through one lazily created instance: a paged mall info
 * list and the shopping cart count. Each method passes a ControllerRunnable to a BaseControllers
 * helper and returns the Controller that helper produces. The runnable fetches through the
 * account's HttpMallStore and passes the controller's tag.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetMallInfoListBean;
import callara.client.android.library.http.bean.NumBean;
import callara.client.android.library.store.remote.HttpMallStore;

public class MallController extends BaseControllers {

    /**
     * The private constructor keeps other classes from creating instances, so getInstance is the
     * only way to get one.
     */
    private MallController() {}
    public static MallController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Controller getMallInfoList(final Account account, final boolean isNeedCache, final long time, final int pageSize, Listener<GetMallInfoListBean> listener) {
        // Both cache flags come from isNeedCache. The name "MallInfoList", pageSize and time go
        // into ControllerCacheParams for runDataController.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MallInfoList", pageSize, time), account, listener, new ControllerRunnable<GetMallInfoListBean>() {

            @Override
            public GetMallInfoListBean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMallStore.class).getMallInfoList(helpController.getTag(), pageSize, time);
            }
        });
    }

    public Controller getShoppingCartCount(final Account account, Listener<NumBean> listener) {
        // Runs through runCommandController, which takes no ControllerCacheParams argument.
        return runCommandController(account, listener, new ControllerRunnable<NumBean>() {
            @Override
            public NumBean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMallStore.class).getShoppingCartNum(helpController.getTag());
            }
        });
    }


    private static class SingletonHolder {
        public static final MallController INSTANCE = new MallController();
    }
}

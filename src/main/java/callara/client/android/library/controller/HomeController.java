/*
 * Fetches weather for a location through HttpBusinessStore from a lazily created singleton, using
 * runDataController so that the result reaches the Listener through the returned Controller.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.store.remote.HttpBusinessStore;

public class HomeController extends BaseControllers {

    public static HomeController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final HomeController INSTANCE = new HomeController();
    }

    private HomeController() {
    }

    /**
     * lat and lng are long values that go unchanged into both the Weather cache params and
     * getWeather; isNeedCache fills both cache flags.
     */
    public Controller getWeather(final Account account, boolean isNeedCache,final long lat ,final long lng,Listener<WeatherInfoBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "Weather",lat,lng), account, listener, new ControllerRunnable<WeatherInfoBean>() {
            @Override
            public WeatherInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getWeather(controller.getTag(),lat,lng);
            }
        });
    }

}

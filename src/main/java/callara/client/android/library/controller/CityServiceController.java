/*
 * Wraps each city-service request as a controller run. Each public method packs a label, its
 * request arguments and a cache flag into a ControllerCacheParams and passes these, with the
 * account and listener, to the inherited runDataController. Its runnable fetches the data from the
 * account's HttpCityServiceStore. Results reach the caller only through the Listener; the returned
 * Controller is the handle for the run. Only the category request adds a post-run step, which
 * stores the chosen location in preferences.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.store.local.sharepre.CityServicePreferencesStore;
import callara.client.android.library.store.remote.HttpCityServiceStore;

public class CityServiceController extends BaseControllers {
    /**
     * The private constructor leaves getInstance as the only way to obtain the controller.
     */
    private CityServiceController() {
    }

    public static CityServiceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised only on the first getInstance call, so the instance is
     * created lazily, and the JVM's class-initialisation rules make that creation happen once even
     * across threads.
     */
    private static class SingletonHolder {
        public static final CityServiceController INSTANCE = new CityServiceController();
    }

    /**
     * Paged keyword search within a city near a point given as long lat/lng values; pageNum and
     * pageSize pass through to the store unchanged.
     */
    public Controller searchBusiness(final Account account, boolean localCache, final int cityId, final long lat, final long lng, final int pageNum, final int pageSize,
                                     final String keyword, final Listener<BusinessListBean> listener) {
        // The same localCache flag fills both boolean slots of the params, so the two settings are
        // always on or off together for this request.
        return runDataController(new ControllerCacheParams(localCache, localCache,"SearchBusiness", cityId, lat, lng, pageNum, pageSize, keyword), account, listener,
                new ControllerRunnable<BusinessListBean>() {
                    @Override
                    public BusinessListBean run(Controller controller) {
                        // The run is handed its controller so the store call is tagged with
                        // controller.getTag(), which ties the HTTP request to this run.
                        return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).searchBusiness(controller.getTag(), cityId,
                                lat, lng, pageNum, pageSize, keyword);
                    }
                });
    }

    /**
     * cityName and mProvinceName are not sent to the store; they are only saved after the run.
     */
    public Controller getCategoryList(final Account account, final int cityId, final String cityName,
                                      final String mProvinceName, final long lat, final long lng,
                                      boolean isNeedCache, final Listener<CityCategoryListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache,
                "CategoryList", cityId,lat,lng), account, listener,
                new ControllerRunnable<CityCategoryListBean>() {
                    @Override
                    public CityCategoryListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).getCategoryList(controller.getTag(), cityId, lat, lng);
                    }

                    @Override
                    public void onPostRun(Controller controller, CityCategoryListBean result) {
                        // The base post-run step runs first, and only then is the location stored.
                        // A change to the base behaviour therefore happens before the preference
                        // write.
                        super.onPostRun(controller, result);
                        // Records the city, names and coordinates of this request as the last
                        // chosen address for the given account.
                        CityServicePreferencesStore.saveLastChoiceAddress(account, cityId, cityName, mProvinceName, lat, lng);
                    }
                });
    }

    /**
     * Lists businesses of one category in a city, paged by pageNum and pageSize. The category id
     * is both part of the params and the first filter sent to the store.
     */
    public Controller getBusinessList(final Account account, final long categoryId, final int cityId,
                                      final long lat, final long lng, final int pageNum, final int pageSize,
                                      boolean isNeedCache, final Listener<BusinessListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache,
                "BusinessList", categoryId, cityId, lat, lng, pageNum, pageSize), account, listener,
                new ControllerRunnable<BusinessListBean>() {
                    @Override
                    public BusinessListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).getBusinessList(controller.getTag(),
                                categoryId, cityId,lat, lng, pageNum, pageSize);
                    }
                });
    }

    /**
     * Fetches the details of a single business. Its id is the only request argument in the params
     * besides the label.
     */
    public Controller getBusinessInfo(final Account account, boolean isNeedCache, final long businessId,
                                      final Listener<CityBusinessInfoBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "BusinessInfo",
                businessId), account, listener,
                new ControllerRunnable<CityBusinessInfoBean>() {
                    @Override
                    public CityBusinessInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).getBusinessInfo(controller.getTag(), businessId);
                    }
                });
    }

    /**
     * Like getBusinessList but without a page number, so only pageSize limits how many businesses
     * come back for the map.
     */
    public Controller getBusinessMapInfo(final Account account, boolean isNeedCache, final long categoryId, final int cityId,
                                         final long lat, final long lng, final int pageSize,
                                         final Listener<BusinessListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "BusinessMapInfo", categoryId, cityId, lat, lng, pageSize),
                account, listener,
                new ControllerRunnable<BusinessListBean>() {
                    @Override
                    public BusinessListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).getBusinessMapInfo(controller.getTag(), categoryId, cityId,
                                lat, lng, pageSize);
                    }
                });
    }
}

/*
 * Resolves provinces and cities from a JSON asset bundled with the app, either through
 * callback-style methods that report via a Controller or through blocking Sync methods. The parsed
 * province list is kept in the shared HTTP memory cache under one key, but only getAllProvinces
 * writes it there. Every Sync lookup reads that cache first and parses the asset again when the
 * cache is empty. Each async method calls callStart on the caller's thread and runs its Sync
 * counterpart on the IO command queue. It then reports either callNext followed by callComplete,
 * or callError.
 */
package callara.client.android.library.controller;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import callara.client.android.cache.http.memory.HttpMemoryCacheManager;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.CountyBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ProvinceController extends BaseControllers {
    /**
     * Cache key for the parsed province list; the getter, saver and remover below must all use
     * this same key so they share one entry.
     */
    private static final String ALL_PROVINCE_KEY = "BusinessControllers.AllProvinces";

    /**
     * Holder idiom: the JVM initialises INSTANCE only when getInstance first touches this class,
     * giving a lazy singleton without explicit locking.
     */
    private static class SingletonHolder {
        public static final ProvinceController INSTANCE = new ProvinceController();
    }

    private ProvinceController() {

    }

    public static ProvinceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns null when nothing is cached yet; the cast assumes the entry under this key was
     * stored by saveAllProvinceListToMemory.
     */
    private LinkedList<ProvinceBean> getAllProvinceListFromMemory() {
        return (LinkedList<ProvinceBean>) HttpMemoryCacheManager.getInstance().get(ALL_PROVINCE_KEY);
    }

    private void saveAllProvinceListToMemory(LinkedList<ProvinceBean> data) {
        HttpMemoryCacheManager.getInstance().save(ALL_PROVINCE_KEY, data);
    }

    /**
     * After removal, the next getAllProvinces call misses the cache and parses the asset again.
     */
    private void clearAllProvinceListToMemory() {
        HttpMemoryCacheManager.getInstance().remove(ALL_PROVINCE_KEY);
    }

    /**
     * On a cache hit, callNext and callComplete run synchronously on the calling thread before the
     * controller is returned. On a miss they run later on the IO queue, so listeners must not
     * assume either thread.
     */
    public Controller getAllProvinces(final Account account,  final Listener<LinkedList<ProvinceBean>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        LinkedList<ProvinceBean> provinceBeans = getAllProvinceListFromMemory();
        if (provinceBeans != null) {
            callNext(controller, provinceBeans);
            callComplete(controller);
        } else {
            // The asset read and JSON parse happen on the IO queue so the caller's thread is not
            // blocked on a cache miss.
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    LinkedList<ProvinceBean> provinceBeans = getAllProvincesSync();
                    if (provinceBeans != null) {
                        // Caching happens only here, so the Sync lookups use the cache only after
                        // this path has run once. Because getAllProvincesSync returns an empty
                        // list instead of null on failure, an empty result is cached and delivered
                        // like any other.
                        saveAllProvinceListToMemory(provinceBeans);

                        callNext(controller, provinceBeans);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException("fail"));
                    }
                }
            });
        }

        return controller;
    }

    /**
     * Reads provinces.json from the assets, parses it with Gson, and normalises counties so every
     * city ends up with a non-empty county list. Any exception is caught and yields a fresh empty
     * list, including one thrown by the loop when a province's citys field is null. Callers
     * therefore never receive null from here.
     */
    private LinkedList<ProvinceBean> getAllProvincesSync() {
        InputStream isTmp = null;
        try {
            isTmp = BaseApplication.app.getResources().getAssets().open("provinces.json");
            String content = IOUtils.toString(isTmp).trim();
            // The anonymous TypeToken subclass keeps the generic LinkedList<ProvinceBean> type at
            // runtime, so Gson can build ProvinceBean elements.
            LinkedList<ProvinceBean> list = (LinkedList<ProvinceBean>) GsonUtils.getInstance().parse(new TypeToken<LinkedList<ProvinceBean>>(){}.getType(), content);
            for (ProvinceBean bean : list) {
                for (CityBean cityBean : bean.citys) {
                    // A missing counties array in the JSON becomes an empty list so the
                    // placeholder step below can add to it.
                    if (cityBean.counties == null) {
                        cityBean.counties = new LinkedList<>();
                    }
                    // Cities without counties get a single placeholder entry
                    if (cityBean.counties.isEmpty()) {
                        CountyBean countyBean = new CountyBean();
                        // The -1 ID distinguishes the placeholder from parsed counties; its name
                        // is read from the app's string resources.
                        countyBean.countyID = -1;
                        countyBean.name = PetStringUtil.getString(yourpet.client.android.controller.R.string.couny_none);
                        cityBean.counties.add(countyBean);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();

            // Returns an empty list rather than null, so the null checks in getAllProvinces and in
            // the lookups pass and the lookups simply find nothing.
            return new LinkedList<>();
        } finally {
            // closeQuietly accepts null and swallows close errors, so this also runs when open
            // itself failed.
            IOUtils.closeQuietly(isTmp);
        }
    }

    /**
     * Async wrapper around getProvinceByNameSync; an empty name or no match reaches the listener
     * as callError with a ClientException.
     */
    public Controller getProvinceByName(final Account account, final String provinceName, final Listener<ProvinceBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                ProvinceBean provinceBean = getProvinceByNameSync(provinceName);
                if (provinceBean != null) {
                    callNext(controller, provinceBean);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("fail"));
                }
            }
        });

        return controller;
    }

    /**
     * Same pattern over getProvinceByIdSync; a negative or unknown ID ends in callError.
     */
    public Controller getProvinceById(final Account account, final int provinceId, final Listener<ProvinceBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                ProvinceBean provinceBean = getProvinceByIdSync(provinceId);
                if (provinceBean != null) {
                    callNext(controller, provinceBean);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("fail"));
                }
            }
        });

        return controller;
    }

    /**
     * Negative IDs are rejected before any asset read. Otherwise it scans the cached or freshly
     * parsed list and returns the first province whose provinceID equals the argument.
     */
    private ProvinceBean getProvinceByIdSync(int provinceId) {
        if (provinceId < 0) {
            return null;
        }
        LinkedList<ProvinceBean> provinceBeans = getAllProvinceListFromMemory();
        if (provinceBeans == null) {
            provinceBeans = getAllProvincesSync();
        }
        if (provinceBeans != null) {
            for (ProvinceBean provinceBean : provinceBeans) {
                if (provinceBean.provinceID == provinceId) {
                    return provinceBean;
                }
            }
        }
        return null;
    }

    /**
     * Matching has two tiers. An exact match on provinceName or on getPinyin() returns at once.
     * Otherwise a substring match in either direction records a candidate, tried on the name first
     * and then on the pinyin, and the last candidate in list order is returned. Example: with
     * "Shandong" before "Shanxi" and the query "Shan", both contain the query, so "Shanxi" is
     * returned. The query "Shanxi" would return it immediately by exact match.
     */
    public ProvinceBean getProvinceByNameSync(String provinceName) {
        if (TextUtils.isEmpty(provinceName)) {
            return null;
        }
        LinkedList<ProvinceBean> provinceBeans = getAllProvinceListFromMemory();
        if (provinceBeans == null) {
            provinceBeans = getAllProvincesSync();
        }
        ProvinceBean findedProvince = null;
        if (provinceBeans != null) {
            for (ProvinceBean provinceBean : provinceBeans) {
                if (provinceName.equals(provinceBean.provinceName)
                        || provinceName.equals(provinceBean.getPinyin())) {
                    return provinceBean;
                }
                // An exact match later in the list still beats an earlier partial candidate,
                // because the exact check runs on every iteration before the partial checks.
                if (provinceName.contains(provinceBean.provinceName) || provinceBean.provinceName.contains(provinceName)) {
                    findedProvince = provinceBean;
                    continue;
                }
                if (provinceName.contains(provinceBean.getPinyin()) || provinceBean.getPinyin().contains(provinceName)) {
                    findedProvince = provinceBean;
                    continue;
                }
            }
        }
        return findedProvince;
    }

    /**
     * Applies the same matching rules as getProvinceByNameSync but returns the province's
     * zero-based index in the list. An empty name and no match both yield 0, the same value as a
     * match at the first position.
     */
    public int getProvincePositionByNameSync(String provinceName) {
        if (TextUtils.isEmpty(provinceName)) {
            return 0;
        }
        LinkedList<ProvinceBean> provinceBeans = getAllProvinceListFromMemory();
        if (provinceBeans == null) {
            provinceBeans = getAllProvincesSync();
        }
        int findedPosition = 0;
        if (provinceBeans != null) {
            // position advances for every province, matched or not, so it stays aligned with list
            // order.
            int position = 0;
            for (ProvinceBean provinceBean : provinceBeans) {
                if (provinceName.equals(provinceBean.provinceName)
                        || provinceName.equals(provinceBean.getPinyin())) {
                    return position;
                }
                if (provinceName.contains(provinceBean.provinceName) || provinceBean.provinceName.contains(provinceName)) {
                    findedPosition = position;
                } else if (provinceName.contains(provinceBean.getPinyin()) || provinceBean.getPinyin().contains(provinceName)) {
                    findedPosition = position;
                }
                position++;
            }
        }
        return findedPosition;
    }

    /**
     * Async wrapper around getCityByNameSync, which matches the whole string without the token
     * splitting done by getCityByNameStringSync.
     */
    public Controller getCityByName(final Account account, final String cityName,  final Listener<CityBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                CityBean cityBean = getCityByNameSync(cityName);
                if (cityBean != null) {
                    callNext(controller, cityBean);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("fail"));
                }
            }
        });

        return controller;
    }

    /**
     * Async wrapper around getCityByIdSync; a negative or unknown ID ends in callError.
     */
    public Controller getCityById(final Account account, final int cityId,  final Listener<CityBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                CityBean cityBean = getCityByIdSync(cityId);
                if (cityBean != null) {
                    callNext(controller, cityBean);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("fail"));
                }
            }
        });

        return controller;
    }

    /**
     * Searches the cities of every province in list order and returns the first whose cityID
     * matches. Provinces with a null citys list are skipped.
     */
    public CityBean getCityByIdSync(int cityId) {
        if (cityId < 0) {
            return null;
        }
        LinkedList<ProvinceBean> provinceBeans = getAllProvinceListFromMemory();
        if (provinceBeans == null) {
            provinceBeans = getAllProvincesSync();
        }
        if (provinceBeans != null) {
            for (ProvinceBean provinceBean : provinceBeans) {
                List<CityBean> cityBeans = provinceBean.citys;
                if (cityBeans != null) {
                    for (CityBean cityBean : cityBeans) {
                        if (cityId == cityBean.cityID) {
                            return cityBean;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Like getCityByNameSync, but first reduces the input to its last space- or comma-separated
     * token. It then applies the same exact-then-last-partial matching across the cities of all
     * provinces.
     */
    public CityBean getCityByNameStringSync(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        LinkedList<ProvinceBean> provinceBeans = getAllProvinceListFromMemory();
        if (provinceBeans == null) {
            provinceBeans = getAllProvincesSync();
        }
        CityBean findedCity = null;
        if (provinceBeans != null) {
            // Only the last space- or comma-separated part is matched
            String[] cityNameText = cityName.replace(" ", ",").split(",");
            // Input made only of spaces and commas, such as ",", splits to an empty array, so this
            // guard leaves findedCity null.
            if (cityNameText.length > 0) {
                cityName = cityNameText[cityNameText.length - 1];
                for (ProvinceBean provinceBean : provinceBeans) {
                    List<CityBean> cityBeans = provinceBean.citys;
                    if (cityBeans != null) {
                        for (CityBean cityBean : cityBeans) {
                            if (cityName.equals(cityBean.name) || cityName.equals(cityBean.getPinyin())) {
                                return cityBean;
                            }
                            if (cityName.contains(cityBean.name) || cityBean.name.contains(cityName)) {
                                findedCity = cityBean;
                                continue;
                            }
                            if (cityName.contains(cityBean.getPinyin()) || cityBean.getPinyin().contains(cityName)) {
                                findedCity = cityBean;
                                continue;
                            }
                        }
                    }
                }
            }
        }
        return findedCity;
    }

    /**
     * Searches every province's cities using the full name. An exact name or pinyin match returns
     * immediately. Otherwise it returns the last city, in province-then-city order, that matches
     * as a substring in either direction, or null if none does.
     */
    public CityBean getCityByNameSync(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        LinkedList<ProvinceBean> provinceBeans = getAllProvinceListFromMemory();
        if (provinceBeans == null) {
            provinceBeans = getAllProvincesSync();
        }
        CityBean findedCity = null;
        if (provinceBeans != null) {
            for (ProvinceBean provinceBean : provinceBeans) {
                List<CityBean> cityBeans = provinceBean.citys;
                if (cityBeans != null) {
                    for (CityBean cityBean : cityBeans) {
                        if (cityName.equals(cityBean.name) || cityName.equals(cityBean.getPinyin())) {
                            return cityBean;
                        }
                        if (cityName.contains(cityBean.name) || cityBean.name.contains(cityName)) {
                            findedCity = cityBean;
                            continue;
                        }
                        if (cityName.contains(cityBean.getPinyin()) || cityBean.getPinyin().contains(cityName)) {
                            findedCity = cityBean;
                            continue;
                        }
                    }
                }
            }
        }
        return findedCity;
    }

    /**
     * Returns a city's index within its own province's citys list, not a global index, because
     * position restarts at 0 for each province. An exact match returns at once; otherwise the last
     * partial match across all provinces wins. Example: a partial match at index 2 in the first
     * province, followed by one at index 0 in a later province, gives 0. No match or an empty name
     * also gives 0.
     */
    public int getCityPositionByNameSync(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return 0;
        }
        LinkedList<ProvinceBean> provinceBeans = getAllProvinceListFromMemory();
        if (provinceBeans == null) {
            provinceBeans = getAllProvincesSync();
        }
        int findedPosition = 0;
        if (provinceBeans != null) {
            for (ProvinceBean provinceBean : provinceBeans) {
                List<CityBean> cityBeans = provinceBean.citys;
                if (cityBeans != null) {
                    int position = 0;
                    for (CityBean cityBean : cityBeans) {
                        if (cityName.equals(cityBean.name) || cityName.equals(cityBean.getPinyin())) {
                            return position;
                        }
                        if (cityName.contains(cityBean.name) || cityBean.name.contains(cityName)) {
                            findedPosition = position;
                        } else if (cityName.contains(cityBean.getPinyin()) || cityBean.getPinyin().contains(cityName)) {
                            findedPosition = position;
                        }
                        position++;
                    }
                }
            }
        }
        return findedPosition;
    }

    /**
     * Async wrapper around getProvinceByCityNameSync; it delivers the province that owns the
     * matched city, not the city itself.
     */
    public Controller getProvinceByCityName(final Account account, final String cityName,  final Listener<ProvinceBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                ProvinceBean cityBean = getProvinceByCityNameSync(cityName);
                if (cityBean != null) {
                    callNext(controller, cityBean);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("fail"));
                }
            }
        });

        return controller;
    }

    /**
     * Async wrapper around getProvinceByCityIdSync, reporting the owning province or callError.
     */
    public Controller getProvinceByCityId(final Account account, final int cityId,  final Listener<ProvinceBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                ProvinceBean cityBean = getProvinceByCityIdSync(cityId);
                if (cityBean != null) {
                    callNext(controller, cityBean);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("fail"));
                }
            }
        });

        return controller;
    }

    /**
     * Returns the province containing the first city with this cityID, in province-then-city
     * order. Negative IDs return null without loading the list.
     */
    public ProvinceBean getProvinceByCityIdSync(int cityId) {
        if (cityId < 0) {
            return null;
        }
        LinkedList<ProvinceBean> provinceBeans = getAllProvinceListFromMemory();
        if (provinceBeans == null) {
            provinceBeans = getAllProvincesSync();
        }
        if (provinceBeans != null) {
            for (ProvinceBean provinceBean : provinceBeans) {
                List<CityBean> cityBeans = provinceBean.citys;
                if (cityBeans != null) {
                    for (CityBean cityBean : cityBeans) {
                        if (cityBean.cityID == cityId) {
                            return provinceBean;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the same city-name tiers as getCityByNameSync but returns the owning province. An exact
     * city match returns its province immediately; otherwise the result is the province of the
     * last partially matching city.
     */
    public ProvinceBean getProvinceByCityNameSync(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        LinkedList<ProvinceBean> provinceBeans = getAllProvinceListFromMemory();
        if (provinceBeans == null) {
            provinceBeans = getAllProvincesSync();
        }
        ProvinceBean findedProvince = null;
        if (provinceBeans != null) {
            for (ProvinceBean provinceBean : provinceBeans) {
                List<CityBean> cityBeans = provinceBean.citys;
                if (cityBeans != null) {
                    for (CityBean cityBean : cityBeans) {
                        if (cityName.equals(cityBean.name) || cityName.equals(cityBean.getPinyin())) {
                            return provinceBean;
                        }
                        if (cityName.contains(cityBean.name) || cityBean.name.contains(cityName)) {
                            findedProvince = provinceBean;
                            continue;
                        }
                        if (cityName.contains(cityBean.getPinyin()) || cityBean.getPinyin().contains(cityName)) {
                            findedProvince = provinceBean;
                            continue;
                        }
                    }
                }
            }
        }
        return findedProvince;
    }

}

/*
 * Shows a three-column grid of city service shop categories for one current location, and keeps
 * that location in step with the saved last choice, the device location and a manual city picker.
 * On start the location is seeded from the saved choice or the account's city, categories are
 * loaded cache-first, and then a location fix is requested. A fix in another city asks the user
 * whether to switch. Every switch, pick or pull-to-refresh reloads the grid for the current
 * location. Each load cancels the previous request, and release cancels the last one; one category
 * list is shared by the request callbacks and the adapter.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CityCategoryBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.store.local.sharepre.CityServicePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.person.me.EditLocationActivity;
import callara.client.android.petstar.ui.services.cityshop.adapteritem.ShopCategoryItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopMainActivity extends PetstarActivity{
    private TitleBar mTitleBar;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private ShopTypeAdapter mShopTypeAdapter;
    private ClientLocation mCurrentClientLocation;
    /**
     * True when the location came from the saved last choice; location errors are then ignored
     * instead of falling back to the last stored fix.
     */
    private boolean isHasLastChoiceAddress = false;
    /**
     * Matched in onSafeActivityResult to pick up the city chosen in EditLocationActivity.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 0x3002;
    /**
     * The category request started most recently, kept so the next load or the release can cancel
     * it.
     */
    private Controller mLastGetTypesController;

    /**
     * Reused, never replaced: each result clears and refills it and hands it to the adapter.
     * Whether it is empty decides between a full-page failure and a toast, and whether
     * onSafeCheckData reloads.
     */
    private final List<CityCategoryBean> mTypeList = new ArrayList<>();

    /**
     * Does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopMainActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registers the location module that initData and onGPSChangeEnable query later.
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_service_type);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onSafeCreate has built the title bar, refresh view and adapter, because
        // loadData writes to all of them.
        initData();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Reloads only while nothing is shown, for example after a failed first load; the failure
        // view's retry click also comes through here.
        if (mTypeList.isEmpty()) {
            loadData(true);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1193));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the city picker with the current location; its result returns under
                // REQUEST_CODE_CHOICE_CITY.
                EditLocationActivity.launch(getActivity(), mCurrentClientLocation, REQUEST_CODE_CHOICE_CITY);
            }
        });
    }

    private void initView() {
        getUIModule().setViewInertOnClickListener(R.id.search_view, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Search is scoped to the current city id and coordinates.
                SearchShopActivity.launch(getActivity(),mCurrentClientLocation.cityId,mCurrentClientLocation.getLat(),mCurrentClientLocation.getLng());
                ServicesStatistics.addStatisticEvent(ServicesStatistics.CITY_SERVICE_TYPE_SEACH);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.bottom_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.SHOP_MERCHANTS_SETTLED_URL,"");
            }
        });
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh skips the cache and asks for fresh data.
                loadData(false);
            }
        });
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gridview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // No item animations run when setData swaps in a new list.
        recyclerView.setItemAnimator(null);
        // Starts without data; the grid is filled by setData once a result arrives.
        mShopTypeAdapter = new ShopTypeAdapter(null);
        recyclerView.setAdapter(mShopTypeAdapter);
    }

    /**
     * A saved last choice wins; otherwise the location is built from the account's city, with no
     * coordinates.
     */
    private void initData(){
        ClientLocation clientLocation = CityServicePreferencesStore.getLastChoiceAddress(getLoginAccount());
        if (clientLocation != null) {
            isHasLastChoiceAddress = true;
            mCurrentClientLocation = clientLocation;
        } else {
            isHasLastChoiceAddress = false;
            mCurrentClientLocation = new ClientLocation();
            // Example: account city id 12 named "Guangdong Guangzhou" gives cityId 12, cityName
            // "Guangzhou", provinceName "Guangdong"; a city id of 0 or less gives cityId 0, a
            // default name string and an empty province.
            mCurrentClientLocation.cityId = getLoginAccount().getCityId() > 0 ? getLoginAccount().getCityId() : 0;
            mCurrentClientLocation.cityName = getLoginAccount().getCityId() > 0 ? getCityName(getLoginAccount().getCityName(), 1) : PetStringUtil.getString(R.string.pet_text_304);
            mCurrentClientLocation.provinceName =getLoginAccount().getCityId() > 0 ? getCityName(getLoginAccount().getCityName(), 0) : "";
        }
        // The cached list for the seeded city is shown before any location fix; the fix then
        // arrives through the callbacks below.
        loadData(true);
        getLocationModule().getClientLocation(false, true, false, true);
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        handleGetLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // With a saved choice, a location failure changes nothing. Otherwise it falls back to the
        // last stored fix and warns when the current city id is still 0.
        if (!isHasLastChoiceAddress) {
            handleGetLocation(ClientLocationStore.getInstance().getLastClientLocation());
            if (mCurrentClientLocation.cityId == 0) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
            }
        }
    }

    /**
     * Null is ignored. A fix in another city only asks the user. A fix in the same city replaces a
     * location whose latitude and longitude are both 0, such as one seeded from the account, and
     * reloads so requests carry coordinates. A same-city fix with coordinates already set changes
     * nothing.
     */
    private void handleGetLocation(ClientLocation clientLocation) {
        if (clientLocation != null) {
            if (mCurrentClientLocation.cityId != clientLocation.cityId) {
                showChangeAddressDialog(clientLocation);
            } else if (mCurrentClientLocation.getLat() == 0 && mCurrentClientLocation.getLng() == 0) {
                mCurrentClientLocation = clientLocation;
                loadData(false);
            }
        }
    }

    private void showChangeAddressDialog(final ClientLocation clientLocation) {
        // The message is formatted with the new province and city name, each passed twice. The
        // callback given here adopts the new location and reloads; the second callback is null.
        getDialogModule().showTwoButtonDialog(null, String.format(getString(R.string.pet_text_447), clientLocation.provinceName, clientLocation.cityName, clientLocation.provinceName, clientLocation.cityName), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                mCurrentClientLocation = clientLocation;
                loadData(false);
            }
        }, null);
    }

    @Override
    public void onGPSChangeEnable() {
        // When GPS becomes enabled, location is requested again with the same arguments as in
        // initData, so the result goes through the same handling.
        getLocationModule().getClientLocation(false, true, false, true);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The pending category request's listener writes to this screen's views, so it is
        // cancelled on release.
        cancelController(mLastGetTypesController);
    }

    private void loadData(boolean needCache) {
        // The right side of the title shows the name of the city being loaded.
        mTitleBar.setRightView(mCurrentClientLocation.cityName);
        // Cancels any earlier request before starting one for the current location; the new
        // controller replaces it in mLastGetTypesController.
        cancelController(mLastGetTypesController);
        mLastGetTypesController =
                CityServiceController.getInstance().getCategoryList(getLoginAccount(), mCurrentClientLocation.cityId,
                        mCurrentClientLocation.cityName, mCurrentClientLocation.provinceName, mCurrentClientLocation.getLat(),
                        mCurrentClientLocation.getLng(), needCache, new Listener<CityCategoryListBean>() {
                            @Override
                            public void onCacheComplete(Controller controller, CityCategoryListBean result) {
                                // A cached result fills the grid but leaves the loading view and
                                // refresh state to onNext.
                                mTypeList.clear();
                                mTypeList.addAll(result.categoryList);
                                mShopTypeAdapter.setData(mTypeList);
                            }

                            @Override
                            public void onCacheFail(Controller controller) {
                                // With no cache to show, the loading indicator stays up until
                                // onNext or onError.
                                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                            }

                            @Override
                            public void onNext(Controller controller, CityCategoryListBean result) {
                                // The fresh result replaces whatever the cache put in; an empty
                                // result shows the no-data view instead of the grid.
                                mTypeList.clear();
                                mTypeList.addAll(result.categoryList);
                                mShopTypeAdapter.setData(mTypeList);
                                mPullToRefreshView.setRefreshComplete();
                                if (mTypeList.isEmpty()) {
                                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                                } else {
                                    mLoadingView.setLoading(false);
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                // A refresh failure is marked only when the error ends a pull
                                // refresh.
                                if (mPullToRefreshView.isRefreshing()) {
                                    mPullToRefreshView.setRefreshFail();
                                }
                                // With nothing on screen, a failure view is shown whose click
                                // calls onSafeCheckData. That reloads with cache allowed, because
                                // the list is still empty. With a list already shown, it stays and
                                // the error only appears as a toast.
                                if (mTypeList.isEmpty()) {
                                    mLoadingView.setLoadFailVisible(error.getDetail());
                                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                        @Override
                                        public void onClickFailView() {
                                            onSafeCheckData();
                                        }
                                    });
                                } else {
                                    mLoadingView.setLoading(false);
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }
                        });
    }


    // Picks one space-separated part of the account's city name (0: province, 1: city)
    private String getCityName(String cityName, int type) {
        // Example: "Guangdong Guangzhou" with type 1 gives "Guangzhou" and with type 0 gives
        // "Guangdong". A single word such as "Beijing" is returned whole for either type. Null or
        // empty input gives "".
        String mFinalCityName;
        if (TextUtils.isEmpty(cityName)) {
            mFinalCityName = "";
        } else {
            mFinalCityName = cityName.trim();
            String[] content = mFinalCityName.split(" ");
            if (content.length > 1 && content[type] != null) {
                mFinalCityName = content[type];
            }
        }
        return mFinalCityName;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK reply with a non-null "clientLocation" extra replaces the
                // location and reloads; anything else keeps the current one.
                ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
                if (clientLocation != null) {
                    mCurrentClientLocation = clientLocation;
                    loadData(false);
                }
            }
        }
    }

    /**
     * Each tile opens the shop list for its category, using the current city id and coordinates,
     * and logs a statistics event with the category id cast to int.
     */
    private class ShopTypeAdapter extends CommonRcvAdapter<CityCategoryBean> {

        protected ShopTypeAdapter(List<CityCategoryBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<CityCategoryBean> onCreateItem(int itemViewType) {
            return new ShopCategoryItem(getContext()) {
                @Override
                public void onClickItem(CityCategoryBean model, int position) {
                    ShopListActivity.launch(getActivity(), model.id,model.name,mCurrentClientLocation.cityId,mCurrentClientLocation.getLat(),mCurrentClientLocation.getLng());
                    ServicesStatistics.addStatisticEvent(ServicesStatistics.CITY_SERVICE_ENTER_CLASSIFY,"type",(int)model.id);
                }
            };
        }
    }
}

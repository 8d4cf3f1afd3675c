/*
 * Lists the shops of one category in a city, page by page, in a RecyclerView with pull-to-refresh.
 * Launch extras carry the category id and name, the city id, and latitude and longitude as longs;
 * a missing category id finishes the screen. A PageDataLoader subclass issues getBusinessList
 * requests, cancelling the previous one first. The listener from getListener writes results into
 * ShopAdapter, replacing the data for a first page and appending otherwise, and turns load-more on
 * or off from the returned count. The first load runs from onSafeCheckData when the adapter is
 * empty, pull-to-refresh reloads without cache, a row tap opens shop details, and the title bar's
 * right button opens a map of the loaded shops.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BusinessBean;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.cityshop.adapteritem.CityShopItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class ShopListActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private ShopAdapter mShopAdapter;
    private PageDataLoader<BusinessListBean> mGetShopsPageDataLoader;

    private int mCityId;
    /**
     * Coordinates are carried as long values end to end: launch, getLongExtra and getBusinessList
     * all use long.
     */
    private long mLatitude;
    private long mLongitude;

    private long mCategoryId;
    private String mCategoryName;
    /**
     * Controller of the latest list request; it is cancelled before each new request and in
     * onSafeRelease, so a superseded request is stopped before the next one starts.
     */
    private Controller mLastController;

    private static final String CATEGORY_ID = "categoryId";
    private static final String CATEGORY_NAME = "categoryName";
    private static final String LOCATION_LATITUDE = "latitude";
    private static final String LOCATION_LONGITUDE = "longitude";
    private static final String CITY_ID = "cityid";

    public static void launch(Activity activity, long categoryId, String categoryName, int cityId, long mLatitude, long mLongitude) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopListActivity.class);
            intent.putExtra(CATEGORY_ID, categoryId);
            intent.putExtra(CATEGORY_NAME, categoryName);
            intent.putExtra(LOCATION_LATITUDE, mLatitude);
            intent.putExtra(LOCATION_LONGITUDE, mLongitude);
            intent.putExtra(CITY_ID, cityId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        // Defaults are city 0, coordinates 0 and category -1; the -1 default makes a missing
        // category detectable below.
        mCityId = getIntent().getIntExtra(CITY_ID, 0);
        mLatitude = getIntent().getLongExtra(LOCATION_LATITUDE, 0);
        mLongitude = getIntent().getLongExtra(LOCATION_LONGITUDE, 0);
        mCategoryId = getIntent().getLongExtra(CATEGORY_ID, -1);
        mCategoryName = getIntent().getStringExtra(CATEGORY_NAME);
        // Finishes before the title bar, loader and adapter are set up.
        if (mCategoryId < 0) {
            finish();
            return;
        }
        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // With no item animator, setData and addDatas redraw rows without change animations.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always skips the cache, unlike the initial load.
                loadFirstPageData(false);
            }
        });

        // The last constructor argument is 5 on Wi-Fi and 2 otherwise, decided once when the
        // screen is created.
        mGetShopsPageDataLoader = new PageDataLoader<BusinessListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<BusinessListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The first page honours needCache, while next pages always pass false.
                cancelController(mLastController);
                mLastController = CityServiceController.getInstance().getBusinessList(
                        getLoginAccount(), mCategoryId, mCityId, mLatitude, mLongitude, pageNum, pageSize, needCache, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<BusinessListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = CityServiceController.getInstance().getBusinessList(
                        getLoginAccount(), mCategoryId, mCityId, mLatitude, mLongitude, pageNum, pageSize, false, listener);
            }
        };
        // The loader drives the pull-to-refresh view, the loading view and the shared result
        // listener.
        mGetShopsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetShopsPageDataLoader.setDepositLoadingView(loadingView);
        mGetShopsPageDataLoader.setDelegateLoadListener(getListener());

        mShopAdapter = new ShopAdapter(null);
        mRecyclerView.setAdapter(mShopAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(TextUtils.isEmpty(mCategoryName) ? PetStringUtil.getString(R.string.pet_text_1329) : mCategoryName);
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        titleBar.setRightView(R.drawable.selector_ic_location);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override public void onSafeClickNotFast(View v) {
                // With shops loaded, the first shop's coordinates become the map centre (these
                // local doubles shadow the long fields); with none, the overload without a centre
                // is used.
                if (mShopAdapter.getDataCount() > 0) {
                    List<BusinessBean> shopList = mShopAdapter.getData();
                    double mLatitude = shopList.get(0).getLat();
                    double mLongitude = shopList.get(0).getLng();
                    ShopLocationActivity.launch(getActivity(), shopList, mLatitude, mLongitude, mCategoryId, mCityId);
                } else {
                    List<BusinessBean> shopList = mShopAdapter.getData();
                    ShopLocationActivity.launch(getActivity(), shopList, mCategoryId, mCityId);
                }
            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the adapter is empty, with cache allowed, so a screen that already has
        // data is not reloaded.
        if (mShopAdapter.isDataEmpty()) {
            loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any in-flight list request when the screen is released.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mShopAdapter != null) {
            mShopAdapter.release();
        }
    }

    private void loadFirstPageData(boolean isNeedCache) {
        mGetShopsPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private class ShopAdapter extends CommonRcvAdapter<BusinessBean> {

        protected ShopAdapter(List<BusinessBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The loading footer shows only while load-more is on, the list is non-empty and the
            // loader is busy.
            return mGetShopsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetShopsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<BusinessBean> onCreateItem(int itemViewType) {
            return new CityShopItem() {
                @Override
                public void onClickItem(BusinessBean model, int position) {
                    // Passes both the shop id and the whole bean to the detail screen.
                    ShopDetailActivity.launch(getActivity(), model.id, model);
                }
            };
        }
    }

    private Listener<BusinessListBean> getListener() {
        return new Listener<BusinessListBean>() {

            @Override
            public void onCacheComplete(Controller controller, BusinessListBean result) {
                if (result != null) {
                    if (mGetShopsPageDataLoader.isLoadFirstData()) {
                        mShopAdapter.setData(result.businessList);
                    } else {
                        mShopAdapter.addDatas(result.businessList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, BusinessListBean result) {
                if (result != null) {
                    if (mGetShopsPageDataLoader.isLoadFirstData()) {
                        mShopAdapter.setData(result.businessList);
                    } else {
                        mShopAdapter.addDatas(result.businessList);
                    }
                    // Paging stops on an empty or null page or once the adapter holds at least
                    // result.count items: with count 45 and pages of 20, load-more stays on at 40
                    // and turns off when the third page brings the total to 45.
                    if (result.businessList == null || result.businessList.isEmpty() || mShopAdapter.getDataCount() >= result.count) {
                        if (mGetShopsPageDataLoader.isLoadMoreEnabled()) {
                            mGetShopsPageDataLoader.setLoadMoreEnabled(false);
                            mShopAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        // updateHeaderAndFooter runs only when the load-more state actually flips.
                        if (!mGetShopsPageDataLoader.isLoadMoreEnabled()) {
                            mGetShopsPageDataLoader.setLoadMoreEnabled(true);
                            mShopAdapter.updateHeaderAndFooter();
                        }

                        // A first page shorter than the page size that still leaves more items at
                        // once fetches the next page: 12 of 30 with a page size of 20 triggers
                        // loadNextPageData.
                        if (mGetShopsPageDataLoader.isLoadFirstData() && mShopAdapter.getDataCount() < mGetShopsPageDataLoader.getPageSize()) {
                            mGetShopsPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // The empty-state message appears only after the request completes with nothing
                // loaded.
                if (mShopAdapter.isDataEmpty()) {
                    mGetShopsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_879));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // An error replaces the screen with a failure view only when nothing is shown;
                // otherwise a toast keeps the existing list visible.
                if (mShopAdapter.isDataEmpty()) {
                    mGetShopsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }
}

/*
 * Shows a paged list of mate listings filtered by location, breed, gender and sort order, and lets
 * the user publish a listing or open one. The current filter lives in the activity's fields. Every
 * filter change ends in loadFirstPageData, which refreshes the city header and asks the
 * PageDataLoader to reload. The loader's callbacks then query AdoptMateController with those
 * fields, and the listener from getListener fills MateListAdapter and switches load-more on or
 * off. Event bus events for publishing and deleting reach the screen between onSafePostCreate and
 * onSafeRelease.
 */
package callara.client.android.petstar.ui.services.mate;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.MatePublishCompleteEvent;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.store.local.sharepre.AdoptMatePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.me.EditLocationActivity;
import callara.client.android.petstar.ui.person.me.MyPosterListActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetFillterActivity;
import callara.client.android.petstar.ui.services.mate.adapteritem.MateItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MatePetActivity extends PetstarActivity {

    /**
     * Request codes that let onSafeActivityResult tell the location picker's result from the
     * filter screen's result.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 0x3001;
    private static final int REQUEST_CODE_FILTER_MATE = 0x3002;

    private RecyclerView mRecyclerView;
    private MateListAdapter mMateAdapter;
    private PageDataLoader<GetMateListBean> mGetPetListPageDataLoader;

    private TextView mCityTextView;
    /**
     * Location used as the query filter. It must be non-null before any load or header click,
     * because the loader callbacks and click handlers read its fields directly. A provinceId of 0
     * is passed to the picker screens as null.
     */
    private ClientLocation mChooseClientLocation;
    /**
     * Most recent device location, seeded from the store in onSafePostCreate. showDistance
     * compares its city with the filter city.
     */
    private ClientLocation mLastClientLocation;

    /**
     * Sort type sent with each request, 1 by default. When it is 2, activity results copy the
     * stored device coordinates into the filter even if the cities differ.
     */
    private int mSortType = 1;
    private int mPetGender = 0;
    /**
     * Breed and race ids stay 0 until the filter screen returns a breed.
     */
    private long mBreedId = 0;
    private long mRaceId = 0;
    /**
     * Kept so the filter screen reopens with the breed currently selected.
     */
    private PetBreedBean mPetBreedBean;

    /**
     * The list request in flight. It is cancelled before each new request and on release, so only
     * one list request runs at a time.
     */
    private Controller mLastController;
    /**
     * Once true, onSafeCheckData reloads an empty list instead of running initData again.
     */
    private boolean mIsInitData = false;
    /**
     * True when a saved filter location was restored. Location errors are then ignored, and
     * initClientLocation does nothing.
     */
    private boolean mIsHasLastFillterLocation = false;

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent launcher = new Intent(activity, MatePetActivity.class);
            activity.startActivity(launcher);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The location module must be registered before initData calls getLocationModule. Its
        // outcomes reach this activity through the onGetClientLocation and
        // onGetClientLocationError overrides.
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_mate_list);

        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so the @Subscribe handlers only run
        // while the screen is alive.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        ServicesStatistics.addStatisticEvent(ServicesStatistics.OPEN_MATE_LIST);
        mLastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
    }

    private void initTitleBar() {
        final TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.my_post_list_category_mate));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_0));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // Opens the filter screen with the current location, breed, gender and sort. The result
        // comes back under REQUEST_CODE_FILTER_MATE.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ServicesStatistics.addStatisticEvent(ServicesStatistics.MATE_LIST_FILLTER);

                AdoptPetFillterActivity.launch(MatePetActivity.this, REQUEST_CODE_FILTER_MATE,
                        mChooseClientLocation.provinceId == 0 ? null : mChooseClientLocation,
                        mPetBreedBean, mPetGender, mSortType);
            }
        });
    }

    private void initView() {
        // 发布配种
        final LinearLayout publicMateTextView = (LinearLayout) findViewById(R.id.publish_mate_layout);
        publicMateTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ServicesStatistics.addStatisticEvent(ServicesStatistics.MATE_LIST_PUBLISH);
                // If interceptAvatar returns true, nothing happens. Otherwise an account with at
                // least one pet goes straight to pet choice, and an account with none sees a
                // dialog whose positive button opens the add-pet screen.
                if (!InterceptUtils.interceptAvatar()) {
                    if (getLoginAccount().getPets().size() > 0) {
                        MatePetChoiceActivity.launch(getActivity());
                    } else {
                        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1122), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil
                                .getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                AddPetActivity.launchToPublicMate(getActivity());
                            }
                        }, null);
                    }
                }
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // No item animator, so setData and removeData redraw rows without the default change
        // animations.
        mRecyclerView.setItemAnimator(null);

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads the first page without cache.
                loadFirstPageData(false);
            }
        });

        // The scroll listener slides the publish button 300 pixels down while the list scrolls and
        // back up when scrolling ends. The last constructor argument is 5 on Wi-Fi and 2
        // otherwise, decided once at creation.
        mGetPetListPageDataLoader = new PageDataLoader<GetMateListBean>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(publicMateTextView, "translationY", new float[]{0f, 300f}).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(publicMateTextView, "translationY", new float[]{300f, 0f}).start();
            }
        }, null), false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMateListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = AdoptMateController.getInstance().getMatePetsList(getLoginAccount(), needCache, mChooseClientLocation.cityId, mChooseClientLocation.cityName,
                        mChooseClientLocation.provinceId, mChooseClientLocation.provinceName, mBreedId, mRaceId, mPetGender, mSortType, mChooseClientLocation.getLat(), mChooseClientLocation.getLng(),
                        pageNum, pageSize, pageNextNo, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMateListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = AdoptMateController.getInstance().getMatePetsList(getLoginAccount(), false, mChooseClientLocation.cityId, mChooseClientLocation.cityName, mChooseClientLocation.provinceId,
                        mChooseClientLocation.provinceName, mBreedId, mRaceId, mPetGender, mSortType, mChooseClientLocation.getLat(), mChooseClientLocation.getLng(), pageNum, pageSize, pageNextNo,
                        listener);
            }
        };
        // The loader drives the pull-to-refresh and loading views itself. Results are forwarded to
        // the listener built by getListener.
        mGetPetListPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetPetListPageDataLoader.setDepositLoadingView(loadingView);
        mGetPetListPageDataLoader.setDelegateLoadListener(getListener());

        // Starts with no data; the listener fills it on the first result.
        mMateAdapter = new MateListAdapter(null);
        mRecyclerView.setAdapter(mMateAdapter);

        mCityTextView = (TextView) findViewById(R.id.city_tv);

        RelativeLayout changeAdressLy = (RelativeLayout) findViewById(R.id.head_view);
        // Opens the location picker with the current filter, or null when provinceId is 0. The
        // result comes back under REQUEST_CODE_CHOICE_CITY.
        changeAdressLy.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                EditLocationActivity.launch(getActivity(), mChooseClientLocation.provinceId == 0 ? null : mChooseClientLocation, false, REQUEST_CODE_CHOICE_CITY);
            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mMateAdapter.isDataEmpty()) {
            if (mIsInitData) {
                loadFirstPageData(true);
            } else {
                initData();
            }
        }
    }

    /**
     * With a saved filter location, the list loads at once, then the device location is requested
     * with the first flag false. Without one, the filter is built from the account and the request
     * passes true as its first flag.
     */
    private void initData() {
        mIsInitData = true;
        ClientLocation location = AdoptMatePreferencesStore.getMateLastFillterLocation(getLoginAccount());
        if (location != null) {
            mChooseClientLocation = location;
            mIsHasLastFillterLocation = true;
            loadFirstPageData(true);
            getLocationModule().getClientLocation(false, true, false);
        } else {
            initClientLocation();
            getLocationModule().getClientLocation(true, true, false);
        }
    }

    /**
     * The header shows province and city through a format string when the city name is non-empty,
     * and a fallback string otherwise. The loader is then reset to page one.
     */
    private void loadFirstPageData(boolean isNeedCache) {
        mCityTextView.setText(!TextUtils.isEmpty(mChooseClientLocation.cityName) ?
                String.format(PetStringUtil.getString(R.string.pet_text_701), mChooseClientLocation.provinceName, mChooseClientLocation.cityName)
                : PetStringUtil.getString(R.string.pet_text_366));
        mGetPetListPageDataLoader.loadFirstPageData(isNeedCache);
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        if (clientLocation != null) {
            mLastClientLocation = clientLocation;
            if (mChooseClientLocation.cityId != clientLocation.cityId) {
                showChangeDialog(clientLocation);
            } else {
                if (mChooseClientLocation.getLat() == 0 && mChooseClientLocation.getLng() == 0) {
                    mChooseClientLocation = clientLocation;
                    loadFirstPageData(false);
                }
            }
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        if (mIsHasLastFillterLocation) {
            return;
        }
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            mLastClientLocation = clientLocation;
            if (mChooseClientLocation.cityId != clientLocation.cityId) {
                showChangeDialog(clientLocation);
            } else {
                if (mChooseClientLocation.getLat() == 0 && mChooseClientLocation.getLng() == 0) {
                    mChooseClientLocation = clientLocation;
                    loadFirstPageData(false);
                }
            }
        }
    }

    /**
     * The positive button switches the filter to the offered location and reloads without cache.
     * The second callback is null, so declining keeps the current filter.
     */
    private void showChangeDialog(final ClientLocation clientLocation) {
        getDialogModule().showTwoButtonDialog(null, String.format(getString(R.string.pet_text_447), clientLocation.provinceName, clientLocation.cityName,
                clientLocation.provinceName, clientLocation.cityName),
                PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mChooseClientLocation = clientLocation;
                        loadFirstPageData(false);
                    }
                }, null);
    }

    /**
     * Uses the account city when its id is positive. Otherwise the city id is 0 and the name comes
     * from a string resource. The province name is empty in both cases, so the header shows its
     * fallback only if the city name is empty.
     */
    private void initClientLocation() {
        if (!mIsHasLastFillterLocation) {
            mChooseClientLocation = new ClientLocation();
            if (getLoginAccount().getCityId() > 0) {
                mChooseClientLocation.cityId = getLoginAccount().getCityId();
                mChooseClientLocation.cityName = getLoginAccount().getCityName();
                mChooseClientLocation.provinceName = "";
            } else {
                mChooseClientLocation.cityId = 0;
                mChooseClientLocation.cityName = PetStringUtil.getString(R.string.pet_text_304);
                mChooseClientLocation.provinceName = "";
            }
            loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picker returns its location under the key "clientLocation", while the filter
                // screen uses "locationClient".
                ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
                if (clientLocation != null) {
                    mChooseClientLocation = clientLocation;
                    ClientLocation mClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    if (mClientLocation != null && (mSortType == 2 || mClientLocation.cityId == mChooseClientLocation.cityId)) {
                        mChooseClientLocation.latitude = mClientLocation.latitude;
                        mChooseClientLocation.longitude = mClientLocation.longitude;
                        mLastClientLocation = clientLocation;
                    }
                    loadFirstPageData(false);
                }
                loadFirstPageData(false);
            }
        } else if (requestCode == REQUEST_CODE_FILTER_MATE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ClientLocation mClientLocation = (ClientLocation) data.getSerializableExtra("locationClient");
                if (mClientLocation != null) {
                    mChooseClientLocation = mClientLocation;
                    // A missing breed leaves the previous breed, breed id and race id unchanged.
                    PetBreedBean petBreedBean = (PetBreedBean) data.getSerializableExtra("petBreed");
                    if (petBreedBean != null) {
                        mPetBreedBean = petBreedBean;
                        mBreedId = mPetBreedBean.id;
                        mRaceId = mPetBreedBean.raceId;
                    }
                    // Gender and sort fall back to 0 and 1 when the extras are absent, matching
                    // the field defaults.
                    mPetGender = data.getIntExtra("petGender", 0);
                    mSortType = data.getIntExtra("sortType", 1);
                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    if (clientLocation != null && (mSortType == 2 || clientLocation.cityId == mChooseClientLocation.cityId)) {
                        mChooseClientLocation.latitude = clientLocation.latitude;
                        mChooseClientLocation.longitude = clientLocation.longitude;
                        mLastClientLocation = clientLocation;
                    }
                    loadFirstPageData(false);
                }
            }
        }
    }

    /**
     * Cache and network results both replace the list when the loader is on its first page and
     * append otherwise. Only network results change the load-more state.
     */
    private Listener<GetMateListBean> getListener() {
        return new Listener<GetMateListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetMateListBean result) {
                if (mGetPetListPageDataLoader.isLoadFirstData()) {
                    mMateAdapter.setData(result.mates);
                } else {
                    mMateAdapter.addDatas(result.mates);
                }
            }

            @Override
            public void onNext(Controller controller, GetMateListBean result) {
                if (result != null) {
                    if (mGetPetListPageDataLoader.isLoadFirstData()) {
                        mMateAdapter.setData(result.mates);
                    } else {
                        mMateAdapter.addDatas(result.mates);
                    }
                    // Paging stops on an empty page or once the adapter holds at least
                    // result.count items. For example, with count 45 and pages of 20, load-more
                    // stays on at 40 items and turns off after a page of 5. The header and footer
                    // are only refreshed when the state actually flips.
                    if (result.mates == null || result.mates.isEmpty() || mMateAdapter.getDataCount() >= result.count) {
                        if (mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                            mGetPetListPageDataLoader.setLoadMoreEnabled(false);
                            mMateAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                            mGetPetListPageDataLoader.setLoadMoreEnabled(true);
                            mMateAdapter.updateHeaderAndFooter();
                        }
                        // If the first page returned fewer rows than the page size while more
                        // exist, the next page is requested at once. For example, 12 rows with
                        // count 30 triggers loadNextPageData without waiting for a scroll.
                        if (mGetPetListPageDataLoader.isLoadFirstData()) {
                            if (mMateAdapter.getDataCount() < mGetPetListPageDataLoader.getPageSize()) {
                                mGetPetListPageDataLoader.loadNextPageData();
                            }
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data view appears only when the finished load left the list empty.
                if (mMateAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1175));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (mMateAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mMateAdapter != null) {
            mMateAdapter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MatePublishCompleteEvent event) {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_435), PetStringUtil.getString(R.string.pet_text_495), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                MyPosterListActivity.launch(getActivity());
            }
        }, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MateDeleteEvent event) {
        if (event != null) {
            mMateAdapter.deleteData(event.mateId);
        }
    }

    private class MateListAdapter extends CommonRcvAdapter<MateInfoBean> {

        protected MateListAdapter(List<MateInfoBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            return mGetPetListPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetPetListPageDataLoader.isLoadingData() ? true : false;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<MateInfoBean> onCreateItem(int itemViewType) {
            return new MateItem() {
                @Override
                public void onClickItem(MateInfoBean model, int position) {
                    // Opens the detail screen for the tapped listing's mate id.
                    MateDetailActivity.launch(getActivity(), model.mateInfo.id);
                }

                @Override
                public void showDistance(MateInfoBean model, int position) {
                    if (mLastClientLocation != null && mLastClientLocation.cityId == mChooseClientLocation.cityId) {
                        distance.setVisibility(View.VISIBLE);
                        distance.setText(LocationUtils.covertSelfDistance(model.distance));
                    } else {
                        distance.setVisibility(View.GONE);
                    }
                }
            };
        }

        /**
         * Walks the list to the first listing with this id, counting its index in i. Duplicate ids
         * after the first are left in place. Nothing is done for an empty list or when no id
         * matches.
         */
        public void deleteData(long mateId) {
            List<MateInfoBean> petList = getData();
            if (!petList.isEmpty()) {
                int i = 0;
                boolean isDelete = false;
                for (Iterator<MateInfoBean> it = petList.iterator(); it.hasNext(); ) {
                    MateInfoBean bean = it.next();
                    if (mateId == bean.mateInfo.id) {
                        it.remove();
                        isDelete = true;
                        break;
                    }
                    i++;
                }
                if (isDelete) {
                    mMateAdapter.removeData(i);
                }
            }
        }
    }
}

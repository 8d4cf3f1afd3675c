/*
 * Shows a paged list of adoption posts filtered by a chosen location, breed, gender and sort
 * order, and keeps that list in step with location updates and adoption events. On first data
 * check the activity picks a starting location from a saved filter, the account's city or a
 * fallback. It then loads the first page, with cache allowed, and asks the location module for the
 * device position. Location results, the city picker and the filter screen all replace
 * mChooseClientLocation and reload the first page without cache. The PageDataLoader sends every
 * page request through AdoptMateController with the current filter fields, and results come back
 * through the listener from getListener. Bus events registered in onSafePostCreate remove or
 * restyle single entries until onSafeRelease unregisters.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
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
import callara.client.android.library.bean.AdoptInfoBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.AdoptDetailUpdateEvent;
import callara.client.android.library.events.AdoptPublishCompleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.http.bean.GetAdoptListBean;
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
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptItem;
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

public class AdoptPetActivity extends PetstarActivity {
    private TextView mCityTextView;
    private PageDataLoader<GetAdoptListBean> mGetPetListPageDataLoader;
    private AdoptListAdapter mAdoptAdapter;
    private RecyclerView mRecyclerView;
    /**
     * mChooseClientLocation is the location that every list request and the header text read, so
     * it must be set before the first load; mLastClientLocation is compared with it by city id to
     * decide whether item distances are shown.
     */
    private ClientLocation mChooseClientLocation, mLastClientLocation;
    private PetBreedBean mPetBreedBean;
    /**
     * mSortType starts at 1; when a result sets it to 2, the device coordinates are copied onto
     * the chosen location even if the cities differ. mPetGender 0 is the default when the filter
     * returns no value.
     */
    private int mSortType = 1, mPetGender = 0;
    /**
     * Both ids stay 0 until the filter screen returns a breed, and they are sent as they are with
     * every list request.
     */
    private long mBreedId = 0, mRaceId = 0;
    /**
     * Set once by initData so that later empty checks reload the list instead of choosing a
     * location again.
     */
    private boolean mIsInitData = false;

    private static final int REQUEST_CODE_CHOICE_CITY = 0x3001;
    private static final int REQUEST_CODE_FILTER_ADOPT = 0x3002;

    /**
     * Holds the most recent list request so the next first-page or next-page load, and
     * onSafeRelease, can cancel it before issuing another.
     */
    private Controller mLastController;

    /**
     * True when a saved filter location was restored; it stops location errors and
     * initClientLocation from overriding that saved choice.
     */
    private boolean mIsHasLastFillterLocation = false;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdoptPetActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_adopt_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        ServicesStatistics.addStatisticEvent(ServicesStatistics.OPEN_ADOPT_LIST);
        mLastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_263));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_0));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ServicesStatistics.addStatisticEvent(ServicesStatistics.ADOPT_LIST_FILLTER);
                // A chosen location with provinceId 0 is passed as null, so the filter screen
                // opens with no location preset; the current breed, gender and sort type are
                // passed so it can show them.
                AdoptPetFillterActivity.launch(AdoptPetActivity.this, REQUEST_CODE_FILTER_ADOPT,
                        mChooseClientLocation.provinceId == 0 ? null : mChooseClientLocation, mPetBreedBean, mPetGender, mSortType);
            }
        });
    }

    private void initView() {
        final LinearLayout mPublicAdoptTextView = (LinearLayout) findViewById(R.id.publish_adopt_layout);
        mPublicAdoptTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ServicesStatistics.addStatisticEvent(ServicesStatistics.ADOPT_LIST_PUBLISH);
                // The post flow only continues when interceptAvatar returns false. An account with
                // at least one pet goes to pet choice; with none, a dialog offers to add a pet for
                // adoption first.
                if (!InterceptUtils.interceptAvatar()) {
                    if (getLoginAccount().getPets().size() > 0) {
                        AdoptPetChoiceActivity.launch(getActivity());
                    } else {
                        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_258),
                                PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        AddPetActivity.launchToPublicAdopt(getActivity());
                                    }
                                }, null);
                    }
                }
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // Removing the item animator means the single-item removals and updates from the bus
        // events redraw at once, without a change animation.
        mRecyclerView.setItemAnimator(null);

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull to refresh reloads the first page with cache disabled.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPageData(false);
            }
        });

        // The scroll listener slides the publish button 300 pixels down while the list scrolls and
        // back to 0 when scrolling ends, so it stays out of the way during a scroll.
        mGetPetListPageDataLoader = new PageDataLoader<GetAdoptListBean>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(mPublicAdoptTextView, "translationY", new float[]{0.0F, 300.0F}).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mPublicAdoptTextView, "translationY", new float[]{300.0F, 0.0F}).start();
            }
        }, null), false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetAdoptListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = AdoptMateController.getInstance().getAdoptPetsList(getLoginAccount(), needCache,
                        mChooseClientLocation.cityId, mChooseClientLocation.cityName,
                        mChooseClientLocation.provinceId, mChooseClientLocation.provinceName,
                        mBreedId, mRaceId, mPetGender, mSortType, mChooseClientLocation.getLat(), mChooseClientLocation.getLng(), pageNum, pageSize, pageNextNo, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetAdoptListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = AdoptMateController.getInstance().getAdoptPetsList(getLoginAccount(), false,
                        mChooseClientLocation.cityId, mChooseClientLocation.cityName,
                        mChooseClientLocation.provinceId, mChooseClientLocation.provinceName,
                        mBreedId, mRaceId, mPetGender, mSortType, mChooseClientLocation.getLat(), mChooseClientLocation.getLng(), pageNum, pageSize, pageNextNo, listener);
            }
        };

        mGetPetListPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetPetListPageDataLoader.setDepositLoadingView(loadingView);
        // The loader drives the refresh and loading views itself and forwards results to this
        // listener, which fills the adapter.
        mGetPetListPageDataLoader.setDelegateLoadListener(getListener());

        // The adapter starts with no data; the listener later fills it with setData for a first
        // page or addDatas for later pages.
        mAdoptAdapter = new AdoptListAdapter(null);
        mRecyclerView.setAdapter(mAdoptAdapter);

        mCityTextView = (TextView) findViewById(R.id.city_tv);
        RelativeLayout mChangeAdressLy = (RelativeLayout) findViewById(R.id.head_view);
        mChangeAdressLy.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Tapping the header opens the location editor, given null when no province is
                // chosen yet, with the result returned under REQUEST_CODE_CHOICE_CITY.
                EditLocationActivity.launch(getActivity(), mChooseClientLocation.provinceId == 0 ? null : mChooseClientLocation, false, REQUEST_CODE_CHOICE_CITY);
            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mAdoptAdapter.isDataEmpty()) {
            if (mIsInitData) {
                loadFirstPageData(true);
            } else {
                initData();
            }
        }
    }

    private void initData() {
        mIsInitData = true;
        // A filter location saved for this account is preferred. It is loaded immediately, and the
        // location request that follows uses a different first flag from the one used when no
        // saved filter exists.
        ClientLocation lastFilterLocation = AdoptMatePreferencesStore.getAdoptLastFillterLocation(getLoginAccount());
        if (lastFilterLocation != null) {
            mChooseClientLocation = lastFilterLocation;
            mIsHasLastFillterLocation = true;
            loadFirstPageData(true);
            getLocationModule().getClientLocation(false, true, false);
        } else {
            // Without a saved filter, the list starts from the account's city or a fallback name,
            // then asks the location module for the device position.
            initClientLocation();
            getLocationModule().getClientLocation(true, true, false);
        }
    }

    private void loadFirstPageData(boolean isNeedCache) {
        // The header shows the province and city through a format string when a city name exists,
        // otherwise a fallback string; it is updated before every first-page load so it always
        // names the location being queried.
        mCityTextView.setText(!TextUtils.isEmpty(mChooseClientLocation.cityName) ? String.format(PetStringUtil.getString(R.string.pet_text_701), mChooseClientLocation.provinceName, mChooseClientLocation.cityName) : PetStringUtil.getString(R.string.pet_text_366));
        mGetPetListPageDataLoader.loadFirstPageData(isNeedCache);
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        if (clientLocation != null) {
            mLastClientLocation = clientLocation;
            if (mChooseClientLocation.cityId != clientLocation.cityId) {
                showChangeDialog(clientLocation);
            } else if (mChooseClientLocation.getLat() == 0 && mChooseClientLocation.getLng() == 0) {
                mChooseClientLocation = clientLocation;
                loadFirstPageData(false);
            }
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // Ignored when a saved filter location exists. Otherwise the stored last location is
        // handled by the same city and zero-coordinate rules as a successful fix.
        if (!mIsHasLastFillterLocation) {
            final ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
            if (clientLocation != null) {
                mLastClientLocation = clientLocation;
                if (mChooseClientLocation.cityId != clientLocation.cityId) {
                    showChangeDialog(clientLocation);
                } else if (mChooseClientLocation.getLat() == 0 && mChooseClientLocation.getLng() == 0) {
                    mChooseClientLocation = clientLocation;
                    loadFirstPageData(false);
                }
            }
        }
    }

    private void showChangeDialog(final ClientLocation clientLocation) {
        // The format string receives the province and city twice. Only the confirming button
        // switches the chosen location and reloads without cache.
        getDialogModule().showTwoButtonDialog(null, String.format(getString(R.string.pet_text_447), clientLocation.provinceName,
                clientLocation.cityName, clientLocation.provinceName, clientLocation.cityName), PetStringUtil.getString(R.string.pet_text_136),
                PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mChooseClientLocation = clientLocation;
                        loadFirstPageData(false);
                    }
                }, null);
    }

    private void initClientLocation() {
        if (!mIsHasLastFillterLocation) {
            mChooseClientLocation = new ClientLocation();
            // An account city id above 0 supplies the city id and name. Otherwise city id 0 and a
            // fallback name are used; in both cases the province name is empty, so the header
            // shows the city name through the province-and-city format with an empty province.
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
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK) {
            if (data != null) {
                // The location editor returns its choice under the extra "clientLocation"; with no
                // data or a null location nothing changes.
                ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
                if (clientLocation != null) {
                    mChooseClientLocation = clientLocation;
                    ClientLocation mClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    // When no last device location is stored, the chosen location keeps its own
                    // coordinates. The device coordinates are copied only for sort type 2 or when
                    // the cities match, and in that case mLastClientLocation becomes the chosen
                    // location.
                    if (mClientLocation == null) {
                    } else if (mSortType == 2 || mClientLocation.cityId == mChooseClientLocation.cityId) {
                        mChooseClientLocation.latitude = mClientLocation.latitude;
                        mChooseClientLocation.longitude = mClientLocation.longitude;
                        mLastClientLocation = clientLocation;
                    }
                    loadFirstPageData(false);
                }
            }
        } else if (requestCode == REQUEST_CODE_FILTER_ADOPT && resultCode == RESULT_OK) {
            if (data != null) {
                // The filter screen returns the location under "locationClient", and a null
                // location discards the whole result. Breed, gender and sort type are read only
                // after it, with gender defaulting to 0 and sort type to 1 when missing.
                ClientLocation mClientLocation = (ClientLocation) data.getSerializableExtra("locationClient");
                if (mClientLocation != null) {
                    mChooseClientLocation = mClientLocation;
                    PetBreedBean petBreedBean = (PetBreedBean) data.getSerializableExtra("petBreed");
                    // A missing breed keeps the previous breed and its two ids, so a filter result
                    // without a breed does not clear the breed filter.
                    if (petBreedBean != null) {
                        mPetBreedBean = petBreedBean;
                        mBreedId = mPetBreedBean.id;
                        mRaceId = mPetBreedBean.raceId;
                    }
                    mPetGender = data.getIntExtra("petGender", 0);
                    mSortType = data.getIntExtra("sortType", 1);

                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    if (clientLocation == null) {
                    } else if (mSortType == 2 || clientLocation.cityId == mChooseClientLocation.cityId) {
                        mChooseClientLocation.latitude = clientLocation.latitude;
                        mChooseClientLocation.longitude = clientLocation.longitude;
                        mLastClientLocation = clientLocation;
                    }
                    loadFirstPageData(false);
                }
            }
        }
    }

    private class AdoptListAdapter extends CommonRcvAdapter<AdoptInfoBean> {

        protected AdoptListAdapter(List<AdoptInfoBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            return mGetPetListPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetPetListPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<AdoptInfoBean> onCreateItem(int itemViewType) {
            return new AdoptItem() {

                @Override
                public void onClickItem(AdoptInfoBean model, int position) {
                    // Opens the detail screen for the post's id.
                    AdoptDetailActivity.launch(getActivity(), model.adoptInfo.id);
                }

                @Override
                public void showDistance(AdoptInfoBean model, int position) {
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
         * Searches the adapter data for the first post with the given id. The for-update adds 1 to
         * i after each non-matching item, and break skips it on a match, so i is the match's
         * position: a match at the third item gives i 2. The iterator removes the item from the
         * list that getData returned, and removeData is then called with that position. No match
         * or an empty list leaves everything untouched.
         */
        public void deleteData(long adoptId) {
            boolean isDelete = false;
            List<AdoptInfoBean> petList = getData();
            if (!petList.isEmpty()) {
                int i = 0;
                for (Iterator iterator = petList.iterator(); iterator.hasNext();i++) {
                    AdoptInfoBean bean = (AdoptInfoBean) iterator.next();
                    if (adoptId == bean.adoptInfo.id) {
                        iterator.remove();
                        isDelete = true;
                        break;
                    }
                }

                if (isDelete) {
                    mAdoptAdapter.removeData(i);
                }
            }
        }

        /**
         * Finds the first post with the given id by the same position counting as deleteData, sets
         * its status and calls updateItem for that position only; an unknown id changes nothing.
         */
        public void notifyChange(long adoptId, long type) {
            boolean isNotify = false;
            List<AdoptInfoBean> petList = getData();
            if (!petList.isEmpty()) {
                int i = 0;
                for (Iterator iterator = petList.iterator(); iterator.hasNext();i++) {
                    AdoptInfoBean bean = (AdoptInfoBean) iterator.next();
                    if (adoptId == bean.adoptInfo.id) {
                        // TYPE_NOT_ADOPT maps to status 2 and any other type maps to 4. TYPE_DELETE
                        // never reaches here because it is handled as a delete.
                        bean.adoptInfo.status = type == AdoptUpdateStatusEvent.TYPE_NOT_ADOPT ? 2 : 4;
                        isNotify = true;
                        break;
                    }
                }
                if (isNotify) {
                    mAdoptAdapter.updateItem(i);
                }
            }
        }
    }

    private Listener<GetAdoptListBean> getListener() {
        // Each callback that fills the adapter first returns when the activity is gone. First-page
        // results replace the data, and later pages are appended.
        return new Listener<GetAdoptListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetAdoptListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    if (mGetPetListPageDataLoader.isLoadFirstData()) {
                        mAdoptAdapter.setData(result.adopts);
                    } else {
                        mAdoptAdapter.addDatas(result.adopts);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetAdoptListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    if (mGetPetListPageDataLoader.isLoadFirstData()) {
                        mAdoptAdapter.setData(result.adopts);
                    } else {
                        mAdoptAdapter.addDatas(result.adopts);
                    }

                    // Load more stays on while a page brings items and the shown count is below
                    // the total. For example, with count 50, a first page of 12 enables load more
                    // and, since 12 is below the page size, fetches the next page at once; with
                    // count 20 and 20 items shown, load more is turned off. The footer is
                    // refreshed only when the flag actually changes.
                    if (result.adopts != null && !result.adopts.isEmpty() && mAdoptAdapter.getDataCount() < result.count) {
                        if (!mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                            mGetPetListPageDataLoader.setLoadMoreEnabled(true);
                            mAdoptAdapter.updateHeaderAndFooter();
                        }
                        if (mGetPetListPageDataLoader.isLoadFirstData() && mAdoptAdapter.getDataCount() < mGetPetListPageDataLoader.getPageSize()) {
                            mGetPetListPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                            mGetPetListPageDataLoader.setLoadMoreEnabled(false);
                            mAdoptAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data view appears only when the request finishes with nothing shown.
                if (mAdoptAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_187));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown the failure detail replaces the list area; with items already
                // shown it is only a toast, so existing items stay visible.
                if (mAdoptAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    protected void onSafeRelease() {
        // Cancels any running list request and unregisters from the event bus that
        // onSafePostCreate joined, so no callbacks or events reach this activity after release.
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mAdoptAdapter != null) {
            mAdoptAdapter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptPublishCompleteEvent event) {
        String content = PetStringUtil.getString(R.string.pet_text_1330);
        getDialogModule().showTwoButtonDialog(null, content,
                PetStringUtil.getString(R.string.pet_text_495), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        MyPosterListActivity.launch(getActivity());
                    }
                }, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDeleteEvent event) {
        if (event != null) {
            mAdoptAdapter.deleteData(event.adoptId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDetailUpdateEvent event) {
        if (event != null) {
            mAdoptAdapter.deleteData(event.adoptId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptUpdateStatusEvent event) {
        if (event != null) {
            // A delete type removes the entry; every other type goes to notifyChange, which
            // rewrites the status in place.
            if (event.type == AdoptUpdateStatusEvent.TYPE_DELETE) {
                mAdoptAdapter.deleteData(event.adoptId);
            } else {
                mAdoptAdapter.notifyChange(event.adoptId, event.type);
            }
        }
    }
}

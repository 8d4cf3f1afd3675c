/*
 * Shows a search screen for shops in one city. Typing in the search field, or tapping the search
 * button, stores the keyword, clears the list and asks the paging loader for the first page. The
 * loader's first-page and next-page hooks both cancel the previous request and then call the city
 * service with the stored keyword, city and location. Every page comes back through one shared
 * listener, which replaces or appends rows, switches the load-more footer, and requests an extra
 * page when the first one comes back short. City, latitude and longitude come from the launch
 * intent and are read once at creation.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

/**
 * 商家搜索
 */
public class SearchShopActivity extends PetstarActivity {
    /**
     * Intent extra keys shared by launch and onSafeCreate; if a key does not match, the value
     * falls back to 0 when read.
     */
    private static final String CITY_ID = "cityid";
    private static final String LOCATION_LATITUDE = "latitude";
    private static final String LOCATION_LONGITUDE = "longitude";

    private EditText mSearchEditView;
    private TextView mSearchOrCancleView;
    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private MyAdapter mSearchShopAdapter;
    private PageDataLoader<BusinessListBean> mShopsPageDataLoader;


    private Controller mSearchController;

    /**
     * Read by both loader hooks at request time and set only by search, so every page request uses
     * the most recently searched text.
     */
    private String mKeyWord = "";

    private int mCityId;
    private long mLatitude;
    private long mLongitude;

    /**
     * Starts the search screen. The extras written here are read back in onSafeCreate under the
     * same keys.
     */
    public static void launch(Activity context, int cityId, long latitude, long longitude) {
        Intent intent = new Intent(context, SearchShopActivity.class);
        intent.putExtra(LOCATION_LATITUDE, latitude);
        intent.putExtra(LOCATION_LONGITUDE, longitude);
        intent.putExtra(CITY_ID, cityId);
        context.startActivity(intent);
    }


    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Missing extras default to 0 for the city and for both coordinates.
        mCityId = getIntent().getIntExtra(CITY_ID, 0);
        mLatitude = getIntent().getLongExtra(LOCATION_LATITUDE, 0);
        mLongitude = getIntent().getLongExtra(LOCATION_LONGITUDE, 0);
        setContentView(R.layout.activity_shop_search);

        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mSearchEditView = (EditText) findViewById(R.id.search_edit);
        mSearchOrCancleView = (TextView) findViewById(R.id.search_or_cancle_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // With no item animator, rows that setData replaces or addDatas appends appear without
        // animation.
        mRecyclerView.setItemAnimator(null);

        mSearchEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Each edit that leaves non-blank text starts a new search at once, so typing "cat"
            // runs searches for "c", "ca" and "cat". Blank or whitespace-only text instead sets
            // the button label to pet_text_802 and hides the loading view, but leaves the list as
            // it is.
            @Override
            public void afterTextChanged(Editable s) {
                String keyWord = s.toString().trim();
                if (keyWord.isEmpty()) {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    search(keyWord);
                }
            }
        });

        // The button searches only while its label equals pet_text_818. Any other label, including
        // the pet_text_802 set for blank text, makes the tap close the screen.
        mSearchOrCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
                    String keyWord = mSearchEditView.getText().toString().trim();
                    // Unlike the text watcher, this path does not skip an empty trimmed keyword;
                    // it is passed to search as it is.
                    search(keyWord);
                    KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                } else {
                    finish();
                }
            }
        });

        // The loader gets the list, a scroll listener, a false flag, a page size of 20, and a
        // final value of 5 on Wi-Fi or 2 otherwise. That final value is fixed once, at creation.
        mShopsPageDataLoader = new PageDataLoader<BusinessListBean>(mRecyclerView,
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Dragging or settling, which is any state other than idle, hides the soft
                        // keyboard so it does not cover the results.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                        }
                    }
                },
                false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<BusinessListBean> listener, boolean withCache,
                                               long nextTimeStamp, int nextPage, int pageSize) {
                // Cancels the outstanding request before the field is overwritten, so
                // mSearchController always refers to the newest request.
                cancelController(mSearchController);
                // The withCache and nextTimeStamp arguments are not used. The keyword sent is
                // whatever mKeyWord holds when the loader calls this hook.
                mSearchController = CityServiceController.getInstance().searchBusiness(
                        getLoginAccount(), false, mCityId, mLatitude, mLongitude, nextPage, pageSize, mKeyWord, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<BusinessListBean> listener, long nextTimeStamp,
                                              int nextPage, int pageSize) {
                // Same cancel-then-replace order as the first-page hook; only nextPage differs
                // between the two calls.
                cancelController(mSearchController);
                mSearchController = CityServiceController.getInstance().searchBusiness(
                        getLoginAccount(), false, mCityId, mLatitude, mLongitude, nextPage, pageSize, mKeyWord, listener);
            }
        };

        // The loader forwards each request's results to mListener, declared below.
        mShopsPageDataLoader.setDepositLoadingView(mLoadingView);
        mShopsPageDataLoader.setDelegateLoadListener(mListener);
        mSearchShopAdapter = new MyAdapter(null);
        mRecyclerView.setAdapter(mSearchShopAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }


    /**
     * The keyword must be stored before loadFirstPageData, because the loader hook reads mKeyWord.
     * Clearing first also means the adapter reports empty if the new search returns nothing, which
     * lets onComplete and onError show the empty or failure state.
     */
    private void search(String keyword) {
        mKeyWord = keyword;
        mSearchShopAdapter.clearDatas();
        mShopsPageDataLoader.loadFirstPageData(false);
    }


    /**
     * Handles the results of every page request, whether first page or later, on behalf of the
     * loader.
     */
    private Listener<BusinessListBean> mListener = new Listener<BusinessListBean>() {
        @Override
        public void onNext(Controller controller, BusinessListBean listBean) {
            if (listBean != null) {
                if (listBean.businessList != null && !listBean.businessList.isEmpty()) {
                    // A first-page result replaces the old rows and a later page appends to them.
                    // A null or empty list leaves the rows unchanged.
                    if (mShopsPageDataLoader.isLoadFirstData()) {
                        mSearchShopAdapter.setData(listBean.businessList);
                    } else {
                        mSearchShopAdapter.addDatas(listBean.businessList);
                    }
                }

                // More rows remain while this page was non-empty and the row count is below
                // listBean.count. For example, count 45 with 20 rows shown keeps load-more on, and
                // 45 of 45 turns it off. updateHeaderAndFooter runs only when the flag actually
                // changes.
                if (listBean.businessList != null && !listBean.businessList.isEmpty()
                        && mSearchShopAdapter.getDataCount() < listBean.count) {
                    if (!mShopsPageDataLoader.isLoadMoreEnabled()) {
                        mShopsPageDataLoader.setLoadMoreEnabled(true);
                        mSearchShopAdapter.updateHeaderAndFooter();
                    }
                    //第一页未满时继续加载下一页
                    if (mShopsPageDataLoader.isLoadFirstData()
                            && mSearchShopAdapter.getDataCount() < mShopsPageDataLoader.getPageSize())
                        mShopsPageDataLoader.loadNextPageData();
                } else {
                    // A null or empty page, or having reached count, turns load-more off so the
                    // footer disappears.
                    if (mShopsPageDataLoader.isLoadMoreEnabled()) {
                        mShopsPageDataLoader.setLoadMoreEnabled(false);
                        mSearchShopAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The no-data message appears only if the request finished with no rows at all, and
            // only while getActivity is non-null.
            if (getActivity() != null && mSearchShopAdapter.isDataEmpty()) {
                mShopsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_418));
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // With nothing listed, the failure replaces the list area. Otherwise the loaded rows
            // stay and only a toast shows the error detail.
            if (mSearchShopAdapter.isDataEmpty()) {
                mShopsPageDataLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Hides the keyboard when the screen is released, so it does not stay open after leaving.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mSearchShopAdapter != null) {
            mSearchShopAdapter.release();
        }
    }

    /**
     * Adapter of shop rows that adds a load-more footer item.
     */
    private class MyAdapter extends CommonRcvAdapter<BusinessBean> {

        protected MyAdapter(List<BusinessBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<BusinessBean> onCreateItem(int type) {
            return new CityShopItem() {
                @Override
                public void onClickItem(BusinessBean business, int position) {
                    // Opens the shop detail screen, passing both the id and the whole bean.
                    ShopDetailActivity.launch(getActivity(), business.id, business);

                }

            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only when load-more is on, at least one row is listed, and a
            // request is in progress.
            return mShopsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mShopsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer item is given the RecyclerView it belongs to.
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }

}

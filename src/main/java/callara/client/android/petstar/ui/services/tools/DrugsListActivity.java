/*
 * Shows a paged list of medicines for one category, passed in as an int extra and sent with every
 * request. A PageDataLoader subclass issues first-page and next-page requests through
 * ServicesController, and each result goes to the listener from getListener. That listener fills
 * DrugsAdapter, replacing rows on a first-page load and appending them otherwise, and turns
 * load-more on or off from the returned list and its total count. The first load runs from
 * onSafeCheckData only while the adapter is empty. Pull-to-refresh reloads the first page without
 * cache.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MedicineBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class DrugsListActivity extends PetstarActivity {

    /**
     * Category id read from the launching intent; it is 0 when the extra is missing.
     */
    private int type = 0;

    private PageDataLoader<MedicineListBean> mGetDrugsPageDataLoader;


    private DrugsAdapter mMateAdapter;

    /**
     * Holds the latest request. Each new request cancels the stored one first, and onSafeRelease
     * cancels it too.
     */
    private Controller mLastController;

    /**
     * A null activity makes this a no-op; the category travels under the extra key "type".
     */
    public static void launch(Activity activity, int type) {
        if (activity != null) {
            Intent intent = new Intent(activity, DrugsListActivity.class);
            intent.putExtra("type", type);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Must be set before any load, since both request methods read this field when they run.
        type = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_drugs_list);
        initTitleBar();
        final LoadingView loadingView = findViewById(R.id.loadingView);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        recyclerView.setItemAnimator(null);

        final PullToRefreshView pullToRefreshView = findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false so a manual refresh does not ask for cached data.
                loadFirstPageData(false);
            }
        });

        // The page size is 20, and getPageSize later returns it. The last argument is chosen once
        // here: 5 when Wi-Fi is connected, 2 otherwise. It is not re-evaluated if the network
        // changes later.
        mGetDrugsPageDataLoader = new PageDataLoader<MedicineListBean>(recyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<MedicineListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Paging is by pageNum; pageNextNo is not sent.
                mLastController = ServicesController.getInstance().getMedicineList(getLoginAccount(), type, pageNum, pageSize, needCache, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<MedicineListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always pass false for the cache flag.
                mLastController = ServicesController.getInstance().getMedicineList(getLoginAccount(), type, pageNum, pageSize, false, listener);
            }
        };
        mGetDrugsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetDrugsPageDataLoader.setDepositLoadingView(loadingView);
        mGetDrugsPageDataLoader.setDelegateLoadListener(getListener());
        // Starts watching the list's scrolls, so reaching its end loads the next page.
        mGetDrugsPageDataLoader.setLoadMoreEnabled(true);

        // Starts with no data; rows arrive only through the listener.
        mMateAdapter = new DrugsAdapter(null);
        recyclerView.setAdapter(mMateAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1143));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewIsGone();
    }


    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads with cache allowed, and only while the adapter is empty, so rows already shown are
        // kept.
        if (mMateAdapter.isDataEmpty()) {
            loadFirstPageData(true);
        }

    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops any pending medicine request when the screen is released.
        cancelController(mLastController);
    }


    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mMateAdapter != null) {
            mMateAdapter.release();
        }
    }


    private void loadFirstPageData(boolean isNeedCache) {
        mGetDrugsPageDataLoader.loadFirstPageData(isNeedCache);
    }


    /**
     * Both onCacheComplete and onNext use isLoadFirstData to choose between setData, which
     * replaces rows, and addDatas, which appends them. So a cached first page is later replaced by
     * the network first page, not duplicated.
     */
    private Listener<MedicineListBean> getListener() {
        return new Listener<MedicineListBean>() {
            @Override
            public void onCacheComplete(Controller controller, MedicineListBean value) {
                if (value != null) {
                    if (mGetDrugsPageDataLoader.isLoadFirstData()) {
                        mMateAdapter.setData(value.medicineList);
                    } else {
                        mMateAdapter.addDatas(value.medicineList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, MedicineListBean value) {

                if (value != null) {
                    if (mGetDrugsPageDataLoader.isLoadFirstData()) {
                        mMateAdapter.setData(value.medicineList);
                    } else {
                        mMateAdapter.addDatas(value.medicineList);
                    }

                    // Paging stops on a null or empty page, or once the row count reaches
                    // value.count. For example, with count 45 and pages of 20, the totals run 20,
                    // then 40, then 45, and load-more is switched off after the third page.
                    if (value.medicineList == null || value.medicineList.isEmpty() || mMateAdapter.getDataCount() >= value.count) {
                        if (mGetDrugsPageDataLoader.isLoadMoreEnabled()) {
                            mGetDrugsPageDataLoader.setLoadMoreEnabled(false);
                        }
                    } else {
                        if (!mGetDrugsPageDataLoader.isLoadMoreEnabled()) {
                            mGetDrugsPageDataLoader.setLoadMoreEnabled(true);
                        }
                        // A short first page that is still below the total triggers an immediate
                        // next-page request. For example, if 12 rows arrive with count 30, 12 <
                        // 20, so loadNextPageData runs without waiting for a scroll.
                        if (mGetDrugsPageDataLoader.isLoadFirstData() && (mMateAdapter.getDataCount() < mGetDrugsPageDataLoader.getPageSize())) {
                            mGetDrugsPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Shows the no-data message only if nothing was loaded by the end of the request.
                if (mMateAdapter.isDataEmpty()) {
                    mGetDrugsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // With no rows shown, the loader's failure view replaces the list; otherwise the
                // rows stay and the error appears as a toast.
                if (mMateAdapter.isDataEmpty()) {
                    mGetDrugsPageDataLoader.setUILoadFail(exception.getDetail());
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    private class DrugsAdapter extends CommonRcvAdapter<MedicineBean> {

        protected DrugsAdapter(List<MedicineBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<MedicineBean> onCreateItem(int viewType) {
            return new AdapterItem<MedicineBean>() {

                public FrescoImageView icon;
                public TextView name;
                public TextView summary;


                @Override
                public int getLayoutResId() {
                    return R.layout.activity_drugs_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = root.findViewById(R.id.icon);
                    name = root.findViewById(R.id.name);
                    summary = root.findViewById(R.id.description);
                }

                @Override
                public void onUpdateViews(MedicineBean model, int position) {
                    super.onUpdateViews(model, position);
                    // The image URL comes from model.icon via getSS300PicUrl and is parsed into a
                    // Uri for the Fresco view.
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.icon)));
                    name.setText(model.name);
                    summary.setText(model.summary);
                }

                @Override
                public void onClickItem(MedicineBean model, int position) {

                }

                @Override
                public void onLongClickItem(MedicineBean model, int position) {

                }
            };
        }

    }


}

/*
 * Shows a pull-to-refresh list of expert help posts, topped by a header holding an ad banner, a
 * search entry and a four-column grid of help categories. Loading goes in two steps:
 * loadCategoryData fetches the categories first, and only its success or error callback starts the
 * first page of posts through mHelpsPageDataLoader. The loader's page callbacks feed
 * getExpertHelpListsListener, which fills PostAdapter and switches load-more on or off. The
 * category request and every page request share mLastController, so starting one cancels whichever
 * is still running. Post deletions arrive through the common event bus, and review-count changes
 * come back from the detail screen as an activity result.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpItem;
import callara.client.android.petstar.ui.services.help.adapteritem.HelpCategoryItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExpertHelpActivity extends PetstarActivity {
    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;

    /**
     * The single in-flight request, whether a category request or a page request; each new request
     * cancels it first, and release cancels it too.
     */
    private Controller mLastController;
    private PostAdapter mPostAdapter;
    private ExpertHelpMainHeadItem mExpertHelpMainHeadItem;
    /**
     * The categories the header grid actually shows: the full list, or its first seven plus a
     * "more" entry of type -1 when there are more than eight.
     */
    private List<HelpCategoryBean> mShowCategoryList;
    /**
     * The unfiltered category list, handed to CategoryListActivity when the type -1 "more" cell is
     * clicked.
     */
    private List<HelpCategoryBean> mAllCategoryList;
    /**
     * Set only when the header item binds its views, so every lifecycle use checks it for null
     * first.
     */
    private AdsView mBannerView;

    /**
     * Width in pixels given to one grid cell when the header's grid height is worked out in
     * onUpdateViews.
     */
    private int mCategoryViewWidth;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertHelpActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_main);
        // Screen width minus 125dp, split across four columns with integer division. For example,
        // a 1080px screen at density 3 gives (1080 - 375) / 4 = 176px.
        mCategoryViewWidth = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 125)) / 4;
        // The loader built in initPageLoader uses both mRecyclerView and the head item, so
        // initView must run before it.
        initTitleBar();
        initView();
        initPageLoader();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.post_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC) {
            @Override
            public boolean isNeedDivider(int i) {
                // Position 0 always gets a divider; every other position follows the base class
                // rule.
                if (i == 0) {
                    return i == 0;
                }
                return super.isNeedDivider(i);
            }
        });
        // Item animations are turned off, so setData, removeData and updateItem redraw rows at
        // once without animating them.
        mRecyclerView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads the categories from the network only, with no cache; the
                // post list reloads after that, from the category callback.
                loadCategoryData(false);
            }
        });

        mExpertHelpMainHeadItem = new ExpertHelpMainHeadItem(getContext(), mRecyclerView);
    }

    private PageDataLoader<GetExpertHelpListBean> mHelpsPageDataLoader;

    private void initPageLoader() {
        // Page size is 20. The last argument depends on whether Wi-Fi was connected when the
        // activity was created.
        mHelpsPageDataLoader = new PageDataLoader<GetExpertHelpListBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpListBean> listener, boolean needCache, long partId, int pageNum, int pageSize) {
                // Cancels the previous request, which may be a category request, so a new first
                // page always replaces earlier work.
                cancelController(mLastController);
                mLastController = ExpertHelpController.getInstance().getRecommendList(getLoginAccount(),
                        partId, pageSize, needCache, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpListBean> listener, long partId, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = ExpertHelpController.getInstance().getRecommendList(getLoginAccount(),
                        partId, pageSize, false, listener);
            }
        };
        // The loader drives the pull-to-refresh view and the header's loading, fail and no-data
        // states itself. It then passes results on to the delegate listener below.
        mHelpsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mHelpsPageDataLoader.setDepositLoadingViewHeadItem(mExpertHelpMainHeadItem);
        mHelpsPageDataLoader.setDelegateLoadListener(getExpertHelpListsListener());
        // Starts with no data, so the adapter shows only the header until the first page arrives.
        mPostAdapter = new PostAdapter(null);
        mRecyclerView.setAdapter(mPostAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered after creation and unregistered in onSafeRelease, so delete events are only
        // handled while the activity is alive.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and no page is in flight. This stops repeated checks
        // from restarting a load, and keeps a filled list from being reloaded.
        if (mPostAdapter.isDataEmpty() && !mHelpsPageDataLoader.isLoadingData()) {
            loadCategoryData(true);
        }
        if (mBannerView != null) {
            mBannerView.checkData();
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (mBannerView != null) {
            mBannerView.startViewpagerScroll();
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if (mBannerView != null) {
            mBannerView.stopViewpagerScroll();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * needCache is true for the first load and for retries after a failure, and false for pull
     * refresh. The same flag is passed on to the first page request in onNext.
     */
    private void loadCategoryData(final boolean needCache) {
        cancelController(mLastController);
        mLastController = ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), needCache, new Listener<CategoryListBean>() {
            @Override
            public void onCacheComplete(Controller controller, CategoryListBean result) {
                // Cached categories update the grid and the icon map, but they do not start the
                // post load; only onNext or onError does that.
                if (result.categorys != null) {
                    mShowCategoryList = filterCategoryList(result.categorys);
                    mPostAdapter.setCategoryMap(result.categorys);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // Shows the full loading state only while no categories are shown yet.
                if (mShowCategoryList == null) {
                    mHelpsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onNext(Controller controller, CategoryListBean result) {
                // A null category list is skipped, as in the cache path.
                if (result.categorys != null) {
                    mShowCategoryList = filterCategoryList(result.categorys);
                    mPostAdapter.setCategoryMap(result.categorys);
                }
                // Categories are in, so the post list starts now, with the same cache flag as the
                // category request.
                mHelpsPageDataLoader.loadFirstPageData(needCache);
            }

            // Also saves the full list in mAllCategoryList as a side effect. Only lists longer
            // than eight are cut down. For example, a list of 12 becomes items 0 to 6 plus one new
            // bean of type -1, which is eight cells, two full rows. A list of exactly eight is
            // returned whole.
            private List<HelpCategoryBean> filterCategoryList(List<HelpCategoryBean> categoryList) {
                mAllCategoryList = categoryList;
                if (categoryList.size() > 8) {
                    List<HelpCategoryBean> showCategoryList = new ArrayList<>();
                    for (int i = 0; i < 7; i++) {
                        showCategoryList.add(categoryList.get(i));
                    }
                    HelpCategoryBean helpCategoryBean = new HelpCategoryBean();
                    helpCategoryBean.type = -1;
                    showCategoryList.add(helpCategoryBean);
                    return showCategoryList;
                }
                return categoryList;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mPullToRefreshView.setRefreshFail();
                // With no categories ever shown, the failure takes over the header view and offers
                // retry. Otherwise a toast is shown, and the posts still load, with cache allowed.
                if (mShowCategoryList == null) {
                    mHelpsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                    mHelpsPageDataLoader.loadFirstPageData(true);
                }
            }
        });
    }

    private Listener<GetExpertHelpListBean> getExpertHelpListsListener() {
        return new Listener<GetExpertHelpListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpListBean result) {
                // Cached pages that are empty are ignored, so an empty cache never clears data
                // already shown.
                if (result.helps != null && !result.helps.isEmpty()) {
                    if (mHelpsPageDataLoader.isLoadFirstData()) {
                        mPostAdapter.setData(result.helps);
                    } else {
                        mPostAdapter.addDatas(result.helps);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpListBean result) {
                // On a first load, even an empty list replaces the data, so a refresh that returns
                // nothing clears the old posts. Later pages are appended only when they are not
                // empty.
                if (result.helps != null && (mHelpsPageDataLoader.isLoadFirstData() || !result.helps.isEmpty())) {
                    if (mHelpsPageDataLoader.isLoadFirstData()) {
                        mPostAdapter.setData(result.helps);
                    } else {
                        mPostAdapter.addDatas(result.helps);
                    }
                }

                // More pages exist only when this page had items and the adapter still holds fewer
                // than the server's total count. Otherwise load-more is turned off.
                if (result.helps != null && !result.helps.isEmpty() && mPostAdapter.getDataCount() < result.count) {
                    if (!mHelpsPageDataLoader.isLoadMoreEnabled()) {
                        mHelpsPageDataLoader.setLoadMoreEnabled(true);
                        // The footer depends on the load-more flag, so header and footer are
                        // refreshed whenever the flag changes.
                        mPostAdapter.updateHeaderAndFooter();
                    }
                    // A short first page is followed at once by the next page. For example, 12
                    // posts out of a count of 30 on the first load is below the page size of 20,
                    // so page two is requested without waiting for a scroll.
                    if (mHelpsPageDataLoader.isLoadFirstData()
                            && mPostAdapter.getDataCount() < mHelpsPageDataLoader.getPageSize()) {
                        mHelpsPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mHelpsPageDataLoader.isLoadMoreEnabled()) {
                        mHelpsPageDataLoader.setLoadMoreEnabled(false);
                        mPostAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs after the request ends, so the no-data view appears only if both cache and
                // network left the adapter empty.
                if (mPostAdapter.isDataEmpty()) {
                    mHelpsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // An empty list shows the failure in the header's load view; a list that already
                // has posts keeps them and shows a toast.
                if (mPostAdapter.isDataEmpty()) {
                    mHelpsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.my_poster_expert_help_title));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_593));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The publish screen opens only when InterceptUtils.interceptAvatar() returns
                // false.
                if (!InterceptUtils.interceptAvatar()) {
                    ExpertHelpPublishActivity.launch(getActivity());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpDeleteEvent event) {
        // Removes the deleted post from the list, if it is there, without reloading.
        mPostAdapter.deleteData(event.helpId);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // This request code is used when opening a post's details in onClickItem. A returned
        // bean carries that post's latest review count.
        if (requestCode == ExpertHelpDetailActivity.REQUEST_CODE_FROM_HELP_LIST && resultCode == Activity.RESULT_OK) {
            // The bean is read under the key "ExpertHelpBean"; a missing bean changes nothing.
            ExpertHelpBean expertHelpBean = (ExpertHelpBean) data.getSerializableExtra("ExpertHelpBean");
            if (expertHelpBean != null) {
                mPostAdapter.updateReviewCount(expertHelpBean.id, expertHelpBean.reviewCount);
            }
        }
    }

    /**
     * The list's single header, also used by the page loader as its loading view. The banner,
     * search entry and category grid live inside it, and the grid reads the activity's category
     * fields each time the header updates.
     */
    private class ExpertHelpMainHeadItem extends WithLoadingViewHeadItem {
        private RecyclerView headGridView;
        private View recommandTitleView;
        private View searchView;
        private CategoryAdapter categoryAdapter;

        public ExpertHelpMainHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getContentLayoutResId() {
            return R.layout.expert_help_list_head_classify;
        }

        @Override
        public void onBindViews(View convertView) {
            super.onBindViews(convertView);
            headGridView = (RecyclerView) convertView.findViewById(R.id.head_gridview);
            // Binding here is what sets the activity's mBannerView, which the resume, pause and
            // check-data methods use.
            mBannerView = (AdsView) convertView.findViewById(R.id.ad_view);
            searchView = convertView.findViewById(R.id.search_view);
            recommandTitleView = convertView.findViewById(R.id.recommand_title);
            categoryAdapter = new CategoryAdapter(null);
        }

        @Override
        public void onSetViews() {
            super.onSetViews();

            GridLayoutManager gridLayoutManager = new GridLayoutManager(ExpertHelpActivity.this.getContext(), 4);
            headGridView.setLayoutManager(gridLayoutManager);
            headGridView.setItemAnimator(null);
            headGridView.setAdapter(categoryAdapter);

            // openType 1 opens the redirect URL in the in-app web view, 2 runs it as a command,
            // and 3 hands it to an external link intent. The external intent is started only if
            // some app can handle it; otherwise a toast is shown. Any other openType does nothing.
            mBannerView.loadData(AdBean.ADS_TYPE_EXPERT_HELP, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(ExpertHelpActivity.this.getActivity(), adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        new YourPetCommandHandlers(ExpertHelpActivity.this.getActivity()).executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                        if (IntentUtils.isIntentAvailable(ExpertHelpActivity.this.getActivity(), intent)) {
                            ExpertHelpActivity.this.startActivity(intent);
                        } else {
                            ToastUtils.show(ExpertHelpActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_714));
                        }
                    }
                }
            });

            searchView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    SearchExpertHelpActivity.launch(ExpertHelpActivity.this, ExpertHelpBean.TYPE_All);
                }
            });
        }

        @Override
        public void onClickLoadFailView() {
            // Retrying after a header failure restarts the whole chain from the categories, with
            // cache allowed.
            loadCategoryData(true);
        }

        @Override
        public int getLoadingViewHeight() {
            // The loading view fills the list's measured height, converted from pixels to dp.
            return ScreenUtils.px2dp(ExpertHelpActivity.this.getContext(), mRecyclerView.getMeasuredHeight());
        }

        @Override
        public void onUpdateViews() {
            super.onUpdateViews();
            // Reads mShowCategoryList on every header update, so new categories appear once the
            // adapter refreshes the header. A null list hides the grid and its title.
            categoryAdapter.setData(mShowCategoryList);
            if (categoryAdapter.isDataEmpty()) {
                headGridView.setVisibility(View.GONE);
                recommandTitleView.setVisibility(View.GONE);
            } else {
                headGridView.setVisibility(View.VISIBLE);
                recommandTitleView.setVisibility(View.VISIBLE);
                // Rows are the item count divided by four, rounded up. Each row is one cell width
                // plus 30dp, and 24dp is added on top. For example, 8 items with 176px cells at
                // density 3 give (176 + 90) * 2 + 72 = 604px.
                int gridViewHeight = (mCategoryViewWidth + ScreenUtils.dp2px(ExpertHelpActivity.this.getContext(), 30)) * ((categoryAdapter.getDataCount() + 3) / 4) + ScreenUtils.dp2px(ExpertHelpActivity.this.getContext(), 24);
                if (categoryAdapter.getDataCount() > 4) {
                    // More than four items means at least two rows, which get an extra 5dp, making
                    // 619px in the example above.
                    gridViewHeight = gridViewHeight + ScreenUtils.dp2px(ExpertHelpActivity.this.getContext(), 5);
                }
                headGridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridViewHeight));
            }
        }

        private class CategoryAdapter extends CommonRcvAdapter<HelpCategoryBean> {

            protected CategoryAdapter(List<HelpCategoryBean> data) {
                super(data);
            }

            @Override
            public AdapterItem<HelpCategoryBean> onCreateItem(int type) {
                return new HelpCategoryItem() {
                    @Override
                    public void onClickItem(HelpCategoryBean model, int pos) {
                        // The type -1 cell is the "more" entry from filterCategoryList; it opens
                        // the full category list, if one has been loaded. Any other type opens
                        // that category's own screen.
                        if (model.type == -1) {
                            if (mAllCategoryList != null) {
                                CategoryListActivity.launch(ExpertHelpActivity.this.getActivity(), mAllCategoryList);
                            }
                        } else {
                            ExpertHelpClassifyActivity.launch(ExpertHelpActivity.this.getActivity(), model.type);
                        }
                    }
                };
            }
        }
    }

    public class PostAdapter extends CommonRcvAdapter<ExpertHelpBean> {
        /**
         * Maps each category type to its small icon for the post rows. Entries are added or
         * overwritten but never removed, so types from earlier category lists stay in the map.
         */
        private Map<Integer, String> mCategoryMap = new HashMap<>();

        protected PostAdapter(List<ExpertHelpBean> data) {
            super(data);
        }

        public void setCategoryMap(List<HelpCategoryBean> categoryList) {
            for (HelpCategoryBean helpCategoryBean : categoryList) {
                mCategoryMap.put(helpCategoryBean.type, helpCategoryBean.smallIcon);
            }
            // Rebinds every row so posts pick up icons for the newly loaded categories.
            notifyDataSetChanged();
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mExpertHelpMainHeadItem;
        }

        @Override
        public AdapterItem<ExpertHelpBean> onCreateItem(int type) {
            return new ExpertHelpItem() {
                @Override
                public Map<Integer, String> getCategoryMap() {
                    return PostAdapter.this.mCategoryMap;
                }

                @Override
                public void onClickItem(ExpertHelpBean model, int pos) {
                    super.onClickItem(model, pos);
                    ExpertHelpDetailActivity.launchForResult(ExpertHelpActivity.this.getActivity(), model, ExpertHelpDetailActivity.REQUEST_CODE_FROM_HELP_LIST);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, posts are present, and a request is
            // running; a first load with an empty list never gets a footer.
            return mHelpsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mHelpsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(ExpertHelpActivity.this.getActivity(), mRecyclerView);
        }

        /**
         * Scans by id and removes the first match only; an unknown id leaves the list unchanged.
         */
        public void deleteData(long deleteExpertHelpId) {
            List<ExpertHelpBean> expertHelpBeans = getData();
            int count = expertHelpBeans.size();
            for (int i = 0; i < count; i++) {
                ExpertHelpBean b = expertHelpBeans.get(i);
                if (b.id == deleteExpertHelpId) {
                    removeData(i);
                    break;
                }
            }
        }

        /**
         * Changes the matching bean in place and rebinds only its row. The first match wins, and
         * an unknown id does nothing.
         */
        public void updateReviewCount(long deleteExpertHelpId,int reviewCount) {
            List<ExpertHelpBean> expertHelpBeans = getData();
            int count = expertHelpBeans.size();
            for (int i = 0; i < count; i++) {
                ExpertHelpBean b = expertHelpBeans.get(i);
                if (b.id == deleteExpertHelpId) {
                   b.reviewCount=reviewCount;
                    updateItem(i);
                    break;
                }
            }
        }
    }
}

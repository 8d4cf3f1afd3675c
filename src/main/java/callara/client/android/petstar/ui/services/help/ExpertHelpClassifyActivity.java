/*
 * Shows the help posts of one category, picked by the positive classifyType extra, under a header
 * with the category's details, its experts and its pinned posts. Loading is a chain: category
 * info, then experts, then the first page of posts through the page loader, each step starting the
 * next when its network result arrives. The first page is split into pinned posts, which the
 * header lists, and the rest, which fill the adapter. The title popup switches between all, new
 * and essence listings by changing mCurrentType and reloading. Event-bus events and detail-screen
 * results keep the loaded posts current without a reload.
 */
package callara.client.android.petstar.ui.services.help;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.events.ExpertHelpPublishCompleteEvent;
import callara.client.android.library.http.bean.CategoryInfoBean;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertClassifyHelpItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.viewpagerindicator.CircleCountIndicator;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExpertHelpClassifyActivity extends PetstarActivity {
    /**
     * Listing modes read by the loader callbacks and the item views; the popup maps menu id 1 to
     * TYPE_NEW and id 2 to TYPE_ESSENCE, so the ids do not follow these values.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_ESSENCE = 1;
    public static final int TYPE_NEW = 2;

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;

    private PostAdapter mPostAdapter;
    private PageDataLoader<GetExpertHelpListBean> mHelpsPageDataLoader;

    /**
     * Category id from the launch intent; anything not above zero closes the screen before any
     * view is set up.
     */
    private int mClassifyType;
    private int mCurrentType = TYPE_ALL;
    /**
     * Most recent post-list request, handed to cancelController before each new request starts.
     */
    private Controller mLastController;
    private ExpertHelpClassifyHeadItem mExpertHelpClassifyHeadItem;
    private HelpCategoryBean mHelpCategoryBean;

    /**
     * Pinned posts taken from the first page only; they appear in the header, not in the adapter,
     * yet still count toward the shown total checked against the server count.
     */
    private List<ExpertHelpBean> mTopExpertHelpList;
    /**
     * Experts shown in the header row, at most eight after filterExpertList, the last of which may
     * be the uid -1 placeholder.
     */
    private List<ExpertBean> mExpertList;
    private ImageView mTitleRightImageView;
    private DroppyMenuPopup mDroppyMenuPopup;

    /**
     * Each expert description is sized so four items fill the screen width less 40dp; with a
     * 1080px screen at density 3 that is (1080 - 120) / 4 = 240px.
     */
    private int mExpertListItemWidth;
    private int mExpertListDividerWidth;
    private int mExpertListDividerHeight;

    private int mPopupWidth;

    /**
     * A null activity is ignored, so callers need no null check.
     */
    public static void launch(Activity activity, int classifyType) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpClassifyActivity.class)
                    .putExtra("classifyType", classifyType));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra reads as 0 and hits the finish branch, so setContentView and all later
        // setup are skipped.
        mClassifyType = getIntent().getIntExtra("classifyType", 0);
        if (mClassifyType <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_expert_help_classify);

        // Pixel sizes are worked out once here, before initView and the adapters, which read them
        // when they bind views.
        mExpertListItemWidth = (ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dp2px(getContext(), 40))/4;
        mExpertListDividerWidth = ScreenUtils.dp2px(getContext(), 8);
        mExpertListDividerHeight = ScreenUtils.dp2px(getContext(), 10);

        mPopupWidth = ScreenUtils.dp2px(getContext(), 120);

        initTitleBar();
        initView();

        // The fourth argument is 5 on Wi-Fi and 2 otherwise; the two overrides below pick the
        // request by mCurrentType, so a type change only needs a reload.
        mHelpsPageDataLoader = new PageDataLoader<GetExpertHelpListBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpListBean> listener, boolean needCache, long pageNextNo,
                                               int pageNum, int pageSize) {
                // The last request is cancelled first, since each branch replaces mLastController
                // with the new one.
                cancelController(mLastController);
                if (mCurrentType == TYPE_ALL) {
                    mLastController = ExpertHelpController.getInstance().getAllHelpList(getLoginAccount(), needCache,
                            mClassifyType, pageNextNo, pageSize, listener);
                } else if (mCurrentType == TYPE_ESSENCE) {
                    mLastController = ExpertHelpController.getInstance().getEssenceHelpList(getLoginAccount(), needCache,
                            mClassifyType, pageNextNo, pageSize, listener);
                } else if (mCurrentType == TYPE_NEW) {
                    mLastController = ExpertHelpController.getInstance().getNewHelpList(getLoginAccount(), needCache,
                            mClassifyType, pageNextNo, pageSize, listener);
                }
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpListBean> listener, long pageNextNo, int pageNum,
                                              int pageSize) {
                // Later pages always pass false for the cache flag, so only first pages can come
                // from cache.
                cancelController(mLastController);
                if (mCurrentType == TYPE_ALL) {
                    mLastController = ExpertHelpController.getInstance().getAllHelpList(getLoginAccount(), false,
                            mClassifyType, pageNextNo, pageSize, listener);
                } else if (mCurrentType == TYPE_ESSENCE) {
                    mLastController = ExpertHelpController.getInstance().getEssenceHelpList(getLoginAccount(), false,
                            mClassifyType, pageNextNo, pageSize, listener);
                } else if (mCurrentType == TYPE_NEW) {
                    mLastController = ExpertHelpController.getInstance().getNewHelpList(getLoginAccount(), false,
                            mClassifyType, pageNextNo, pageSize, listener);
                }
            }
        };
        // The loader drives the pull-to-refresh view and the header's loading and fail states; the
        // delegate listener gets every list result.
        mHelpsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mHelpsPageDataLoader.setDepositLoadingViewHeadItem(mExpertHelpClassifyHeadItem);
        // Results go through getExpertHelpListsListener, which splits pinned posts out of first
        // pages.
        mHelpsPageDataLoader.setDelegateLoadListener(getExpertHelpListsListener());

        // The adapter is built after the loader because hasFootView reads the loader's state; it
        // starts with no data.
        mPostAdapter = new PostAdapter(null);
        mRecyclerView.setAdapter(mPostAdapter);

        // Logs a view event carrying the category id.
        Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
        statisticsParamsMap.put("type", mClassifyType);
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.HELP_CLASSIFY, statisticsParamsMap));
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so the delete and publish handlers
        // only run between the two.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Restarts the whole chain with cache when the category is still unknown or no posts are
        // shown, for example after an earlier failure.
        if (mHelpCategoryBean == null || mPostAdapter.isDataEmpty()) {
            loadCategoryData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mPostAdapter != null) {
            mPostAdapter.release();
        }
    }

    /**
     * First step of the load chain. A cached category only refreshes the header, while a network
     * result also starts loadExpertList with the same cache flag. On error the chain still goes on
     * with cache if a category is already shown; otherwise the loader shows the fail view and the
     * chain stops there.
     */
    private void loadCategoryData(boolean isNeedCache) {
        // Only the pending post-list request is cancelled; the category request started here is
        // not kept in mTestable fields.
        cancelController(mLastController);
        ExpertHelpController.getInstance().getCategoryInfo(getLoginAccount(), isNeedCache, mClassifyType,
                new Listener<CategoryInfoBean>() {

                    @Override
                    public void onCacheComplete(Controller controller, CategoryInfoBean result) {
                        // A cached result with no category leaves the header as it was.
                        if (result.category != null) {
                            mHelpCategoryBean = result.category;
                            mExpertHelpClassifyHeadItem.onUpdateViews();
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        // The loading state is shown only when nothing is on screen yet, so a
                        // refresh over shown data does not blank it.
                        if (mHelpCategoryBean == null) {
                            mHelpsPageDataLoader.setUILoading();
                        }
                    }

                    @Override
                    public void onNext(Controller controller, CategoryInfoBean result) {
                        // Unlike the cache path, the network result is applied even when its
                        // category is null.
                        mHelpCategoryBean = result.category;
                        mExpertHelpClassifyHeadItem.onUpdateViews();
                        loadExpertList(isNeedCache);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // The pull-to-refresh spinner is ended as failed in both branches.
                        mPullToRefreshView.setRefreshFail();
                        if (mHelpCategoryBean == null) {
                            mHelpsPageDataLoader.setUILoadFail(error.getDetail());
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                            loadExpertList(true);
                        }
                    }

                });
    }

    /**
     * Second step of the chain: fetches page 1 of up to 10 experts, then starts the first post
     * page. An empty or null expert list leaves the earlier mExpertList in place instead of
     * clearing it.
     */
    private void loadExpertList(boolean isNeedCache) {
        cancelController(mLastController);
        ExpertHelpController.getInstance().getExpertList(getLoginAccount(), mClassifyType, 1, 10, isNeedCache,
                new Listener<ExpertListBean>() {

                    @Override
                    public void onCacheComplete(Controller controller, ExpertListBean result) {
                        if (result.expertList != null && !result.expertList.isEmpty()) {
                            mExpertList = filterExpertList(result.expertList);
                            mExpertHelpClassifyHeadItem.onUpdateViews();
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        if (mHelpCategoryBean == null) {
                            mHelpsPageDataLoader.setUILoading();
                        }
                    }

                    @Override
                    public void onNext(Controller controller, ExpertListBean result) {
                        if (result.expertList != null && !result.expertList.isEmpty()) {
                            mExpertList = filterExpertList(result.expertList);
                            mExpertHelpClassifyHeadItem.onUpdateViews();
                        }
                        // Runs whether or not experts came back, so posts still load for a
                        // category with no experts.
                        mHelpsPageDataLoader.loadFirstPageData(isNeedCache);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mPullToRefreshView.setRefreshFail();
                        if (mHelpCategoryBean == null) {
                            mHelpsPageDataLoader.setUILoadFail(error.getDetail());
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                            // The error path goes on to the posts with cache enabled, whatever
                            // flag this call got.
                            mHelpsPageDataLoader.loadFirstPageData(true);
                        }
                    }

                    // More than 8 experts: keep the first 7 and add a "more" placeholder (uid -1)
                    private List<ExpertBean> filterExpertList(List<ExpertBean> list) {
                        // With 9 experts the result is the first 7 plus the placeholder, dropping
                        // 2; with exactly 8 the list is returned unchanged and has no placeholder.
                        if (list.size() > 8) {
                            List<ExpertBean> newList = new ArrayList<ExpertBean>();
                            for (int i = 0; i < 7; i++) {
                                newList.add(list.get(i));
                            }
                            ExpertBean bean = new ExpertBean();
                            bean.uid = -1;
                            newList.add(bean);
                            list = newList;
                        }

                        return list;
                    }
                });
    }

    /**
     * Builds the loader's delegate listener. First-page results replace the data and reset the
     * pinned list; later pages are appended whole, so pinned flags in later pages are not split
     * out. The load-more switch follows how many posts are shown against the server's total.
     */
    private Listener<GetExpertHelpListBean> getExpertHelpListsListener() {
        return new Listener<GetExpertHelpListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpListBean result) {
                // Cached data is applied only when non-empty, so an empty cache leaves the loading
                // view showing.
                if (result.helps != null && !result.helps.isEmpty()) {
                    if (mHelpsPageDataLoader.isLoadFirstData()) {
                        List<List<ExpertHelpBean>> filterList = filterTopList(result.helps);
                        mTopExpertHelpList = filterList.get(0);
                        mPostAdapter.setData(filterList.get(1));
                    } else {
                        mPostAdapter.addDatas(result.helps);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpListBean result) {
                // On a first page even an empty list is applied, which clears posts left from the
                // previous listing type; empty later pages are skipped.
                if (result.helps != null && (mHelpsPageDataLoader.isLoadFirstData() || !result.helps.isEmpty())) {
                    if (mHelpsPageDataLoader.isLoadFirstData()) {
                        List<List<ExpertHelpBean>> filterList = filterTopList(result.helps);
                        mTopExpertHelpList = filterList.get(0);
                        mPostAdapter.setData(filterList.get(1));
                    } else {
                        mPostAdapter.addDatas(result.helps);
                    }
                }

                // Load more stays on while shown posts, adapter plus pinned, are below
                // result.count; with count 45 and a first page of 20 that has 2 pinned, 18 + 2 =
                // 20 < 45 turns it on.
                if (result.helps != null && !result.helps.isEmpty() && (mPostAdapter.getDataCount() + mTopExpertHelpList.size()) < result.count) {
                    if (!mHelpsPageDataLoader.isLoadMoreEnabled()) {
                        mHelpsPageDataLoader.setLoadMoreEnabled(true);
                        // The footer depends on the load-more state, so it is refreshed after each
                        // change of that state.
                        mPostAdapter.updateHeaderAndFooter();
                    }
                    // A short first page is topped up at once: if the page size is 20 and 12 posts
                    // come back while the total is 45, the next page loads without a scroll.
                    if (mHelpsPageDataLoader.isLoadFirstData() && (mPostAdapter.getDataCount() + mTopExpertHelpList.size()) < mHelpsPageDataLoader.getPageSize()) {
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
                // Checks only the adapter, so the no-data state shows even when the header holds
                // pinned posts.
                if (mPostAdapter.isDataEmpty()) {
                    mHelpsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A full fail view replaces an empty list; over shown posts the error is only a
                // toast.
                if (mPostAdapter.isDataEmpty()) {
                    mHelpsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }

            // Splits helps into [top helps, other helps]
            private List<List<ExpertHelpBean>> filterTopList(List<ExpertHelpBean> list) {
                // Always returns two lists, pinned at index 0 and the rest at index 1, either of
                // which may be empty; order within each is kept.
                List<List<ExpertHelpBean>> filterList = new ArrayList<List<ExpertHelpBean>>();
                List<ExpertHelpBean> topList = new ArrayList<ExpertHelpBean>();
                List<ExpertHelpBean> commonList = new ArrayList<ExpertHelpBean>();
                for (ExpertHelpBean bean : list) {
                    if (bean.isTop()) {
                        topList.add(bean);
                    } else {
                        commonList.add(bean);
                    }
                }
                filterList.add(topList);
                filterList.add(commonList);
                return filterList;
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        // The title starts as "all" to match the default mCurrentType.
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_593));
        mTitleBar.setTitleRightImageView(R.drawable.arrow_down_icon);
        mTitleRightImageView = mTitleBar.getTitleRightImageView();

        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Publishing opens only after the category has loaded, since it passes the
                // category name, and only when InterceptUtils.interceptAvatar() returns false.
                if (mHelpCategoryBean != null && !InterceptUtils.interceptAvatar()) {
                    ExpertHelpPublishActivity.launch(getActivity(), mClassifyType, mHelpCategoryBean.name);
                }
            }
        });

        mTitleBar.setTitleViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showPopWindow();
            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.post_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Position 0 is the header item, so no divider is drawn above it.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc) {

            @Override
            public boolean isNeedDivider(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return super.isNeedDivider(position);
                }
            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts the whole chain without cache.
                loadCategoryData(false);
            }
        });

        // Made here, before the loader and adapter exist, because both use this same instance;
        // onCreateHeadItem returns it rather than a new one.
        mExpertHelpClassifyHeadItem = new ExpertHelpClassifyHeadItem(getContext(), mRecyclerView);
    }

    /**
     * Builds a new popup on each title tap and keeps it in mDroppyMenuPopup so back can close it.
     * The arrow turns 180 degrees on open and back on dismiss.
     */
    private void showPopWindow() {
        ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 0, 180).setDuration(150).start();
        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(getActivity(), mTitleRightImageView);
        // The popup is anchored to the arrow, but the title view's click listener opens it, not a
        // tap on the anchor.
        droppyBuilder.triggerOnAnchorClick(false);
        droppyBuilder.addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.all), "#ffffff", 14))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.moments_post_list_category_new), "#ffffff", 14))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.pet_text_835), "#ffffff", 14));
        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                if (id == 0) {
                    // Picking the current type does nothing; otherwise the list scrolls to the
                    // top, the type and title change, and posts are cleared before the first page
                    // reloads with cache.
                    if (mCurrentType != TYPE_ALL) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = TYPE_ALL;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
                        mPostAdapter.clearDatas();
                        mHelpsPageDataLoader.loadFirstPageData(true);
                    }
                } else if (id == 1) {
                    if (mCurrentType != TYPE_NEW) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = TYPE_NEW;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_post_list_category_new));
                        mPostAdapter.clearDatas();
                        mHelpsPageDataLoader.loadFirstPageData(true);
                    }
                } else if (id == 2) {
                    if (mCurrentType != TYPE_ESSENCE) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = TYPE_ESSENCE;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_835));
                        mPostAdapter.clearDatas();
                        mHelpsPageDataLoader.loadFirstPageData(true);
                    }
                }

            }
        });

        mDroppyMenuPopup = droppyBuilder.build();
        mDroppyMenuPopup.setDismissListener(new DroppyMenuPopup.DismissListener() {
            @Override
            public void onDismiss() {
                ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 180, 0).setDuration(150).start();
            }
        });
        View popupView = mDroppyMenuPopup.getMenuView();
        popupView.setLayoutParams(new ViewGroup.LayoutParams(mPopupWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        popupView.setBackgroundResource(R.drawable.middle_popup_bg);
        // Shifts the 120dp popup left by half its extra width over the arrow: a 360px popup over a
        // 48px arrow gives -(360 - 48) / 2 = -156px.
        mDroppyMenuPopup.show(0, ScreenUtils.dp2px(getContext(), 15), 0, 0, -(mPopupWidth - mTitleRightImageView.getMeasuredWidth()) / 2, 0);
    }

    /**
     * Post list whose head item is the shared header and whose footer is the load-more item; each
     * row reads mCurrentType to know the listing type.
     */
    private class PostAdapter extends CommonRcvAdapter<ExpertHelpBean> {

        protected PostAdapter(List<ExpertHelpBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mExpertHelpClassifyHeadItem;
        }

        @Override
        public AdapterItem<ExpertHelpBean> onCreateItem(int itemViewType) {
            return new ExpertClassifyHelpItem() {

                @Override
                public int getCategoryType() {
                    return mCurrentType;
                }

                @Override
                public void onClickItem(ExpertHelpBean model, int position) {
                    // This request code is checked in onSafeActivityResult to update that help's
                    // review count.
                    ExpertHelpDetailActivity.launchForResult(getActivity(), model, ExpertHelpDetailActivity.REQUEST_CODE_FROM_HELP_LIST);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load more is on, posts exist and a load is running.
            return mHelpsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 &&
                    mHelpsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        /**
         * Puts a new post before the first non-pinned item; with [pinned, pinned, A] it goes in at
         * index 2. If the list is empty or holds only pinned items, nothing is added.
         */
        public void insertDataToList(ExpertHelpBean help) {
            int position = -1;
            List<ExpertHelpBean> data = getData();
            int count = data.size();
            for (int i = 0; i < count; i++) {
                if (!data.get(i).isTop()) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                insertData(position, help);
            }
        }

        /**
         * Removes only the first post with the given id and stops.
         */
        public void deleteData(long deleteExpertHelpId) {
            List<ExpertHelpBean> expertHelpBeans = getData();
            int count = expertHelpBeans.size();
            for (int i = 0; i < count; i++) {
                ExpertHelpBean bean = expertHelpBeans.get(i);
                if (bean.id == deleteExpertHelpId) {
                    removeData(i);
                    break;
                }
            }
        }

        /**
         * Changes the review count of the first post with the given id in place, then redraws that
         * row.
         */
        public void updateReviewCount(long deleteExpertHelpId, int reviewCount) {
            List<ExpertHelpBean> expertHelpBeans = getData();
            int count = expertHelpBeans.size();
            for (int i = 0; i < count; i++) {
                ExpertHelpBean bean = expertHelpBeans.get(i);
                if (bean.id == deleteExpertHelpId) {
                    bean.reviewCount = reviewCount;
                    updateItem(i);
                    break;
                }
            }
        }
    }

    /**
     * List header showing the category, its expert row and pinned posts; as a loading-view head
     * item it also hosts the loader's loading and fail states. Its views are rebuilt from the
     * activity's fields on every onUpdateViews call.
     */
    private class ExpertHelpClassifyHeadItem extends WithLoadingViewHeadItem {
        private FrescoImageView categoryIcon;
        private TextView categoryName;
        private TextView categoryContent;
        private TextView typeTitle;
        private LinearLayout searchView;
        private SimpleListView headSimpleListView;
        private TopHelpsListViewAdapter topHelpsListViewAdapter;
        private BrainTeamRecyclerAdapter brainTeamRecyclerAdapter;
        private RecyclerView brainTeamRecyclerView;
        private CircleCountIndicator circlePageIndicator;
        private View topLineview;

        public ExpertHelpClassifyHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getContentLayoutResId() {
            return R.layout.expert_help_list_head_brain_team;
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            categoryIcon = (FrescoImageView) root.findViewById(R.id.icon);
            categoryName = (TextView) root.findViewById(R.id.name);
            categoryContent = (TextView) root.findViewById(R.id.content);
            typeTitle = (TextView) root.findViewById(R.id.type_title_text);
            searchView = (LinearLayout) root.findViewById(R.id.search_view);
            topLineview = root.findViewById(R.id.top_lineview);
            headSimpleListView = (SimpleListView) root.findViewById(R.id.simple_list_view);
            brainTeamRecyclerView = (RecyclerView) root.findViewById(R.id.brain_teams_recycler_view);
            circlePageIndicator = (CircleCountIndicator) root.findViewById(R.id.indicator);

            // Adapters start empty and are filled in onUpdateViews.
            topHelpsListViewAdapter = new TopHelpsListViewAdapter(null);
            brainTeamRecyclerAdapter = new BrainTeamRecyclerAdapter(null);
        }

        @Override
        public void onSetViews() {
            super.onSetViews();

            searchView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    SearchExpertHelpActivity.launch(ExpertHelpClassifyActivity.this, mClassifyType);
                }
            });

            headSimpleListView.setDividerView(R.layout.simple_layout_divider_line);
            headSimpleListView.setAdapter(topHelpsListViewAdapter);
            headSimpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
                @Override
                public void onItemClick(Object item, View view, int position) {
                    ExpertHelpDetailActivity.launch(getActivity(), ((ExpertHelpBean) item).id);
                }
            });

            brainTeamRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            brainTeamRecyclerView.setItemAnimator(null);
            brainTeamRecyclerView.setAdapter(brainTeamRecyclerAdapter);
            // The two-dot indicator shows the second dot once the first expert has scrolled out of
            // view.
            brainTeamRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager.findFirstVisibleItemPosition() > 0) {
                        circlePageIndicator.setCurrentItem(1);
                    } else {
                        circlePageIndicator.setCurrentItem(0);
                    }
                }
            });

            circlePageIndicator.setCount(2);

            circlePageIndicator.setFillColor(Color.parseColor("#cacaca"));
            circlePageIndicator.setPageColor(Color.parseColor("#e8e8e8"));
        }

        @Override
        public void
        onClickLoadFailView() {
            // Retrying from the fail view restarts the whole chain with cache.
            loadCategoryData(true);
        }

        @Override
        public int getLoadingViewHeight() {
            // Measured height of the post list converted to dp, so the loading view can match the
            // list's height.
            return ScreenUtils.px2dp(getContext(), mRecyclerView.getMeasuredHeight());
        }

        @Override
        public void onUpdateViews() {
            super.onUpdateViews();

            // Both lists are read from the activity's fields, so callers refresh the header after
            // changing mExpertList, mTopExpertHelpList or mHelpCategoryBean.
            brainTeamRecyclerAdapter.setData(mExpertList);
            if (brainTeamRecyclerAdapter.isDataEmpty()) {
                brainTeamRecyclerView.setVisibility(View.GONE);
                typeTitle.setVisibility(View.GONE);
            } else {
                typeTitle.setVisibility(View.VISIBLE);
                brainTeamRecyclerView.setVisibility(View.VISIBLE);
            }
            // The indicator only shows past four experts, the number that fits one screen width.
            if (brainTeamRecyclerAdapter.getDataCount() > 4) {
                circlePageIndicator.setVisibility(View.VISIBLE);
            } else {
                circlePageIndicator.setVisibility(View.GONE);
            }

            topHelpsListViewAdapter.setData(mTopExpertHelpList);
            if (topHelpsListViewAdapter.isDataEmpty()) {
                headSimpleListView.setVisibility(View.GONE);
                topLineview.setVisibility(View.GONE);
            }else {
                headSimpleListView.setVisibility(View.VISIBLE);
                topLineview.setVisibility(View.VISIBLE);
            }
            // A null category keeps whatever text and icon were shown before.
            if (mHelpCategoryBean != null) {
                categoryIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mHelpCategoryBean.icon)));
                categoryName.setText(mHelpCategoryBean.name);
                categoryContent.setText(mHelpCategoryBean.content);
                typeTitle.setText(mHelpCategoryBean.title);
            }

        }
    }

    /**
     * Pinned posts in the header; row taps are handled by the list view's listener set in
     * onSetViews, so onClickItem here does nothing.
     */
    private class TopHelpsListViewAdapter extends CommonAdapter<ExpertHelpBean> {

        protected TopHelpsListViewAdapter(List<ExpertHelpBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ExpertHelpBean> onCreateItem(int itemViewType) {
            return new AdapterItem<ExpertHelpBean>() {
                public TextView title;

                @Override
                public int getLayoutResId() {
                    return R.layout.help_category_head_top_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    title = (TextView) root.findViewById(R.id.title);
                    // Caps the title at the screen width less 60dp.
                    title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 60));
                }

                @Override
                public void onUpdateViews(ExpertHelpBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Titles may hold HTML and are rendered as styled text.
                    title.setText(Helper.fromHtml(model.title));
                }

                @Override
                public void onClickItem(ExpertHelpBean model, int position) {
                }

                @Override
                public void onLongClickItem(ExpertHelpBean model, int position) {
                }
            };
        }
    }

    public class BrainTeamRecyclerAdapter extends CommonRcvAdapter<ExpertBean> {

        protected BrainTeamRecyclerAdapter(List<ExpertBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ExpertBean> onCreateItem(int itemViewType) {
            return new AdapterItem<ExpertBean>() {
                public UserAvatarView icon;
                public TextView name;
                public TextView description;
                public LinearLayout rootLayout;

                @Override
                public int getLayoutResId() {
                    return R.layout.brain_team_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    rootLayout = (LinearLayout) root.findViewById(R.id.root_layout);
                    icon = (UserAvatarView) root.findViewById(R.id.icon);
                    icon.setPressedStateOverlay();
                    name = (TextView) root.findViewById(R.id.name);
                    description = (TextView) root.findViewById(R.id.description);
                    description.setLayoutParams(new LinearLayout.LayoutParams(mExpertListItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

                @Override
                public void onUpdateViews(ExpertBean model, int position) {
                    super.onUpdateViews(model, position);

                    if (position == 0) {
                        // The paddings make each gap one full divider: with an 8dp divider at
                        // density 3 (24px), the first item pads 24 left and 6 right, the middle
                        // ones 18 and 6, and the last 18 and 30, so adjacent items give 6 + 18 =
                        // 24px.
                        rootLayout.setPadding(mExpertListDividerWidth, mExpertListDividerHeight, mExpertListDividerWidth/4, mExpertListDividerHeight);
                    } else if (position == BrainTeamRecyclerAdapter.this.getDataCount() - 1) {
                        rootLayout.setPadding(mExpertListDividerWidth*3/4, mExpertListDividerHeight, mExpertListDividerWidth*5/4, mExpertListDividerHeight);
                    } else {
                        rootLayout.setPadding(mExpertListDividerWidth*3/4, mExpertListDividerHeight, mExpertListDividerWidth/4, mExpertListDividerHeight);
                    }

                    // The uid -1 placeholder from filterExpertList shows a bundled drawable via a
                    // res: URI and a "more" label with no description.
                    if (model.uid == -1) {
                        icon.setImageURI(new Uri.Builder().scheme("res")
                                .path(String.valueOf(R.drawable.help_category_more_img)).build(), false,
                                false);
                        name.setText(PetStringUtil.getString(R.string.pet_text_99));
                        description.setText("");
                    } else {
                        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)), false, true);
                        name.setText(model.name);
                        description.setText(model.title);
                    }
                }

                @Override
                public void onClickItem(ExpertBean model, int position) {
                    // The placeholder opens the full expert list and needs the category; any other
                    // item opens that expert's space.
                    if (model.uid == -1) {
                        if (mHelpCategoryBean != null) {
                            ExpertListActivity.launch(getActivity(), mHelpCategoryBean.type, mHelpCategoryBean.name);
                        }
                    } else {
                        ExpertSpaceActivity.launch(ExpertHelpClassifyActivity.this, model);
                    }
                }

                @Override
                public void onLongClickItem(ExpertBean model, int position) {
                }
            };
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpDeleteEvent event) {
        // A deleted post may be pinned in the header or in the adapter, so both are checked; the
        // header only redraws when a pinned match is removed.
        if (mTopExpertHelpList != null) {
            Iterator<ExpertHelpBean> topExpertHelpListIterator = mTopExpertHelpList.iterator();
            while (topExpertHelpListIterator.hasNext()) {
                ExpertHelpBean bean = topExpertHelpListIterator.next();
                if (bean.id == event.helpId) {
                    topExpertHelpListIterator.remove();
                    mExpertHelpClassifyHeadItem.onUpdateViews();
                    break;
                }
            }
        }
        mPostAdapter.deleteData(event.helpId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpPublishCompleteEvent event) {
        // New posts are inserted only in the all and new listings, not in essence.
        if (mCurrentType == TYPE_ALL || mCurrentType == TYPE_NEW) {
            mPostAdapter.insertDataToList(event.expertHelpBean);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Results from the detail screen carry the updated post under the "ExpertHelpBean" extra,
        // whose review count is copied onto the matching row.
        if (requestCode == ExpertHelpDetailActivity.REQUEST_CODE_FROM_HELP_LIST) {
            if (resultCode == RESULT_OK) {
                ExpertHelpBean expertHelpBean = (ExpertHelpBean) data.getSerializableExtra("ExpertHelpBean");
                if (expertHelpBean != null) {
                    mPostAdapter.updateReviewCount(expertHelpBean.id, expertHelpBean.reviewCount);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open type popup and only leaves the screen when none is showing.
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}

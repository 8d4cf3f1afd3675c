/*
 * Shows the signed-in user's collected items in a paged RecyclerView and adds an edit mode where
 * entries can be ticked and removed in one batch request. A PageDataLoader asks UserController for
 * pages, and the listener from getMyCollectsListener fills the adapter, decides whether load-more
 * stays on, and refreshes the title bar and the select-all row. The list mDeleteCollectBeans holds
 * the ticked beans; the select-all row, every adapter row item and the delete request all read or
 * write it. Entering edit mode turns load-more and pull-to-refresh off, and the delete-success,
 * cancel and back-key paths turn them on again. A CollectDeleteEvent from the common event bus
 * removes one matching entry in place without reloading.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.CollectDeleteEvent;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.GetMyCollectsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteAdoptItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteCityShopItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteHelpImageItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteHelpItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteMateItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteMomentImageItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteMomentItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteNewsItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteStudyItem;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.study.StudyDetailActivity;
import callara.client.android.petstar.ui.study.StudyImageTextActivity;
import callara.client.android.petstar.ui.study.StudyVideoDetailActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screen's setup is spread over several hooks: views and the loader are built in onSafeCreate,
 * the bus is registered in onSafePostCreate, the first load starts in onSafeCheckData, and
 * teardown is split between onSafeRelease and onSafeDestroy.
 */
public class MyFavoritesActivity extends PetstarActivity {

    /**
     * Drives paged requests; its two load callbacks turn each page request into a UserController
     * call and store the returned Controller in mLastController.
     */
    private PageDataLoader<GetMyCollectsBean> mFavoritesPageDataLoader;
    /**
     * Handle of the latest list request, kept so the next page request and onSafeRelease can
     * cancel it before it delivers.
     */
    private Controller mLastController;

    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    /**
     * Bottom bar holding the select-all row and the delete button; it is made visible on entering
     * edit mode and hidden again on every way out of it.
     */
    private View mToolbar;
    private ImageView mAllCheckbox;
    private TextView mAllCheckText;
    /**
     * True when every loaded item is ticked. It is written only by refreshAllCheckedButtonStatus,
     * read by the select-all click to decide between clearing and ticking all, and read by onNext
     * to tick newly appended items.
     */
    private boolean isAllChecked;
    /**
     * Snapshot of the loader's load-more flag taken on entering edit mode; only the delete-success
     * path puts it back.
     */
    private boolean mLoadMoreEnabledBeforeEdit;
    private Button mDeleteButton;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;

    private FavoritesRecyclerAdapter mFavoritesRecyclerAdapter;

    /**
     * Beans ticked for deletion, shared by the whole screen. Membership is tested with
     * ArrayList.contains and remove, so matching follows CollectBean.equals. The list is cleared
     * on entering and leaving edit mode, after a successful delete and on release.
     */
    private final List<CollectBean> mDeleteCollectBeans = new ArrayList<CollectBean>();

    /**
     * Starts this screen from the given activity; a null activity does nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyFavoritesActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);

        initTitleBar();

        // Loading, no-data and failure states are shown through this view, mostly via the loader
        // it is handed below.
        mLoadingView = (LoadingView)findViewById(R.id.loadingView);
        mToolbar = findViewById(R.id.toolbar);
        mAllCheckbox = (ImageView) findViewById(R.id.all_check_view);
        mAllCheckText = (TextView) findViewById(R.id.all_check_text);
        mDeleteButton = (Button) findViewById(R.id.delete);
        // Select-all toggle. When everything is ticked it clears the ticks; otherwise it replaces
        // them with every loaded bean. refreshAllCheckedButtonStatus then recomputes isAllChecked
        // from the counts. Example: 3 loaded, 1 ticked, isAllChecked false, so the list becomes
        // those 3 beans, its size equals the count of 3, and isAllChecked turns true.
        getUIModule().setViewOnClickListener(R.id.all_check_layout, new OnClickListener() {

            @Override
            public void onSafeClick(View view) {
                if (isAllChecked) {
                    mDeleteCollectBeans.clear();
                } else {
                    // Clearing before addAll keeps a bean that was already ticked from being
                    // listed twice, which would break the size-equals-count test.
                    mDeleteCollectBeans.clear();
                    mDeleteCollectBeans.addAll(mFavoritesRecyclerAdapter.getData());
                }
                refreshAllCheckedButtonStatus();
                // Every visible row is redrawn so its tick mark follows the new contents of
                // mDeleteCollectBeans.
                mFavoritesRecyclerAdapter.notifyDataSetChanged();
            }

        });

        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads the first page from the network, with the cache flag
                // false.
                mFavoritesPageDataLoader.loadFirstPageData(false);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.favorites_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc));
        // With no item animator, removals and full data resets redraw at once without change
        // animations.
        mRecyclerView.setItemAnimator(null);

        // The loader gets the recycler view, false, 40, and a last value of 5 when Wi-Fi is
        // connected or 2 otherwise. The two overrides below are the only place requests are
        // issued.
        mFavoritesPageDataLoader = new PageDataLoader<GetMyCollectsBean>(mRecyclerView, false,
                40,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetMyCollectsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The previous request is cancelled before a new one starts, and the new handle
                // replaces it so the next call or release can cancel it in turn.
                cancelController(mLastController);
                // The first page passes needCache through, so the initial load can use a cached
                // result; pageNum is not sent.
                mLastController = UserController.getInstance().getMyCollectList(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMyCollectsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always bypass the cache by passing false.
                mLastController = UserController.getInstance().getMyCollectList(getLoginAccount(), false, pageNextNo, pageSize, listener);
            }
        };
        // The loader is handed the pull-to-refresh and loading views so it can run their states
        // itself.
        mFavoritesPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mFavoritesPageDataLoader.setDepositLoadingView(mLoadingView);
        // Results of every request go to the listener from getMyCollectsListener, which owns all
        // list, title and load-more updates.
        mFavoritesPageDataLoader.setDelegateLoadListener(getMyCollectsListener());

        // The adapter starts with no list; items arrive through setData and addDatas in the load
        // listener.
        mFavoritesRecyclerAdapter = new FavoritesRecyclerAdapter(null);
        mRecyclerView.setAdapter(mFavoritesRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration lets onEventMainThread receive CollectDeleteEvent; it is undone in
        // onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The list is fetched only while the adapter holds nothing, so a check with items already
        // shown does not refetch. needCache true lets a cached first page appear through
        // onCacheComplete.
        if(mFavoritesRecyclerAdapter.isDataEmpty()) {
            mFavoritesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Unregistering, cancelling the pending request and dropping the ticks stop later
        // callbacks from touching this screen's lists.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        mDeleteCollectBeans.clear();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released here, after the release step has already cancelled requests and
        // cleared the ticks.
        releaseCommonAdapter(mFavoritesRecyclerAdapter);
    }

    /******************************************刷新全选按钮状态*********************************************/

    private void refreshAllCheckedButtonStatus() {
        // All-checked needs a non-empty list and as many ticks as loaded items. Only the sizes are
        // compared. Example: 0 items and 0 ticks stays unchecked because of the empty guard; 5
        // items and 5 ticks is checked.
        if(!mFavoritesRecyclerAdapter.isDataEmpty() && mDeleteCollectBeans.size() == mFavoritesRecyclerAdapter.getDataCount()) {
            mAllCheckbox.setBackgroundResource(R.drawable.icon_check_favorite_light);
            mAllCheckText.setText(PetStringUtil.getString(R.string.pet_text_776));
            isAllChecked = true;
        } else {
            mAllCheckbox.setBackgroundResource(R.drawable.icon_check_favorite_grey);
            mAllCheckText.setText(PetStringUtil.getString(R.string.pet_text_644));
            isAllChecked = false;
        }
        // The delete button's state depends only on the ticks, so it is refreshed on every call.
        refreshDeleteButtonStatus();
    }

    private void refreshDeleteButtonStatus() {
        // With no ticks the button gets the gray background and no listener, so taps do nothing;
        // with any tick it gets the other background and mDeleteOnClickListener.
        if(mDeleteCollectBeans.isEmpty()) {
            mDeleteButton.setBackgroundResource( R.drawable.corners_gray_background_small);
            mDeleteButton.setOnClickListener(null);
        } else {
            mDeleteButton.setBackgroundResource( R.drawable.corners_vi_background_small);
            mDeleteButton.setOnClickListener(mDeleteOnClickListener);
        }
    }

    /******************************************删除*********************************************/

    private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            // A copy of the ticked list is sent, so the request's list does not change with later
            // ticks. The original is still needed in onComplete to filter the adapter.
            UserController.getInstance().cancelCollects(getLoginAccount(), new ArrayList<CollectBean>(mDeleteCollectBeans), new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    // The false argument is passed with the progress text; the dialog stays up
                    // until onComplete or onError dismisses it.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
                }

                @Override
                public void onComplete(Controller controller) {
                    getDialogModule().dismissDialog();

                    List<CollectBean> collectBeanList =  mFavoritesRecyclerAdapter.getData();
                    // Dropping matches through Iterator.remove lets elements leave mid-walk;
                    // calling remove on the list inside this loop would break the iteration. This
                    // must run before the ticks are cleared below, because each contains check
                    // reads them.
                    Iterator<CollectBean> collectBeanListIterator = collectBeanList.iterator();
                    while (collectBeanListIterator.hasNext()) {
                        CollectBean collectBean = collectBeanListIterator.next();
                        if (mDeleteCollectBeans.contains(collectBean)) {
                            collectBeanListIterator.remove();
                        }
                    }

                    // Leaving edit mode here restores the title button via initTitleRight. It also
                    // restores the load-more state from before edit mode and re-enables pull-to-refresh.
                    mDeleteCollectBeans.clear();
                    mFavoritesRecyclerAdapter.isEditMode = false;
                    // The filtered list is set before initTitleRight so the title shows the edit
                    // button only when items remain.
                    mFavoritesRecyclerAdapter.setData(collectBeanList);
                    initTitleRight();
                    mToolbar.setVisibility(View.GONE);
                    // This is the only exit from edit mode that restores the snapshot from
                    // mEditOnClickListener.
                    mFavoritesPageDataLoader.setLoadMoreEnabled(mLoadMoreEnabledBeforeEdit);
                    mPullToRefreshView.setEnabled(true);

                    // With load-more back on, the first page is reloaded without cache so paging
                    // restarts from the server's current list. Otherwise nothing more is fetched,
                    // and an emptied list shows the no-data text.
                    if(mFavoritesPageDataLoader.isLoadMoreEnabled()) {
                        mFavoritesPageDataLoader.loadFirstPageData(false);
                    } else {
                        if(mFavoritesRecyclerAdapter.isDataEmpty()) {
                            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_730));
                        }
                    }
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    // On failure the dialog closes and the error detail is shown, while edit mode
                    // and the ticks are kept, so the same selection can be sent again.
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), e.getDetail());
                }
            });
        }
    };

    /******************************************编辑*********************************************/

    private OnNotFastClickListener mEditOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            // Ticks are cleared and refreshAllCheckedButtonStatus runs first, so the select-all
            // row shows unchecked and the delete button starts inactive.
            mDeleteCollectBeans.clear();
            refreshAllCheckedButtonStatus();
            mFavoritesRecyclerAdapter.isEditMode = true;
            // Rows read isEditMode when they are bound, so the flag is set before the redraw.
            mFavoritesRecyclerAdapter.notifyDataSetChanged();
            mToolbar.setVisibility(View.VISIBLE);
            // The right title view now holds the cancel text, which onKeyDown compares against to
            // detect edit mode.
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_802));
            mTitleBar.setRightViewOnClickListener(mCancelEditOnClickListener);
            // The snapshot must be taken before the next line forces the flag to false.
            mLoadMoreEnabledBeforeEdit = mFavoritesPageDataLoader.isLoadMoreEnabled();
            mFavoritesPageDataLoader.setLoadMoreEnabled(false);
            // With load-more and pull-to-refresh off, neither gesture can start a load while items
            // are being ticked.
            mPullToRefreshView.setEnabled(false);
        }

    };

    private OnNotFastClickListener mCancelEditOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            // Leaves edit mode without deleting: ticks are dropped, rows redrawn, the toolbar
            // hidden and the title button set back to the edit text and listener.
            mDeleteCollectBeans.clear();
            mFavoritesRecyclerAdapter.isEditMode = false;
            mFavoritesRecyclerAdapter.notifyDataSetChanged();
            mToolbar.setVisibility(View.GONE);
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_550));
            mTitleBar.setRightViewOnClickListener(mEditOnClickListener);
            // Load-more is switched on unconditionally here; onNext turns it off again after the
            // next page when everything is already loaded.
            mFavoritesPageDataLoader.setLoadMoreEnabled(true);
            mPullToRefreshView.setEnabled(true);
        }

    };

    /**************************************加载我的收藏**************************************/

    private Listener<GetMyCollectsBean> getMyCollectsListener() {
        // One listener serves the cached result and every network page; isLoadFirstData tells
        // whether a result replaces the list or extends it.
        return new Listener<GetMyCollectsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetMyCollectsBean item) {
                // A cached page only fills the list; it never changes load-more, so that decision
                // waits for onNext.
                if(item != null) {
                    if (mFavoritesPageDataLoader.isLoadFirstData()) {
                        mFavoritesRecyclerAdapter.setData(item.collectList);
                    } else {
                        mFavoritesRecyclerAdapter.addDatas(item.collectList);
                    }
                }
                // The select-all and title states are recomputed after every cached result, even a
                // null one.
                refreshAllCheckedButtonStatus();
                initTitleRight();
            }

            @Override
            public void onNext(Controller controller, GetMyCollectsBean item) {
                if (item != null) {
                    if (mFavoritesPageDataLoader.isLoadFirstData()) {
                        mFavoritesRecyclerAdapter.setData(item.collectList);
                    } else {
                        mFavoritesRecyclerAdapter.addDatas(item.collectList);
                    }

                    // When every item was ticked, the new page's items are ticked too, so the
                    // all-checked state survives an appended page. Example: 20 loaded and ticked,
                    // a page of 20 arrives, ticks become 40 and count 40, so it stays checked.
                    if(isAllChecked) {
                        mDeleteCollectBeans.addAll(item.collectList);
                    }

                    // Paging stops when the page is null or empty or the loaded count reaches the
                    // server total in item.count. Example: total 45 with pages of 40 and 5 gives
                    // 45 >= 45, so load-more turns off. The footer is refreshed only when the flag
                    // actually changes, since hasFootView reads it.
                    if(item.collectList == null || item.collectList.isEmpty() || mFavoritesRecyclerAdapter.getDataCount() >= item.count) {
                        if(mFavoritesPageDataLoader.isLoadMoreEnabled()) {
                            mFavoritesPageDataLoader.setLoadMoreEnabled(false);
                            mFavoritesRecyclerAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if(!mFavoritesPageDataLoader.isLoadMoreEnabled()) {
                            mFavoritesPageDataLoader.setLoadMoreEnabled(true);
                            mFavoritesRecyclerAdapter.updateHeaderAndFooter();
                        }

                        // On a first load that leaves fewer items than the page size while more
                        // exist, the next page is requested at once. Example: if getPageSize()
                        // returned 20, the total is 50 and the first page held 10, then 10 < 20
                        // and loadNextPageData runs.
                        if(mFavoritesPageDataLoader.isLoadFirstData() && mFavoritesRecyclerAdapter.getDataCount() < mFavoritesPageDataLoader.getPageSize()) {
                            mFavoritesPageDataLoader.loadNextPageData();
                        }
                    }
                }
                refreshAllCheckedButtonStatus();
                initTitleRight();
            }

            @Override
            public void onComplete(Controller controller) {
                // After a request finishes, an empty adapter shows the no-data text through the
                // loader.
                if(mFavoritesRecyclerAdapter.isDataEmpty()) {
                    mFavoritesPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_730));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // A failure with nothing on screen becomes the loader's failure state with the
                // error detail; with items already shown, the list stays and only a toast appears.
                if(mFavoritesRecyclerAdapter.isDataEmpty()) {
                    mFavoritesPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    /**************************************************titlebar**************************************************/

    private void initTitleBar() {
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_595));
        // The back arrow closes the screen directly, even in edit mode; only the hardware back key
        // leaves edit mode first.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    /**
     * The edit button is shown only when there are items. Each time it is shown, statistics event
     * MY_FAVORITE_EDIT is sent, so this fires on every page load that leaves the list non-empty.
     */
    private void initTitleRight() {
        if (!mFavoritesRecyclerAdapter.isDataEmpty()) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_550));
            mTitleBar.setRightViewOnClickListener(mEditOnClickListener);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_FAVORITE_EDIT));
        } else {
            // With no items the right view is cleared, hidden and given no listener, so edit mode
            // cannot be entered on an empty list.
            mTitleBar.setRightView("");
            mTitleBar.setRightViewIsGone();
            mTitleBar.setRightViewOnClickListener(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Edit mode is detected by comparing the right title text with the cancel-edit string.
        // Back then leaves edit mode instead of closing the screen. Like the cancel button, this
        // path re-enables load-more and pull-to-refresh.
        if (keyCode == KeyEvent.KEYCODE_BACK && mTitleBar.getRightView().getText().equals(PetStringUtil.getString(R.string.pet_text_802))) {
            mDeleteCollectBeans.clear();
            mFavoritesRecyclerAdapter.isEditMode = false;
            mFavoritesRecyclerAdapter.notifyDataSetChanged();
            mToolbar.setVisibility(View.GONE);
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_550));
            mTitleBar.setRightViewOnClickListener(mEditOnClickListener);
            mFavoritesPageDataLoader.setLoadMoreEnabled(true);
            mPullToRefreshView.setEnabled(true);
        } else {
            // Any other key, or back outside edit mode, gets the default handling; the edit-mode
            // branch falls through to return true and consumes the key.
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**************************************事件**************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CollectDeleteEvent event) {
        // Finds the first bean whose raw type and nested id match the event and removes only that
        // one. The image view types are derived in getItemType while the bean keeps type 1 or 7,
        // so the help and moment branches here also match those rows.
        List<CollectBean> list = mFavoritesRecyclerAdapter.getData();
        int count = list.size();
        CollectBean cb;
        // The loop bound is fixed before any removal, so each branch has to break right after
        // removeData; going on would make list.get read past the shortened list.
        for (int i = 0; i < count; i++) {
            cb = list.get(i);
            // Each branch compares the id of that type's nested bean: news and study use newsId,
            // the others use id, and a missing nested bean never matches.
            if (cb.type == FavoritesRecyclerAdapter.TYPE_HELP_POST) {
                if (cb.getExpertHelpBean() != null
                        && cb.getExpertHelpBean().id == event.targetId
                        && cb.type == event.type) {
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            } else if (cb.type == FavoritesRecyclerAdapter.TYPE_ADOPT) {
                if (cb.getAdoptDetailBean() != null
                        && cb.getAdoptDetailBean().id == event.targetId
                        && cb.type == event.type) {
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            } else if (cb.type == FavoritesRecyclerAdapter.TYPE_MATE) {
                if (cb.getMateDetailBean() != null
                        && cb.getMateDetailBean().id == event.targetId
                        && cb.type == event.type) {
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            }  else if (cb.type == FavoritesRecyclerAdapter.TYPE_NEWS) {
                if (cb.getNewsInfoBean() != null
                        && cb.getNewsInfoBean().newsId == event.targetId
                        && cb.type == event.type) {
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            }  else if (cb.type == FavoritesRecyclerAdapter.TYPE_CITYSHOP) {
                if (cb.getBusinessInfoBean() != null
                        && cb.getBusinessInfoBean().id == event.targetId
                        && cb.type == event.type) {
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            }  else if (cb.type == FavoritesRecyclerAdapter.TYPE_STUDY) {
                if (cb.getNewsInfoBean() != null
                        && cb.getNewsInfoBean().newsId == event.targetId
                        && cb.type == event.type) {
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            }  else if (cb.type == FavoritesRecyclerAdapter.TYPE_MOMENT_POST) {
                if (cb.getMomentPostBean() != null
                        && cb.getMomentPostBean().id == event.targetId
                        && cb.type == event.type) {
                    mFavoritesRecyclerAdapter.removeData(i);
                    break;
                }
            }
        }

        // Removing the last item shows the no-data text directly on the loading view.
        if (mFavoritesRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_730));
        }
    }

    /**
     * Maps each CollectBean to a row item by type. Every row shares mDeleteCollectBeans for its
     * tick state and reads isEditMode to decide between ticking and opening a detail screen.
     */
    private class FavoritesRecyclerAdapter extends CommonRcvAdapter<CollectBean> {
        /**
         * Types 1 to 7 come from the bean's type field; 10 and 11 are view types only, derived in
         * getItemType for help and moment posts with images.
         */
        static final int TYPE_HELP_POST = 1;
        static final int TYPE_HELP_IMAGE_POST = 10;
        static final int TYPE_ADOPT = 2;
        static final int TYPE_MATE = 3;
        static final int TYPE_NEWS = 4;
        static final int TYPE_CITYSHOP = 5;
        static final int TYPE_STUDY = 6;
        static final int TYPE_MOMENT_POST = 7;
        static final int TYPE_MOMENT_IMAGE_POST = 11;

        /**
         * Written by the activity's mode switches and read by every row item through isEditMode,
         * so a redraw is needed after each change.
         */
        public boolean isEditMode = false;

        protected FavoritesRecyclerAdapter(List<CollectBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, CollectBean collectBean) {
            // Types 7 and 1 split by whether the post has an image: type 7 becomes 11 and type 1
            // becomes 10. Any other positive type is used as the view type directly. A type-7 bean
            // with no moment post, or a type-1 bean with no help bean, keeps its plain type.
            if (collectBean.type > 0) {
                if (collectBean.type == TYPE_MOMENT_POST) {
                    MomentsPostBean data = collectBean.getMomentPostBean();
                    if (data != null && data.hasImage()) {
                        return TYPE_MOMENT_IMAGE_POST;
                    }
                } else if (collectBean.type == TYPE_HELP_POST) {
                    ExpertHelpBean data = collectBean.getExpertHelpBean();
                    if (data != null && data.hasImage()) {
                        return TYPE_HELP_IMAGE_POST;
                    }
                }
                return collectBean.type;
            }
            // A type of zero or below falls back to the base adapter's choice.
            return super.getItemType(position, collectBean);
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, the list is non-empty and a load is
            // running.
            return mFavoritesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFavoritesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        /**
         * Each branch builds an anonymous row item wired to the same tick list. A row's
         * refreshAllCheckedButtonStatus refreshes only the delete button, so ticking rows one by
         * one does not change the select-all row or isAllChecked.
         */
        @Override
        public AdapterItem<CollectBean> onCreateItem(int viewType) {
            if (viewType == TYPE_HELP_POST) {
                return new MyFavoriteHelpItem() {
                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        // In edit mode a tap opens nothing; outside it, a help post opens its
                        // detail screen by id when the nested bean exists.
                        if( !mFavoritesRecyclerAdapter.isEditMode) {
                            ExpertHelpBean data = model.getExpertHelpBean();
                            if (data != null) {
                                ExpertHelpDetailActivity.launch(getActivity(), data.id);
                            }
                        }
                    }
                };
            } else if (viewType == TYPE_ADOPT) {
                // Adoption rows share the tick wiring above and open the adoption detail screen by
                // id outside edit mode.
                return new MyFavoriteAdoptItem() {
                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if( !mFavoritesRecyclerAdapter.isEditMode) {
                            AdoptDetailBean data = model.getAdoptDetailBean();
                            if (data != null) {
                                AdoptDetailActivity.launch(getActivity(), data.id);
                            }
                        }
                    }
                };
            } else if (viewType == TYPE_MATE) {
                // Mate rows follow the same pattern, opening the mate detail screen by id.
                return new MyFavoriteMateItem() {
                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if( !mFavoritesRecyclerAdapter.isEditMode) {
                            MateDetailBean data = model.getMateDetailBean();
                            if (data != null) {
                                MateDetailActivity.launch(getActivity(), data.id);
                            }
                        }
                    }
                };
            } else  if (viewType == TYPE_NEWS) {
                // News rows choose the detail screen from showType and pass false as the last
                // argument to each launch.
                return new MyFavoriteNewsItem() {
                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if( !mFavoritesRecyclerAdapter.isEditMode) {
                            NewsInfoBean data = model.getNewsInfoBean();
                            if(data != null) {
                                // Any other show type does nothing.
                                if (data.showType == NewsInfoBean.TYPE_HTML_TEXT) {
                                    NewsDetailActivity.launch(getActivity(), data.newsId, false);
                                } else if (data.showType == NewsInfoBean.TYPE_MULTI_IMAGE_TEXT) {
                                    NewsImageTextActivity.launch(getActivity(), data.newsId, false);
                                } else if (data.showType == NewsInfoBean.TYPE_VIDEO_BANNER || data.showType == NewsInfoBean.TYPE_VIDEO) {
                                    NewsVideoDetailActivity.launch(getActivity(), data.newsId, false);
                                }
                            }
                        }
                    }
                };
            } else  if (viewType == TYPE_CITYSHOP) {
                // Shop rows open the shop detail screen by id with null as the third argument.
                return new MyFavoriteCityShopItem() {
                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if( !mFavoritesRecyclerAdapter.isEditMode) {
                            BusinessInfoBean data = model.getBusinessInfoBean();
                            if(data != null) {
                                ShopDetailActivity.launch(getActivity(), data.id, null);
                            }
                        }
                    }
                };
            } else  if (viewType == TYPE_STUDY) {
                // Study rows use the same showType mapping as news rows but open the study
                // screens, which take only the id.
                return new MyFavoriteStudyItem() {
                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if( !mFavoritesRecyclerAdapter.isEditMode) {
                            NewsInfoBean data = model.getNewsInfoBean();
                            if(data != null) {
                                if (data.showType == NewsInfoBean.TYPE_HTML_TEXT) {
                                    StudyDetailActivity.launch(getActivity(), data.newsId);
                                } else if (data.showType == NewsInfoBean.TYPE_MULTI_IMAGE_TEXT) {
                                    StudyImageTextActivity.launch(getActivity(), data.newsId);
                                } else if (data.showType == NewsInfoBean.TYPE_VIDEO_BANNER || data.showType == NewsInfoBean.TYPE_VIDEO) {
                                    StudyVideoDetailActivity.launch(getActivity(), data.newsId);
                                }
                            }
                        }
                    }
                };
            } else if (viewType == TYPE_MOMENT_POST) {
                // Plain moment rows need both the post and its circle, since the detail launch
                // takes the circle id and the post id.
                return new MyFavoriteMomentItem() {
                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if( !mFavoritesRecyclerAdapter.isEditMode) {
                            MomentsPostBean data = model.getMomentPostBean();
                            if (data != null && data.circle != null) {
                                MomentsPostDetailActivity.launch(getActivity(), data.circle.id, data.id, false);
                            }
                        }
                    }
                };
            } else if (viewType == TYPE_MOMENT_IMAGE_POST) {
                // Image moment rows, produced by getItemType from type 7 posts with images, open
                // the same detail screen with the same null checks.
                return new MyFavoriteMomentImageItem() {
                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if( !mFavoritesRecyclerAdapter.isEditMode) {
                            MomentsPostBean data = model.getMomentPostBean();
                            if(data != null && data.circle != null) {
                                MomentsPostDetailActivity.launch(getActivity(), data.circle.id, data.id, false);
                            }
                        }
                    }
                };
            } else if (viewType == TYPE_HELP_IMAGE_POST) {
                // Image help rows, produced from type 1 posts with images, open the same help
                // detail screen as plain help rows.
                return new MyFavoriteHelpImageItem() {
                    @Override
                    public boolean isEditMode() {
                        return mFavoritesRecyclerAdapter.isEditMode;
                    }

                    @Override
                    public void delete(CollectBean model) {
                        mDeleteCollectBeans.add(model);
                    }

                    @Override
                    public void unDelete(CollectBean model) {
                        mDeleteCollectBeans.remove(model);
                    }

                    @Override
                    public boolean isDelete(CollectBean model) {
                        return mDeleteCollectBeans.contains(model);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean model, int position) {
                        if( !mFavoritesRecyclerAdapter.isEditMode) {
                            ExpertHelpBean data = model.getExpertHelpBean();
                            if(data != null) {
                                ExpertHelpDetailActivity.launch(getActivity(), data.id);
                            }
                        }
                    }
                };
            }
            // A view type with no branch gets no row item.
            return null;
        }
    }

}

/*
 * Shows one pet's space page: a pull-to-zoom header with the pet's avatar, name, likes and owner,
 * above a single RecyclerView whose PetInfoAdapter switches among a record list (TAB_RECORD), a
 * share grid (TAB_SHARES) and an info view (TAB_INFO). onSafeCreate reads the ids and builds the
 * views, and onSafeCheckData then starts only the loads whose data is still missing. Each load
 * goes through a controller whose listener fills the adapter and header, first from cache and then
 * from the network. Records and shares are paged by a time cursor the server returns, and per-tab
 * load-more flags let the one shared scroll attacher be restored when the tab changes. When the
 * signed-in account owns the pet, a floating action menu for adding records appears, and EventBus
 * subscribers keep lists and header in step with record, share, notice and account changes made
 * elsewhere.
 */
package callara.client.android.petstar.ui.pet;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetFoodChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AccountPetWeightChangeEvent;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.events.PetNoticeDeleteEvent;
import callara.client.android.library.events.pet.PetRecordAddEvent;
import callara.client.android.library.events.pet.PetRecordDelEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetPetSharesBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.me.EditPetInfoActivity;
import callara.client.android.petstar.ui.shares.IShareLoadMore;
import callara.client.android.petstar.ui.shares.ISharePushMore;
import callara.client.android.petstar.ui.shares.TextPublishActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.BlurImagePostprocessor;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.decoration.GridSpacesItemDecoration;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.drawable.LineDrawable;
import callara.client.android.uilibrary.drawable.SelectDrawable;
import callara.client.android.uilibrary.floatingaction.FloatingActionButton;
import callara.client.android.uilibrary.floatingaction.FloatingActionMenu;
import callara.client.android.uilibrary.floatingaction.SubActionButton;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.mugen.RecyclerViewAttacher;
import callara.client.android.uilibrary.publicview.HonorView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomBase;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import callara.client.android.library.exception.HttpExceptionFilter;

/**
 * 宠物空间
 */
public class PetSpaceActivity extends PetstarActivity implements PetInfoAdapter.OnPetAdapterListener,IShareLoadMore {

    /**
     * Request code for opening PetFoodListActivity as a choice; onSafeActivityResult matches it to
     * read the chosen food from the "result" extra.
     */
    private static final int REQUEST_CODE_CHOICE_FOOD = 24578;
    private static final int REQUEST_CODE_PUBLISH_TEXT = 24579;
    /**
     * Values of mCurrentTab. TAB_RECORD and TAB_SHARES both sit under the share tab button, as its
     * list and grid modes, and setLoadMoreEnable takes the same values as its type.
     */
    public static final int TAB_RECORD = 0;
    public static final int TAB_SHARES = 1;
    public static final int TAB_INFO = 2;
    /**
     * Number of items asked for in each page of records and of shares.
     */
    private static final int mPageSize = 32;
    /**
     * True when the logged-in account owns this pet. It is set once in onSafeCreate, before
     * initView, and decides whether the edit view, the event list load and the floating action
     * menu exist.
     */
    private boolean isMe;
    private View mHeadBackgroundLayout;
    private PullToZoomRecyclerViewEx mPullToZoomRecycleViewEx;
    private TitleBar mTitleBar;
    private RecyclerView mListView;          //宠物详情列表
    /**
     * Days since the pet's go-home time, or -1 when that time is 0; only values above 0 put text
     * into the title.
     */
    private long mBehindDays;  //记录加入的天数
    /**
     * The header's scroll range; the scroll listener splits it into thirds and a quarter to fade
     * the header and the title.
     */
    private int mScrollHeight; //头部可滚动的高度
    private FrescoImageView mHeadBackgroundIcon;  //头部背景
    private RecyclerViewAttacher mLoadMoreAttacher; //滑动监听
    private TextView mNicknameTextView;  //宠物昵称
    private FrescoImageView mIconImageView;  //宠物头像
    private HonorView mLikeNumTextView;   //点赞数徽章
    private PetInfoAdapter mAdapter;
    private ImageView mSwitchToGridView;
    private PetEventListBean mPetEventListBean;  //宠物事件集合
    private UserBean mUserBean;           //用户信息
    /**
     * Set by the record and share listeners while a page request runs; Mugen and loadMore read it
     * so a second page is not started on top of one in flight.
     */
    private boolean isLoading;  //是否在刷新
    private long mUserId;
    private long mPetId;
    private GetPetDetailBean mGetPetDetailBean;
    private View mProgressView;
    private EventWindow mEventDialog;//事件操作Dialog
    private FrescoImageView mIconBgImageView;
    /**
     * Latest request of each kind, kept so the next load of that kind, or onSafeRelease, can
     * cancel it before its listener fires again.
     */
    private Controller mLastGetSharesController;
    private Controller mLastGetRecordController;
    private Controller mLastGetUserDetailController;
    private Controller mLastGetEventController;
    /**
     * Icon path last loaded into the three header images; an unchanged path lets refreshPetInfoUI
     * skip reloading them.
     */
    private String mLastLoadIcon;

    /**
     * States passed to the adapter's notifyLoadingStateChange methods: LOADING while the first
     * page has no cache, NODATA when a load returns nothing to show, FAIL when a load errors with
     * nothing listed, and NONE to clear the state.
     */
    public static final int LOAD_STATUS_LOADING = 0;
    public static final int LOAD_STATUS_NODATA = 1;
    public static final int LOAD_STATUS_FAIL = 2;
    public static final int LOAD_STATUS_NONE = -1;
    private Controller mLastGetPetDetailController;
    /**
     * Paging cursors: 0 asks for the first page, and after each response the cursor holds the
     * response's time value, which is sent back to fetch the next page.
     */
    private long mPageRecordTime = 0L;
    private long mPageShareNum = 0L;//加载数据下一页
    /**
     * One load-more flag per list, because the same attacher serves both; setLoadMoreEnable writes
     * them and switchToList and switchToGrid apply them.
     */
    private boolean isShareLoadMoreEnable;
    private boolean isRecordLoadMoreEnable;
    /**
     * Also tells the record and share listeners' siblings which list is on screen, so
     * setLoadMoreEnable only touches the attacher for the visible list.
     */
    private int mCurrentTab = TAB_RECORD;  //0 record 1 shares 2 info
    private ObjectAnimator mMenuBackgroundAnimationHide;
    private ObjectAnimator mMenuBackgroundAnimationShow;
    private FloatingActionButton mRightLowerButton;
    private FloatingActionMenu mRightLowerMenu;
    private View mMenuBackgroundView;
    private TextView mUserNameTextView;
    private UserAvatarView mUserIcon;
    private ImageView mPetGenderView;
    private View mLoadView;
    private View mTabShare;
    private View mTabInfo;
    private View mTabSwitchLayout;

    /**
     * Grid spacing, added only in grid mode and removed when switching to the list or the info
     * view.
     */
    private RecyclerView.ItemDecoration mItemDecoration;

    /**
     * Opens the space for a pet, or returns to one already open. An open PetSpaceActivity whose
     * key equals the pet id as text (pet 42 gives "42") is brought back with closeToTarget and no
     * new activity starts; otherwise the ids and optional user go into extras named petId, userId
     * and user, which onSafeCreate reads.
     */
    public static void launch(final Activity context, final long petId, long userId, UserBean userBean) {
        // A null context does nothing.
        if (context != null) {
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(PetSpaceActivity.class);
            if (activities != null) {
                for (Activity activity : activities) {
                    PetSpaceActivity petSpaceActivity = (PetSpaceActivity) activity;
                    // The key comes from getActivityKey, which returns the open page's current
                    // mPetId.
                    if (String.valueOf(petId).equals(petSpaceActivity.getActivityKey())) {
                        ActivitiesHelper.getInstance().closeToTarget(activity);
                        return;
                    }
                }
            }
            Intent intent = new Intent(context, PetSpaceActivity.class);
            intent.putExtra("petId", petId);
            intent.putExtra("userId", userId);
            intent.putExtra("user", userBean);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A saved detail bean is restored before anything else; when present, onSafeCheckData does
        // not call loadPetDetailData.
        if(savedInstanceState!=null){
            mGetPetDetailBean = (GetPetDetailBean) savedInstanceState.getSerializable("data");
        }
        mUserBean = (UserBean) getIntent().getSerializableExtra("user");
        mUserId = getIntent().getLongExtra("userId", -1);
        mPetId = getIntent().getLongExtra("petId", -1);
        // Both ids are required; a missing extra reads as -1, so the activity closes before any
        // view is built.
        if (mPetId <= 0 || mUserId <= 0) {
            finish();
            return;
        }
        // isMe has to be known before initView, which uses it to show or hide views and to build
        // the action menu.
        isMe = getLoginAccount().isMyPet(mPetId);
        setContentView(R.layout.activity_other_petinfo);
        initView();
        // Starts on the record list; this also applies the record load-more flag to the attacher,
        // which initView must already have created.
        switchToList();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered after creation and unregistered in onSafeRelease; the subscribers rely on
        // mAdapter already existing, which initView guarantees.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public String getActivityKey() {
        // Compared by launch to find an open page for the same pet; refreshPetInfoUI can overwrite
        // mPetId with the id inside the loaded detail.
        return String.valueOf(mPetId);
    }

    @Override
    protected void onSafeCheckData() {
        // Starts only the loads whose data is still missing, so returning to the page does not
        // refetch what is already shown.
        super.onSafeCheckData();
        // For the owner with a user passed in, the owner row is drawn from that bean without a
        // request; every other case goes through loadUserBean.
        if (isMe && mUserBean != null) {
            refreshPetUserInfo();
        } else {
            loadUserBean();
        }
        // Event choices are only needed by the owner's event dialog, and are loaded once since
        // mPetEventListBean stays set afterwards.
        if (isMe && mPetEventListBean == null) {
            loadPetRecordEventList();
        }
        if (mGetPetDetailBean == null) {
           loadPetDetailData();
        }
        // The info tab has no paged list of its own.
        if (mCurrentTab == TAB_RECORD) {
            // Only the visible list is loaded, from its first page, and only while the adapter
            // holds none of it.
            if (mAdapter.isPetRecordEmpty()) {
                loadRecordListData(true);
            }
        } else if (mCurrentTab == TAB_SHARES) {
            if (mAdapter.isPetShareEmpty()) {
                loadShareGridData(true);
            }
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        initTitleBar();
        // Header height is the screen width times 32 over 45 with integer division; a
        // 1080-pixel-wide screen gives 768.
        final int headHeight = ScreenUtils.getScreenWidth(getContext()) * 32 / 45;
        //头部高度减去标题栏和状态栏高度
        mScrollHeight = headHeight - TitleBar.getTitleBarAndStatusBarHeight(getContext());
        // The pull-to-zoom view wraps the RecyclerView; mListView is that inner list, shared by
        // all three tabs.
        mPullToZoomRecycleViewEx = (PullToZoomRecyclerViewEx) findViewById(R.id.other_petinfo_pull_zoom_view);
        mListView = mPullToZoomRecycleViewEx.getPullRootView();
        //瀑布流布局
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        mListView.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new PetInfoAdapter(getActivity());
        mAdapter.setPetAdapterListener(PetSpaceActivity.this);
        mAdapter.setIsMe(isMe);
        mListView.setAdapter(mAdapter);
        // Built once with the same span count of 4 as the layout manager, so the tab switches can
        // add and remove this one instance.
        mItemDecoration = new GridSpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.height_3px), 4, true);
        mMenuBackgroundView = findViewById(R.id.menu_background);
        // Tapping the dimmed background closes the action menu; that background is only shown
        // while the menu is open, and the menu exists only for the owner.
        mMenuBackgroundView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mRightLowerMenu.close(true);
            }
        });
        // Created for every viewer, but only the owner's action menu shows it and only the owner
        // loads its event choices.
        mEventDialog = new EventWindow(getActivity());

        mTabSwitchLayout = findViewById(R.id.head_layout);
        mTabShare = findViewById(R.id.tab_shares_layout);
        mTabInfo = findViewById(R.id.tab_info_layout);
        mSwitchToGridView = (ImageView) findViewById(R.id.switch_mode);

        // The tab buttons call the same onClickShare and onClickInfo that the adapter can call
        // through its listener.
        mTabShare.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickShare();
            }
        });
        mTabInfo.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickInfo();
            }
        });


        //主页
        RelativeLayout headLayout = (RelativeLayout) layoutInflater.inflate(R.layout.other_pet_space_head, null);
        // The head layout scrolls with the list while the zoom view behind it stretches on pull;
        // the header is sized to the screen width by headHeight.
        mPullToZoomRecycleViewEx.setHeaderView(headLayout);
        View zoomView = layoutInflater.inflate(R.layout.other_pet_space_zoom, null);

        mPullToZoomRecycleViewEx.setHeaderViewSize(ScreenUtils.getScreenWidth(getContext()), headHeight);
        mPullToZoomRecycleViewEx.setZoomView(zoomView);

        mProgressView = headLayout.findViewById(R.id.progress);
        mLoadView = headLayout.findViewById(R.id.load_view);

        View userInfoLayout = headLayout.findViewById(R.id.user_info_layout);
        // The owner row links to the owner's own space, and is hidden when the owner is viewing.
        userInfoLayout.setVisibility(isMe ? View.GONE : View.VISIBLE);
        userInfoLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UserSpaceActivity.launch(getActivity(), mUserId, null);
            }
        });
        mIconImageView = (FrescoImageView) headLayout.findViewById(R.id.icon);
        TextView petInfoEditView = (TextView) headLayout.findViewById(R.id.edit_view);  //编辑宠物资料
        mHeadBackgroundIcon = (FrescoImageView) findViewById(R.id.head_background_icon);
        mHeadBackgroundLayout = findViewById(R.id.head_background);
        // The blurred background bar is as tall as the header but shifted up by mScrollHeight, so
        // only a strip the height of the title and status bars shows; with a 768-pixel header and
        // mScrollHeight 568, 200 pixels remain visible.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mHeadBackgroundLayout.getLayoutParams();
        params.height = headHeight;
        params.topMargin = - mScrollHeight;
        mHeadBackgroundLayout.setLayoutParams(params);

        mNicknameTextView = (TextView) headLayout.findViewById(R.id.nickname);
        mLikeNumTextView = (HonorView) headLayout.findViewById(R.id.like_num_txt); //点赞数徽章
        mUserNameTextView = (TextView) headLayout.findViewById(R.id.user_name);
        mUserIcon = (UserAvatarView) headLayout.findViewById(R.id.user_icon);
        mPetGenderView = (ImageView) headLayout.findViewById(R.id.pet_gender);
        mIconBgImageView = (FrescoImageView) zoomView.findViewById(R.id.icon_bg);
        mIconBgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Editing is offered only to the owner; the editor receives the current detail bean, which
        // is null until a detail load has finished.
        petInfoEditView.setVisibility(isMe ? View.VISIBLE : View.GONE);
        petInfoEditView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                EditPetInfoActivity.launch(PetSpaceActivity.this, mGetPetDetailBean);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                    CommonStatistics.MY_PET_INFO_EDIT
                ));
            }
        });
        //在列表和宫格之间切换
        mSwitchToGridView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The button toggles the share tab between list and grid; its tag records the
                // chosen mode, 1 for grid and 0 for list, which onClickShare reads to reopen that
                // mode. The button is hidden on the info tab.
                if (mCurrentTab == TAB_RECORD) {
                    switchToGrid();
                    mSwitchToGridView.setTag(1);
                    mSwitchToGridView.setImageResource(R.drawable.switch_to_list);
                } else {
                    switchToList();
                    mSwitchToGridView.setImageResource(R.drawable.switch_to_grid);
                    mSwitchToGridView.setTag(0);
                }
            }
        });

       //点赞
        mLikeNumTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Only the owner opens the like page, and only once both the user and the detail
                // are loaded; the URL carries the owner's icon, display name and the like count.
                if(isMe&&mUserBean!=null&&mGetPetDetailBean!=null){
                    PublicWebViewActivity.launch(getActivity(),
                            WebUrlConfig.getLikeUrl(mUserBean.getWebIconUri().toString(),
                                    mUserBean.getDisplayName(), String.valueOf(mGetPetDetailBean.likeNum)),
                            PetStringUtil.getString(R.string.pet_text_165));
                }
            }
        });
        mIconImageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Tapping the avatar opens the full pet icon, but only after the detail has
                // loaded.
                if(mGetPetDetailBean!=null&&mGetPetDetailBean.pet!=null){

                    ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(mGetPetDetailBean.pet.getIcon()));
                }
            }
        });
        //加载更多用Mugen
        mLoadMoreAttacher = Mugen.with(mListView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

            // Starts loading ahead sooner on Wi-Fi, at an offset of 3 items instead of 2.
            mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 3 : 2);
        //开始加载更多
        mLoadMoreAttacher.start();
        //滑动监听
        mLoadMoreAttacher.setOnScrollListener(new RecyclerView.OnScrollListener() {  //为recyclerView添加滑动监听器
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fades the header and title by how far the header has scrolled, in bands of
                // mScrollHeight. With mScrollHeight 600: offset 500 is in the top band, so the
                // title alpha is (500-400)/200 = 0.5 and the header is hidden; offset 300 is in
                // the middle band, so the header alpha is 1-(300-200)/200 = 0.5 and the title is
                // hidden; offset 75 is in the lowest band, so the days title shows at
                // 0.7-75*0.7/150 = 0.35 with the header opaque.
                View viewPager = mPullToZoomRecycleViewEx.getHeaderView();
                int offset = mPullToZoomRecycleViewEx.getHeaderOffset();
                // Once the offset reaches mScrollHeight, or the header is off screen, the else
                // branch pins the tab bar and background bar and shows the pet name at full alpha.
                if (offset < mScrollHeight && mPullToZoomRecycleViewEx.isHeadVisible()) {
                    if (offset >= mScrollHeight / 3 * 2) {
                        mTabSwitchLayout.setVisibility(View.GONE);
                        mHeadBackgroundLayout.setVisibility(View.GONE);
                        float alpha = ((float) (offset - mScrollHeight * 2 / 3)) * 1.0F / (mScrollHeight / 3);
                        mTitleBar.getTitleView().setAlpha(alpha);
                        viewPager.setAlpha(0);
                        // The name needs the detail; before it loads the title keeps its current
                        // text and only its alpha changes.
                        if (mGetPetDetailBean != null) {
                            mTitleBar.setTitleView(mGetPetDetailBean.pet.name);
                            mTitleBar.getTitleView().setTextSize(16);
                        }
                    } else if (offset >= mScrollHeight / 3 && offset > mScrollHeight / 3) {
                        mTabSwitchLayout.setVisibility(View.GONE);
                        mHeadBackgroundLayout.setVisibility(View.GONE);
                        float alpha = (float) (offset - mScrollHeight / 3) * 1.0F / (mScrollHeight / 3);
                        mTitleBar.getTitleView().setAlpha(0);
                        viewPager.setAlpha(1 - alpha);
                    } else if (offset < mScrollHeight / 4) {
                        mTabSwitchLayout.setVisibility(View.GONE);
                        mHeadBackgroundLayout.setVisibility(View.GONE);
                        // Near the top the title shows the days text instead of the pet name.
                        refreshTitleWithBehindTime();
                        float alpha = offset * 0.7f / (mScrollHeight / 4);
                        mTitleBar.getTitleView().setAlpha(0.7F - alpha);
                        viewPager.setAlpha(1);
                    }
                } else {
                    mTabSwitchLayout.setVisibility(View.VISIBLE);
                    mHeadBackgroundLayout.setVisibility(View.VISIBLE);
                    if (mGetPetDetailBean != null) {
                        mTitleBar.setTitleView(mGetPetDetailBean.pet.name);
                        mTitleBar.getTitleView().setTextSize(16);
                    }
                    mTitleBar.getTitleView().setAlpha(1);
                    viewPager.setAlpha(0);
                }
            }
        });

        mPullToZoomRecycleViewEx.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {  //加载覆盖背景变化
                // Maps the pull distance onto the loading icon: a pull value of -150 with 100 dp
                // equal to 300 pixels gives alpha 0.5 and a 180-degree turn.
                float alpha = -newScrollValue*1.0f/ ScreenUtils.dp2px(getContext(), 100.0F);
                mLoadView.setAlpha(alpha);
                mLoadView.setRotation(360*alpha);
                mLoadView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPullZoomEnd(boolean isNeedRefresh) {
                // A pull long enough to refresh reloads the visible list from its first page plus
                // the detail, and the info tab reloads only the detail; the icon is then hidden by
                // hideProgress in those listeners. A short pull hides it at once.
                if (isNeedRefresh) {
                    if (mCurrentTab == TAB_RECORD) {
                        loadRecordListData(true);
                    } else if (mCurrentTab == TAB_SHARES) {
                        loadShareGridData(true);
                    }
                    loadPetDetailData();
                } else {
                    mLoadView.setAlpha(0);
                    mLoadView.setVisibility(View.GONE);
                }
            }
        });

        mEventDialog.setOnRecordEventChoiceListener(new EventWindow.OnRecordEventChoiceListener() {
            @Override
            public void onRecordEventChoice(PetEventBean petEventBean) {
                // Only errors are handled here; the new record reaches the list through the
                // PetRecordAddEvent subscriber when that event is posted.
                PetController.getInstance().petRecordAddEvent(getLoginAccount(), mPetId, petEventBean, new Listener<PetRecordBean>() {
                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        ToastUtils.show(getApplicationContext(), exception.getDetail());
                    }
                });
            }
        });
        // Everything in this block exists only for the owner, so mRightLowerButton and
        // mRightLowerMenu stay null for other viewers and later uses check isMe or null first.
        if(isMe){
            RelativeLayout menuLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.menu_icon_layout, null);
            final ImageView fabIconNew = (ImageView) menuLayout.findViewById(R.id.icon);
            final TextView fabTextNew = (TextView) menuLayout.findViewById(R.id.label);
            fabIconNew.setImageDrawable(ContextCompat.getDrawable(BaseApplication.app,R.drawable.space_add_record));
            int iconSize =  getContext().getResources().getDimensionPixelSize(R.dimen.action_button_margin);
            // The main button's size is six times the action_button_margin dimension.
            mRightLowerButton =
                new FloatingActionButton.Builder(this, iconSize * 6).setContentView(menuLayout).build();

            // One builder makes all four sub buttons at 36 dp, with only the content view changed
            // between builds.
            SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(this, ScreenUtils.dp2px(getContext(), 36.0F));
            RelativeLayout actionLayout1 = (RelativeLayout) getLayoutInflater().inflate(R.layout.action_button_layout, null);
            RelativeLayout actionLayout2 = (RelativeLayout) getLayoutInflater().inflate(R.layout.action_button_layout, null);
            RelativeLayout actionLayout3 = (RelativeLayout) getLayoutInflater().inflate(R.layout.action_button_layout, null);
            RelativeLayout actionLayout4 = (RelativeLayout) getLayoutInflater().inflate(R.layout.action_button_layout, null);

            final ImageView rlIcon1 = (ImageView) actionLayout1.findViewById(R.id.icon);
            final ImageView rlIcon2 = (ImageView) actionLayout2.findViewById(R.id.icon);
            final ImageView rlIcon3 = (ImageView) actionLayout3.findViewById(R.id.icon);
            final ImageView rlIcon4 = (ImageView) actionLayout4.findViewById(R.id.icon);
            final TextView textView1 = (TextView) actionLayout1.findViewById(R.id.text);
            final TextView textView2 = (TextView) actionLayout2.findViewById(R.id.text);
            final TextView textView3 = (TextView) actionLayout3.findViewById(R.id.text);
            final TextView textView4 = (TextView) actionLayout4.findViewById(R.id.text);

            textView1.setText(PetStringUtil.getString(R.string.pet_text_567));
            textView2.setText(PetStringUtil.getString(R.string.pet_text_1401));
            textView3.setText(PetStringUtil.getString(R.string.pet_text_36));
            textView4.setText(PetStringUtil.getString(R.string.pet_text_1244));
            rlIcon1.setImageDrawable(ContextCompat.getDrawable(BaseApplication.app,R.drawable.pet_info_event));
            rlIcon2.setImageDrawable(ContextCompat.getDrawable(BaseApplication.app,R.drawable.pet_info_video));
            rlIcon3.setImageDrawable(ContextCompat.getDrawable(BaseApplication.app,R.drawable.pet_info_camera));
            rlIcon4.setImageDrawable(ContextCompat.getDrawable(BaseApplication.app,R.drawable.pet_info_text));
            final SubActionButton actionBtn1 = rLSubBuilder.setContentView(actionLayout1).build();
            final SubActionButton actionBtn2 = rLSubBuilder.setContentView(actionLayout2).build();
            final SubActionButton actionBtn3 = rLSubBuilder.setContentView(actionLayout3).build();
            final SubActionButton actionBtn4 = rLSubBuilder.setContentView(actionLayout4).build();

            // Shared by the four sub buttons; v is the clicked SubActionButton, matched by equals,
            // and the fourth one falls through to the final text-publishing branch.
            View.OnClickListener rlClickListener = new OnClickListener() {
                @Override
                public void onSafeClick(final View v) {
                    // The menu closes first and the chosen action runs 500 ms later through the
                    // base activity's delayed runOnUiThread.
                    mRightLowerMenu.close(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (v.equals(actionBtn1)) {
                                mEventDialog.show(getWindow().getDecorView());
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                                    CommonStatistics.MY_PET_EVENT_RECORD
                                ));
                            } else if (v.equals(actionBtn2)) {
                                // Video and photo launch nothing when
                                // InterceptUtils.interceptAvatar returns true; the event dialog
                                // and text publishing have no such check.
                                if (!InterceptUtils.interceptAvatar()) {
                                    getPickerModule().launchRecorderToShare(mPetId,true);
                                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                                        CommonStatistics.MY_PET_VIDEO_RECORD
                                    ));
                                }
                            } else if (v.equals(actionBtn3)) {
                                if (!InterceptUtils.interceptAvatar()) {
                                    ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                                            .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                            .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_251))
                                            .setCancelableOnTouchOutside(true)
                                            .setListener(new ActionSheet.ActionSheetListener() {
                                                @Override
                                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                                }

                                                @Override
                                                public void onOtherButtonClick(ActionSheet actionSheet, final int index) {
                                                    // Index 0 is the first other button, the camera, and
                                                    // index 1 the picker; their statistics differ only
                                                    // in the extra "1" or "2".
                                                    if (index == 0) {
                                                        getPickerModule().launchCameraToShareForResult(mPetId, true);
                                                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                                                            CommonStatistics.MY_PET_PHOTO_CAMERA, "1"
                                                        ));
                                                    } else if (index == 1) {
                                                        getPickerModule().launchPickerToShareForResult(mPetId, true);
                                                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                                                            CommonStatistics.MY_PET_PHOTO_CAMERA, "2"
                                                        ));
                                                    }
                                                }
                                            }).show();
                                }
                            } else {
                                TextPublishActivity.launch(PetSpaceActivity.this, mPetId);
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                                    CommonStatistics.MY_PET_TEXT_RECORD
                                ));
                            }
                        }
                    }, 500L);
                }
            };
            actionBtn1.setOnClickListener(rlClickListener);
            actionBtn2.setOnClickListener(rlClickListener);
            actionBtn3.setOnClickListener(rlClickListener);
            actionBtn4.setOnClickListener(rlClickListener);

            // The menu fans the four sub buttons out from the main button; its listener swaps the
            // main icon, hides its label and dims the page while open.
            mRightLowerMenu = new FloatingActionMenu.Builder(this)
                    .addSubActionView(actionBtn1)
                    .addSubActionView(actionBtn2)
                    .addSubActionView(actionBtn3)
                    .addSubActionView(actionBtn4)
                    .attachTo(mRightLowerButton)
                    .build();
            mRightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
                @Override
                public void onMenuOpened(FloatingActionMenu menu) {
                    fabIconNew.setImageResource(R.drawable.space_add_record_close);
                    fabTextNew.setVisibility(View.GONE);
                    showMenuBackground();
                }

                @Override
                public void onMenuClosed(FloatingActionMenu menu) {
                    fabIconNew.setImageResource(R.drawable.space_add_record);
                    fabTextNew.setVisibility(View.VISIBLE);
                    hideMenuBackground();
                }
            });
        }
    }

    private void loadUserBean() {
        // Without a passed user, a placeholder holding only the uid is made, so later code has a
        // non-null bean before any response.
        if (mUserBean == null) {
            mUserBean = new UserBean();
            mUserBean.uid = mUserId;
        }
        // For the owner only the cached result is used; for others the cached and then the network
        // result each replace mUserBean and redraw the owner row.
        if (isMe) {
            UserController.getInstance().getMyUserInfo(getLoginAccount(), true, new Listener<UserInfoBean>() {
                @Override
                public void onCacheComplete(Controller controller, UserInfoBean data) {
                    mUserBean = data.user;
                    refreshPetUserInfo();
                }
            });
        } else {
            mLastGetUserDetailController = UserController.getInstance().getUserInfo(getLoginAccount(), mUserId, new Listener<UserInfoBean>() {

                @Override
                public void onCacheComplete(Controller controller, UserInfoBean data) {
                    mUserBean = data.user;
                    refreshPetUserInfo();
                }

                @Override
                public void onNext(Controller controller, UserInfoBean data) {
                    mUserBean = data.user;
                    refreshPetUserInfo();
                }
            });
        }
    }

    /**
     * One listener for every detail load, so cache hits, network results and errors all drive the
     * header, adapter info and spinner from here.
     */
    private Listener<GetPetDetailBean> mGetPetDetailListener = new Listener<GetPetDetailBean>() {

        @Override
        public void onStart(Controller controller) {
            //加载动画
            showProgress();
        }

        @Override
        public void onCacheComplete(Controller controller, GetPetDetailBean data) {
            refreshPetInfoUI(data);  //加载缓存宠物详情信息
        }

        @Override
        public void onCacheFail(Controller controller) {
            // With no cached detail the info view shows loading until onNext or onError replaces
            // the state.
            mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_LOADING);
        }

        @Override
        public void onNext(Controller controller, GetPetDetailBean data) {  //宠物详情更新
            refreshPetInfoUI(data);
            hideProgress();
            // A successful network load clears the info view's loading state whatever it was.
            mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_NONE);
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            super.onError(controller, exception);
            ToastUtils.show(getApplicationContext(), exception.getDetail());
            hideProgress();
            mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_FAIL);
            // A pet-deleted error closes the page after the toast.
            if(exception.getCode()==HttpExceptionFilter.PET_DELETED){
               finish();
            }
        }
    };

    /**
     * A refresh restarts at cursor 0; otherwise the cursor from the last response asks for the
     * next page. Cancelling the previous request first keeps one record load pending, so the
     * listener's cursor checks only ever see one response.
     */
    public void loadRecordListData(boolean refresh) {
        if (refresh) {
            mPageRecordTime = 0;
        }
        cancelController(mLastGetRecordController);
        mLastGetRecordController = PetController.getInstance().getUserRecordList(getLoginAccount(), refresh, mPetId, mPageSize, mPageRecordTime, mGetPetRecordListener);
    }

    /**
     * Same pattern as loadRecordListData for shares, with the cursor passed before the page size.
     */
    public void loadShareGridData(boolean refresh) {
        if (refresh) {
            mPageShareNum = 0;
        }
        cancelController(mLastGetSharesController);
        mLastGetSharesController = ShareController.getInstance().getPetShares(getLoginAccount(), refresh, mPetId, mPageShareNum, mPageSize, mGetPetSharesListener);
    }

    /**
     * Cancels any earlier detail request so mGetPetDetailListener only hears the latest one.
     */
    public void loadPetDetailData() {
        cancelController(mLastGetPetDetailController);
        mLastGetPetDetailController = PetController.getInstance().getPetDetail(getLoginAccount(), true, mPetId, mGetPetDetailListener);
    }

    /**
     * Called by Mugen; on the info tab, reaching the end reloads the detail instead of a page.
     */
    private void loadMoreData() {
        if (mCurrentTab == TAB_RECORD) {//日志
            loadRecordListData(false);
        } else if (mCurrentTab == TAB_SHARES) {//动态
            loadShareGridData(false);
        } else {//详情
            loadPetDetailData();
        }
    }

    /**
     * Listener for share pages. A cache hit always replaces the grid, while network pages replace
     * it when the cursor is 0 and append to it otherwise.
     */
    private Listener<GetPetSharesBean> mGetPetSharesListener = new Listener<GetPetSharesBean>() {

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            showProgress();
            isLoading = true;
        }

        @Override
        public void onCacheComplete(Controller controller, GetPetSharesBean data) {
            mAdapter.setData(data.shares);
        }

        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);
            // Only the first page shows the loading state, so later pages keep the current items
            // on screen.
            if (mPageShareNum <= 0) {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_LOADING);
            }
        }

        @Override
        public void onNext(Controller controller, GetPetSharesBean data) {

            // The replace-or-append choice reads the cursor before it is overwritten with
            // data.time just below.
            if (mPageShareNum == 0) {
                mAdapter.setData(data.shares);
            } else {
                mAdapter.addData(data.shares);
            }
            hideProgress();
            mPageShareNum = data.time;
            isLoading = false;
            // Loading more stops when a page is empty or the grid already holds data.count shares.
            // With a count of 40, a first page of 32 leaves it on, and a second page of 8 brings
            // the grid to 40 and turns it off.
            if (data.shares == null || data.shares.isEmpty()) {
                setLoadMoreEnable(TAB_SHARES, false);
            } else {
                if (mAdapter.getShareBeans() != null && mAdapter.getShareBeans().size() >= data.count) {
                    setLoadMoreEnable(TAB_SHARES, false);
                } else {
                    setLoadMoreEnable(TAB_SHARES, true);
                }
            }

            // The empty state depends on everything the adapter holds after the merge, not on this
            // page alone.
            if (mAdapter.getShareBeans() != null && mAdapter.getShareBeans().size() != 0) {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_NONE);
            } else {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_NODATA);
            }
            //把新加载的动态id交给顶部页面
            if (data.shares != null && !data.shares.isEmpty()) {
                // The new share ids go, in page order, to the top activity only when it implements
                // ISharePushMore, which this activity does not.
                Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                if (activity != null && activity instanceof ISharePushMore) {
                    List<Long> shareIds = new ArrayList<>();
                    for (int i = 0, size = data.shares.size(); i < size; i++) {
                        shareIds.add(Long.valueOf(data.shares.get(i).id));
                    }
                    ((ISharePushMore) activity).pushMore(shareIds);
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            super.onError(controller, exception);
            ToastUtils.show(getApplicationContext(), exception.getDetail());
            hideProgress();
            isLoading = false;
            // The fail state appears only when nothing is listed; otherwise the toast alone
            // reports the error and the items stay.
            if (mAdapter.getShareBeans() == null || mAdapter.getShareBeans().size() == 0) {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_FAIL);
            }
            // Load more is switched back on after a failure so the next scroll to the end retries
            // with the unchanged cursor.
            mLoadMoreAttacher.setLoadMoreEnabled(true);
            isShareLoadMoreEnable = true;
        }
    };

    /**
     * Listener for record pages, taking the same steps as the share listener except that the
     * cursor is stored last.
     */
    private Listener<GetUserRecordListBean> mGetPetRecordListener = new Listener<GetUserRecordListBean>() {

        @Override
        public void onStart(Controller controller) {
            showProgress();
            isLoading = true;
        }

        @Override
        public void onCacheComplete(Controller controller, GetUserRecordListBean data) {
            mAdapter.setRecordBeans(data.records);
        }

        @Override
        public void onCacheFail(Controller controller) {
            // As with shares, only a first-page cache miss shows the loading state.
            if (mPageRecordTime <= 0) {
                mAdapter.notifyLoadingStateChangeOnRecord(LOAD_STATUS_LOADING);
            }
        }

        @Override
        public void onNext(Controller controller, GetUserRecordListBean data) {
            if (mPageRecordTime == 0) {
                mAdapter.setRecordBeans(data.records);
            } else {
                mAdapter.addRecordBeans(data.records);
            }
            hideProgress();
            isLoading = false;
            if (data.records == null || data.records.isEmpty()) {
                // Same stop rule as shares: an empty page, or the adapter holding at least
                // data.count records.
                setLoadMoreEnable(TAB_RECORD, false);
            } else {
                if (mAdapter.getUserRecords().size() >= data.count) {
                    setLoadMoreEnable(TAB_RECORD, false);
                } else {
                    setLoadMoreEnable(TAB_RECORD, true);
                }
            }
            if (mAdapter.getUserRecords() != null && mAdapter.getUserRecords().size() != 0) {
                mAdapter.notifyLoadingStateChangeOnRecord(LOAD_STATUS_NONE);
            } else {
                mAdapter.notifyLoadingStateChangeOnRecord(LOAD_STATUS_NODATA);
            }
            // Stored only after the replace-or-append check, which has to see the old value.
            mPageRecordTime = data.time;
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            super.onError(controller, exception);
            ToastUtils.show(getApplicationContext(), exception.getDetail());
            hideProgress();
            isLoading = false;
            if (mAdapter.getUserRecords() == null || mAdapter.getUserRecords().size() == 0) {
                mAdapter.notifyLoadingStateChangeOnRecord(LOAD_STATUS_FAIL);
            }
            mLoadMoreAttacher.setLoadMoreEnabled(true);
            isRecordLoadMoreEnable = true;
        }
    };




    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Each stored request is cancelled so none of their listeners reach the views after
        // release.
        cancelController(mLastGetUserDetailController);
        cancelController(mLastGetPetDetailController);
        cancelController(mLastGetRecordController);
        cancelController(mLastGetSharesController);
        cancelController(mLastGetEventController);
        // Pairs with the register call in onSafePostCreate.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }


    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // Transparent so the header shows through; the scroll listener only changes the title's
        // alpha, text and size.
        mTitleBar.setBackgroundColor(0);
        mTitleBar.setRightView(R.drawable.selector_ic_pet_card);
        mTitleBar.setTitleViewColor(ContextCompat.getColor(BaseApplication.app,R.color.white));
        // Returning true consumes touches that reach the bar itself, so they do not pass to the
        // list behind it; its left and right buttons still receive their clicks first.
        mTitleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the pet card with whatever detail and user are loaded, either of which can
                // still be null.
                PetCardActivity.launch(PetSpaceActivity.this, mGetPetDetailBean, mUserBean);
            }
        });
    }

    /**
     * Resets the pull icon's alpha and rotation before showing the spinner, so no leftover pull
     * state remains.
     */
    public void showProgress() {
        mLoadView.setAlpha(0);
        mLoadView.setRotation(0);
        mLoadView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {

        // Hides 400 ms later through the base activity's delayed runOnUiThread, so the spinner
        // stays up that long after each response.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadView.setAlpha(0);
                mLoadView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
            }
        }, 400L);

    }

    /**
     * Type is TAB_RECORD or TAB_SHARES. The flag is always stored, but the attacher is
     * changed only when that tab is showing. switchToList and switchToGrid restore it from the
     * flag.
     */
    private void setLoadMoreEnable(int type, boolean enable) {
        if (mCurrentTab == type) {
            mLoadMoreAttacher.setLoadMoreEnabled(enable);
        }
        // Other types, such as TAB_INFO, leave both flags unchanged.
        if (type == TAB_RECORD) {
            isRecordLoadMoreEnable = enable;
        } else if (type == TAB_SHARES) {
            isShareLoadMoreEnable = enable;
        }
    }

    /**
     * Puts the header back in its unscrolled look: days title at alpha 0.7, header opaque, tab bar
     * hidden. Each tab switch calls it because the list scrolls back to the top.
     */
    public void clearViewsVisibility() {
        mTitleBar.getTitleView().setAlpha(0.7f);
        refreshTitleWithBehindTime();
        mPullToZoomRecycleViewEx.getHeaderView().setAlpha(1);
        mTabSwitchLayout.setVisibility(View.GONE);
    }

    /**
     * Record list mode of the share tab. It loads nothing itself; onSafeCheckData, pulls and
     * load-more do.
     */
    private void switchToList(){
        mCurrentTab = TAB_RECORD;
        clearViewsVisibility();
        // The LineDrawable background belongs to this mode only; grid and info clear it with color
        // 0.
        mListView.setBackgroundDrawable(new LineDrawable(getContext()));
        mListView.smoothScrollToPosition(0);
        mAdapter.switchToShareList();
        refreshTabLayout();
        mHeadBackgroundLayout.setVisibility(View.GONE);
        mSwitchToGridView.setVisibility(View.VISIBLE);
        // Removing a decoration that is not attached changes nothing, so this also holds on the
        // first call from onSafeCreate.
        mListView.removeItemDecoration(mItemDecoration);
        // Restores the record list's own load-more state, not the share grid's.
        mLoadMoreAttacher.setLoadMoreEnabled(isRecordLoadMoreEnable);
        if (isMe) {
            mRightLowerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Grid mode of the share tab. Every caller reaches it only while the grid is not showing, so
     * the spacing decoration is added once.
     */
    private void switchToGrid() {
        mCurrentTab = TAB_SHARES;
        clearViewsVisibility();
        mListView.setBackgroundColor(0);
        mAdapter.switchToShareGrid();
        refreshTabLayout();
        mListView.smoothScrollToPosition(0);
        mHeadBackgroundLayout.setVisibility(View.GONE);
        mSwitchToGridView.setVisibility(View.VISIBLE);
        mListView.addItemDecoration(mItemDecoration);
        mLoadMoreAttacher.setLoadMoreEnabled(isShareLoadMoreEnable);
        // The first visit to the grid loads the first page of shares.
        if (mAdapter.getShareBeans() == null || mAdapter.getShareBeans().size() == 0) {//没加载过
            loadShareGridData(true);
        }
        if (isMe) {
            mRightLowerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Info view: the mode switch and the action button are hidden, and an open menu closes without
     * animation first.
     */
    private void switchToInfo() {
        mCurrentTab = TAB_INFO;
        clearViewsVisibility();
        mAdapter.switchToInfo();
        mListView.setBackgroundColor(0);
        mListView.smoothScrollToPosition(0);
        refreshTabLayout();
        mTabSwitchLayout.setVisibility(View.GONE);
        mHeadBackgroundLayout.setVisibility(View.GONE);
        mSwitchToGridView.setVisibility(View.GONE);
        mListView.removeItemDecoration(mItemDecoration);
        if (isMe) {
            if (mRightLowerMenu.isOpen()) {
                mRightLowerMenu.close(false);
            }
            mRightLowerButton.setVisibility(View.GONE);
        }
    }

    private void refreshTabLayout() {
        // View.findViewById matches the view itself first, so these resolve to mTabShare and
        // mTabInfo; the share button stays selected in both list and grid modes.
        SelectDrawable.selectView(mTabShare.findViewById(R.id.tab_shares_layout), mCurrentTab == TAB_RECORD || mCurrentTab == TAB_SHARES);
        SelectDrawable.selectView(mTabInfo.findViewById(R.id.tab_info_layout), mCurrentTab == TAB_INFO);
    }

    /**
     * Null data is ignored. The detail's pet id replaces mPetId, and the header images reload only
     * when the icon path has changed.
     */
    private void refreshPetInfoUI(GetPetDetailBean data) {

        if(data != null){
            boolean refreshIcon = true;
            // An empty last path always reloads, as on the first call when mLastLoadIcon is still
            // null.
            if(!TextUtils.isEmpty(mLastLoadIcon)&&data.pet!=null&&mLastLoadIcon.equals(data.pet.getIcon())){
                refreshIcon = false;
            }
            mGetPetDetailBean = data;
            mPetId = mGetPetDetailBean.pet.id;
            mAdapter.setPetDetail(data);
            if(refreshIcon){
                mLastLoadIcon = mGetPetDetailBean.pet.getIcon();
                Uri uri = null;
                Uri iconUri = null;
                // With an empty icon both URIs stay null, clearing the zoom background and the
                // avatar.
                if(!TextUtils.isEmpty(mLastLoadIcon)){
                    uri = UriUtils.parseUri(ImageDisplayer.getWebP480PicUrl(mLastLoadIcon));
                    iconUri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mLastLoadIcon));
                }
                // Both backgrounds use the 480 image passed through BlurImagePostprocessor(20);
                // the avatar uses the 160 image unblurred.
                mHeadBackgroundIcon.setImageURIWithPostprocessor(UriUtils.parseUri(ImageDisplayer.getWebP480PicUrl(mGetPetDetailBean.pet.getIcon())), new BlurImagePostprocessor(20));
                mIconBgImageView.setImageURIWithPostprocessor(uri, new BlurImagePostprocessor(20));
                mIconImageView.setImageURI(iconUri);
            }

            mLikeNumTextView.setHonor(data.likeNum);
            if (data.pet.isBoy()) {
                mPetGenderView.setImageResource(R.drawable.space_pet_sex_boy);
            } else {
                mPetGenderView.setImageResource(R.drawable.space_pet_sex_girl);
            }
            mNicknameTextView.setText(data.pet.name);
            long goHomeTime = data.pet.goHomeTime;
            // A goHomeTime of 0 gives -1, so refreshTitleWithBehindTime shows an empty title.
            mBehindDays = goHomeTime == 0 ? -1 : TimeUtils.getIntervalDay(goHomeTime, System.currentTimeMillis());
            refreshTitleWithBehindTime();
            // Each refresh returns the title to the unscrolled alpha of 0.7.
            mTitleBar.getTitleView().setAlpha(0.7f);
        }
    }
    /**
     * Needs mUserBean non-null; loadUserBean sets one, and onSafeCheckData checks it for the owner
     * path.
     */
    private void refreshPetUserInfo() {
        mUserNameTextView.setText(mUserBean.getDisplayName());
        ViewUtils.setRightDrawable(mUserNameTextView, mUserBean.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        mUserIcon.setImageURI(mUserBean.getBigIconUri(),mUserBean.isAuthFlag(), mUserBean.isAuthFlagSpecial());
    }

    private void refreshTitleWithBehindTime(){
        // Zero and negative days both give an empty title; 120 days is formatted into pet_text_247
        // and shown at 14 sp.
        if (mBehindDays > 0) {
            mTitleBar.setTitleView(String.format(PetStringUtil.getString(R.string.pet_text_247), mBehindDays));
            mTitleBar.getTitleView().setTextSize(14);
        } else {
            mTitleBar.setTitleView("");
        }
    }


    @Override
    public void onClickShare() {
        // The mode switch's tag decides how the share tab reopens: no tag or 0 gives the list, any
        // other number the grid.
        Object tag = mSwitchToGridView.getTag();
        if(tag==null||Integer.valueOf(tag.toString())==0){
            if (mCurrentTab != TAB_RECORD) {
                switchToList();
            }
        }else{
            if (mCurrentTab != TAB_SHARES) {
                switchToGrid();
            }
        }

    }

    @Override
    public void onClickInfo() {
        // Clicking the tab that is already shown does nothing.
        if (mCurrentTab != TAB_INFO) {
            switchToInfo();
        }
    }

    @Override
    public void onClickDelete(PetRecordBean petRecordBean) {
        // Only the owner can delete; for other viewers the tap is ignored.
        if (isMe) {
            showDeleteDialog(petRecordBean);
        }
    }



    @Override
    public void onClickLoadShare() {
        // Retry callbacks from the adapter reload the matching list from its first page.
        loadShareGridData(true);
    }

    @Override
    public void OnClickLoadRecord() {
        loadRecordListData(true);
    }

    @Override
    public void onClickLoadInfo() {
        loadPetDetailData();
    }

    @Override
    public void onClickPetFood() {
        // With a food set its details open; without one the food list opens for a choice under
        // REQUEST_CODE_CHOICE_FOOD. Both are scoped to the breed's race id.
        if (mGetPetDetailBean.food != null) {
            PetFoodDetailActivity.launchToShowAll(
                getActivity(), mGetPetDetailBean.pet.breed.raceId, mGetPetDetailBean.food.id
            );
        } else {
            PetFoodListActivity.launchForChoice(
                getActivity(), mGetPetDetailBean.pet.breed.raceId, REQUEST_CODE_CHOICE_FOOD
            );
        }
    }



    public void hideMenuBackground() {
        // Built on first use and reused; after the 400 ms fade the background is gone and stops
        // catching taps.
        if (mMenuBackgroundAnimationHide == null) {
            mMenuBackgroundAnimationHide = ObjectAnimator.ofFloat(findViewById(R.id.menu_background), "alpha",
                new float[]{1.0F, 0.0F});
            mMenuBackgroundAnimationHide.setDuration(400L);
            mMenuBackgroundAnimationHide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mMenuBackgroundView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mMenuBackgroundView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        mMenuBackgroundAnimationHide.start();
    }

    public void showMenuBackground() {
        // Built on first use and reused; the background is visible from the start to the end of
        // the 400 ms fade-in.
        if (mMenuBackgroundAnimationShow == null) {
            mMenuBackgroundAnimationShow = ObjectAnimator.ofFloat(findViewById(R.id.menu_background), "alpha",
                new float[]{0.0F, 1.0F});
            mMenuBackgroundAnimationShow.setDuration(400L);
            mMenuBackgroundAnimationShow.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mMenuBackgroundView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mMenuBackgroundView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        mMenuBackgroundAnimationShow.start();
    }

    @Override
    public void onBackPressed() {
        // An open action menu takes the first back press and closes; the menu is null for other
        // viewers.
        if (mRightLowerMenu != null && mRightLowerMenu.isOpen()) {
            mRightLowerMenu.close(true);
            return;
        }
        super.onBackPressed();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetRecordAddEvent event) {
        // Each subscriber runs on the main thread and acts only when the event concerns this
        // page's pet.
        if (mAdapter != null && event.petId == mPetId) {
            mAdapter.addRecord(event.petRecordBean);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        // The new pet data comes from the login account's pet list, not the event; only the entry
        // matching the loaded detail is used, and nothing happens before the detail has loaded.
        for (PetBean petBean : getLoginAccount().getPets()) {
            if (mGetPetDetailBean != null && petBean.id == mGetPetDetailBean.pet.id) {
                mGetPetDetailBean.pet = petBean;
                mAdapter.setPetDetail(mGetPetDetailBean);
                refreshPetInfoUI(mGetPetDetailBean);
                // Only the info view is rebound in full; the header was already refreshed above.
                if (mCurrentTab == TAB_INFO) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetWeightChangeEvent event) {
        for (PetBean petBean : getLoginAccount().getPets()) {
            if (mGetPetDetailBean != null && petBean.id == mGetPetDetailBean.pet.id) {
                // The weight comes from the event; the account loop only checks that this pet
                // belongs to the account.
                mGetPetDetailBean.weight = event.weight;
                mAdapter.setPetDetail(mGetPetDetailBean);
                refreshPetInfoUI(mGetPetDetailBean);
                if (mCurrentTab == TAB_INFO) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetFoodChangeEvent event) {
        for (PetBean petBean : getLoginAccount().getPets()) {
            if (mGetPetDetailBean != null && petBean.id == mGetPetDetailBean.pet.id) {
                // The food comes from the event, which an update started by onSafeActivityResult
                // may lead to.
                mGetPetDetailBean.food = event.food;
                mAdapter.setPetDetail(mGetPetDetailBean);
                refreshPetInfoUI(mGetPetDetailBean);
                if (mCurrentTab == TAB_INFO) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetRecordDelEvent event) {
        if (mAdapter != null && event.petId == mPetId) {
            // Removal happens only when the event's pet id matches this page.
            mAdapter.deleteRecord(event.petRecordBean);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        if (mAdapter != null && event.share.user.uid == mUserId && event.share.pet.id == mPetId && mGetPetDetailBean != null) {
            // A like on one of this owner's shares for this pet adds one to the shown count
            // locally, without a reload.
            mGetPetDetailBean.likeNum += 1;
            refreshPetInfoUI(mGetPetDetailBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        if (mAdapter != null && event.share.user.uid == mUserId && event.share.pet.id == mPetId) {
            if (mGetPetDetailBean != null) {
                // A new share counts toward shareCount and is added twice: to the record list
                // wrapped as a PetRecordBean, and to the share grid.
                mGetPetDetailBean.shareCount += 1;
            }
            mAdapter.addRecord(new PetRecordBean(event.share));
            mAdapter.addData(event.share);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDeleteEvent event) {
        if (mAdapter != null && event.share.user.uid == mUserId && event.share.pet.id == mPetId) {
            // A deleted share is removed from both lists in the same two forms in which it was
            // added.
            mAdapter.deleteRecord(new PetRecordBean(event.share));
            mAdapter.deleteData(event.share);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        if (mAdapter != null && event.petId == mPetId) {
            // Notice updates are handed to the adapter as the whole event.
            mAdapter.setPetNoticeChange(event);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeDeleteEvent event) {
        if (mAdapter != null && event.petId == mPetId) {
            mAdapter.deletePetNotice();
        }
    }

    private void loadPetRecordEventList() {
        // Fills the event dialog's choices, from cache and then network; the earlier request is
        // cancelled first so only one is pending.
        cancelController(mLastGetEventController);
        mLastGetEventController = PetController.getInstance().petRecordEventList(getLoginAccount(), mPetId, new Listener<PetEventListBean>() {
            @Override
            public void onCacheComplete(Controller controller, PetEventListBean data) {
                mPetEventListBean = data;
                mEventDialog.setPetEvents(mPetEventListBean.events);
            }

            @Override
            public void onNext(Controller controller, PetEventListBean data) {
                mPetEventListBean = data;
                mEventDialog.setPetEvents(mPetEventListBean.events);
            }
        });
    }

    public void showDeleteDialog(final PetRecordBean petRecordBean) {
        new YourPetDialogBuilder(getActivity())
                .items(new String[]{
                    PetStringUtil.getString(R.string.pet_text_48)
                }).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // System records cannot be deleted here. A message is shown instead of sending
                // the request.
                if (petRecordBean.type == PetRecordBean.TYPE_SYSTEM) {
                    ToastUtils.show(getApplicationContext(),PetStringUtil.getString(R.string.pet_text_1048));
                } else{
                    // The record leaves the list through the PetRecordDelEvent subscriber when
                    // that event is posted; only errors are handled here.
                    PetController.getInstance().petRecordDel(getLoginAccount(), mGetPetDetailBean.pet, petRecordBean, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            super.onError(controller, exception);
                            ToastUtils.show(getApplicationContext(), exception.getDetail());
                        }
                    });
                }

            }
        }).show();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a confirmed choice with data updates the food; the old food is passed with the new
        // one and no listener is given, so the page changes through AccountPetFoodChangeEvent when
        // it is posted.
        if (requestCode == REQUEST_CODE_CHOICE_FOOD && resultCode == Activity.RESULT_OK && data != null) {
            PetFoodBean petFoodBean = (PetFoodBean) data.getSerializableExtra("result");
            PetController.getInstance().updatePetFood(getLoginAccount(), mGetPetDetailBean.pet.id, mGetPetDetailBean.food, petFoodBean, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved for onSafeCreate to restore; nothing is saved before a detail has loaded.
        if(mGetPetDetailBean != null){
            outState.putSerializable("data",mGetPetDetailBean);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void loadMore(int index) {
        // Loads the next page once the index passes half the adapter count, unless a load is
        // running or load more is off; with 40 items, index 21 loads and index 20 does not. The
        // info tab never loads here.
        if (mCurrentTab == TAB_SHARES) {
            if (index > (mAdapter.getCount() / 2)) {
                if (!isLoading && mLoadMoreAttacher.isLoadMoreEnabled()) {
                    loadShareGridData(false);
                }
            }
        } else if (mCurrentTab == TAB_RECORD) {
            if (index > (mAdapter.getCount() / 2)) {
                if (!isLoading && mLoadMoreAttacher.isLoadMoreEnabled()) {
                    loadRecordListData(false);
                }
            }
        }
    }
}

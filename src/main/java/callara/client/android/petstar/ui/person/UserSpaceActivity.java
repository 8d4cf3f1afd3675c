/*
 * Shows one user's profile space: a zoomable header over a four-column list whose three tabs show
 * shares, pets or profile info, with the pinned header and title bar fading as the list scrolls.
 * Profile details, gifts and pages of shares are fetched through controllers whose listeners fill
 * the adapter and the header. The cover image is served from a downloaded file or a placeholder
 * and swapped in when the download listener reports completion. Event-bus subscriptions patch
 * follow, special-follow, block and cover state in place, and the listener and bus registrations
 * are made in onSafePostCreate and undone in onSafeRelease.
 */
package callara.client.android.petstar.ui.person;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.BlackUserUnSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.gift.GiftSendEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.http.bean.GetUserSharesBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.GuideTipPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.guide.GuideTipUtil;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.person.other.UserInfoSettingActivity;
import callara.client.android.petstar.ui.shares.IShareLoadMore;
import callara.client.android.petstar.ui.shares.ISharePushMore;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.support.DeviceYearUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.androidviewhover.BlurLayout;
import callara.client.android.uilibrary.decoration.GridSpacesItemDecoration;
import callara.client.android.uilibrary.drawable.SelectDrawable;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.mugen.RecyclerViewAttacher;
import callara.client.android.uilibrary.publicview.PersonInfoHeadView;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomBase;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.WaveView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserSpaceActivity extends PetstarActivity implements
        UserSpaceInfoAdapter.OnSharesAdapterListener, IShareLoadMore {
    /**
     * Load states handed to the adapter's notifyLoadingStateChangeOn* methods for the shares, pets
     * and info sections.
     */
    public static final int LOAD_STATUS_NONE = -1;
    public static final int LOAD_STATUS_LOADING = 0;
    public static final int LOAD_STATUS_NODATA = 1;
    public static final int LOAD_STATUS_FAIL = 2;

    /**
     * Tab indexes, also accepted as the "showTab" intent extra to choose the tab opened first.
     */
    public static final int TAB_SHARES = 0;
    public static final int TAB_PETS = 1;
    public static final int TAB_INFO = 2;

    public static final int REQUEST_SET_USER_INFO = 409;
    private PullToZoomRecyclerViewEx mPullToZoomRecyclerViewEx;
    private RecyclerViewAttacher mLoadMoreAttach;
    private LayoutInflater mLayoutInflater;
    private UserSpaceInfoAdapter mAdapter;
    private RecyclerView.ItemDecoration mItemDecoration;
    private RecyclerView mListView;
    private View mTabSwitchLayout;

    private View mTabShare;
    private View mTabPet;
    private View mTabInfo;
    private View mProgressView;
    private View mLoadView;

    private FrescoImageView mIconBgImageView;

    /**
     * Tab currently shown; refresh methods check it to decide whether the adapter must be redrawn
     * now.
     */
    private int mCurrentTab = TAB_SHARES;
    private PersonInfoHeadView mUserInfoHeadView;
    private long mUserId;
    /**
     * Paging cursor for shares: 0 or 1 marks a first page whose result replaces the list, later
     * values are the "time" returned by the previous page.
     */
    private long mPageNextNo = 1;
    /**
     * True from the shares request's onStart until its onNext or onError, so the load-more
     * callbacks never stack requests.
     */
    private boolean isLoading;
    /**
     * Whether the server reported more shares than the adapter holds; restored into the load-more
     * switch when the shares tab is shown again.
     */
    private boolean isHasMore;
    private boolean isMe = false;
    /**
     * Becomes true after the first shares response, so only that first empty result may
     * auto-switch to the pets or info tab.
     */
    private boolean isInitial = false;
    private UserInfoBean mUserInfoBean;

    private TitleBar mTitleBar;

    private BlurLayout mBlurLayout;

    /**
     * Header height derived from screen width, and the part of it that scrolls away before the
     * title bar pins; both set in initView.
     */
    private int mHeadHeight;
    private int mScrollHeight;
    private View mHeadBackgroundLayout;
    private FrescoImageView mHeadBackgroundIcon;
    private LinearLayout mBottomLayout;
    private ActionShareView mActionShareView;

    /**
     * Last cover shown in both cover views; kept so a later placeholder or image load can fall
     * back to it instead of the default drawable.
     */
    private Uri mLastCoverUri;
    //发布按钮点击事件监听器。
    private View.OnClickListener mHoverItemClickListener = new OnNotFastClickListener() {
        // Closes the hover before acting, so the picker or recorder opens over the plain page; the
        // close icon needs nothing beyond that dismissal.
        @Override
        public void onSafeClickNotFast(View v) {
            mBlurLayout.dismissHover();

            if (v.getId() == R.id.camera_icon) {
                getPickerModule().launchCameraToShareForResult();
            } else if (v.getId() == R.id.video_icon) {
                getPickerModule().launchRecorderToShare();
            } else if (v.getId() == R.id.album_icon) {
                getPickerModule().launchPickerToShareForResult();
            } else if (v.getId() == R.id.close_icon) {

            }
        }
    };

    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Held so a newer profile or shares request can cancel the one still running, and so
     * onSafeRelease can cancel both.
     */
    private Controller mLastDetailController;
    private Controller mLastSharesController;

    /**
     * If a space for this uid is already in the activity stack, found through getActivityKey, that
     * instance is handed to closeToTarget instead of starting a duplicate.
     */
    public static void launch(Activity activity, long userId, UserBean user) {
        if (activity != null) {
            // ids 1..20000 belong to special accounts with their own space page
            if (userId >= 1 && userId <= 20000) {
                SpecialSpaceActivity.launch(activity, userId, user);
            } else {
                List<Activity> targetActivitys = ActivitiesHelper.getInstance().getTargetActivity(UserSpaceActivity.class);
                boolean isHasExist = false;
                if (targetActivitys != null) {
                    for (Activity targetActivity : targetActivitys) {
                        UserSpaceActivity item = (UserSpaceActivity) targetActivity;
                        if (String.valueOf(userId).equals(item.getActivityKey())) {
                            isHasExist = true;
                            ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                            break;
                        }
                    }
                }
                if (!isHasExist) {
                    activity.startActivity(new Intent(activity, UserSpaceActivity.class)
                            .putExtra("uid", userId)
                            .putExtra("user", user));
                }
            }
        }
    }

    /**
     * Same as the three-argument launch, but also passes the tab to open first when a new instance
     * is started.
     */
    public static void launch(Activity activity, long userId, UserBean user, int showTab) {
        if (activity != null) {
            // ids 1..20000 belong to special accounts with their own space page
            if (userId >= 1 && userId <= 20000) {
                SpecialSpaceActivity.launch(activity, userId, user);
            } else {
                List<Activity> targetActivitys = ActivitiesHelper.getInstance().getTargetActivity(UserSpaceActivity.class);
                boolean isHasExist = false;
                if (targetActivitys != null) {
                    for (Activity targetActivity : targetActivitys) {
                        UserSpaceActivity item = (UserSpaceActivity) targetActivity;
                        if (String.valueOf(userId).equals(item.getActivityKey())) {
                            isHasExist = true;
                            ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                            break;
                        }
                    }
                }
                if (!isHasExist) {
                    activity.startActivity(new Intent(activity, UserSpaceActivity.class)
                            .putExtra("uid", userId)
                            .putExtra("user", user)
                            .putExtra("showTab", showTab));
                }
            }
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A saved profile is restored so the page can render at once without waiting for the
        // network.
        if (savedInstanceState != null) {
            mUserInfoBean = (UserInfoBean) savedInstanceState.getSerializable("data");
        }
        int mShowTab = getIntent().getIntExtra("showTab", TAB_SHARES);
        mUserId = getIntent().getLongExtra("uid", -1);
        isMe = mUserId == getLoginAccount().getUid();
        // A missing "uid" extra reads as -1, so the page closes when no valid user id was passed.
        if (mUserId <= 0) {
            finish();
        } else {
            registerModule(ThirdShareModule.class);
            setContentView(R.layout.activity_other_space);
            initView();
            mAdapter = new UserSpaceInfoAdapter(getContext());
            mAdapter.setOnSharesAdapterListener(this, this);
            mListView.setAdapter(mAdapter);

            mUserInfoHeadView = (PersonInfoHeadView) mLayoutInflater.inflate(R.layout.other_space_head_layout, null);
            mPullToZoomRecyclerViewEx.setHeaderView(mUserInfoHeadView);
            mPullToZoomRecyclerViewEx.setHeaderViewSize(ScreenUtils.getScreenWidth(getContext()), mHeadHeight);
            View mZoomView = mLayoutInflater.inflate(R.layout.other_space_zoom, null);
            mPullToZoomRecyclerViewEx.setZoomView(mZoomView);

            mProgressView = mUserInfoHeadView.findViewById(R.id.progress);
            mLoadView = mUserInfoHeadView.findViewById(R.id.load_view);
            mIconBgImageView = (FrescoImageView) mZoomView.findViewById(R.id.icon_bg);

            // Any showTab value other than pets or info falls back to the shares tab.
            if (mShowTab == TAB_PETS) {
                switchToPetsTab();
            } else if (mShowTab == TAB_INFO) {
                switchToInfoTab();
            } else {
                switchToSharesTab();
            }

            mUserInfoHeadView.setOnClickInfoHeadListener(new PersonInfoHeadView.OnClickInfoHeadListener() {
                @Override
                public void onClickSpecialAttention(UserBean userBean) {
                    //若关注的按钮是特关按钮，则执行下面的代码，显示弹框，同时关注此用户
                    //获取本地是否是第一次关注的标志
                    boolean isFirstAttention = MainUtils.getInstance().isFirstSpecialAttention(getContext());
                    // The first-time flag is stored before the dialog appears, so the dialog shows
                    // only once even if the user cancels it.
                    if (isFirstAttention) {
                        //修改本地记录的标志位
                        MainUtils.getInstance().saveSpecialAttentionStatus(getContext());
                    }
                    if (isFirstAttention) {
                        //弹出特关逻辑弹窗
                        showSpecialAttentionDialog(userBean);
                    } else {
                        MainUtils.getInstance().specialAttentionRequest(getLoginAccount(), userBean, UserSpaceActivity.this);
                    }
                }
            });

            // The UserBean passed in the intent fills the name and avatar right away, before the
            // full profile arrives.
            UserBean user = (UserBean) getIntent().getSerializableExtra("user");
            refreshAccountBaseInfo(user);
            // With a restored profile the title bar, header and adapter are built from it now, and
            // gifts are fetched since refreshData may not run.
            if (mUserInfoBean != null) {
                initTitleBar();
                refreshUserInfoUI();
                loadGiftsData();
            }
        }
    }

    /**
     * Confirming sends the special-follow request; cancelling only closes the dialog, so nothing
     * is followed.
     */
    private void showSpecialAttentionDialog(final UserBean userBean) {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1223), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                //弹框的确定按钮点击事件
                MainUtils.getInstance().specialAttentionRequest(getLoginAccount(), userBean, UserSpaceActivity.this);
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                //弹框的取消按钮
                getDialogModule().dismissDialog();
            }
        });
    }

    @Override
    public String getActivityKey() {
        return String.valueOf(mUserId);
    }

    /**
     * Wires the list, tab buttons, bottom bar, load-more and scroll effects; the adapter is
     * created by onSafeCreate after this returns.
     */
    private void initView() {
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();

        mPullToZoomRecyclerViewEx = (PullToZoomRecyclerViewEx) findViewById(R.id.user_space_pull_zoom_view);
        mListView = mPullToZoomRecyclerViewEx.getPullRootView();
        // Shares are laid out four per row; the spacing decoration built below is attached only
        // while the shares tab is shown.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);

        mListView.setLayoutManager(layoutManager);
        mItemDecoration = new GridSpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.height_3px), 4, true);
        mTabSwitchLayout = findViewById(R.id.head_layout);
        mTabShare = findViewById(R.id.tab_shares_layout);
        mTabPet = findViewById(R.id.tab_pets_layout);
        mTabInfo = findViewById(R.id.tab_info_layout);
        mTabShare.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickShares();
            }
        });
        mTabPet.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickPets();
            }
        });
        mTabInfo.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickInfo();
            }
        });
        // Header height is 32/45 of the screen width, e.g. 1080 px gives 768 px; subtracting the
        // title and status bar height gives the distance scrolled before the title bar takes over.
        mHeadHeight = ScreenUtils.getScreenWidth(getContext()) * 32 / 45;
        mScrollHeight = mHeadHeight - TitleBar.getTitleBarAndStatusBarHeight(getContext());
        mHeadBackgroundLayout = findViewById(R.id.head_background);
        mHeadBackgroundIcon = (FrescoImageView) findViewById(R.id.head_background_icon);
        // The pinned background keeps the full header height but is shifted up by the scroll
        // distance, so only a strip as tall as the title and status bars shows behind the title
        // bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeadBackgroundLayout.getLayoutParams();
        params.height = mHeadHeight;
        params.topMargin = -mScrollHeight;
        mHeadBackgroundLayout.setLayoutParams(params);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        View sendMsgTextViewLayout = findViewById(R.id.send_msg_layout);
        View sendGiftTextViewLayout = findViewById(R.id.send_gift_layout);
        // Message and gift buttons only appear when viewing someone else.
        sendMsgTextViewLayout.setVisibility(!isMe ? View.VISIBLE : View.GONE);
        sendGiftTextViewLayout.setVisibility(!isMe ? View.VISIBLE : View.GONE);
        sendMsgTextViewLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The message screen needs the loaded UserBean, so a toast is shown until the
                // profile has arrived.
                if (mUserInfoBean == null) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                    return;
                }
                UserMessageActivity.launch(getActivity(), mUserInfoBean.user);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.USE_SPACE_MESSAGE));

            }
        });
        sendGiftTextViewLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                GiftSendActivity.launch((PetstarActivity)getActivity(), mUserId);
            }
        });

        // Load-more is attached but disabled until a shares response shows there are more pages.
        mLoadMoreAttach = Mugen.with(mListView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadSharesData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // Load-more fires earlier on Wi-Fi: 5 items from the end instead of 2.
        mLoadMoreAttach.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 5 : 2);
        mLoadMoreAttach.setLoadMoreEnabled(false);
        mLoadMoreAttach.start();
        mLoadMoreAttach.setOnScrollListener(ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                // The bottom bar slides down 300 px while scrolling and back to 0 when scrolling
                // stops.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, 300);
                animator.start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomLayout, "translationY", 300, 0);
                animator.start();
            }
        }, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll hides the special-follow prompt shown after a plain follow.
                if (mUserInfoHeadView != null && mUserInfoHeadView.getSpecialViewVisibility()) {
                    mUserInfoHeadView.setSpecialViewVisiblity(false);
                }
                View viewPager = mPullToZoomRecyclerViewEx.getHeaderView();
                int offset = mPullToZoomRecyclerViewEx.getHeaderOffset();
                // The header fades in three equal phases of the scroll distance. With a distance
                // of 600: below 200 the header is opaque and the title hidden; at 300 the header
                // alpha is 1 − (300−200)/200 = 0.5; at 500 the header is hidden and the title
                // alpha is (500−400)/200 = 0.5.
                if (offset < mScrollHeight && mPullToZoomRecyclerViewEx.isHeadVisible()) {
                    if (offset >= mScrollHeight / 3 * 2) {
                        mTabSwitchLayout.setVisibility(View.GONE);
                        mHeadBackgroundLayout.setVisibility(View.GONE);
                        float alpha = (float)(offset-mScrollHeight*2/3)*1.0f / (float)(mScrollHeight/3);
                        mTitleBar.getTitleView().setAlpha(alpha);
                        viewPager.setAlpha(0.0f);
                    } else if (offset >= mScrollHeight / 3){
                        mTabSwitchLayout.setVisibility(View.GONE);
                        mHeadBackgroundLayout.setVisibility(View.GONE);
                        float alpha = (float)(offset-mScrollHeight/3)*1.0f / (float)(mScrollHeight/3);
                        mTitleBar.getTitleView().setAlpha(0.0f);
                        viewPager.setAlpha(1.0f - alpha);
                    } else if (offset < mScrollHeight / 3) {
                        mTabSwitchLayout.setVisibility(View.GONE);
                        mHeadBackgroundLayout.setVisibility(View.GONE);
                        mTitleBar.getTitleView().setAlpha(0.0f);
                        viewPager.setAlpha(1.0f);
                    }
                } else {
                    // Once scrolled past the distance or the header is off screen, the pinned tabs
                    // and background take the header's place and the title is fully shown.
                    mTabSwitchLayout.setVisibility(View.VISIBLE);
                    mHeadBackgroundLayout.setVisibility(View.VISIBLE);
                    mTitleBar.getTitleView().setAlpha(1.0f);
                    viewPager.setAlpha(0.0f);
                }
            }
        }));
        mPullToZoomRecyclerViewEx.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
                // newScrollValue is negative while pulling, so a 50 dp pull gives alpha 0.5 and a
                // 180° spin; at 100 dp the loading icon is opaque and has turned once.
                float alpha = -newScrollValue * 1.0f / ScreenUtils.dp2px(getContext(), 100.0f);
                mLoadView.setAlpha(alpha);
                mLoadView.setRotation(360* alpha);
                mLoadView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPullZoomEnd(boolean isNeedRefresh) {
                // A refreshing release on the shares tab reloads both the share list and the
                // profile; other tabs reload only the profile, which also reloads gifts.
                if (isNeedRefresh) {
                    showProgress();
                    if (mCurrentTab == TAB_SHARES) {
                        refreshSharesData();
                        refreshData();
                    } else {
                        refreshData();
                    }
                } else {
                    mLoadView.setAlpha(0.0f);
                    mLoadView.setVisibility(View.GONE);
                }
            }
        });

        mTipLayout = findViewById(R.id.tip_layout_send_gift);
        mWaveView = (WaveView) findViewById(R.id.wave_view);
        initTipView();
    }

    private AnimatorSet mAnimatorSet;
    private WaveView mWaveView;
    private View mTipLayout;

    /**
     * Shows the send-gift hint only on other users' spaces and only until it is tapped once for
     * the logged-in account; the check runs deferred with a delay argument of 200.
     */
    private void initTipView() {
        if (isMe) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isShowed = GuideTipPreferencesStore.hasShowedTipSendGift(AccountManager.getInstance().getLoginAccount());
                if (!isShowed) {
                    mTipLayout.setVisibility(View.VISIBLE);
                    mAnimatorSet = GuideTipUtil.showAnimFadeIn(findViewById(R.id.tip_img_send_gift));

                    mWaveView.setDuration(2500);
                    mWaveView.setStyle(Paint.Style.FILL);
                    // Wave colour with alpha as the leading ARGB byte, so the wave is
                    // semi-transparent.
                    mWaveView.setColor(Color.parseColor("#7d84CEFD"));
                    mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
                    mWaveView.start();
                }
            }
        }, 200);
        // Tapping stops the wave, hides the hint and records it as seen so later visits skip it.
        mTipLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mWaveView.stop();
                mTipLayout.setVisibility(View.GONE);
                GuideTipPreferencesStore.saveHasShowedTipSendGift(AccountManager.getInstance().getLoginAccount(), true);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        DownloadController.getInstance().addListener(mDownloadListener);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mUserInfoBean == null || mAdapter.isEmpty()) {
            showProgress();
            if (mUserInfoBean == null) {
                refreshData();
            }
            if (mAdapter.isEmpty()) {
                refreshSharesData();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当隐藏Hover的时候直接退出
        if (keyCode == KeyEvent.KEYCODE_BACK && mBlurLayout != null && mBlurLayout.getHoverStatus() == BlurLayout.HOVER_STATUS.APPEARED) {
            mBlurLayout.dismissHover();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The hover is built lazily on first use.
     */
    public void showHover() {
        if (mBlurLayout == null) {
            initHover();
        }

        mBlurLayout.showHover();
    }

    private void initHover() {
        mBlurLayout = (BlurLayout) findViewById(R.id.blur_layout);
        View hover = LayoutInflater.from(this).inflate(R.layout.share_main_hover, null);
        if (Helper.isFullScreen()) {
            hover.findViewById(R.id.statusbar_flag).setVisibility(View.VISIBLE);
        } else {
            hover.findViewById(R.id.statusbar_flag).setVisibility(View.GONE);
        }
        ImageView photoImageButton = (ImageView) hover.findViewById(R.id.camera_icon);
        ImageView videoImageButton = (ImageView) hover.findViewById(R.id.video_icon);
        ImageView helpImageButton = (ImageView) hover.findViewById(R.id.album_icon);
        ImageView closeImageButton = (ImageView) hover.findViewById(R.id.close_icon);


        // The blur layer consumes every touch so nothing beneath it reacts while it is shown.
        mBlurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBlurLayout.setHoverView(hover);

        // Flip animations for the three picker icons are added only when the device level is above
        // 1; the close icon always gets its rotate animation.
        if(DeviceYearUtils.getDeviceLevel(getContext()) > 1) {
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.camera_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.camera_icon);
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.video_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.video_icon);
            mBlurLayout.addChildAppearAnimatorWithFlip(hover, R.id.album_icon);
            mBlurLayout.addChildDisappearAnimatorWithFlip(hover, R.id.album_icon);
        }
        mBlurLayout.addChildAppearAnimatorWithRotate(hover, R.id.close_icon);
        mBlurLayout.addChildDisappearAnimatorWithRotate(hover, R.id.close_icon);

        photoImageButton.setOnClickListener(mHoverItemClickListener);
        videoImageButton.setOnClickListener(mHoverItemClickListener);
        helpImageButton.setOnClickListener(mHoverItemClickListener);
        closeImageButton.setOnClickListener(mHoverItemClickListener);
    }


    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        DownloadController.getInstance().removeListener(mDownloadListener);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mLastDetailController != null) {
            mLastDetailController.cancelController();
        }
        if (mLastSharesController != null) {
            mLastSharesController.cancelController();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mWaveView != null) {
            mWaveView.stop();
        }
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
    }

    /**
     * Restores the top-of-list look (header opaque, title hidden, pinned tabs gone) because each
     * tab switch scrolls back to position 0.
     */
    public void clearViewsVisibility() {
        mTitleBar.getTitleView().setAlpha(0.0f);
        mPullToZoomRecyclerViewEx.getHeaderView().setAlpha(1.0f);
        mTabSwitchLayout.setVisibility(View.GONE);
    }

    /**
     * Load-more is re-enabled from the last known isHasMore, and the spacing decoration is
     * attached only for the share grid.
     */
    private void switchToSharesTab() {
        mCurrentTab = TAB_SHARES;
        clearViewsVisibility();
        mLoadMoreAttach.setLoadMoreEnabled(isHasMore);
        mListView.smoothScrollToPosition(0);
        mAdapter.switchToShares();
        refreshTabLayout();
        mHeadBackgroundLayout.setVisibility(View.GONE);
        mListView.addItemDecoration(mItemDecoration);
    }

    /**
     * Pets and info are not paged, so load-more is off and the grid spacing is removed.
     */
    private void switchToPetsTab() {
        mCurrentTab = TAB_PETS;
        clearViewsVisibility();
        mLoadMoreAttach.setLoadMoreEnabled(false);
        mAdapter.switchToPets();
        refreshTabLayout();
        mListView.smoothScrollToPosition(0);
        mHeadBackgroundLayout.setVisibility(View.GONE);
        mListView.removeItemDecoration(mItemDecoration);
    }

    private void switchToInfoTab() {
        mCurrentTab = TAB_INFO;
        clearViewsVisibility();
        mLoadMoreAttach.setLoadMoreEnabled(false);
        mListView.smoothScrollToPosition(0);
        mAdapter.switchToInfo();
        refreshTabLayout();
        mHeadBackgroundLayout.setVisibility(View.GONE);
        mListView.removeItemDecoration(mItemDecoration);
    }

    /**
     * Runs once from initView with no profile, hiding the right button, and again after each
     * profile load to set the title and right button.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        if (mUserInfoBean == null) {
            mTitleBar.setRightViewIsGone();
        } else {
            mTitleBar.setTitleView(mUserInfoBean.user.getDisplayName());
            // Others get a "more" button opening their settings screen; the owner gets a share
            // button instead.
            if (!isMe) {
                mTitleBar.setRightView(R.drawable.selector_ic_more);
                mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        if (mUserInfoBean == null) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                            return;
                        }
                        UserInfoSettingActivity.launch(UserSpaceActivity.this, mUserId, mUserInfoBean);
                    }
                });
            } else {
                mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
                mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
                mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        // 分享
                        share();
                    }
                });
            }
        }
        // The title bar swallows touches so taps on it do not reach the list header beneath.
        mTitleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Builds per-platform share links from the user's uid and code; the builder is reused but a
     * fresh panel is built on every share.
     */
    private void share() {
        if (mUserInfoBean == null || mUserInfoBean.user == null) {
            return;
        }
        String title = mUserInfoBean.user.getDisplayName() + PetStringUtil.getString(R.string.pet_text_1265);
        String imageUrl = mUserInfoBean.user.getIcon();
        String content = PetStringUtil.getString(R.string.third_share_user_space_content);
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(content, WebUrlConfig.getShareQrcodeUrl(mUserInfoBean.user.uid, mUserInfoBean.code,WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getShareQrcodeUrl(mUserInfoBean.user.uid, mUserInfoBean.code,WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", content, imageUrl, WebUrlConfig.getShareQrcodeUrl(mUserInfoBean.user.uid, mUserInfoBean.code,WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getShareQrcodeUrl(mUserInfoBean.user.uid, mUserInfoBean.code,WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl, WebUrlConfig.getShareQrcodeUrl(mUserInfoBean.user.uid, mUserInfoBean.code,WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Cancels the previous profile request, then loads the profile, and always reloads gifts at
     * the end.
     */
    void refreshData() {
        cancelController(mLastDetailController);
        if (getLoginAccount().getUid() == mUserId) {
            // For the own account the page shows the bean rebuilt from the login account, not the
            // returned result; the result is only checked for pets.
            mLastDetailController = UserController.getInstance().getMyUserInfo(getLoginAccount(), false, new Listener<UserInfoBean>() {
                @Override
                public void onCacheComplete(Controller controller, UserInfoBean result) {
                    mUserInfoBean = getLoginAccount().makeUserInfoBean();
                    initTitleBar();
                    refreshUserInfoUI();
                }

                @Override
                public void onCacheFail(Controller controller) {
                    // Without cached data the info and pets sections show loading, and the cover
                    // is shown from file or a placeholder.
                    mAdapter.notifyLoadingStateChangeOnInfo(UserSpaceActivity.LOAD_STATUS_LOADING);
                    mAdapter.notifyLoadingStateChangeOnPet(UserSpaceActivity.LOAD_STATUS_LOADING);
                    refreshUserCover();
                }

                @Override
                public void onNext(Controller controller, UserInfoBean result) {
                    mUserInfoBean = getLoginAccount().makeUserInfoBean();
                    initTitleBar();
                    refreshUserInfoUI();
                    mAdapter.notifyLoadingStateChangeOnInfo(UserSpaceActivity.LOAD_STATUS_NONE);
                    // An empty or missing pet list shows the pets no-data state; a null result
                    // counts as having data.
                    if (result != null && (result.pets == null || result.pets.size() == 0)) {
                        mAdapter.notifyLoadingStateChangeOnPet(UserSpaceActivity.LOAD_STATUS_NODATA);
                    } else {
                        mAdapter.notifyLoadingStateChangeOnPet(UserSpaceActivity.LOAD_STATUS_NONE);
                    }
                    hideProgress();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getApplicationContext(), error.getDetail());
                    mAdapter.notifyLoadingStateChangeOnInfo(UserSpaceActivity.LOAD_STATUS_FAIL);
                    mAdapter.notifyLoadingStateChangeOnPet(UserSpaceActivity.LOAD_STATUS_FAIL);
                    hideProgress();
                }
            });
        } else {
            // For another user the returned UserInfoBean itself becomes the page's profile.
            mLastDetailController = UserController.getInstance().getUserInfo(getLoginAccount(), mUserId, new Listener<UserInfoBean>() {
                @Override
                public void onCacheComplete(Controller controller, UserInfoBean result) {
                    mUserInfoBean = result;
                    initTitleBar();
                    refreshUserInfoUI();
                }

                @Override
                public void onCacheFail(Controller controller) {
                    mAdapter.notifyLoadingStateChangeOnInfo(UserSpaceActivity.LOAD_STATUS_LOADING);
                    mAdapter.notifyLoadingStateChangeOnPet(UserSpaceActivity.LOAD_STATUS_LOADING);
                    refreshUserCover();
                }

                @Override
                public void onNext(Controller controller, UserInfoBean result) {
                    mUserInfoBean = result;
                    initTitleBar();
                    refreshUserInfoUI();
                    mAdapter.notifyLoadingStateChangeOnInfo(LOAD_STATUS_NONE);
                    if (result != null && (result.pets == null || result.pets.size() == 0)) {
                        mAdapter.notifyLoadingStateChangeOnPet(LOAD_STATUS_NODATA);
                    } else {
                        mAdapter.notifyLoadingStateChangeOnPet(LOAD_STATUS_NONE);
                    }
                    hideProgress();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getApplicationContext(), error.getDetail());
                    mAdapter.notifyLoadingStateChangeOnInfo(UserSpaceActivity.LOAD_STATUS_FAIL);
                    mAdapter.notifyLoadingStateChangeOnPet(UserSpaceActivity.LOAD_STATUS_FAIL);
                    hideProgress();
                }
            });
        }
        loadGiftsData();
    }

    /**
     * Setting the cursor to 0 makes the next response count as a first page, so it replaces the
     * list instead of appending.
     */
    void refreshSharesData() {
        mPageNextNo = 0;
        loadSharesData();
    }

    /**
     * Only completed downloads matter here: if the finished file is the current cover it replaces
     * both cover views. Other callbacks are left empty.
     */
    private DownloadController.DownloadListener mDownloadListener = new DownloadController.DownloadListener() {

        @Override
        public void completed(BaseDownloadTask task) {
            // Downloads started elsewhere also reach this listener, so the URL is compared with
            // the current cover.
            if (mUserInfoBean != null && task.getUrl().equals(mUserInfoBean.cover)) {
                Uri uri = Uri.fromFile(new File(task.getPath()));
                setImage(mIconBgImageView, uri);
                setImage(mHeadBackgroundIcon, uri);
                mLastCoverUri = uri;
            }
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable throwable) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }
    };

    private Listener<GetUserSharesBean> mUserSharesListener = new Listener<GetUserSharesBean>() {
        @Override
        public void onStart(Controller controller) {
            isLoading = true;
        }

        @Override
        public void onCacheComplete(Controller controller, GetUserSharesBean result) {
            // Cached shares are shown straight away and replaced by the network result in onNext.
            mAdapter.setData(result.shares);
        }

        @Override
        public void onCacheFail(Controller controller) {
            // The loading state is shown only for a first page, so paging does not blank an
            // already filled list.
            if (mPageNextNo <= 1) {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_LOADING);
            }
        }

        @Override
        public void onNext(Controller controller, GetUserSharesBean result) {
            if (result != null && result.shares != null) {
                if (mPageNextNo <= 1) {
                    mAdapter.setData(result.shares);
                } else {
                    mAdapter.addData(result.shares);
                }
            }
            if (result != null && result.shares != null && !result.shares.isEmpty()) {
                // More pages exist while the adapter holds fewer items than the server's count,
                // e.g. count 70: 32 after one page and 64 after two keep load-more on; 70 after
                // the third turns it off.
                if (mAdapter.dataSize() >= result.count) {
                    isHasMore = false;
                    mLoadMoreAttach.setLoadMoreEnabled(false);
                } else {
                    isHasMore = true;
                    mLoadMoreAttach.setLoadMoreEnabled(true);
                    mLoadMoreAttach.start();
                }
            } else {
                isHasMore = false;
                mLoadMoreAttach.setLoadMoreEnabled(false);
            }
            if (mAdapter.isEmpty()) {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_NODATA);
                // On the first response only, an empty share list moves to the pets tab if the
                // user has pets, else to the info tab.
                if (!isInitial) {
                    if (mUserInfoBean != null && mUserInfoBean.pets != null && mUserInfoBean.pets.size() > 0) {
                        switchToPetsTab();
                    } else {
                        switchToInfoTab();
                    }
                }
            } else {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_NONE);
            }
            if (result != null) {
                // The server's "time" value becomes the cursor for the next page.
                mPageNextNo = result.time;
            }
            isLoading = false;
            isInitial = true;
            hideProgress();
            // The shares just received are passed, by id, to the top activity when it implements
            // ISharePushMore, so it can extend its own list with them.
            if (result != null && result.shares != null && !result.shares.isEmpty()) {
                Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                if(activity != null && activity instanceof ISharePushMore){
                    List<Long> shareIds = new ArrayList<>();
                    int shareSize = result.shares.size();
                    for (int i = 0; i < shareSize; i++) {
                        shareIds.add(result.shares.get(i).id);
                    }
                    ((ISharePushMore)activity).pushMore(shareIds);
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // Failure on an empty list shows the fail state; otherwise a toast keeps the shown
            // shares. Load-more is re-enabled either way so scrolling retries.
            if (mAdapter.isEmpty()) {
                mAdapter.notifyLoadingStateChangeOnShare(LOAD_STATUS_FAIL);
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
            isHasMore = true;
            mLoadMoreAttach.setLoadMoreEnabled(true);
            isLoading = false;
            hideProgress();
        }
    };

    private void loadGiftsData() {
        // Both cached and fresh gift lists go to refreshGiftInfo; errors only show a toast.
        GiftController.getInstance().userGiftsWithPrice(getLoginAccount(), true, mUserId, new Listener<GiftListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftListBean result) {
                super.onCacheComplete(controller, result);
                refreshGiftInfo(result.gifts, result.giftCount);
            }

            @Override
            public void onNext(Controller controller, GiftListBean result) {
                super.onNext(controller, result);
                refreshGiftInfo(result.gifts, result.giftCount);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    /**
     * Cancels any running shares request, then asks for 32 shares from the current cursor; the
     * second argument is whether the adapter is empty.
     */
    private void loadSharesData() {
        cancelController(mLastSharesController);
        int mPageSize = 32;
        mLastSharesController = ShareController.getInstance().getUserShares(getLoginAccount(), mAdapter.isEmpty(), mUserId, mPageNextNo, mPageSize, mUserSharesListener);
    }

    /**
     * The new image is passed together with the previously shown cover, so both cover views are
     * given the same pair.
     */
    private void setImage(FrescoImageView imageView, Uri uri) {
        imageView.setLowImageURI(uri, mLastCoverUri);
    }

    /**
     * Picks a cover source. No cover URL gives the default drawable. A missing file shows the last
     * cover, or the default if none, and starts a download that the listener later swaps in. An
     * existing file with no running task is used only if the downloader's recorded bytes equal its
     * nonzero total; otherwise the placeholder is shown and the download restarts. While a
     * download is running nothing changes here.
     */
    private void refreshUserCover() {
        if (mUserInfoBean != null && !TextUtils.isEmpty(mUserInfoBean.cover)) {
            File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), mUserInfoBean.cover);

            if (!FileUtils.checkFile(downloadFile)) {
                if (mLastCoverUri == null) {
                    Uri uri = FrescoUtils.getUriFromRes(R.drawable.user_cover_default);
                    setImage(mIconBgImageView, uri);
                    setImage(mHeadBackgroundIcon, uri);
                    mLastCoverUri = uri;
                } else {
                    setImage(mIconBgImageView, mLastCoverUri);
                    setImage(mHeadBackgroundIcon, mLastCoverUri);
                }
                DownloadController.getInstance().download(mUserInfoBean.cover, downloadFile);
            } else {
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(mUserInfoBean.cover);
                if (task == null) {
                    int downloadId = FileDownloadUtils.generateId(mUserInfoBean.cover, downloadFile.getAbsolutePath());
                    long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                    long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                    if (totalBytes > 0 && soFarBytes == totalBytes) {
                        if (TextUtils.isEmpty(mUserInfoBean.cover)) {
                            if (mLastCoverUri == null) {
                                Uri uri = FrescoUtils.getUriFromRes(R.drawable.user_cover_default);
                                setImage(mIconBgImageView, uri);
                                setImage(mHeadBackgroundIcon, uri);
                                mLastCoverUri = uri;
                            } else {
                                setImage(mIconBgImageView, mLastCoverUri);
                                setImage(mHeadBackgroundIcon, mLastCoverUri);
                            }
                        } else {
                            Uri uri = Uri.fromFile(downloadFile);
                            setImage(mIconBgImageView, uri);
                            setImage(mHeadBackgroundIcon, uri);
                            mLastCoverUri = uri;
                        }
                    } else {
                        if (mLastCoverUri == null) {
                            Uri uri = FrescoUtils.getUriFromRes(R.drawable.user_cover_default);
                            setImage(mIconBgImageView, uri);
                            setImage(mHeadBackgroundIcon, uri);
                            mLastCoverUri = uri;
                        } else {
                            setImage(mIconBgImageView, mLastCoverUri);
                            setImage(mHeadBackgroundIcon, mLastCoverUri);
                        }
                        DownloadController.getInstance().download(mUserInfoBean.cover, downloadFile);
                    }
                }
            }
        } else {
            Uri uri = FrescoUtils.getUriFromRes(R.drawable.user_cover_default);
            setImage(mIconBgImageView, uri);
            setImage(mHeadBackgroundIcon, uri);
            mLastCoverUri = uri;
        }
    }

    private void refreshUserInfoUI() {
        // The cover is refreshed even with no profile, which falls through to the default
        // drawable.
        refreshUserCover();
        if (mUserInfoBean != null) {
            mUserInfoHeadView.refreshUserInfoUI(mUserInfoBean);
            refreshAccountInfo();
            refreshAccountPets();
        }
    }

    private void refreshAccountInfo() {
        if (mUserInfoBean != null) {
            refreshAccountBaseInfo(mUserInfoBean.user);
            mAdapter.setUserInfoBean(mUserInfoBean);
            // Redraws only when the info tab is on screen.
            if (mCurrentTab == TAB_INFO) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Gift data is always stored in the adapter, but the list is redrawn only once a profile
     * exists and the info tab is shown.
     */
    private void refreshGiftInfo(List<GiftBean> gifts, int giftCount) {
        mAdapter.setUserGiftList(gifts, giftCount);
        if (mUserInfoBean != null && mCurrentTab == TAB_INFO) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void refreshAccountPets() {
        if (mUserInfoBean != null) {
            if (mUserInfoBean.pets != null) {
                mAdapter.setUserInfoBean(mUserInfoBean);
            }

            if (mCurrentTab == TAB_PETS) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Used both with the intent's UserBean before loading and with the loaded profile's user.
     */
    private void refreshAccountBaseInfo(UserBean user) {
        if (user != null) {
            mTitleBar.setTitleView(user.getDisplayName());
            mUserInfoHeadView.refreshAccountBaseInfo(this, user);
        }
    }

    /**
     * Marks the background of the current tab as selected and clears the other two.
     */
    public void refreshTabLayout() {
        SelectDrawable.selectView(mTabShare.findViewById(R.id.tab_shares_bg), mCurrentTab == TAB_SHARES);
        SelectDrawable.selectView(mTabPet.findViewById(R.id.tab_pets_bg), mCurrentTab == TAB_PETS);
        SelectDrawable.selectView(mTabInfo.findViewById(R.id.tab_info_bg), mCurrentTab == TAB_INFO);
    }

    public void showProgress() {
        mLoadView.setAlpha(0.0f);
        mLoadView.setRotation(0f);
        mLoadView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding is deferred with a delay argument of 400 so a fast response does not make the
     * indicator flicker.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadView.setAlpha(0.0f);
                mLoadView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
            }
        }, 400);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CoverUpdateEvent event) {
        // Cover changes apply only to the user's own space.
        if (mUserInfoBean != null && isMe) {
            mUserInfoBean.cover = event.cover;
            refreshUserInfoUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GiftSendEvent event) {
        // Reloads gifts when a gift was sent to this page's user.
        if (mUserInfoBean != null && mUserId == event.uid) {
            loadGiftsData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // A follow adds one fan and reveals the special-follow prompt.
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setAttention(true);
            mUserInfoBean.fansNum = mUserInfoBean.fansNum + 1;
            refreshUserInfoUI();
            mUserInfoHeadView.setSpecialViewVisiblity(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDeleteEvent event) {
        if (mAdapter != null && event.share.user.uid == mUserId) {
            mAdapter.deleteData(event.share);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setAttention(false);
            // An unfollow removes one fan, never going below 0.
            mUserInfoBean.fansNum = Math.max(0, mUserInfoBean.fansNum - 1);
            refreshUserInfoUI();
            mUserInfoHeadView.setSpecialViewVisiblity(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event) {
        // Only the own space mirrors account changes, rebuilding the profile from the login
        // account.
        if (mUserInfoBean != null && mUserInfoBean.user != null && mUserInfoBean.user.uid == getLoginAccount().getUid()) {
            mUserInfoBean = getLoginAccount().makeUserInfoBean();
            refreshUserInfoUI();
            refreshAccountPets();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        if (mUserInfoBean != null && mUserInfoBean.user != null && mUserInfoBean.user.uid == getLoginAccount().getUid()) {
            mUserInfoBean = getLoginAccount().makeUserInfoBean();
            refreshAccountPets();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            // Special follow implies follow, so a fan is added only if the user was not yet
            // followed: 10 fans not followed becomes 11, already followed stays 10.
            if (!mUserInfoBean.user.isAttention()) {
                mUserInfoBean.fansNum = mUserInfoBean.fansNum + 1;
            }
            mUserInfoBean.user.setSpecial(true);
            mUserInfoBean.user.setAttention(true);
            refreshUserInfoUI();
            mUserInfoHeadView.setSpecialViewVisiblity(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setSpecial(false);
            mUserInfoHeadView.setSpecialViewVisiblity(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        // Block changes only update the flag; nothing is redrawn here.
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.setBlack(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserUnSetEvent event) {
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.setBlack(false);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Any result carrying a "user" extra copies block state, nickname and note into the shown
        // profile, whatever the request code.
        if (data != null) {
            UserInfoBean userInfoBean = (UserInfoBean) data.getSerializableExtra("user");
            if (userInfoBean != null && mUserInfoBean != null) {
                mUserInfoBean.isBlack = userInfoBean.isBlack;
                mUserInfoBean.user.nickName = userInfoBean.user.nickName;
                mUserInfoBean.user.note = userInfoBean.user.note;
                refreshUserInfoUI();
            }
        }
    }

    @Override
    public void onClickShares() {
        if (mCurrentTab != TAB_SHARES) {
            switchToSharesTab();
        }
    }

    @Override
    public void onClickPets() {
        if (mCurrentTab != TAB_PETS) {
            switchToPetsTab();
        }
    }

    @Override
    public void onClickInfo() {
        if (mCurrentTab != TAB_INFO) {
            switchToInfoTab();
        }
    }

    /**
     * The sheet has one other button, so any index opens the background chooser with the current
     * cover.
     */
    public void showUserInfoBackgroundActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_340))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                ChoiceUserInfoBackgroundActivity.launchForResult(UserSpaceActivity.this, mUserInfoBean.cover);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE_CHOICE_USER_BACKGROUND));

            }
        }).show();
    }


    @Override
    public void loadMore(int position) {
        if (position > mAdapter.getCount() / 2 && !isLoading && mLoadMoreAttach.isLoadMoreEnabled()) {
            loadSharesData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mUserInfoBean != null) {
            outState.putSerializable("data", mUserInfoBean);
        }
        outState.putLong("userId", mUserId);
        super.onSaveInstanceState(outState);
    }
}

/*
 * Shows one news video: it loads the item's detail, plays its video in an area that switches
 * between inline and fullscreen sizes, and lists hot and latest reviews below a header of
 * recommended news in one RecyclerView. Loading runs as a chain: initData fetches the detail, and
 * its onNext (or onError once a bean is cached) calls getRecommendNewsList, whose onNext or
 * onError calls loadLatestReview; the PageDataLoader then sends review pages to mReviewListener,
 * which fills the adapter. Opening another video from the recommendations or the series list
 * replaces mNewsId, clears the hot list and adapter, and runs the chain again. Most requests keep
 * their Controller in a field and cancel the previous one before starting. The screen wake lock is
 * taken when playback starts, released at once on pause, and queued for release after a stop or
 * completion.
 */
package callara.client.android.petstar.ui.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.NewsVideoBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.NewsLikeChangeEvent;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.main.NewsFragment;
import callara.client.android.petstar.ui.news.adapteritem.NewsReviewItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsTagItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoDetailHeadItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.video.UniversalMediaController;
import callara.client.android.petstar.ui.video.UniversalPannel;
import callara.client.android.petstar.ui.video.UniversalVideoView;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements the series-list listener so the series fragment can close itself through
 * onCloseFragmentClick and open another video through onSeriesVideoItemClick.
 */
public class NewsVideoDetailActivity extends NewsBaseActivity implements NewsSeriesVideoListFragment.NewsSeriesVideoFragmenListener {

    private View mTitleBar;
    /**
     * Share icon in the title bar, whose visibility follows the media controller's show and hide
     * callbacks.
     */
    private View mTitleShareView;

    /**
     * Container for the video view and its controller; setFullScreen, setNoFullScreen and
     * playVideo each rewrite its layout params, together with those of the two children.
     */
    private View mVideoLayout;
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;

    /**
     * Thumbnail shown under the player; a click on it starts playback, and its measured width and
     * height are passed to playVideo.
     */
    private FrescoImageView mVideoThumbView;

    private LoadingView mLoadingView;

    private FixedRecyclerView mRecyclerView;
    private NewsDetailAdapter mRecyclerAdapter;

    private PageDataLoader<NewsReviewListBean> mLatestReviewDataLoader;

    private View mBottomLayout;
    private ImageView mCollectedView;
    private TextView mCommentView;
    private View mInputView;
    /**
     * Overlay shown while the comment input bar is open; touching it closes the input, and its
     * alpha is animated in CustomCommentInputBarChangeListener.
     */
    private View mInputMaskView;

    private CommentInputBar mCommentInputBar;

    /**
     * Created on the first playVideo and kept for the activity's lifetime; only acquired while a
     * video is playing.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Screen width read once in initVideoView; used as the inline player width and as the base of
     * the 16:9 height.
     */
    private int mScreenWidth;
    /**
     * Size restored by setNoFullScreen. It is set from the layout at start, from the thumbnail
     * size in playVideo, and from the current layout just before setFullScreen switches to
     * MATCH_PARENT.
     */
    private int mLastVideoWidth;
    private int mLastVideoHeight;
    /**
     * Only ever assigned 0, so leaving fullscreen always restores a zero top margin.
     */
    private int mLastVideoMargin;
    /**
     * Review count shown on the comment button; insertReply increments it after each reply
     * succeeds and writes it back through setCommentView.
     */
    private int mReviewNum;

    //请求资讯详情控制器
    private Controller mGetNewsDetailController;
    //最热评论回复列表
    private final List<NewsReviewBean> mHotReviewBeanList = new ArrayList<>();
    //上次收藏控制器
    private Controller mLastCollectController;
    /**
     * Collected state shown by the star button; setCollected flips it before the server answers,
     * and the request's onError flips it back.
     */
    private boolean mCollected;
    //最后一次评论控制器
    private Controller mLastReviewController;
    //最后一次回复控制器
    private Controller mLastReplyController;
    /**
     * Pending review-list page request; each page load cancels it before starting a new one, so
     * only the newest listener delivers results.
     */
    private Controller mLastReviewListController;
    /**
     * Pending like or unlike request; setLike cancels it first, so fast repeated taps leave only
     * the last request running.
     */
    private Controller mLastLikeController;

    /**
     * Id of the news being shown. It is read by every detail, review, collect and reply request,
     * and is replaced when another video is opened in place.
     */
    private long mNewsId;
    /**
     * Chooses the comment button's next action: true scrolls to the first row after the header,
     * false scrolls back to the top; each click flips it.
     */
    private boolean isJumpToReview = true;
    private NewsVideoDetailHeadItem mNewsDetailHeadItem;

    /**
     * Last detail received from cache or network. While it is null, a detail error shows the retry
     * view instead of continuing the chain.
     */
    private NewsVideoInfoBean mNewsVideoInfoBean;

    /**
     * Pending recommendation request, cancelled before each new one so a fast switch between
     * videos cannot fill the header with stale results.
     */
    private Controller mRecommendNewsListController;

    private FrameLayout mNewsSerialFragment;
    /**
     * Created on the first toggle with the mNewsId of that moment, then only shown or hidden on
     * later toggles.
     */
    private NewsSeriesVideoListFragment mNewsSeriesVideoListFragment;

    /**
     * Builder reused across shares; each share sets fresh parameters and builds a new panel into
     * mThirdSharePannel.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Opens the screen for one news id with the slide-in transition; a null activity makes this a
     * no-op.
     */
    public static void launch(Activity activity, long newsId, boolean isLaunchFromRecommend) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewsVideoDetailActivity.class);
            intent.putExtra("newsId", newsId);
            intent.putExtra("isLaunchFromRecommend", isLaunchFromRecommend);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra reads as -1, so this check finishes the activity before any layout is
        // inflated and initView never runs.
        mNewsId = getIntent().getLongExtra("newsId", -1);
        if (mNewsId <= 0) {
            finish();
            return;
        }
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_news_detail_videos);
        // Data loading starts later, in onSafePostCreate, once the event bus is registered.
        initView();
    }

    private void initView() {
        initTitleBar();
        initVideoView();

        // Stops the swipe-back container from intercepting touches that start inside this screen.
        getSwipeBackLayout().requestDisallowInterceptTouchEvent(true);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (FixedRecyclerView) findViewById(R.id.fixed_recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, notifyItemChanged from like events and inserted reviews redraw
        // rows without the default change animations.
        mRecyclerView.setItemAnimator(null);

        // The header is created before the adapter, because the adapter's onCreateHeadItem returns
        // this same field.
        mNewsDetailHeadItem = new NewsVideoDetailHeadItem(getContext(), mRecyclerView) {
            @Override
            public void onUpdateViews() {
                // Passes the activity's current id to the header before it redraws, so the header
                // always sees the id of the video now shown.
                mPlayNewsId = NewsVideoDetailActivity.this.mNewsId;
                super.onUpdateViews();
            }

            @Override
            public void onClickRecommendNews(NewsBean mNewsBean) {
                // Every click marks the item as read and stops playback. Text and multi-image news
                // open their own screens, while video news reloads this screen in place. The
                // statistics event is sent for any non-null item, including show types that open
                // nothing.
                if (mNewsBean != null) {
                    NewsController.addReadedNews(mNewsBean.newsId);
                    stopPlayVideo();
                    if (mNewsBean.showType == NewsBean.TYPE_HTML_TEXT) {
                        NewsDetailActivity.launch(NewsVideoDetailActivity.this.getActivity(), mNewsBean.newsId, true);
                    } else if (mNewsBean.showType == NewsBean.TYPE_MULTI_IMAGE_TEXT) {
                        NewsImageTextActivity.launch(NewsVideoDetailActivity.this.getActivity(), mNewsBean.newsId, true);
                    } else if (mNewsBean.showType == NewsBean.TYPE_VIDEO || mNewsBean.showType == NewsBean.TYPE_VIDEO_BIG) {
                        // The id, hot list and adapter are reset before initData, because the
                        // review offsets and every request depend on them.
                        NewsVideoDetailActivity.this.mNewsId = mNewsBean.newsId;
                        mHotReviewBeanList.clear();
                        mRecyclerAdapter.clearDatas();
                        initData(mNewsBean.newsId);
                    }
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_CLICK_RECOMMEND));
                }
            }

            @Override
            public void onClickMore() {
                setNewsSeriesFragmentHideShow();
            }
        };
        // Starts with no data; rows arrive only through mReviewListener, while the header is
        // supplied by onCreateHeadItem.
        mRecyclerAdapter = new NewsDetailAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mBottomLayout = findViewById(R.id.bottom_layout);
        mCollectedView = (ImageView) findViewById(R.id.news_collected);
        mCommentView = (TextView) findViewById(R.id.news_comment);

        mInputView = findViewById(R.id.input_view);

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The bar stays hidden until an input click or reply action shows it; until then the
        // bottom layout holds the comment entry.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // A listener built with (null, null) targets a new top-level review with the default hint;
        // the same reset is repeated after each send and each time the bar hides.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil.getString(R.string.pet_text_805));

        mInputMaskView = findViewById(R.id.input_mask);
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch so the list below does not react while the
                // input is being dismissed.
                mCommentInputBar.hideAll();
                return true;
            }
        });

        setListener();

        // Must run after mRecyclerView is set, because the loader is built around that view.
        initNewsLatestReviewDataLoad();

        // Container that receives the series fragment; it is brought to the front whenever the
        // fragment is shown.
        mNewsSerialFragment = (FrameLayout) findViewById(R.id.fragment_series_video);
    }

    /**
     * 初始化最新评论加载
     */
    private void initNewsLatestReviewDataLoad() {
        // Page data loader for reviews; the last constructor argument is 5 on Wi-Fi and 2 on other
        // connections.
        mLatestReviewDataLoader = new PageDataLoader<NewsReviewListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<NewsReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Only the first page passes needCache through; next pages always pass false, so
                // only the first page can be served from cache.
                cancelController(mLastReviewListController);
                mLastReviewListController = NewsController.getInstance().getNewsReviewList(getLoginAccount(), needCache, mNewsId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastReviewListController);
                mLastReviewListController = NewsController.getInstance().getNewsReviewList(getLoginAccount(), false, mNewsId, pageNextNo, pageSize, listener);
            }
        };
        // Results of both first and next pages are handled by mReviewListener.
        mLatestReviewDataLoader.setDelegateLoadListener(mReviewListener);
        mLatestReviewDataLoader.setLoadMoreEnabled(true);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        initData(mNewsId);
    }

    private void initVideoView() {
        mVideoThumbView = (FrescoImageView) findViewById(R.id.img_video);
        mVideoThumbView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (mNewsVideoInfoBean != null && mNewsVideoInfoBean.video != null) {
                    // On a mobile connection the user is asked first, unless the static
                    // NewsFragment.isPlayVideoInMobileNet flag was already set by an earlier
                    // confirmation. On Wi-Fi, or once confirmed, playback starts at once.
                    if (NetworkUtils.isMobileConnected(getContext()) && !NewsFragment.isPlayVideoInMobileNet) {
                        showPlayTipDialog(mVideoThumbView.getMeasuredWidth(), mVideoThumbView.getMeasuredHeight(), mNewsVideoInfoBean.title, mNewsVideoInfoBean.newsId, mNewsVideoInfoBean.video);
                    } else {
                        playVideo(mVideoThumbView.getMeasuredWidth(), mVideoThumbView.getMeasuredHeight(), mNewsVideoInfoBean.title, mNewsVideoInfoBean.newsId, mNewsVideoInfoBean.video);
                    }
                }
            }
        });

        mVideoLayout = findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        // Local only; the panel is handed to the media controller and never kept in a field.
        UniversalPannel mMediaPannel = (UniversalPannel) findViewById(R.id.media_pannel);

        // Registers the video view as a view the swipe-back layout ignores for touches.
        getSwipeBackLayout().setIgnoreTouchView(mVideoView);
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        // Records the layout's starting size as the first size to restore; setLayoutParams then
        // reapplies the params unchanged.
        mLastVideoWidth = layoutParams.width;
        mLastVideoHeight = layoutParams.height;
        mLastVideoMargin = 0;
        mVideoLayout.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams videoViewLayoutParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoViewLayoutParams.width = mScreenWidth;
        // Inline height is 9/16 of the screen width with integer truncation; for example a width
        // of 1080 gives 9720 / 16 = 607.
        videoViewLayoutParams.height = mScreenWidth * 9 / 16;
        mVideoView.setLayoutParams(videoViewLayoutParams);

        FrameLayout.LayoutParams mediaControllerLayoutParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
        mediaControllerLayoutParams.width = mScreenWidth;
        mediaControllerLayoutParams.height = mScreenWidth * 9 / 16;
        mMediaController.setLayoutParams(mediaControllerLayoutParams);
        // Attaches the panel before the controller is given to the video view.
        mMediaController.setMediaPannel(mMediaPannel);
        mMediaController.setMediaPlayerViewChangeListener(new UniversalMediaController.MediaPlayerViewChangeListener() {
            @Override
            public void onShow() {
                mTitleShareView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHide() {
                mTitleShareView.setVisibility(View.GONE);
            }
        });
        mVideoView.setMediaController(mMediaController);
        mVideoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isfullscreen) {
                // The video view reports fullscreen changes here, so layout switching stays with
                // this activity and the view only signals it.
                if (isfullscreen) {
                    setFullScreen();
                } else {
                    setNoFullScreen();
                }
            }

            @Override
            public void onPause(IMediaPlayer mediaPlayer) {

            }

            @Override
            public void onStart(IMediaPlayer mediaPlayer) {

            }

            @Override
            public void onBufferingStart(IMediaPlayer mediaPlayer) {

            }

            @Override
            public void onBufferingEnd(IMediaPlayer mediaPlayer) {

            }
        });
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Leaves fullscreen when a clip ends, so the inline layout comes back.
                mVideoView.setFullscreen(false);
                // The release is queued through the base class's runOnUiThread overload with 15000
                // as its second argument, and it checks isHeld because a pause may already have
                // released the lock.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWakeLock != null && mWakeLock.isHeld()) {
                            mWakeLock.release();
                        }
                    }
                }, 15000);
            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Any player error closes the player and hides the video area; returning false
                // reports the error as not handled.
                stopPlayVideo();
                return false;
            }
        });
    }

    private void setFullScreen() {
        // The first-time tip is keyed by the account uuid plus a fixed suffix. Both that key and
        // the bare key are cleared, so the tip appears at most once per account.
        if (ClientUtils.isFirstOpenApp(getContext(), getLoginAccount().getUuid() + "news_video_fullscreen_tip")) {
            ClientUtils.setFirstOpenApp(getContext(), "news_video_fullscreen_tip", false);
            ClientUtils.setFirstOpenApp(getContext(), getLoginAccount().getUuid() + "news_video_fullscreen_tip", false);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.news_video_fullscreen_tip).getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            findViewById(R.id.news_video_fullscreen_tip).setLayoutParams(layoutParams);
            findViewById(R.id.news_video_fullscreen_tip).setVisibility(View.VISIBLE);
            // The tip's click listener hides it again; setNoFullScreen also hides it on exit.
            findViewById(R.id.news_video_fullscreen_tip).setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    findViewById(R.id.news_video_fullscreen_tip).setVisibility(View.GONE);
                }
            });
        }

        mMediaController.setWardEnable(true);

        // Moves the video layout above the title bar, list and bottom views so that it covers the
        // whole screen.
        mVideoLayout.bringToFront();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        // The current inline size is saved before being replaced by MATCH_PARENT, and
        // setNoFullScreen restores from these fields.
        mLastVideoWidth = layoutParams.width;
        mLastVideoHeight = layoutParams.height;
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        mVideoLayout.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams videoViewLayoutParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        videoViewLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mVideoView.setLayoutParams(videoViewLayoutParams);

        FrameLayout.LayoutParams mediaControllerLayoutParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
        mediaControllerLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        mediaControllerLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mMediaController.setLayoutParams(mediaControllerLayoutParams);

        // The rescale is queued through the runOnUiThread overload with 200, giving the new layout
        // params a chance to apply before the video is fitted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.scaleVideoSize(UniversalVideoView.ScalableType.FIT_CENTER);
            }
        }, 200);
    }

    private void setNoFullScreen() {
        findViewById(R.id.news_video_fullscreen_tip).setVisibility(View.GONE);
        mMediaController.setWardEnable(false);

        // The order of the bringToFront calls sets the final stacking, with each later call on
        // top: mask, video, title bar, bottom view, then the series list when visible.
        mInputMaskView.bringToFront();
        mVideoLayout.bringToFront();
        mTitleBar.bringToFront();
        findViewById(R.id.bottom_view).bringToFront();

        if (mNewsSeriesVideoListFragment != null && !mNewsSeriesVideoListFragment.isHidden()) {
            mNewsSerialFragment.bringToFront();
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        // Restores the size saved by setFullScreen or playVideo; the top margin comes from
        // mLastVideoMargin, which is 0.
        layoutParams.width = mLastVideoWidth;
        layoutParams.height = mLastVideoHeight;
        layoutParams.topMargin = mLastVideoMargin;
        mVideoLayout.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams videoViewLayoutParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoViewLayoutParams.width = mLastVideoWidth;
        videoViewLayoutParams.height = mLastVideoHeight;
        mVideoView.setLayoutParams(videoViewLayoutParams);

        FrameLayout.LayoutParams mediaControllerLayoutParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
        mediaControllerLayoutParams.width = mLastVideoWidth;
        mediaControllerLayoutParams.height = mLastVideoHeight;
        mMediaController.setLayoutParams(mediaControllerLayoutParams);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.scaleVideoSize(UniversalVideoView.ScalableType.FIT_CENTER);
            }
        }, 200);
    }

    private void showPlayTipDialog(final int width, final int height, final String title, final long newsId, final NewsVideoBean newsVideoBean) {
        // Only the continue button has a callback; the stop button passes null, so declining
        // closes the dialog and leaves the thumbnail showing.
        getDialogModule().showTwoButtonDialog(getString(R.string.using_mobil_net_are_u_sure), getString(R.string.continue_play), getString(R.string.stop_play),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Sets the static flag before playing, so later videos in this process
                        // skip the dialog.
                        NewsFragment.isPlayVideoInMobileNet = true;
                        playVideo(width, height, title, newsId, newsVideoBean);
                    }
                },
                null);
    }

    /**
     * 播放视频
     */
    public void playVideo(int width, int height, final String title, final long newsId, NewsVideoBean newsVideoBean) {
        // Does nothing once the activity is destroyed, because a queued dialog or cache callback
        // may arrive late.
        if (!isDestroyedActivity()) {
            // Reports the play to the server with no listener, and the returned controller is not
            // kept.
            NewsController.getInstance().newsVideoPlay(getLoginAccount(), newsId, null);

            // The given width and height become the restore size, yet the layout below uses the
            // full screen width with only the given height.
            mLastVideoWidth = width;
            mLastVideoHeight = height;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
            layoutParams.width = mScreenWidth;
            layoutParams.height = height;
            mVideoLayout.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams videoViewLayoutParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
            videoViewLayoutParams.width = mScreenWidth;
            videoViewLayoutParams.height = height;
            mVideoView.setLayoutParams(videoViewLayoutParams);

            FrameLayout.LayoutParams mediaControllerLayoutParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
            mediaControllerLayoutParams.width = mScreenWidth;
            mediaControllerLayoutParams.height = height;
            mMediaController.setLayoutParams(mediaControllerLayoutParams);

            mVideoLayout.setVisibility(View.VISIBLE);
            mMediaController.setTitle(title);
            // A new prepared listener is set on each call; once prepared, the video is fitted
            // after the same queued 200 call as in fullscreen changes.
            mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mediaPlayer) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVideoView.scaleVideoSize(UniversalVideoView.ScalableType.FIT_CENTER);
                        }
                    }, 200);
                }
            });
            // Setting a new URI on the same view also covers the in-place switch between videos,
            // since the view is never recreated.
            mVideoView.setVideoURI(UriUtils.parseUri(newsVideoBean.videoUrl));
            mVideoView.start();
            // The lock is created once and reused. The isHeld check matters because wake locks
            // count acquisitions by default, so a second acquire would need a second release.
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, NewsVideoDetailActivity.class.getName());
            }
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }
    }

    public void stopPlayVideo() {
        // The release is queued with 15000 rather than done now, and it checks isHeld so it does
        // nothing if a pause already released the lock.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        }, 15000);
        // Leaves fullscreen before closing the player, so the fullscreen callback restores the
        // inline layout first.
        mMediaController.setFullScreen(false);
        mVideoView.closePlayer();
        mVideoLayout.setVisibility(View.GONE);

        // Same stacking order as in setNoFullScreen, so the title bar, bottom view and an open
        // series list stay above the hidden video area.
        mInputMaskView.bringToFront();
        mVideoLayout.bringToFront();
        mTitleBar.bringToFront();
        findViewById(R.id.bottom_view).bringToFront();

        if (mNewsSeriesVideoListFragment != null && !mNewsSeriesVideoListFragment.isHidden()) {
            mNewsSerialFragment.bringToFront();
        }
    }

    private void setCommentView(int num) {
        // Stores the count as well as showing it, so insertReply can add to the shown value.
        mReviewNum = num;
        mCommentView.setText(String.valueOf(num));
    }

    private void setCollectedView(boolean isCollected) {
        // Keeps mCollected and the icon in step; setCollected and its error callbacks both go
        // through here.
        mCollected = isCollected;
        mCollectedView.setBackgroundResource(isCollected ? R.drawable.news_detail_collected : R.drawable.news_detail_nucollected);
    }

    private void setListener() {
        mInputView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Input opens only when InterceptUtils.interceptAvatar() returns false; the bottom
                // layout is swapped for the input bar.
                if (!InterceptUtils.interceptAvatar()) {
                    mCommentInputBar.showInputKeyBoard();
                    mBottomLayout.setVisibility(View.GONE);
                    mCommentInputBar.setVisibility(View.VISIBLE);
                }
            }
        });

        mCollectedView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setCollected();
            }
        });

        mCommentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_COUNT));
                // Position 0 is the header, so position 1 with offset 1 is the first review row;
                // each click swaps between that row and the top.
                if (isJumpToReview) {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 1);
                } else {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }
                isJumpToReview = !isJumpToReview;
            }
        });
    }

    private void initTitleBar() {
        View mStatusBarFlag = findViewById(R.id.statusbar_flag);
        // The status bar spacer is shown only when Helper.isFullScreen() is true.
        if (Helper.isFullScreen()) {
            mStatusBarFlag.setVisibility(View.VISIBLE);
        } else {
            mStatusBarFlag.setVisibility(View.GONE);
        }

        mTitleBar = findViewById(R.id.titleBar);
        mTitleShareView = findViewById(R.id.title_right);
        mTitleShareView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Sharing does nothing until a detail bean has loaded, from cache or network.
                if (mNewsVideoInfoBean != null) {
                    share(mNewsVideoInfoBean);
                }
            }

        });
        findViewById(R.id.titleBar_left).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Toggles the series list with a bottom slide animation. It creates and adds the fragment on
     * the first call, and on later calls shows it if hidden or hides it if shown. The container is
     * brought to the front before anything becomes visible, so the list draws above the video and
     * the bottom bar.
     */
    private void setNewsSeriesFragmentHideShow() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fx = fragmentManager.beginTransaction();
        fx.setCustomAnimations(R.anim.j_anim_enter_bottom, R.anim.j_anim_exit_bottom);
        if (mNewsSeriesVideoListFragment == null) {
            mNewsSerialFragment.bringToFront();
            // The fragment receives mNewsId only when it is created; later in-place switches do
            // not rebuild it.
            mNewsSeriesVideoListFragment = NewsSeriesVideoListFragment.getInstance(mNewsId);
            fx.add(R.id.fragment_series_video, mNewsSeriesVideoListFragment, "fragmentSeriesVideoList");
            fx.commit();
        } else {
            if (mNewsSeriesVideoListFragment.isHidden()) {
                mNewsSerialFragment.bringToFront();
                fx.show(mNewsSeriesVideoListFragment);
            } else {
                fx.hide(mNewsSeriesVideoListFragment);
            }
            // Show and hide use commitAllowingStateLoss, while the first add uses commit.
            fx.commitAllowingStateLoss();
        }
    }

    /**
     * 收藏
     */
    private void setCollected() {
        cancelController(mLastCollectController);
        if (mCollected) {
            mLastCollectController = UserController.getInstance().cancelCollect(getLoginAccount(), 4, mNewsId, new Listener<Boolean>() {

                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    setCollectedView(!mCollected);
                }
            });
        } else {
            mLastCollectController = UserController.getInstance().collect(getLoginAccount(), 4, mNewsId, new Listener<Boolean>() {

                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    setCollectedView(!mCollected);
                }
            });
        }
        mCollected = !mCollected;
        setCollectedView(mCollected);
        Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
        // Type is read after the flip: 1 means now collected, 2 means now uncollected; mode is
        // always 3 here.
        statisticsParamsMap.put("type", mCollected ? 1 : 2);
        statisticsParamsMap.put("mode", 3);
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_COLLECDED, statisticsParamsMap));
    }

    /**
     * 分享
     */
    private void share(NewsVideoInfoBean newsVideoInfoBean) {
        // An empty title becomes a single space for most platforms, while weiboTitle and summary
        // fall back to the community slogan string instead.
        String title = TextUtils.isEmpty(newsVideoInfoBean.title) ? " " : newsVideoInfoBean.title;
        String weiboTitle = TextUtils.isEmpty(newsVideoInfoBean.title) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : newsVideoInfoBean.title;
        String summary = StringUtils.isEmpty(newsVideoInfoBean.summary) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : newsVideoInfoBean.summary;
        String icon = newsVideoInfoBean.icon;
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each platform gets the same page built with its own source constant through
        // WebUrlConfig.getNewsWebUrl, so the links differ only by that source.
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getNewsWebUrl(newsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), icon);
        mThirdShareBuilder.setQQParams(title, summary, icon, WebUrlConfig.getNewsWebUrl(newsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", weiboTitle, icon, WebUrlConfig.getNewsWebUrl(newsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, summary, icon, WebUrlConfig.getNewsWebUrl(newsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(weiboTitle, " ", icon, WebUrlConfig.getNewsWebUrl(newsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        // Completion and error both log the same share statistic for the chosen position.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int position) {
                addShareStatisticsEvent(position);
            }

            @Override
            public void onShareError(int position) {
                addShareStatisticsEvent(position);
            }
        });
        // A new panel is built on every share and replaces the last one, which onSafeRelease and
        // onBackPressed use.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Maps panel positions 0 to 4 to share types 3, 1, 2, 4 and 5; for example position 2 logs
     * type 2. Any other position leaves shareType at 0, and no event is sent.
     */
    private void addShareStatisticsEvent(int position) {
        int shareType = 0;
        if (position == 0) {
            shareType = 3;
        } else if (position == 1) {
            shareType = 1;
        } else if (position == 2) {
            shareType = 2;
        } else if (position == 3) {
            shareType = 4;
        } else if (position == 4) {
            shareType = 5;
        }
        if (shareType > 0) {
            Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
            statisticsParamsMap.put("type", shareType);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_SHARD_VIDEO, statisticsParamsMap));
        }
    }

    /**
     * 加载数据
     */
    private void initData(long newsId) {
        // Cancelling first keeps a slow response for the previous video from overwriting the
        // current one after an in-place switch.
        cancelController(mGetNewsDetailController);
        mGetNewsDetailController = NewsController.getInstance().getNewsVideoInfo(getLoginAccount(), true, newsId, new Listener<NewsVideoInfoBean>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onCacheComplete(Controller controller, NewsVideoInfoBean result) {
                // The cached bean is stored even when null, so a later error can tell whether
                // anything is shown.
                mNewsVideoInfoBean = result;
                if (result != null) {
                    // Only the cache path calls setVideoView inside the null check; onNext calls
                    // it whatever the result.
                    setVideoView();
                    setCommentView(result.reviewNum);
                    setCollectedView(result.isCollected());
                    if (mNewsDetailHeadItem != null) {
                        mNewsDetailHeadItem.setNewsVideoBean(result);
                        mRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onNext(Controller controller, NewsVideoInfoBean result) {
                mNewsVideoInfoBean = result;
                if (result != null) {
                    setCommentView(result.reviewNum);
                    setCollectedView(result.isCollected());
                    if (mNewsDetailHeadItem != null) {
                        mNewsDetailHeadItem.setNewsVideoBean(result);
                        mRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
                // Called again after the network result, so the thumbnail and player use the
                // newest video data; setVideoView itself skips a null bean or video.
                setVideoView();
                // Recommendations are requested only once the network detail has arrived, never
                // from the cache callback.
                getRecommendNewsList();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
                if (mNewsVideoInfoBean == null) {
                    mLoadingView.setLoading(false);
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {

                        @Override
                        public void onClickFailView() {
                            // Retry reads mNewsId at click time, which matches the id that failed
                            // unless another video has been opened since.
                            initData(mNewsId);
                        }
                    });
                } else {
                    // With cached data already shown, a network error still continues to
                    // recommendations and reviews.
                    getRecommendNewsList();
                }
            }
        });
    }

    private void setVideoView() {
        if (mNewsVideoInfoBean != null && mNewsVideoInfoBean.video != null) {
            // Loads the thumbnail through the WebP URL helper, then applies the same
            // mobile-network gate as a thumbnail click.
            mVideoThumbView.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(mNewsVideoInfoBean.video.videoThumb)));
            if (NetworkUtils.isMobileConnected(getContext()) && !NewsFragment.isPlayVideoInMobileNet) {
                showPlayTipDialog(mVideoThumbView.getMeasuredWidth(), mVideoThumbView.getMeasuredHeight(), mNewsVideoInfoBean.title, mNewsVideoInfoBean.newsId, mNewsVideoInfoBean.video);
            } else {
                playVideo(mVideoThumbView.getMeasuredWidth(), mVideoThumbView.getMeasuredHeight(), mNewsVideoInfoBean.title, mNewsVideoInfoBean.newsId, mNewsVideoInfoBean.video);
            }
        }
    }

    /**
     * Cached and network recommendations both fill the header when the list is non-empty. The more
     * link is shown only when result.count is above 3; for example count 5 shows it and count 3
     * does not. Only onNext and onError go on to load reviews, so the reviews are requested once
     * per detail load.
     */
    private void getRecommendNewsList() {
        cancelController(mRecommendNewsListController);
        mRecommendNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, 1, 3, true, new Listener<NewsCateNewsBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsCateNewsBean result) {
                super.onCacheComplete(controller, result);
                if (result != null && result.newsList != null && !result.newsList.isEmpty() && mNewsDetailHeadItem != null) {
                    mNewsDetailHeadItem.setIsShowMoreView(result.count > 3);
                    mNewsDetailHeadItem.setRecommendNewsList(result.newsList);
                    mRecyclerAdapter.updateHeaderAndFooter();
                }
            }

            @Override
            public void onNext(Controller controller, NewsCateNewsBean result) {
                super.onNext(controller, result);
                if (result != null && result.newsList != null && !result.newsList.isEmpty() && mNewsDetailHeadItem != null) {
                    mNewsDetailHeadItem.setIsShowMoreView(result.count > 3);
                    mNewsDetailHeadItem.setRecommendNewsList(result.newsList);
                    mRecyclerAdapter.updateHeaderAndFooter();
                }
                loadLatestReview();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                loadLatestReview();
            }
        });
    }

    /**
     * 加载最新评论
     */
    private void loadLatestReview() {
        // Always restarts from the first page with cache allowed, which lets getReviewList rebuild
        // the hot section.
        mLatestReviewDataLoader.loadFirstPageData(true);
    }

    @Override
    public void onCloseFragmentClick() {
        setNewsSeriesFragmentHideShow();
    }

    @Override
    public void onSeriesVideoItemClick(NewsBean bean) {
        // Same reset as choosing a recommended video, but without stopPlayVideo first; the next
        // setVideoView sets the new URI on the running view.
        if (bean != null) {
            mNewsId = bean.newsId;
            mHotReviewBeanList.clear();
            mRecyclerAdapter.clearDatas();
            initData(bean.newsId);
        }
    }

    /**
     * Holds one flat list of marker rows (hot or latest tag) and review rows. Because the header
     * is always present, data index i sits at adapter position i + 1.
     */
    private class NewsDetailAdapter extends CommonRcvAdapter<NewsReviewBean> {
        /**
         * Item types returned by getItemType: LAYOUT_TAG for marker rows and LAYOUT_REVIEW for
         * real reviews.
         */
        public static final int LAYOUT_TAG = 1;
        public static final int LAYOUT_REVIEW = 2;

        protected NewsDetailAdapter(List<NewsReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while paging is enabled, at least one row exists,
            // and the loader is busy with a request.
            return mLatestReviewDataLoader != null && mLatestReviewDataLoader.isLoadMoreEnabled() &&
                    getDataCount() > 0 && mLatestReviewDataLoader.isLoadingData();
        }

        @Override
        public int getItemType(int position, NewsReviewBean newsReviewBean) {
            // A null bean falls back to the base type; otherwise marker tags give LAYOUT_TAG and
            // every other tag gives LAYOUT_REVIEW.
            return newsReviewBean == null ? super.getItemType(position, newsReviewBean) : (newsReviewBean.tag == NewsReviewBean.TAG_HOT_REVIEW || newsReviewBean.tag == NewsReviewBean.TAG_LATEST_REVIEW ? LAYOUT_TAG : LAYOUT_REVIEW);
        }

        @Override
        public AdapterItem<NewsReviewBean> onCreateItem(int itemViewType) {
            return itemViewType == LAYOUT_TAG ? new NewsTagItem() {
                @Override
                public void onUpdateViews(NewsReviewBean model, int position) {
                    super.onUpdateViews(model, position);
                    // When there are no hot reviews, the latest marker is the first row, so its
                    // headLine view is hidden.
                    if (model != null && model.tag == NewsReviewBean.TAG_LATEST_REVIEW && mHotReviewBeanList.isEmpty()) {
                        headLine.setVisibility(View.GONE);
                    }
                }
            } : new NewsReviewItem() {

                @Override
                public void onClickReply(NewsReviewBean newsReviewBean, NewsReviewReplyBean replyBean) {
                    // The @ name comes from the reply's author when replying to a reply, or from
                    // the review's author otherwise; with neither user it stays empty.
                    if (newsReviewBean != null) {
                        String replyName = "";
                        if (replyBean != null && replyBean.user != null) {
                            replyName = replyBean.user.nickName;
                        } else if (newsReviewBean.user != null) {
                            replyName = newsReviewBean.user.nickName;
                        }
                        // The listener built with the review and reply decides whether
                        // onInputMessage sends a reply and which user and review it targets.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(newsReviewBean, replyBean), PetStringUtil.getString(R.string.pet_text_186) + replyName + ":");
                        mCommentInputBar.showInputKeyBoard();
                        mBottomLayout.setVisibility(View.GONE);
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickUser(long uid, UserBean userBean) {
                    if (!InterceptUtils.interceptAvatar()) {
                        UserSpaceActivity.launch(getActivity(), uid, userBean);
                    }
                }

                @Override
                public void onLongClickContent(String content) {
                    new YourPetDialogBuilder(getActivity())
                            .items(PetStringUtil.getString(R.string.pet_text_475))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    if (which == 0) {
                                        // Only the first dialog item copies, and it copies the
                                        // item's model.content.
                                        Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    }
                                }
                            })
                            .show();
                }

                @Override
                public void onClickReplyBtn(NewsReviewBean newsReviewBean, int position) {
                    if (newsReviewBean != null && newsReviewBean.user != null) {
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(newsReviewBean, null), PetStringUtil.getString(R.string.pet_text_186) + newsReviewBean.user.nickName + ":");
                        mCommentInputBar.showInputKeyBoard();
                        mBottomLayout.setVisibility(View.GONE);
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickLike(NewsReviewBean newsReviewBean) {
                    if (!InterceptUtils.interceptAvatar()) {
                        setLike(newsReviewBean);
                    }
                }

                @Override
                public void onClickMore(NewsReviewBean newsReviewBean) {
                    // The result returns through onSafeActivityResult with
                    // REQUEST_CODE_REVIEW_DETAIL, and the reply list is merged there.
                    NewsReviewDetailActivity.launch(getActivity(), mNewsId, newsReviewBean, NewsReviewDetailActivity.REQUEST_CODE_REVIEW_DETAIL);
                }
            };
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the shared header field, so changes made through mNewsDetailHeadItem appear
            // after updateHeaderAndFooter.
            return mNewsDetailHeadItem;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // A new footer item each time the adapter asks for one; hasFootView decides whether it
            // is shown.
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        /**
         * Sends unlike for a liked review and like otherwise, logging statistics type "2" or "1"
         * as strings. The bean is not changed here; onEventMainThread updates counts when a
         * NewsLikeChangeEvent arrives. Only errors are handled, by showing the server's detail
         * text.
         */
        private void setLike(NewsReviewBean mNewsReviewBean) {
            if (mNewsReviewBean != null) {
                cancelController(mLastLikeController);
                boolean isLiked = mNewsReviewBean.isLiked();
                if (isLiked) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("type", "2");
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_LIKE, params));
                    mLastLikeController = NewsController.getInstance().unlikeReview(getLoginAccount(), mNewsReviewBean.reviewId, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
                } else {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("type", "1");
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_LIKE, params));
                    mLastLikeController = NewsController.getInstance().likeReview(getLoginAccount(), mNewsReviewBean.reviewId, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds rows for the adapter. On a first load, it rebuilds mHotReviewBeanList as a hot marker
     * followed by the hot reviews and copies it in, then adds a latest marker and the latest
     * reviews. For example, 2 hot and 3 latest give [HOT, h1, h2, LATEST, l1, l2, l3], which is 7
     * rows with a hot list of size 3. A null result gives an empty list and leaves the hot list
     * untouched.
     */
    private final List<NewsReviewBean> getReviewList(NewsReviewListBean result, boolean isLoadFirstData) {
        List<NewsReviewBean> reviewBeanList = new ArrayList<>();
        if (result != null) {
            if (isLoadFirstData) {
                mHotReviewBeanList.clear();
                if (result.hotReviewList != null && !result.hotReviewList.isEmpty()) {
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = NewsReviewBean.TAG_HOT_REVIEW;
                    this.mHotReviewBeanList.add(newsReviewBean);
                    this.mHotReviewBeanList.addAll(result.hotReviewList);
                    reviewBeanList.addAll(this.mHotReviewBeanList);
                }
            }
            if (result.reviewList != null && !result.reviewList.isEmpty()) {
                NewsReviewBean newsReviewBean = new NewsReviewBean();
                newsReviewBean.tag = NewsReviewBean.TAG_LATEST_REVIEW;
                reviewBeanList.add(newsReviewBean);
                reviewBeanList.addAll(result.reviewList);
            }
        }
        return reviewBeanList;
    }

    /**
     * Shared by first and next page loads; the loader's isLoadFirstData decides whether rows
     * replace the list or are appended.
     */
    private Listener<NewsReviewListBean> mReviewListener = new Listener<NewsReviewListBean>() {

        @Override
        public void onCacheComplete(Controller controller, NewsReviewListBean result) {
            super.onCacheComplete(controller, result);
            // Cached first pages replace the rows only when they hold latest reviews, so a cache
            // with only hot reviews leaves the list as it is.
            if (mLatestReviewDataLoader.isLoadFirstData() && result.reviewList != null && !result.reviewList.isEmpty()) {
                mRecyclerAdapter.clearDatas();
                mRecyclerAdapter.addDatas(getReviewList(result, true));
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);
            // A cache miss keeps the loading view up until the network answers.
            if (!mLoadingView.isLoading()) {
                mLoadingView.setLoading(true);
            }
        }

        @Override
        public void onNext(Controller controller, NewsReviewListBean result) {
            super.onNext(controller, result);
            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }

            if (mLatestReviewDataLoader.isLoadFirstData()) {
                // First pages replace all rows, hot section included. Later pages append the raw
                // latest reviews, since the marker rows already exist.
                mRecyclerAdapter.setData(getReviewList(result, true));
            } else {
                if (result != null && result.reviewList != null && !result.reviewList.isEmpty()) {
                    mRecyclerAdapter.addDatas(result.reviewList);
                }
            }
            if (result != null) {
                // Paging is re-evaluated only when a result arrived; a null result keeps the
                // current setting.
                updateLoadMoreEnable(result.count);
            }
            mRecyclerAdapter.updateFooter();
            if (mNewsDetailHeadItem != null) {
                // The header shows its no-data tip only when no rows exist at all, markers
                // included.
                mNewsDetailHeadItem.isShowNoDataTip(mRecyclerAdapter.isDataEmpty());
            }
        }

        // For example, 7 rows with a hot list of 3 give 7 - 3 - 1 = 3 loaded latest reviews; a
        // server count of 3 then disables paging, while a count of 10 keeps it on.
        private void updateLoadMoreEnable(int count) {
            //最新评论数 = 全部数据数 - 最热评论数 - 最新评论标签
            int latestReviewCount = mRecyclerAdapter.getDataCount() - mHotReviewBeanList.size() - 1;
            // Load-more is switched off once the loaded latest reviews reach the server total, and
            // a later load with more reviews turns it back on.
            if (latestReviewCount >= count) {
                mLatestReviewDataLoader.setLoadMoreEnabled(false);
            } else {
                mLatestReviewDataLoader.setLoadMoreEnabled(true);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            super.onError(controller, error);
            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }
            ToastUtils.show(getContext(), error.getDetail());
            // After an error paging stays on, so the next scroll can try again.
            mLatestReviewDataLoader.setLoadMoreEnabled(true);
        }
    };

    /**
     * Updates every row whose reviewId matches: it sets the like flag, adds or removes one like
     * with a floor of 0, and redraws that row shifted past the header. For example, likeNum 0 with
     * an unlike gives -1, which is then clamped to 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsLikeChangeEvent event) {
        if (!isDestroyedActivity()) {
            for (int i = 0; i < mRecyclerAdapter.getDataCount(); i++) {
                NewsReviewBean bean = mRecyclerAdapter.getData().get(i);
                if (bean.reviewId == event.reviewId) {
                    bean.setLike(event.isLike);
                    bean.likeNum = event.isLike ? bean.likeNum + 1 : bean.likeNum - 1;
                    bean.likeNum = bean.likeNum < 0 ? 0 : bean.likeNum;
                    // hasHeadView always returns true here, so data index i is redrawn at position
                    // i + 1.
                    mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.hasHeadView() ? (i + 1) : i);
                }
            }
        }
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        // Unlike the stop paths, pause releases the lock at once, because the video is paused in
        // the next step.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Playback resumes only when it had advanced past 0, so a video that never started is not
        // started by returning to the screen.
        if (mVideoView.getCurrentPosition() > 0) {
            mVideoView.start();
            // The lock is re-acquired only if playVideo has created it, and only when it is not
            // already held.
            if (mWakeLock != null) {
                if (!mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                }
            }
        }
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Undoes the registration from onSafePostCreate, then cancels the list, like and collect
        // requests, releases the share panel and closes the player.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastReviewListController);
        cancelController(mLastLikeController);
        cancelController(mLastCollectController);

        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }

        if (mVideoView != null) {
            mVideoView.closePlayer();
        }
    }

    /**
     * Opens the input aimed at a top-level reply to the given review, using the receive_format
     * hint with the author's nickname; nothing happens without a review or author.
     */
    public void onClickReply(NewsReviewBean newsReviewBean) {
        if (newsReviewBean != null && newsReviewBean.user != null) {
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(newsReviewBean, null), String.format(PetStringUtil.getString(R.string.receive_format), newsReviewBean.user.nickName));
            mCommentInputBar.showInputKeyBoard();
            mBottomLayout.setVisibility(View.GONE);
            mCommentInputBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: leave fullscreen, dismiss the share sheet, hide the
        // series list, then let the input bar consume it; only when all of these decline does the
        // activity close.
        if (mMediaController.isFullScreen()) {
            mMediaController.setFullScreen(false);
        } else if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
        } else if (mNewsSeriesVideoListFragment != null && !mNewsSeriesVideoListFragment.isHidden()) {
            setNewsSeriesFragmentHideShow();
        } else if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // On an OK result from review detail, every row with the same reviewId takes the returned
        // reply list and count, and the whole list is redrawn.
        if (requestCode == NewsReviewDetailActivity.REQUEST_CODE_REVIEW_DETAIL && resultCode == RESULT_OK) {
            NewsReviewBean reviewBean = ((NewsReviewBean) data.getSerializableExtra("reviewData"));
            if (reviewBean != null) {
                for (NewsReviewBean newsReviewBean : mRecyclerAdapter.getData()) {
                    if (newsReviewBean.reviewId == reviewBean.reviewId) {
                        newsReviewBean.replyList = reviewBean.replyList;
                        newsReviewBean.replyCount = reviewBean.replyCount;
                    }
                }
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Encodes who a message goes to. (null, null) means a new review with mReviewId 0 and type 1.
     * (review, null) means a reply to the review with type 1, addressed to its author. (review,
     * reply) means type 2, addressed to the reply's author, with mToReviewId set to the reply's
     * id.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        private long mReviewId;
        /**
         * Starts at 1 and becomes 2 only when the target is a reply inside a review.
         */
        private int mReviewType = 1;
        private long mAtUserId;
        private UserBean mAtUser;
        private long mToReviewId;
        private NewsReviewReplyBean mReviewReplyBean;

        public CustomCommentInputBarChangeListener(NewsReviewBean newsReviewBean, NewsReviewReplyBean reviewReplyBean) {
            mAtUserId = 0;
            mToReviewId = 0;
            if (newsReviewBean != null) {
                mReviewId = newsReviewBean.reviewId;
                if (reviewReplyBean != null) {
                    mReviewType = 2;
                    mAtUser = reviewReplyBean.user;
                    mAtUserId = mAtUser == null ? 0 : mAtUser.uid;
                    mToReviewId = reviewReplyBean.reviewId;
                } else {
                    mAtUser = newsReviewBean.user;
                    mAtUserId = mAtUser == null ? 0 : mAtUser.uid;
                    mReviewId = newsReviewBean.reviewId;
                }
                // Stored only when a review is given; with no review it stays null.
                mReviewReplyBean = reviewReplyBean;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            } else {
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            }
            getSwipeBackLayout().setEnabled(!isShow);
        }

        @Override
        public String getSaveKey() {
            // Joins news id, review id, type and at-user id; for example news 100 with a new
            // review gives "100_0_1_0", and a reply to review 55 by user 9 gives "100_55_1_9", so
            // each target gets its own key.
            return mNewsId + "_" + mReviewId + "_" + mReviewType + "_" + mAtUserId;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Whitespace-only text is ignored. The 500 limit is checked on the untrimmed text, and
            // on overflow the input keeps its target.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                    return;
                }
                // A positive review id means a reply inside a review; otherwise a new top-level
                // review is sent.
                if (mReviewId > 0) {
                    addReply(msg);
                } else {
                    addReview(msg);
                }
                // Resets the target right after sending, so the next message is a new review
                // unless a reply action is chosen again.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil.getString(R.string.pet_text_805));
            }
        }

        /**
         * Sends the reply and, on success, builds a local reply bean from the current account, the
         * at-user, the text, the current time and the server's id, then adds it to the matching
         * rows without reloading.
         */
        private void addReply(final CharSequence msg) {
            cancelController(mLastReplyController);
            mLastReplyController = NewsController.getInstance().replyNews(getLoginAccount(), mNewsId, mReviewId, mReviewType, mAtUserId, mToReviewId, msg.toString(), new Listener<ReviewNewsBean>() {
                @Override
                public void onNext(Controller controller, ReviewNewsBean result) {
                    NewsReviewReplyBean bean = new NewsReviewReplyBean();
                    bean.user = getLoginAccount().makeUserBean();
                    bean.atUser = mAtUser;
                    bean.content = msg.toString();
                    bean.reviewTime = System.currentTimeMillis();
                    bean.reviewId = result.id;
                    insertReply(bean, mReviewId);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }

                // Appends to every row with the given review id, creating the reply list when it
                // is missing. Each match adds one to that row's replyCount and to mReviewNum, then
                // the whole list is redrawn.
                private void insertReply(NewsReviewReplyBean bean, long reviewId) {
                    if (mRecyclerAdapter != null && bean != null) {
                        for (NewsReviewBean newsReviewBean : mRecyclerAdapter.getData()) {
                            if (newsReviewBean != null && reviewId == newsReviewBean.reviewId) {
                                LogUtils.e("insertReply reviewId : " + reviewId + " add bean ");
                                if (newsReviewBean.replyList == null) {
                                    List<NewsReviewReplyBean> list = new ArrayList<NewsReviewReplyBean>();
                                    list.add(bean);
                                    newsReviewBean.replyList = list;
                                } else {
                                    newsReviewBean.replyList.add(bean);
                                }
                                newsReviewBean.replyCount++;
                                mReviewNum++;
                                setCommentView(mReviewNum);
                            }
                        }
                        LogUtils.e("insertReply notifyDataSetChanged  ");
                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Sends a top-level review using the ids and type from the constructor. On success it
         * shows a toast, builds a local row with the server's review id, toReviewId and floor, and
         * inserts it at the top of the latest section.
         */
        private void addReview(final CharSequence msg) {
            cancelController(mLastReviewController);
            mLastReviewController = NewsController.getInstance().reviewNews(getLoginAccount(), mNewsId, mToReviewId, mReviewType, mAtUserId, msg.toString(), new Listener<ReviewNewsBean>() {
                @Override
                public void onNext(Controller controller, ReviewNewsBean result) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_830));
                    NewsReviewBean bean = new NewsReviewBean();
                    bean.reviewId = result.reviewId;
                    bean.toReviewId = result.toReviewId;
                    bean.user = getLoginAccount().makeUserBean();
                    bean.atUser = mAtUser;
                    bean.content = msg.toString();
                    bean.reviewTime = System.currentTimeMillis();
                    bean.floor = result.floor;
                    insertLatestReview(bean);
                    // If the review list had failed to load, it is reloaded from the first page,
                    // and a no-data view is hidden because a review now exists.
                    if (mLoadingView.isLoadFail()) {
                        loadLatestReview();
                    }
                    if (mLoadingView.isNoData()) {
                        mLoadingView.setNoDataVisible(false);
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }

                // When no latest section exists yet (no rows, or only the hot rows), it appends a
                // new latest marker and the review. Otherwise it inserts the review at hot size +
                // 1, just below the latest marker; for example with [HOT, h1, h2] the marker is at
                // index 3 and the review goes to index 4. The list then scrolls to the first row
                // after the header.
                private void insertLatestReview(NewsReviewBean bean) {
                    if (mRecyclerAdapter != null && bean != null) {
                        // When the list was empty, the header's no-data tip is removed before the
                        // first rows are added.
                        if (mNewsDetailHeadItem != null && mRecyclerAdapter.isDataEmpty()) {
                            mNewsDetailHeadItem.isShowNoDataTip(false);
                            mRecyclerAdapter.updateHeaderAndFooter();
                        }
                        if (mRecyclerAdapter.isDataEmpty() || (mRecyclerAdapter.getDataCount() == mHotReviewBeanList.size())) {
                            List<NewsReviewBean> reviewBeanList = new ArrayList<NewsReviewBean>();
                            NewsReviewBean newsReviewBean = new NewsReviewBean();
                            newsReviewBean.tag = NewsReviewBean.TAG_LATEST_REVIEW;
                            reviewBeanList.add(newsReviewBean);
                            reviewBeanList.add(bean);
                            mRecyclerAdapter.addDatas(reviewBeanList);
                        } else {
                            int firstLatestReviewPosition = mHotReviewBeanList.size() + 1;
                            mRecyclerAdapter.insertData(firstLatestReviewPosition, bean);
                        }
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 1);
                    }
                }

            });
        }
    }
}

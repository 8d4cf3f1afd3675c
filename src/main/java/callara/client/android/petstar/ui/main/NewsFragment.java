/*
 * Shows news categories as a tag strip above a ViewPager with one news list page per category, and
 * overlays a single inline video player on the list. The tag view loads categories, first from
 * cache through onCacheComplete and then through onNext, and hands each list to the pager adapter.
 * Page swipes and tag clicks are kept in step through selColumnChange and setCurrentItem. Callers
 * start playback with playVideo, passing the item's top offset and height, and the exported scroll
 * listeners shift the video layout so it follows the list. The video stops when it scrolls out of
 * view or the page changes. The mLast* fields hold the inline geometry across full-screen
 * switches, and one screen wake lock is shared by the play, completion, stop and pause paths.
 */
package callara.client.android.petstar.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.bean.NewsVideoBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsReadListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.NewsCatesUpdateEvent;
import callara.client.android.petstar.ui.news.NewsCategoryActivity;
import callara.client.android.petstar.ui.news.NewsListFragment;
import callara.client.android.petstar.ui.news.NewsSearchActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.setting.NewsSettingActivity;
import callara.client.android.petstar.ui.video.UniversalMediaController;
import callara.client.android.petstar.ui.video.UniversalPannel;
import callara.client.android.petstar.ui.video.UniversalVideoView;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.NewsHorizonTagView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class NewsFragment extends PetstarFragment {

    public static final String IS_LAUNCH_FROM_RECOMMEND = "isLaunchFromRecommend";
    /**
     * Request code given to NewsCategoryActivity.launch; onActivityResult only acts on results
     * that carry this code.
     */
    private static final int REQUEST_CATE = 1;
    public static boolean isPlayVideoInMobileNet = false;
    private NewsHorizonTagView mNewsHorizonTagView;

    /**
     * Category id of the selected column, 0 until onSkinChange or a category result sets it; pages
     * are matched by categoryId, not by index.
     */
    private long mCurrSelColumnId = 0L;

    /**
     * Created on first playback and reused afterwards. Playback acquires it only when it is not
     * already held, so at most one acquire is outstanding. It is released by stopPlayVideo, by
     * completion after a delay, and by onSafePause.
     */
    private PowerManager.WakeLock mScreenWakeLock;

    private ViewPager mViewPager;
    private NewsColumnFragmentAdapter mFragmentAdapter;
    private NewsListFragment mCurrentFragment;
    private LoadingView mLoadingView;
    /**
     * Page for which the video was last stopped; it starts at 0, the pager's first page, so
     * reselecting the same page keeps the video playing.
     */
    private int mLastViewPagerPosition;

    /** 视频播放布局 */
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    private View mVideoLayout;
    /**
     * Screen size in pixels, read once in initVideoView; the width sizes the inline video and the
     * height bounds the off-screen check in the scroll listener.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Inline geometry: playVideo sets it from the caller's values, setFullscreen overwrites it
     * with the layout's params just before expanding, and setNoFullScreen restores from it.
     */
    private int mLastVideoWidth;
    private int mLastVideoHeight;
    private int mLastTopMargin;

    /**
     * Moves the video layout by the list scroll so it stays over its item, e.g. topMargin 300 with
     * dy 50 becomes 250. When the margin reaches -mLastVideoHeight (for height 400, a margin of
     * -400 means the video is entirely above the top) or reaches mScreenHeight, playback stops and
     * the wake lock is released at once.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mVideoLayout.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
                layoutParams.topMargin = layoutParams.topMargin - dy;
                mVideoLayout.setLayoutParams(layoutParams);
                if (layoutParams.topMargin <= -mLastVideoHeight || layoutParams.topMargin >= mScreenHeight) {
                    LogUtils.e("NewsFragment OnScrollListener wakeLock  release");
                    stopPlayVideo(true);
                }
            }
        }
    };

    /**
     * Pull-to-refresh movement shifts the video the same way but also while it is INVISIBLE, and
     * it never stops playback, since the refresh header only moves the list temporarily.
     */
    private PullToRefreshView.OnRefreshScrollListener mOnRefreshScrollListener = new PullToRefreshView.OnRefreshScrollListener() {
        @Override
        public void onScrolled(PullToRefreshView pullToRefreshView, int dy) {
            if (mVideoLayout.getVisibility() == View.VISIBLE || mVideoLayout.getVisibility() == View.INVISIBLE) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
                layoutParams.topMargin = layoutParams.topMargin - dy;
                mVideoLayout.setLayoutParams(layoutParams);
            }
        }
    };

    /**
     * The flag is read back in initTitleBar through getArguments, so the fragment should be
     * created through this factory.
     */
    public static NewsFragment newInstance(final boolean hasBack) {
        NewsFragment newsFragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putBoolean("hasBackButton", hasBack);
        newsFragment.setArguments(args);
        return newsFragment;
    }

    @Override
    @Nullable
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
        // The skin module's record flag is raised before inflation and lowered in
        // onSafeViewCreated once createSkinView has received the inflated root, so the two steps
        // bracket this fragment's views.
        if (((PetstarActivity) getActivity()).getSkinModule() != null) {
            ((PetstarActivity) getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onSafeViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        if (((PetstarActivity) getActivity()).getSkinModule() != null) {
            ((PetstarActivity) getActivity()).getSkinModule().createSkinView(view);
            ((PetstarActivity) getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }
        initView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here pairs with unregister in onSafeRelease; without it onEventMainThread
        // never receives NewsCatesUpdateEvent.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // Loads the local read-news list; the listener's onCacheComplete is empty, so the result
        // is not used here.
        initLocalReadNewsList();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mNewsHorizonTagView != null) {
            mNewsHorizonTagView.onCheckData();
        }

    }

    /**
     * Delivered on the main thread. A null event, a null list bean, or an empty defaultList is
     * ignored. Otherwise the tag view is reset and returns the position to select, and a fresh
     * adapter on getChildFragmentManager replaces the old one so every page is rebuilt for the new
     * categories before the pager jumps there without animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsCatesUpdateEvent event) {
        if (event != null) {
            if (event.newsCatesListBean != null) {
                if (event.newsCatesListBean.defaultList != null && !event.newsCatesListBean.defaultList.isEmpty()) {
                    NewsCatesListBean mCatesListBean = event.newsCatesListBean;
                    int mCurrSelPosition = mNewsHorizonTagView.resetData(mCatesListBean.defaultList);
                    mFragmentAdapter = new NewsColumnFragmentAdapter(getChildFragmentManager());
                    mFragmentAdapter.setData(mCatesListBean.defaultList);
                    mViewPager.setAdapter(mFragmentAdapter);
                    mViewPager.setCurrentItem(mCurrSelPosition, false);
                }
            }
        }
    }

    /**
     * Resets the tag view, then sets the same adapter again so the pages are attached afresh, and
     * reselects the page whose categoryId equals the tag view's selected id. If no category
     * matches, no setCurrentItem call is made.
     */
    public void onSkinChange() {
        if (mNewsHorizonTagView != null && mViewPager != null && mFragmentAdapter != null) {
            mNewsHorizonTagView.resetView();
            mCurrSelColumnId = mNewsHorizonTagView.getCurrSelColumnId();
            mViewPager.setAdapter(mFragmentAdapter);
            for (int i = 0; i < mNewsHorizonTagView.getNewsCatesBean().size(); i++) {
                if (mNewsHorizonTagView.getNewsCatesBean().get(i).categoryId == mCurrSelColumnId) {
                    mViewPager.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Only the tag strip is toggled; the pager keeps its own visibility.
     */
    private void setViewsVisibility(int visibility) {
        mNewsHorizonTagView.setVisibility(visibility);
    }

    private void initView(final View view) {
        // The title bar and video views are set up before the tag view, because the pager
        // listeners set up below read mVideoLayout.
        initTitleBar();
        initVideoView();
        // The bottom layout is shown only when the host is MainActivity, the same host whose
        // bottom bar the video code hides and shows.
        if (getActivity() instanceof MainActivity) {
            view.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
        }
        //类别布局
        mNewsHorizonTagView = (NewsHorizonTagView) view.findViewById(R.id.horizontal_tag_view);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);

        // The first adapter is built on getChildFragmentManager, as later rebuilds also use
        // getChildFragmentManager.
        mFragmentAdapter = new NewsColumnFragmentAdapter(getChildFragmentManager());
        // Starts with whatever list the tag view holds now, possibly empty, which gives a count of
        // 0 until a later setData call.
        mFragmentAdapter.setData(mNewsHorizonTagView.getNewsCatesBean());

        //新闻列表分页
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mFragmentAdapter);
        // Keeps two pages on each side of the current one alive, so nearby lists keep their state
        // while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPageMargin(20);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mVideoLayout.getVisibility() == View.VISIBLE) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
                    int currentPosition = mViewPager.getCurrentItem();
                    int width = mViewPager.getWidth();
                    if (currentPosition == position) {
                        layoutParams.leftMargin = -positionOffsetPixels;
                        layoutParams.rightMargin = 0;
                    } else if (currentPosition == (position + 1)) {
                        layoutParams.leftMargin = width - positionOffsetPixels;
                        layoutParams.rightMargin = 0;
                    }
                    mVideoLayout.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Any real page change stops the inline video and releases the wake lock at once,
                // because the video belongs to a list on the old page.
                if (position != mLastViewPagerPosition) {
                    LogUtils.e("NewsFragment onPageSelected wakeLock  release");
                    stopPlayVideo(true);
                    mLastViewPagerPosition = position;
                }

                // Syncs the tag strip to the page and sends a COLUMN_NEWS_LIST statistics event
                // with the category id under "type"; a null item skips both.
                NewsCatesBean catesBean = mNewsHorizonTagView.getItem(position);
                if (catesBean != null) {
                    mNewsHorizonTagView.selColumnChange(position, catesBean);
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", catesBean.categoryId);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.COLUMN_NEWS_LIST, params));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //加载标签栏监听
        mNewsHorizonTagView.setOnClickItem(new NewsHorizonTagView.OnTagViewChange() {
            @Override
            public void onClickItem(int position, NewsCatesBean tagBean) {
                // Jumps without animation; the pager's onPageSelected then syncs the tag strip and
                // stops any video.
                mViewPager.setCurrentItem(position, false);
            }

            @Override
            public void onLoadTagError() {
                // Shows the fail state and retries by loading the tag data again when it is
                // tapped.
                mLoadingView.setLoadFailVisible(true);
                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        mNewsHorizonTagView.loadTagData();
                    }
                });
            }

            @Override
            public void onCacheComplete(List<NewsCatesBean> cateList) {
                // Cached categories fill the pager first; an empty or null list leaves the adapter
                // unchanged.
                if (cateList != null && !cateList.isEmpty()) {
                    setViewsVisibility(View.VISIBLE);
                    mFragmentAdapter.setData(cateList);
                }
            }

            @Override
            public void onNext(List<NewsCatesBean> cateList) {
                mLoadingView.setLoading(false);
                // Categories from the load replace the cached set, and the loading view is hidden
                // even when the list is empty.
                if (cateList != null && !cateList.isEmpty()) {
                    setViewsVisibility(View.VISIBLE);
                    mFragmentAdapter.setData(cateList);
                }
            }

            @Override
            public void onLoadTagCacheFail() {
                // With no cache, a loading text is shown and the strip stays hidden until onNext
                // returns data.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                setViewsVisibility(View.GONE);
            }

            @Override
            public void onClickAddTag(int mCurrSelColumnId, NewsCatesListBean listBean) {
                // Launched for result; the chosen category comes back in onActivityResult under
                // REQUEST_CATE.
                NewsCategoryActivity.launch(NewsFragment.this, mCurrSelColumnId, listBean, REQUEST_CATE);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void initVideoView() {
        // Sizes the player at 16:9 of the screen width, e.g. 1080 * 9 / 16 = 607 with integer
        // division, for both the video view and its controller overlay.
        View view = getRootView();
        mVideoLayout = view.findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) view.findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) view.findViewById(R.id.media_controller);

        UniversalPannel mediaPannel = (UniversalPannel) view.findViewById(R.id.media_pannel);

        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mScreenHeight = ScreenUtils.getScreenHeight(getContext());

        FrameLayout.LayoutParams videoViewParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoViewParams.width = mScreenWidth;
        videoViewParams.height = mScreenWidth * 9 / 16;
        mVideoView.setLayoutParams(videoViewParams);

        FrameLayout.LayoutParams mediaControllerParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
        mediaControllerParams.width = mScreenWidth;
        mediaControllerParams.height = mScreenWidth * 9 / 16;
        mMediaController.setLayoutParams(mediaControllerParams);
        mMediaController.setMediaPannel(mediaPannel);

        mVideoView.setMediaController(mMediaController);

        mVideoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullScreen) {
                if (isFullScreen) {
                    setFullscreen();

                } else {
                    setNoFullScreen();
                }
            }

            @Override
            public void onPause(IMediaPlayer mediaPlayer) {

            }

            @Override
            public void onStart(IMediaPlayer mediaPlayer) {
                // Same lazy wake lock setup as in playVideo. The isHeld check keeps a
                // reference-counted lock at one acquire, so a single release frees it.
                if (mScreenWakeLock == null) {
                    PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    mScreenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, NewsVideoDetailActivity.class.getName());
                }
                if (!mScreenWakeLock.isHeld()) {
                    mScreenWakeLock.acquire();
                }
            }

            @Override
            public void onBufferingStart(IMediaPlayer mediaPlayer) {

            }

            @Override
            public void onBufferingEnd(IMediaPlayer mediaPlayer) {

            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            // 视频状态回调
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // On completion in full screen, only full screen is left and the player stays
                // open; inline, the player is closed and the layout hidden. In both cases the wake
                // lock is released 15 * 1000 ms later.
                if (mMediaController.isFullScreen()) {
                    mVideoView.setFullscreen(false);
                    LogUtils.e("onCompletion  NOT FULL SCREEN");
                } else {
                    onVideoComplete();
                    LogUtils.e("onCompletion   FULL SCREEN");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mScreenWakeLock != null && mScreenWakeLock.isHeld()) {
                            mScreenWakeLock.release();
                        }
                    }
                }, 15 * 1000);
            }
        });

        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            // 视频状态回调
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Stops playback with the wake lock release delayed 15 s; returning true reports
                // the error to the player as handled.
                stopPlayVideo(false);
                return true;
            }
        });

    }

    /**
     * 全屏显示
     */
    private void setFullscreen() {
        // The tip check uses a per-account key, the account uuid plus the suffix. Both that key
        // and the plain key are marked as seen, but only the per-account one is checked, so the
        // tip shows once for each account. The tip fills its parent and hides when tapped.
        final String fuid = getLoginAccount().getUuid() + "news_video_fullscreen_tip";
        String key = "news_video_fullscreen_tip";
        if (ClientUtils.isFirstOpenApp(getContext(), fuid)) {
            ClientUtils.setFirstOpenApp(getContext(), key, false);
            ClientUtils.setFirstOpenApp(getContext(), fuid, false);
            View view = getRootView();
            FrameLayout.LayoutParams tipLayoutParams = (FrameLayout.LayoutParams) view.findViewById(R.id.news_video_fullscreen_tip).getLayoutParams();
            tipLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            tipLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            view.findViewById(R.id.news_video_fullscreen_tip).setLayoutParams(tipLayoutParams);

            view.findViewById(R.id.news_video_fullscreen_tip).setVisibility(View.VISIBLE);
            view.findViewById(R.id.news_video_fullscreen_tip).setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    getRootView().findViewById(R.id.news_video_fullscreen_tip).setVisibility(View.GONE);
                }
            });
        }

        // Hides the host's bottom bar and lifts the video layout above its siblings before
        // expanding it.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hiddenBottomBar();
        }
        mMediaController.setWardEnable(true);
        mVideoLayout.bringToFront();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        // Saves the inline size and top margin before switching to MATCH_PARENT; setNoFullScreen
        // reads these back. Side margins are not saved and are reset to 0.
        mLastVideoWidth = layoutParams.width;
        mLastVideoHeight = layoutParams.height;
        mLastTopMargin = layoutParams.topMargin;

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        mVideoLayout.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams videoViewParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mVideoView.setLayoutParams(videoViewParams);

        FrameLayout.LayoutParams mediaControllerParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
        mediaControllerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaControllerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mMediaController.setLayoutParams(mediaControllerParams);

        // Rescaling is deferred by 200 ms so it runs after the new layout params have been posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.scaleVideoSize(UniversalVideoView.ScalableType.FIT_CENTER);
            }
        }, 200);

    }

    /**
     * 恢复正常尺寸
     */
    private void setNoFullScreen() {
        // The three bringToFront calls run in order, leaving top_layout topmost, then the video,
        // then the loading view.
        View view = getRootView();
        view.findViewById(R.id.news_video_fullscreen_tip).setVisibility(View.GONE);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showBottomBar();
        }

        mMediaController.setWardEnable(false);
        mLoadingView.bringToFront();
        mVideoLayout.bringToFront();
        view.findViewById(R.id.top_layout).bringToFront();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        // Restores the top margin saved when full screen began, not a value recomputed from the
        // item's current position.
        layoutParams.width = mLastVideoWidth;
        layoutParams.height = mLastVideoHeight;
        layoutParams.topMargin = mLastTopMargin;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        mVideoLayout.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams videoViewParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoViewParams.width = mLastVideoWidth;
        videoViewParams.height = mLastVideoHeight;
        mVideoView.setLayoutParams(videoViewParams);

        FrameLayout.LayoutParams mediaControllerParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
        mediaControllerParams.width = mLastVideoWidth;
        mediaControllerParams.height = mLastVideoHeight;
        mMediaController.setLayoutParams(mediaControllerParams);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.scaleVideoSize(UniversalVideoView.ScalableType.FIT_CENTER);
            }
        }, 200);
    }

    /**
     * 视频播放完成
     */
    private void onVideoComplete() {
        // Restores the bottom bar and the same z-order as setNoFullScreen, and closes the player
        // without touching the wake lock, which onCompletion releases later.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showBottomBar();
        }
        mVideoView.closePlayer();
        mVideoLayout.setVisibility(View.GONE);
        mLoadingView.bringToFront();
        mVideoLayout.bringToFront();
        getRootView().findViewById(R.id.top_layout).bringToFront();
    }

    /**
     * 播放视频
     *
     * @param y
     * @param width
     * @param height
     * @param title
     * @param newsId
     * @param newsVideoBean
     */
    public void playVideo(int y, int width, int height, String title, long newsId, final NewsVideoBean newsVideoBean) {
        // Reports the play for newsId through NewsController; the listener ignores the result.
        NewsController.getInstance().newsVideoPlay(getLoginAccount(), newsId, new Listener<Long>() {
            @Override
            public void onNext(Controller controller, Long result) {
            }
        });
        // The layout is given the screen width while mLastVideoWidth keeps the caller's width, so
        // leaving full screen later restores the caller's width.
        mLastVideoWidth = width;
        mLastVideoHeight = height;
        mLastTopMargin = y;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        layoutParams.width = mScreenWidth;
        layoutParams.height = height;
        layoutParams.topMargin = y;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        mVideoLayout.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams videoViewParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoViewParams.width = mScreenWidth;
        videoViewParams.height = height;
        mVideoView.setLayoutParams(videoViewParams);

        FrameLayout.LayoutParams mediaControllerParams = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
        mediaControllerParams.width = mScreenWidth;
        mediaControllerParams.height = height;
        mMediaController.setLayoutParams(mediaControllerParams);

        mVideoLayout.setVisibility(View.VISIBLE);
        mMediaController.setTitle(title);

        // The prepared listener is set again on each play and rescales the video 200 ms after
        // preparation.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoView.scaleVideoSize(UniversalVideoView.ScalableType.FIT_CENTER);
                    }
                }, 200);

            }
        });
        // newsVideoBean must be non-null; its videoUrl is parsed by UriUtils and playback starts
        // at once.
        mVideoView.setVideoURI(UriUtils.parseUri(newsVideoBean.videoUrl));
        mVideoView.start();
        // Screen wake lock created lazily and acquired only if not held, as in onStart.
        if (mScreenWakeLock == null) {
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            mScreenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, NewsVideoDetailActivity.class.getName());
        }
        if (!mScreenWakeLock.isHeld()) {
            mScreenWakeLock.acquire();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayVideo(boolean nowReleaseScreenWakeLock) {
        // The wake lock release runs after 0 ms when nowReleaseScreenWakeLock is true (scroll-off
        // and page change) and after 15 * 1000 ms when it is false (player error). The views are
        // null-checked so the method can run before initView has set them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mScreenWakeLock != null && mScreenWakeLock.isHeld()) {
                    LogUtils.e("stopPlayVideo  release wake lock");
                    mScreenWakeLock.release();
                }
            }
        }, nowReleaseScreenWakeLock ? 0 : 15 * 1000);
        if (mMediaController != null) {
            mMediaController.setFullScreen(false);
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showBottomBar();
        }
        if (mLoadingView != null) {
            mLoadingView.bringToFront();
        }
        if (mVideoLayout != null) {
            mVideoLayout.bringToFront();
            mVideoLayout.setVisibility(View.GONE);
        }
        if (getRootView() != null) {
            if (getRootView().findViewById(R.id.top_layout) != null) {
                getRootView().findViewById(R.id.top_layout).bringToFront();
            }
        }
        if (mVideoView != null) {
            mVideoView.closePlayer();
        }
    }

    /**
     * Returns the same listener instance each time; whoever attaches it to a RecyclerView moves
     * the inline video with that list's scroll.
     */
    public RecyclerView.OnScrollListener getOnScrollerListener() {
        return mOnScrollListener;
    }

    public PullToRefreshView.OnRefreshScrollListener getOnRefreshScrollListener() {
        return mOnRefreshScrollListener;
    }

    /**
     * The left view is a back button that finishes the activity only when hasBackButton is true;
     * otherwise it is hidden. Two right views open search and settings.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) getRootView().findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.pet_text_499));
        if (getArguments().getBoolean("hasBackButton", false)) {
            titleBar.setLeftViewIsBack();
            titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    getActivity().finish();
                }
            });
        } else {
            titleBar.setLeftViewIsGone();
        }
        titleBar.setRightView2IsVisible();
        titleBar.setRightView2Padding(0, 0, 0, 0);
        titleBar.setRightView2DrawLeft(R.drawable.selector_ic_search);
        titleBar.setRightView2OnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NewsSearchActivity.launch(getActivity());
            }
        });
        titleBar.setRightView(R.drawable.selector_ic_setting);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NewsSettingActivity.launch(getActivity());
            }
        });
    }

    /**
     * Delegates to the page last tracked by the adapter's setPrimaryItem and does nothing before a
     * primary page exists.
     */
    public void setScrollViewTop() {
        if (mCurrentFragment != null) {
            mCurrentFragment.setScrollViewTop();
        }
    }

    /**
     * Unregisters from the event bus, closes the player and releases the tag view.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if(mVideoView != null){
            mVideoView.closePlayer();
        }
        if (mNewsHorizonTagView != null) {
            mNewsHorizonTagView.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are ignored for every request code.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CATE:
                // Only RESULT_CATEGORY from the category screen selects a category. An unknown id
                // leaves the current selection unchanged.
                if (resultCode == NewsCategoryActivity.RESULT_CATEGORY) {
                    // A missing extra reads as 0, which selects only a category whose id is 0.
                    long categoryId = data.getLongExtra("categoryId", 0);
                    boolean hasCategoryId = false;
                    int currSelPosition = 0;

                    for (int i = 0; i < mNewsHorizonTagView.getNewsCatesBean().size(); i++) {
                        if (mNewsHorizonTagView.getNewsCatesBean().get(i).categoryId == categoryId) {
                            currSelPosition = i;
                            hasCategoryId = true;
                            mCurrSelColumnId = categoryId;
                            break;
                        }
                    }

                    // The tag view is refreshed before selection so selColumnChange acts on its
                    // current items; the pager then follows without animation.
                    if (hasCategoryId) {
                        mNewsHorizonTagView.notifyDataSetChanged();
                        mNewsHorizonTagView.selColumnChange(currSelPosition, mNewsHorizonTagView.getItem(currSelPosition));
                        mViewPager.setCurrentItem(currSelPosition, false);
                    }
                }
        }
    }

    /**
     * Releases the wake lock at once and pauses a playing video; the player stays open and the
     * layout stays where it is.
     */
    @Override
    public void onSafePause() {
        super.onSafePause();
        if (mScreenWakeLock != null && mScreenWakeLock.isHeld()) {
            LogUtils.e("NewsFragment onPause wakeLock  release");
            mScreenWakeLock.release();
        }
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    private void initLocalReadNewsList() {
        NewsController.getInstance().getLocalNewsReadList(getLoginAccount(), new Listener<NewsReadListBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsReadListBean result) {
            }
        });
    }


    /**
     * Returns true, meaning the back press is consumed, only when it takes the controller out of
     * full screen; otherwise the caller handles back.
     */
    public boolean onBackPressed() {
        boolean handle = false;
        if (mMediaController.isFullScreen()) {
            mMediaController.setFullScreen(false);
            handle = true;
        }
        return handle;
    }

    /**
     * State pager adapter, so pages that leave the offscreen window are destroyed and rebuilt from
     * the category list.
     */
    @SuppressWarnings("deprecation")
    private class NewsColumnFragmentAdapter extends FragmentStatePagerAdapter {

        private List<NewsCatesBean> mAdapterNewsColumnBeans;

        public NewsColumnFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps its own copy of the list, so a caller changing its list later does not change the
         * count; null becomes an empty list. Listeners are notified straight away.
         */
        public void setData(List<NewsCatesBean> newsColumnBeans) {
            if (newsColumnBeans == null) {
                mAdapterNewsColumnBeans = new ArrayList<>();
            } else {
                mAdapterNewsColumnBeans = new ArrayList<>(newsColumnBeans);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Each position builds a fresh NewsListFragment from the category at that index.
            return NewsListFragment.getInstance(mAdapterNewsColumnBeans.get(position));
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object != null && object instanceof NewsListFragment) {
                mCurrentFragment = (NewsListFragment) object;
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object != null && object instanceof NewsListFragment) {
                mCurrentFragment = (NewsListFragment) object;
            }
        }

        @Override
        public int getCount() {
            // Count is 0 while no data has been set.
            return mAdapterNewsColumnBeans == null ? 0 : mAdapterNewsColumnBeans.size();
        }
    }


}

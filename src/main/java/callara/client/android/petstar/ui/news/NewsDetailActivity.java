/*
 * Shows one article in a list whose only row is a head item, and runs the bottom bar's actions. On
 * create, the intent's news id is read and the views are built. After create, loadDetail fetches
 * the article, cached copy first. Each answer goes through showDetail, which keeps
 * mNewsDetailInfoBean and refreshes the head, the comment count and the collect mark. Only the
 * fresh answer starts loading the recommendations. Each request keeps its Controller in a field,
 * and subclasses change the source, the collect type and whether recommendations load through the
 * three protected hooks.
 */
package callara.client.android.petstar.ui.news;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.news.adapteritem.NewsDetailHeadItem;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * A news article: its page (NewsDetailHeadItem renders the body into the news template with
 * keywords and three recommended news under it) and a bar to comment, see the reviews
 * (NewsReviewActivity), collect and pass it on. Opened from a recommendation, opening the next
 * recommendation replaces this screen.
 */
public class NewsDetailActivity extends NewsBaseActivity implements WebDetailLoadingListener {

    /**
     * The collect type of a news.
     */
    private static final int COLLECT_TYPE_NEWS = 4;

    /**
     * Read from the newsId extra; a value of zero or less makes the screen finish at once in
     * onSafeCreate.
     */
    protected long mNewsId;
    /**
     * Set when this screen was opened from another article's recommendation; openRecommendNews
     * then finishes this screen after opening the next one.
     */
    private boolean isLaunchFromRecommend;
    /**
     * The last article shown, from cache or server; null until the first one arrives. While it is
     * null, loading shows the loading view, errors show in the page and the share button does
     * nothing.
     */
    private NewsDetailInfoBean mNewsDetailInfoBean;
    /**
     * Mirrors the collect mark on screen; toggleCollected reads it to choose between collect and
     * cancel.
     */
    private boolean mCollected;

    private RecyclerView mRecyclerView;
    private NewsDetailHeadItem mNewsDetailHeadItem;
    private HeadOnlyAdapter mAdapter;
    private View mBottomLayout;
    private ImageView mCollectedView;
    private TextView mCommentView;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;

    /**
     * One Controller per kind of request: each new request first passes the one held before to
     * cancelController, and onSafeRelease passes all four.
     */
    private Controller mGetDetailController;
    private Controller mRecommendController;
    private Controller mLastCollectController;
    private Controller mLastReviewController;

    /**
     * Made on the first share and reused; each share sets all its parameters again and builds a
     * new panel, which the field below keeps so release can reach the latest one.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    public static void launch(Activity activity, long newsId, boolean isLaunchFromRecommend) {
        launch(activity, NewsDetailActivity.class, newsId, isLaunchFromRecommend);
    }

    /**
     * Subclasses pass their own class, so the same extras open their screen; nothing happens when
     * activity is null. The slide-in animation here pairs with the slide-out in finish.
     */
    protected static void launch(Activity activity, Class<? extends NewsDetailActivity> clazz, long newsId,
                                 boolean isLaunchFromRecommend) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, clazz).putExtra("newsId", newsId)
                    .putExtra("isLaunchFromRecommend", isLaunchFromRecommend));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Gives -1 when the extra is missing, which the check below rejects.
        mNewsId = getIntent().getLongExtra("newsId", -1);
        if (mNewsId <= 0) {
            finish();
            return;
        }
        isLaunchFromRecommend = getIntent().getBooleanExtra("isLaunchFromRecommend", false);
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_news_detail);
        initTitleBar();
        initView();
        initInputViews();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Loading waits until after create and asks for the cache first, so a cached copy can show
        // before the server answers.
        loadDetail(true);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mGetDetailController);
        cancelController(mRecommendController);
        cancelController(mLastCollectController);
        cancelController(mLastReviewController);
        mNewsDetailHeadItem.release();
        mCommentInputBar.release();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish gives every way out the same slide-out animation: the title's back
        // arrow, the back key and a chain of recommendations.
        overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the comment input when the bar reports it handled the key; only
        // otherwise does the screen close.
        if (mCommentInputBar.onBackKeyDown()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Loads the article; study screens load theirs from the school instead.
     */
    protected Controller loadNewsInfo(boolean needCache, Listener<NewsDetailInfoBean> listener) {
        return NewsController.getInstance().getNewsInfo(getLoginAccount(), needCache, mNewsId, listener);
    }

    protected int getCollectType() {
        return COLLECT_TYPE_NEWS;
    }

    /**
     * Study articles have no recommendations.
     */
    protected boolean hasRecommendNews() {
        return true;
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Share only works once an article has loaded; taps before that do nothing.
                if (mNewsDetailInfoBean != null) {
                    share(mNewsDetailInfoBean);
                }
            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With the animator off, rebinding the head row on each answer changes it in place,
        // without animation.
        mRecyclerView.setItemAnimator(null);

        mNewsDetailHeadItem = new NewsDetailHeadItem(getContext(), mRecyclerView) {
            @Override
            public Activity getActivity() {
                return NewsDetailActivity.this.getActivity();
            }

            @Override
            public void onClickKeyword(String key) {
                NewsSearchActivity.launch(getActivity(), key);
            }

            @Override
            public void onClickImage(NewsDetailInfoBean newsDetailInfoBean, String imgId) {
                // Builds the list of all the article's image sources and opens the viewer at the
                // tapped one. For refs a, b, c and imgId b, position is 1; an id that matches none
                // leaves position 0, the first image.
                if (newsDetailInfoBean == null || newsDetailInfoBean.images == null || newsDetailInfoBean.images.isEmpty()) {
                    return;
                }
                String[] images = new String[newsDetailInfoBean.images.size()];
                int position = 0;
                for (int i = 0; i < images.length; i++) {
                    WebImageBean image = newsDetailInfoBean.images.get(i);
                    images[i] = image.src;
                    if (TextUtils.equals(image.ref, imgId)) {
                        position = i;
                    }
                }
                ShowImagesActivity.launchToPosition(getActivity(), images, position);
            }

            @Override
            public void onClickRecommendNews(NewsBean newsBean) {
                openRecommendNews(newsBean);
            }

            @Override
            public void onClickLoadFailView() {
                // Retry from the failure view loads again with the cache, as on start.
                loadDetail(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
        // The head item reports through onDataLoadComplete when its page has finished loading,
        // which ends the loading view.
        mNewsDetailHeadItem.setLoadListener(this);
        mAdapter = new HeadOnlyAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mBottomLayout = findViewById(R.id.bottom_layout);
        mCollectedView = (ImageView) findViewById(R.id.news_collected);
        mCommentView = (TextView) findViewById(R.id.news_comment);
        mCollectedView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                toggleCollected();
            }
        });
        mCommentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NewsReviewActivity.launch(getActivity(), mNewsId);
            }
        });
        // Opening the input swaps the bottom bar for the comment bar, unless
        // InterceptUtils.interceptAvatar returns true; the bottom bar comes back in
        // onInputShowStatusChange.
        findViewById(R.id.input_view).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!InterceptUtils.interceptAvatar()) {
                    mBottomLayout.setVisibility(View.GONE);
                    mCommentInputBar.setVisibility(View.VISIBLE);
                    mCommentInputBar.showInputKeyBoard();
                }
            }
        });
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // The mask covers the page while the input is open; any touch on it closes the input and
        // is consumed, so the page below gets none.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // Hidden until input_view is tapped; the 500 limit matches the check in onInputMessage.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.init(mInputBarChangeListener, PetStringUtil.getString(R.string.pet_text_805));
    }

    private void loadDetail(boolean needCache) {
        cancelController(mGetDetailController);
        mGetDetailController = loadNewsInfo(needCache, new Listener<NewsDetailInfoBean>() {
            @Override
            public void onStart(Controller controller) {
                // The loading view shows only when nothing is displayed yet, so a reload over a
                // shown article keeps the article on screen.
                if (mNewsDetailInfoBean == null) {
                    mNewsDetailHeadItem.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onCacheComplete(Controller controller, NewsDetailInfoBean result) {
                // A cached copy is shown but does not load recommendations; only the server's
                // answer in onNext does.
                showDetail(result);
            }

            @Override
            public void onNext(Controller controller, NewsDetailInfoBean result) {
                showDetail(result);
                if (hasRecommendNews()) {
                    loadRecommendNews();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Without an article on screen, the failure shows in the page with its retry; with
                // one, only a toast appears and the article stays.
                if (mNewsDetailInfoBean == null) {
                    mNewsDetailHeadItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    private void showDetail(NewsDetailInfoBean result) {
        // A null answer keeps whatever is shown.
        if (result == null) {
            return;
        }
        mNewsDetailInfoBean = result;
        mNewsDetailHeadItem.bindNewsDetailData(result);
        mNewsDetailHeadItem.bindKeywordData(result.keywordList);
        setCommentView(result.reviewNum);
        setCollectedView(result.isCollected());
    }

    private void loadRecommendNews() {
        cancelController(mRecommendController);
        // Asks for page 1 of 3 recommendations for this article, cache allowed. Both the cached
        // and the fresh answer replace the list, and a null answer leaves it as it is.
        mRecommendController = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, 1, 3, true,
                new Listener<NewsCateNewsBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, NewsCateNewsBean result) {
                        if (result != null) {
                            mNewsDetailHeadItem.bindNewsRecommendData(result.newsList);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, NewsCateNewsBean result) {
                        if (result != null) {
                            mNewsDetailHeadItem.bindNewsRecommendData(result.newsList);
                        }
                    }
                });
    }

    @Override
    public void onDataLoadComplete() {
        // Called by the head item through WebDetailLoadingListener; it ends the loading state that
        // onStart may have set.
        mNewsDetailHeadItem.setLoading(false);
    }

    private void openRecommendNews(NewsBean newsBean) {
        if (newsBean == null) {
            return;
        }
        // The news is marked as read before opening, even for a showType with no screen, which
        // returns without finishing.
        NewsController.addReadedNews(newsBean.newsId);
        if (newsBean.showType == NewsBean.TYPE_HTML_TEXT) {
            // An HTML article always opens NewsDetailActivity itself, not the subclass that may be
            // showing now.
            launch(getActivity(), newsBean.newsId, true);
        } else if (newsBean.showType == NewsBean.TYPE_MULTI_IMAGE_TEXT) {
            NewsImageTextActivity.launch(getActivity(), newsBean.newsId, true);
        } else if (newsBean.showType == NewsBean.TYPE_VIDEO_BIG || newsBean.showType == NewsBean.TYPE_VIDEO) {
            NewsVideoDetailActivity.launch(getActivity(), newsBean.newsId, true);
        } else {
            return;
        }
        // A chain of recommendations keeps one screen on the stack.
        if (isLaunchFromRecommend) {
            finish();
        }
    }

    private void setCommentView(int num) {
        mCommentView.setText(String.valueOf(num));
    }

    private void setCollectedView(boolean collected) {
        mCollected = collected;
        mCollectedView.setBackgroundResource(collected ? R.drawable.news_detail_collected : R.drawable.news_detail_nucollected);
    }

    /**
     * Flips the mark at once and puts it back if the request fails.
     */
    private void toggleCollected() {
        // Example: with mCollected false, collect is sent and the mark shows collected at once.
        // Success toasts the collected text; failure toasts an error and restores the uncollected
        // mark. The toasts use the application, not this activity.
        cancelController(mLastCollectController);
        // Captured before the flip, so the listener reports on and restores the state the request
        // started from.
        final boolean wasCollected = mCollected;
        Listener<Boolean> listener = new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(wasCollected ? R.string.pet_text_86 : R.string.pet_text_1422));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                setCollectedView(wasCollected);
            }
        };
        if (wasCollected) {
            mLastCollectController = UserController.getInstance().cancelCollect(getLoginAccount(), getCollectType(), mNewsId, listener);
        } else {
            mLastCollectController = UserController.getInstance().collect(getLoginAccount(), getCollectType(), mNewsId, listener);
        }
        // The flip happens after the request is sent; a quick second tap cancels the first request
        // and sends the opposite one.
        setCollectedView(!wasCollected);
    }

    private void share(NewsDetailInfoBean info) {
        // An empty title becomes a single space and an empty summary a stock line, so no target
        // gets empty text. Each target gets its own URL from WebUrlConfig with its share source.
        String title = TextUtils.isEmpty(info.title) ? " " : info.title;
        String summary = TextUtils.isEmpty(info.summary)
                ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : info.summary;
        String icon = info.icon;
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getNewsWebUrl(info.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), icon);
        mThirdShareBuilder.setQQParams(title, summary, icon, WebUrlConfig.getNewsWebUrl(info.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, icon, WebUrlConfig.getNewsWebUrl(info.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, summary, icon, WebUrlConfig.getNewsWebUrl(info.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", icon, WebUrlConfig.getNewsWebUrl(info.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        // A new panel is built on every share, and the field keeps only the latest.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Posts a review of the article; the bar goes back to the bottom bar when it closes.
     */
    private CommentInputBar.CommentInputBarChangeListener mInputBarChangeListener = new CommentInputBar.CommentInputBarChangeListener() {
        @Override
        public void onInputMessage(final CharSequence content) {
            // Blank or whitespace-only text is ignored and the bar stays open; more than 500
            // characters shows a toast and also keeps it open.
            if (TextUtils.isEmpty(content.toString().trim())) {
                return;
            }
            if (content.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            cancelController(mLastReviewController);
            // Posts a review of the article itself with the fixed arguments 0, 1, 0, the same as
            // the suffix of getSaveKey.
            mLastReviewController = NewsController.getInstance().reviewNews(getLoginAccount(), mNewsId, 0, 1, 0,
                    content.toString(), new Listener<ReviewNewsBean>() {
                        @Override
                        public void onNext(Controller controller, ReviewNewsBean result) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_830));
                            // On success the count goes up by one locally instead of reloading: 12
                            // shown becomes 13.
                            if (mNewsDetailInfoBean != null) {
                                mNewsDetailInfoBean.reviewNum++;
                                setCommentView(mNewsDetailInfoBean.reviewNum);
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
            // The bar closes right after sending, before any answer comes.
            mCommentInputBar.hideAll();
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // Swipe-back is off while the input shows, so a swipe cannot close the screen while
            // typing.
            getSwipeBackLayout().setEnabled(!isShow);
            if (isShow) {
                mInputMaskView.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f).start();
            } else {
                mCommentInputBar.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
                // The mask fades out and is hidden only when the fade ends, so it keeps catching
                // touches during the fade.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }
                });
                animator.start();
            }
        }

        @Override
        public String getSaveKey() {
            // One key per article and review arguments; news 42 gives "42_0_1_0".
            return mNewsId + "_0_1_0";
        }
    };

    /**
     * The list holds only the article's page, as its head.
     */
    private class HeadOnlyAdapter extends CommonRcvAdapter<Object> {
        /**
         * There is no data list, so the rows come only from the head item and onCreateItem is
         * never needed.
         */
        HeadOnlyAdapter() {
            super(null);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mNewsDetailHeadItem;
        }

        @Override
        public AdapterItem<Object> onCreateItem(int type) {
            return null;
        }
    }
}

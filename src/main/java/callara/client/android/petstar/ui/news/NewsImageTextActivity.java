/*
 * Shows a picture news in a ViewPager. loadInfo fetches the news, cache first and then network,
 * and showInfo copies its pictures into mPictures before refreshing the adapter. Only after a
 * network result does loadRecommend request the recommendations, which add one last page hosting
 * NewsRecommendImagesFragment. Both page changes and picture taps go through showPicturePage,
 * which keeps the index and caption in step with mBarsShown. The comment input, the collect toggle
 * and sharing each keep their last Controller, so a repeated action cancels the earlier request
 * and onSafeRelease cancels everything still running.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PictureNewBean;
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
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A news told in pictures: one picture a page with its caption, and after the last one a page of
 * recommended picture news (NewsRecommendImagesFragment). A tap on a picture hides or shows the
 * bars. From the bottom bar one comments, opens the reviews, collects the news or passes it on.
 */
public class NewsImageTextActivity extends NewsBaseActivity {

    /**
     * Sent as the collect type with both collect and cancelCollect in toggleCollected.
     */
    private static final int COLLECT_TYPE_NEWS = 4;

    /**
     * Read from the intent in onSafeCreate. A value of zero or less closes the screen before any
     * view is built.
     */
    private long mNewsId;
    /**
     * Only passed on to NewsRecommendImagesFragment when the recommendations page is built.
     */
    private boolean isLaunchFromRecommend;
    /**
     * Null until the first cache or network result arrives. While it is null, load errors show on
     * the loading view instead of as a toast, and the share button does nothing.
     */
    private NewsInfoBean mNewsInfoBean;
    /**
     * Set once, from the first non-empty recommendation result. While it is null, the adapter has
     * no recommendations page.
     */
    private NewsCateNewsBean mRecommendBean;
    /**
     * Pictures of the current info. The adapter's first pages map one to one onto this list, so
     * the list is cleared and refilled in place.
     */
    private final List<PictureNewBean> mPictures = new ArrayList<>();
    /**
     * The collected state as shown on screen. toggleCollected reads it to choose between collect
     * and cancelCollect.
     */
    private boolean mCollected;
    /**
     * Whether the top bar, bottom bar and caption are shown. A tap on any picture page flips it.
     */
    private boolean mBarsShown = true;

    private LoadingView mLoadingView;
    private ViewPager mViewPager;
    private PicturePagerAdapter mPagerAdapter;
    private View mTopLayout;
    private View mBottomLayout;
    private View mContentLayout;
    private TextView mIndexView;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mCommentView;
    private ImageView mCollectedView;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;

    /**
     * The last request of each kind. A new request of the same kind cancels the older one first,
     * and onSafeRelease cancels all four.
     */
    private Controller mGetInfoController;
    private Controller mRecommendController;
    private Controller mLastCollectController;
    private Controller mLastReviewController;
    /**
     * Created on the first share and reused. Each share sets every platform's params again before
     * building a new panel.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    public static void launch(Activity activity, long newsId, boolean isLaunchFromRecommend) {
        // Does nothing for a null activity. The slide-in set here pairs with the slide-out that
        // finish sets.
        if (activity != null) {
            activity.startActivity(new Intent(activity, NewsImageTextActivity.class).putExtra("newsId", newsId)
                    .putExtra("isLaunchFromRecommend", isLaunchFromRecommend));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The default of -1 covers a missing extra, and the check below rejects it.
        mNewsId = getIntent().getLongExtra("newsId", -1);
        if (mNewsId <= 0) {
            // Returns before setContentView and initView run.
            finish();
            return;
        }
        isLaunchFromRecommend = getIntent().getBooleanExtra("isLaunchFromRecommend", false);
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_news_image_text);
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Loading starts only here, once initView has created the views the callbacks write to.
        loadInfo();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels every pending request so that no late callback updates views of a released
        // screen.
        cancelController(mGetInfoController);
        cancelController(mRecommendController);
        cancelController(mLastCollectController);
        cancelController(mLastReviewController);
        mCommentInputBar.release();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish() so it replaces the default close
        // transition.
        super.finish();
        overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the comment input if it is open. The screen closes only when the input
        // bar does not consume the key.
        if (mCommentInputBar.onBackKeyDown()) {
            return;
        }
        super.onBackPressed();
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mTopLayout = findViewById(R.id.top_layout);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mContentLayout = findViewById(R.id.content_layout);
        mIndexView = (TextView) findViewById(R.id.tv_index);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mContentView = (TextView) findViewById(R.id.tv_content);
        mCommentView = (TextView) findViewById(R.id.news_comment);
        mCollectedView = (ImageView) findViewById(R.id.news_collected);

        findViewById(R.id.titleBar_left).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        findViewById(R.id.title_right).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Sharing waits for the info, because the share texts, icon and links all come
                // from it.
                if (mNewsInfoBean != null) {
                    share(mNewsInfoBean);
                }
            }
        });
        mCommentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NewsReviewActivity.launch(getActivity(), mNewsId);
            }
        });
        mCollectedView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                toggleCollected();
            }
        });
        findViewById(R.id.input_view).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // When InterceptUtils.interceptAvatar returns true, the input does not open.
                // Otherwise the bottom bar gives way to the input bar and the keyboard.
                if (!InterceptUtils.interceptAvatar()) {
                    mBottomLayout.setVisibility(View.GONE);
                    mCommentInputBar.setVisibility(View.VISIBLE);
                    mCommentInputBar.showInputKeyBoard();
                }
            }
        });

        mInputMaskView = findViewById(R.id.input_mask);
        // While the input is shown, this mask covers the rest of the screen. Any touch on it
        // closes the input and returns true, so the pager underneath gets no touch.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        // It is assigned after the mask listener is set, which works because that listener only
        // runs on a later touch.
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        // The 500 matches the length check in onInputMessage.
        mCommentInputBar.setMaxLength(500);
        // mInputBarChangeListener is a field initialiser, so it already exists when initView runs.
        mCommentInputBar.init(mInputBarChangeListener, PetStringUtil.getString(R.string.pet_text_805));

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new PicturePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        // Each page change refreshes the index and caption. On the recommendations page,
        // showPicturePage hides them.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPicturePage(position);
            }
        });
        // The pager takes side drags itself; the screen closes with back.
        getSwipeBackLayout().setEnabled(false);
    }

    private void loadInfo() {
        // A retry from the fail view comes back here and cancels any info request still running.
        cancelController(mGetInfoController);
        mGetInfoController = NewsController.getInstance().getNewsPicsInfo(getLoginAccount(), true, mNewsId, new Listener<NewsInfoBean>() {
            @Override
            public void onStart(Controller controller) {
                // The loading view appears only while nothing is shown yet, so a reload behind
                // data already on screen stays silent.
                if (mNewsInfoBean == null) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onCacheComplete(Controller controller, NewsInfoBean result) {
                // Cached data shows at once, and the network result in onNext replaces it.
                showInfo(result);
            }

            @Override
            public void onNext(Controller controller, NewsInfoBean result) {
                showInfo(result);
                // Recommendations are requested only on a network result, never on cached data.
                loadRecommend();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing on screen, the error replaces the page with a retry view. Otherwise
                // a toast appears and the shown data stays.
                if (mNewsInfoBean == null) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadInfo();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    private void showInfo(NewsInfoBean result) {
        // A null result changes nothing, and the loading view stays if nothing had been shown yet.
        if (result == null) {
            return;
        }
        mLoadingView.setLoading(false);
        mNewsInfoBean = result;
        // Cleared and refilled rather than replaced, so the adapter keeps reading the same list
        // object.
        mPictures.clear();
        if (result.pictureNews != null) {
            mPictures.addAll(result.pictureNews);
        }
        mTitleView.setText(result.title);
        mCommentView.setText(String.valueOf(result.reviewNum));
        setCollectedView(result.isCollect == 1);
        // getItemPosition returns POSITION_NONE, so this rebuilds every page, including the
        // recommendations page.
        mPagerAdapter.notifyDataSetChanged();
        // Refreshes the index and caption of the page now shown, because a reload that keeps the
        // same page selects no new page.
        showPicturePage(mViewPager.getCurrentItem());
    }

    private void loadRecommend() {
        cancelController(mRecommendController);
        mRecommendController = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, 1, 6, true,
                new Listener<NewsCateNewsBean>() {
                    @Override
                    public void onNext(Controller controller, NewsCateNewsBean result) {
                        // Only the first non-empty result is kept. Later results are ignored, so
                        // the last page keeps the recommendations it was built with.
                        if (result != null && result.newsList != null && !result.newsList.isEmpty() && mRecommendBean == null) {
                            mRecommendBean = result;
                            // The count grows by one, adding the recommendations page after the
                            // last picture.
                            mPagerAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Shows the caption and index of a picture page; the recommendations page has no bars.
     */
    private void showPicturePage(int position) {
        // Any position past the pictures is the recommendations page. Example: with 5 pictures,
        // position 2 shows "3/5", and position 5 is the recommendations page.
        if (position < mPictures.size()) {
            PictureNewBean picture = mPictures.get(position);
            mIndexView.setText((position + 1) + "/" + mPictures.size());
            mContentView.setText(picture.content);
            // The caption follows mBarsShown, so after a page change made with the bars hidden it
            // stays hidden.
            mContentLayout.setVisibility(mBarsShown ? View.VISIBLE : View.GONE);
        } else {
            mContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by every picture page, so the top bar, bottom bar and caption always toggle together.
     */
    private OnClickPictureListener mOnClickPictureListener = new OnClickPictureListener() {
        @Override
        public void onClick() {
            mBarsShown = !mBarsShown;
            int visibility = mBarsShown ? View.VISIBLE : View.GONE;
            mTopLayout.setVisibility(visibility);
            mBottomLayout.setVisibility(visibility);
            // The caption is left to showPicturePage, because the recommendations page never shows
            // it.
            showPicturePage(mViewPager.getCurrentItem());
        }
    };

    private void setCollectedView(boolean collected) {
        mCollected = collected;
        mCollectedView.setBackgroundResource(collected ? R.drawable.news_detail_collected : R.drawable.news_detail_nucollected);
    }

    /**
     * Optimistic toggle: the icon flips at once and the request runs behind it. wasCollected is
     * captured so the callbacks know which action was sent, even though mCollected changes right
     * away. Example: the news is not collected and the user taps, so collect is sent and the icon
     * shows collected; on error the icon goes back to not collected.
     */
    private void toggleCollected() {
        // A quick second tap cancels the earlier request, and the new one starts from the state
        // shown, which already reflects the earlier tap.
        cancelController(mLastCollectController);
        final boolean wasCollected = mCollected;
        Listener<Boolean> listener = new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                // The toast text depends on which action was sent, not on the Boolean result.
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(wasCollected ? R.string.pet_text_86 : R.string.pet_text_1422));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                // Puts the icon back to the state it had before the tap.
                setCollectedView(wasCollected);
            }
        };
        if (wasCollected) {
            mLastCollectController = UserController.getInstance().cancelCollect(getLoginAccount(), COLLECT_TYPE_NEWS, mNewsId, listener);
        } else {
            mLastCollectController = UserController.getInstance().collect(getLoginAccount(), COLLECT_TYPE_NEWS, mNewsId, listener);
        }
        setCollectedView(!wasCollected);
    }

    private void share(NewsInfoBean info) {
        // Empty fields get fallbacks. The title becomes a single space, the summary becomes a
        // shared default text, and the news image stands in when there is no icon.
        String title = TextUtils.isEmpty(info.title) ? " " : info.title;
        String summary = TextUtils.isEmpty(info.summary)
                ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : info.summary;
        String icon = TextUtils.isEmpty(info.icon) ? info.image : info.icon;
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each platform gets its own link built from the same htmlUrl and tagged with its share
        // source.
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getNewsWebUrl(info.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), icon);
        mThirdShareBuilder.setQQParams(title, summary, icon, WebUrlConfig.getNewsWebUrl(info.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, icon, WebUrlConfig.getNewsWebUrl(info.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, summary, icon, WebUrlConfig.getNewsWebUrl(info.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", icon, WebUrlConfig.getNewsWebUrl(info.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        // A new panel is built for every share. Only the last one is kept, so onSafeRelease can
        // release it.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    private CommentInputBar.CommentInputBarChangeListener mInputBarChangeListener = new CommentInputBar.CommentInputBarChangeListener() {
        @Override
        public void onInputMessage(CharSequence content) {
            // Blank or whitespace-only input is dropped silently, and the input stays open.
            if (TextUtils.isEmpty(content.toString().trim())) {
                return;
            }
            // Text over 500 characters is refused with a toast, and the input stays open so the
            // text can be shortened.
            if (content.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            cancelController(mLastReviewController);
            // The review is sent with the text as typed, not trimmed. The three values after the
            // news id also form part of getSaveKey.
            mLastReviewController = NewsController.getInstance().reviewNews(getLoginAccount(), mNewsId, 0, 1, 0,
                    content.toString(), new Listener<ReviewNewsBean>() {
                        @Override
                        public void onNext(Controller controller, ReviewNewsBean result) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_830));
                            if (mNewsInfoBean != null) {
                                // Counts the new review locally instead of reloading the info.
                                mNewsInfoBean.reviewNum++;
                                mCommentView.setText(String.valueOf(mNewsInfoBean.reviewNum));
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
            // The input closes as soon as the request is sent, before any result arrives.
            mCommentInputBar.hideAll();
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // The mask is visible exactly while the input is shown.
            mInputMaskView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (!isShow) {
                // When the input closes, the bottom bar comes back in its place.
                mCommentInputBar.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public String getSaveKey() {
            // Combines the news id with the same three values passed to reviewNews, so each news
            // gets its own key. Example: news 42 gives "42_0_1_0".
            return mNewsId + "_0_1_0";
        }
    };

    /**
     * A page per picture, then one for the recommendations once they are loaded.
     */
    private class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Example: 5 pictures with loaded recommendations give 6 pages; without
            // recommendations there are 5.
            return mPictures.size() + (mRecommendBean != null ? 1 : 0);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's object is the page view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as gone after each notifyDataSetChanged. The pager rebuilds them
            // all, so refilled pictures never keep a stale image.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position < mPictures.size()) {
                View page = LayoutInflater.from(getContext()).inflate(R.layout.news_image_text_page, container, false);
                FrescoImageView imageView = (FrescoImageView) page.findViewById(R.id.img);
                // Fits the whole picture inside the page, without cropping.
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                imageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mPictures.get(position).image)));
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap anywhere on a picture page toggles the bars.
                        mOnClickPictureListener.onClick();
                    }
                });
                container.addView(page);
                return page;
            }
            // The recommendations page hosts the fragment in a frame of its own.
            View page = LayoutInflater.from(getContext()).inflate(R.layout.news_image_text_recommend_page, container, false);
            container.addView(page);
            // commitAllowingStateLoss lets the page be added even after the activity has saved its
            // state. replace swaps out any fragment left in the frame.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_recommend,
                    NewsRecommendImagesFragment.getInstance(mRecommendBean, isLaunchFromRecommend))
                    .commitAllowingStateLoss();
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = (View) object;
            // Only the recommendations page has this frame. Its fragment is removed with the page,
            // so a rebuilt page starts with a fresh fragment.
            if (page.findViewById(R.id.fragment_recommend) != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_recommend);
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
            container.removeView(page);
        }
    }
}

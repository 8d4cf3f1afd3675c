/*
 * Lists one news category in a RecyclerView, paged by PageDataLoader. The loader calls
 * onLoadFirstPageData or onLoadNextPageData, which send getNewsCateNews for mCategoryId, and its
 * results reach mNewsListener. The first page builds the rows from recommended plus latest news
 * and binds the head item. Later pages append rows, and an empty page turns loading more off. The
 * adapter picks a row item by news type, and every row opens its news through openNews, which also
 * marks it read. Picking a sub-category in the head changes mCategoryId and reloads from the first
 * page.
 */
package callara.client.android.petstar.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.main.NewsFragment;
import callara.client.android.petstar.ui.news.adapteritem.NewsBigImgItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsGalleryItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsImageTextItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsMagazineArticleItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsMagazineItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoTextItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.AdsViewNews;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.NewsHorizonTagLableView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The news of one category, a page of NewsFragment: the category's banners and sub-categories
 * on top, then its recommended and latest news, paged by time. Big videos play in the list
 * through NewsFragment's player, which follows the list as it scrolls.
 */
public class NewsListFragment extends PetstarFragment {

    /**
     * Page size given to the loader and passed on to every getNewsCateNews request.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Read from the arguments when the view is built. When it is null, the category id falls back
     * to 0.
     */
    private NewsCatesBean mCatesBean;
    /**
     * The category listed: the page's own or one of its sub-categories.
     */
    private int mCategoryId;
    private RecyclerView mRecyclerView;
    private NewsListAdapter mAdapter;
    private NewsListHeadItem mHeadItem;
    private PageDataLoader<NewsCateNewsBean> mPageDataLoader;
    /**
     * The one list request in flight. The first page, a next page and a category change all cancel
     * it before sending a new one.
     */
    private Controller mLastController;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    public static NewsListFragment getInstance(NewsCatesBean catesBean) {
        // The category travels as a Serializable argument, so a recreated fragment reads it back
        // in onSafeViewCreated.
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cate", catesBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(ThirdShareModule.class);
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mCatesBean = (NewsCatesBean) getArguments().getSerializable("cate");
        // Set from the arguments each time the view is built, so a rebuilt view starts again on
        // the page's own category rather than a chosen sub-category.
        mCategoryId = mCatesBean == null ? 0 : mCatesBean.categoryId;

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The playing video is stopped first, because its row is about to be replaced.
                stopParentVideo();
                // A pull passes false for the cache flag, while onSafeCheckData and a sub-category
                // tap pass true.
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        NewsFragment newsFragment = getNewsFragment();
        // Stays null outside NewsFragment, and the loader then gets no scroll listener.
        RecyclerView.OnScrollListener scrollListener = null;
        if (newsFragment != null) {
            // The list's and the pull's scrolling move NewsFragment's player with its row.
            scrollListener = newsFragment.getOnScrollerListener();
            pullToRefreshView.setOnRefreshScrollListener(newsFragment.getOnRefreshScrollListener());
        }

        mPageDataLoader = new PageDataLoader<NewsCateNewsBean>(mRecyclerView, scrollListener, false, PAGE_SIZE,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Both loads cancel the same controller, so a refresh cuts off a next-page request
                // still running, and the reverse.
                cancelController(mLastController);
                mLastController = NewsController.getInstance().getNewsCateNews(getLoginAccount(), needCache, false,
                        mCategoryId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = NewsController.getInstance().getNewsCateNews(getLoginAccount(), false, false,
                        mCategoryId, pageNextNo, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositLoadingView((LoadingView) view.findViewById(R.id.loadingView));
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // The loader hands each result on to mNewsListener, which fills the adapter.
        mPageDataLoader.setDelegateLoadListener(mNewsListener);

        // The head item is created before the adapter, because hasHeadView and onCreateHeadItem
        // read it.
        mHeadItem = new NewsListHeadItem(getContext(), mRecyclerView);
        // Starts with no data. onSafeCheckData loads the first page when it finds the adapter
        // empty.
        mAdapter = new NewsListAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when no rows are shown and no load is running, so coming back to a filled
        // page does not reload it.
        if (mAdapter != null && mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if (mHeadItem != null) {
            // The banners scroll on their own only while the fragment is resumed.
            mHeadItem.adsView.stopViewpagerScroll();
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (mHeadItem != null) {
            mHeadItem.adsView.startViewpagerScroll();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        if (mHeadItem != null) {
            mHeadItem.tagView.release();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    /**
     * Back to the top of the list (the news tab tapped again).
     */
    public void setScrollViewTop() {
        // Does nothing before the view has been built.
        if (mRecyclerView != null) {
            stopParentVideo();
            mRecyclerView.scrollToPosition(0);
        }
    }

    private NewsFragment getNewsFragment() {
        Fragment parent = getParentFragment();
        // Null under any other parent. Every video path then either opens the detail screen or
        // does nothing.
        return parent instanceof NewsFragment ? (NewsFragment) parent : null;
    }

    private void stopParentVideo() {
        NewsFragment newsFragment = getNewsFragment();
        if (newsFragment != null) {
            newsFragment.stopPlayVideo(true);
        }
    }

    private Listener<NewsCateNewsBean> mNewsListener = new Listener<NewsCateNewsBean>() {
        @Override
        public void onCacheComplete(Controller controller, NewsCateNewsBean result) {
            // Cached data is shown only during a first-page load, never in the middle of paging.
            if (getActivity() != null && mPageDataLoader.isLoadFirstData()) {
                showFirstPage(result);
            }
        }

        @Override
        public void onNext(Controller controller, NewsCateNewsBean result) {
            if (getActivity() == null) {
                return;
            }
            // The first page replaces all rows, and later pages append.
            if (mPageDataLoader.isLoadFirstData()) {
                showFirstPage(result);
            } else if (result.newsList != null) {
                mAdapter.addDatas(result.newsList);
            }
            // An empty or missing latest list turns loading more off, even on a first page that
            // has recommendations. The footer is updated only when that flag changes. Example: a
            // page of 20 keeps it on, and a page of 0 turns it off.
            boolean hasMore = result.newsList != null && !result.newsList.isEmpty();
            if (mPageDataLoader.isLoadMoreEnabled() != hasMore) {
                mPageDataLoader.setLoadMoreEnabled(hasMore);
                mAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // After every request, an adapter that is still empty shows the no-data view.
            if (getActivity() != null && mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (getActivity() == null) {
                return;
            }
            // When rows are already shown, an error only shows a toast, and the list stays.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * The recommended news lead the first page, followed by the latest.
     */
    private void showFirstPage(NewsCateNewsBean result) {
        // Example: 2 recommended and 20 latest news give 22 rows, with the recommended ones first.
        List<NewsBean> news = new ArrayList<>();
        if (result.recommendList != null) {
            news.addAll(result.recommendList);
        }
        if (result.newsList != null) {
            news.addAll(result.newsList);
        }
        // The head is bound before the adapter updates, so hasHeadView already sees the new
        // banners and tags.
        mHeadItem.bindData(result);
        mAdapter.setData(news);
        mAdapter.updateHeaderAndFooter();
    }

    private void openNews(NewsBean model) {
        // Marked read both in the controller and on the bean before opening, so the row can show
        // as read when the user returns.
        NewsController.addReadedNews(model.newsId);
        model.isRead = true;
        // Picture news open in NewsImageTextActivity, and magazine and web types open their
        // redirectUrl. Unknown types open nothing.
        switch (model.getNewsType()) {
            case NewsBean.TYPE_HTML_TEXT:
                NewsDetailActivity.launch(getActivity(), model.newsId, false);
                break;
            case NewsBean.TYPE_MULTI_IMAGE_TEXT:
            case NewsBean.TYPE_MULTI_IMAGE_BIG:
                NewsImageTextActivity.launch(getActivity(), model.newsId, false);
                break;
            case NewsBean.TYPE_VIDEO_BIG:
            case NewsBean.TYPE_VIDEO:
                NewsVideoDetailActivity.launch(getActivity(), model.newsId, false);
                break;
            case NewsBean.TYPE_MAGAZINE:
            case NewsBean.TYPE_MAGAZINE_ARTICAL:
                PublicWebViewFullScreenActivity.launch(getActivity(), model.redirectUrl, "");
                break;
            case NewsBean.TYPE_WEB:
                PublicWebViewActivity.launch(getActivity(), model.redirectUrl, model.title);
                break;
            default:
                break;
        }
    }

    private void share(NewsBean newsBean) {
        String title = TextUtils.isEmpty(newsBean.title) ? " " : newsBean.title;
        String summary = TextUtils.isEmpty(newsBean.summary)
                ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : newsBean.summary;
        // Video news share the video thumbnail, and the others share the big image.
        String icon = newsBean.video != null ? newsBean.video.videoThumb : newsBean.bigImage;
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), icon);
        mThirdShareBuilder.setQQParams(title, summary, icon, WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, icon, WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, summary, icon, WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", icon, WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * The banners and the sub-categories of the category; a sub-category lists its own news.
     */
    private class NewsListHeadItem extends AdapterHeadItem {
        AdsViewNews adsView;
        NewsHorizonTagLableView tagView;

        NewsListHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.news_list_head_item;
        }

        @Override
        public void onBindViews(View root) {
            adsView = (AdsViewNews) root.findViewById(R.id.ad_view);
            tagView = (NewsHorizonTagLableView) root.findViewById(R.id.tag_view);
        }

        @Override
        public void onSetViews() {
            tagView.setOnClickTagListener(new NewsHorizonTagLableView.OnClickTagListener() {
                @Override
                public void onClickItem(int position, NewsCatesBean model) {
                    // A tap on the category already listed does nothing. Any other tap stops the
                    // video, clears the rows and loads that category's first page with cache.
                    if (model != null && model.categoryId != mCategoryId) {
                        stopParentVideo();
                        mCategoryId = model.categoryId;
                        mAdapter.clearDatas();
                        mPageDataLoader.loadFirstPageData(true);
                    }
                }
            });
        }

        void bindData(NewsCateNewsBean result) {
            if (result.banners != null && !result.banners.isEmpty()) {
                adsView.setVisibility(View.VISIBLE);
                adsView.bindData(result.banners, getActivity());
            } else {
                adsView.setVisibility(View.GONE);
            }
            if (result.subCategory != null && !result.subCategory.isEmpty()) {
                tagView.setVisibility(View.VISIBLE);
                tagView.updateData(result.subCategory, mCategoryId);
            } else if (mCategoryId == (mCatesBean == null ? 0 : mCatesBean.categoryId)) {
                tagView.setVisibility(View.GONE);
            }
        }

        boolean hasContent() {
            // Decides whether the adapter shows the head at all. A category with neither banners
            // nor tags gets no head row.
            return adsView.getVisibility() == View.VISIBLE || tagView.getVisibility() == View.VISIBLE;
        }
    }

    private class NewsListAdapter extends CommonRcvAdapter<NewsBean> {

        protected NewsListAdapter(List<NewsBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return mHeadItem != null && mHeadItem.hasContent();
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mHeadItem;
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while a later page is loading, rows are present and
            // more pages are expected.
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPageDataLoader.isLoadingData() && !mPageDataLoader.isLoadFirstData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public int getItemType(int position, NewsBean newsBean) {
            // A null row falls back to the base item type.
            if (newsBean == null) {
                return super.getItemType(position, newsBean);
            }
            // The news type itself is the view type, and onCreateItem switches on the same
            // constants.
            return newsBean.getNewsType();
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int itemViewType) {
            switch (itemViewType) {
                case NewsBean.TYPE_HTML_TEXT:
                    return new NewsImageTextItem() {
                        @Override
                        public void onClickItem(NewsBean model, int position) {
                            openNews(model);
                        }
                    };
                case NewsBean.TYPE_MULTI_IMAGE_TEXT:
                    return new NewsGalleryItem() {
                        @Override
                        public void onClickItem(NewsBean model, int position) {
                            openNews(model);
                        }
                    };
                case NewsBean.TYPE_VIDEO_BIG:
                    return new NewsVideoItem() {
                        @Override
                        public void onClickItem(NewsBean model, int position) {
                            openNews(model);
                        }

                        @Override
                        public void onClickShare(NewsBean newsBean, int position) {
                            share(newsBean);
                        }

                        @Override
                        public void onClickComment(NewsBean newsBean, int position) {
                            // Tapping comment opens the detail screen, just as a tap on the row
                            // does.
                            openNews(newsBean);
                        }

                        @Override
                        public void onClickVideo(NewsBean news, int position) {
                            // The item's mVideo view goes in as thumbView, and playVideo places
                            // the player over it.
                            playVideo(mVideo, news);
                        }
                    };
                case NewsBean.TYPE_VIDEO:
                    return new NewsVideoTextItem() {
                        @Override
                        public void onClickItem(NewsBean model, int position) {
                            openNews(model);
                        }
                    };
                case NewsBean.TYPE_MULTI_IMAGE_BIG:
                // Web news use the same big-image row as big picture news.
                case NewsBean.TYPE_WEB:
                    return new NewsBigImgItem() {
                        @Override
                        public void onClickItem(NewsBean model, int position) {
                            openNews(model);
                        }
                    };
                case NewsBean.TYPE_MAGAZINE:
                    return new NewsMagazineItem() {
                        @Override
                        public void onClickItem(NewsBean model, int position) {
                            openNews(model);
                        }
                    };
                case NewsBean.TYPE_MAGAZINE_ARTICAL:
                    return new NewsMagazineArticleItem() {
                        @Override
                        public void onClickItem(NewsBean model, int position) {
                            openNews(model);
                        }
                    };
                default:
                    // Types this version does not know show as a plain text row.
                    return new NewsImageTextItem() {
                        @Override
                        public void onClickItem(NewsBean model, int position) {
                            openNews(model);
                        }
                    };
            }
        }
    }

    /**
     * Plays the news' video over its thumbnail, placed where the thumbnail is within
     * NewsFragment's view.
     */
    private void playVideo(final View thumbView, final NewsBean news) {
        final NewsFragment newsFragment = getNewsFragment();
        // Without a video, a parent NewsFragment or its root view there is nowhere to play, so the
        // detail screen opens instead.
        if (news.video == null || newsFragment == null || newsFragment.getRootView() == null) {
            openNews(news);
            return;
        }
        // On a mobile network the user is asked once per process, as on the video detail screen.
        if (NetworkUtils.isMobileConnected(getContext()) && !NewsFragment.isPlayVideoInMobileNet) {
            getDialogModule().showTwoButtonDialog(getString(R.string.using_mobil_net_are_u_sure), getString(R.string.continue_play),
                    getString(R.string.stop_play), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The flag is set before retrying, so the second call passes the check
                            // and plays.
                            NewsFragment.isPlayVideoInMobileNet = true;
                            playVideo(thumbView, news);
                        }
                    }, null);
            return;
        }
        int[] thumbLocation = new int[2];
        int[] parentLocation = new int[2];
        thumbView.getLocationOnScreen(thumbLocation);
        newsFragment.getRootView().getLocationOnScreen(parentLocation);
        // The thumbnail's top edge relative to NewsFragment's root. Example: a thumbnail at screen
        // y 600 and a root at 150 give 450.
        int y = thumbLocation[1] - parentLocation[1];
        // Playing in the list marks the news read, just as opening it does.
        NewsController.addReadedNews(news.newsId);
        newsFragment.playVideo(y, thumbView.getWidth(), thumbView.getHeight(), news.title, news.newsId, news.video);
    }
}

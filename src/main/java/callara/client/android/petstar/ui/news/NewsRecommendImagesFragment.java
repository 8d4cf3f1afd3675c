/*
 * Shows a vertical list of recommended image news stories handed in through the fragment's
 * arguments. getInstance stores the news bean and a launch flag in a Bundle. onSafeViewCreated
 * builds the RecyclerView and an adapter that wraps mRecommendNewsList. onSafeActivityCreated then
 * reads the arguments, refills that same list and hands it to the adapter, so it relies on the
 * view step having created the adapter first. Tapping an item marks the story as read, opens
 * NewsImageTextActivity and, when the flag is set, finishes the host activity.
 */
package callara.client.android.petstar.ui.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.news.adapteritem.NewsRecommendBigImageItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsRecommendGalleryItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration2;

import java.util.ArrayList;
import java.util.List;

public class NewsRecommendImagesFragment extends PetstarFragment {

    /**
     * The adapter holds this same list instance; it stays empty until onSafeActivityCreated copies
     * the argument's news into it.
     */
    private final List<NewsBean> mRecommendNewsList = new ArrayList<>();
    private NewsListAdapter mNewsAdapter;
    /**
     * When true, a tap finishes the host activity right after launching the detail screen, so this
     * list is not left on the back stack.
     */
    private boolean isLaunchFromRecommend = false;

    /**
     * The two Bundle keys must match the ones read in onSafeActivityCreated; the arguments Bundle
     * is kept when the framework recreates the fragment.
     */
    public static NewsRecommendImagesFragment getInstance(NewsCateNewsBean newsCateNewsBean, boolean isLaunchFromRecommend) {
        NewsRecommendImagesFragment fragment = new NewsRecommendImagesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("newsCateNewsBean", newsCateNewsBean);
        bundle.putBoolean("isLaunchFromRecommend", isLaunchFromRecommend);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-instantiate them,
     * which is why data goes through getInstance's arguments instead.
     */
    public NewsRecommendImagesFragment() {

    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_recommed_images, null);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        RecyclerView mRecycleView = (RecyclerView) view.findViewById(R.id.recycle_view);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(mLinearLayoutManager);
        // Tells RecyclerView that adapter changes do not alter its own size, letting it skip a
        // relayout on data updates.
        mRecycleView.setHasFixedSize(true);

        // The colour is resolved through the application context, not the fragment's context.
        DividerDecoration2 mDividerDecoration = new DividerDecoration2(getContext(), 20, ContextCompat.getColor(BaseApplication.app, R.color.transparent));
        mRecycleView.addItemDecoration(mDividerDecoration);
        // The adapter is bound while the list is still empty; items appear once
        // onSafeActivityCreated fills it.
        mNewsAdapter = new NewsListAdapter(mRecommendNewsList);
        mRecycleView.setAdapter(mNewsAdapter);

    }

    @Override
    public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // Assumes the fragment came from getInstance; without arguments getArguments() returns
        // null here.
        NewsCateNewsBean newsCateNewsBean = (NewsCateNewsBean) getArguments().getSerializable("newsCateNewsBean");
        isLaunchFromRecommend = getArguments().getBoolean("isLaunchFromRecommend", false);
        // If the bean or its list is null or empty, the list is left untouched and the screen
        // stays empty.
        if (newsCateNewsBean != null && newsCateNewsBean.newsList != null && !newsCateNewsBean.newsList.isEmpty()) {
            mRecommendNewsList.clear();
            mRecommendNewsList.addAll(newsCateNewsBean.newsList);
            // Needs mNewsAdapter from onSafeViewCreated; it receives the same list object it
            // already wraps.
            mNewsAdapter.setData(mRecommendNewsList);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
    }

    public class NewsListAdapter extends CommonRcvAdapter<NewsBean> {

        /**
         * These values are produced by getItemType and matched again in onCreateItem.
         */
        public static final int TYPE_IMAGE_GALLERY = 1;
        public static final int TYPE_IMAGE_BIG = 2;

        protected NewsListAdapter(List<NewsBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, NewsBean mNewsCateNewsBean) {
            // Only a multi-image showType gets an image layout here: the big showMode picks the big image, any other
            // showMode the gallery. Every other showType falls back to the base adapter's type,
            // which onCreateItem does not handle.
            if (mNewsCateNewsBean.showType == NewsBean.TYPE_MULTI_IMAGE_TEXT) {
                if (mNewsCateNewsBean.showMode != NewsBean.PIC_SHOW_MODE_BIG) {
                    return TYPE_IMAGE_GALLERY;
                }
                return TYPE_IMAGE_BIG;
            } else {
                return super.getItemType(position, mNewsCateNewsBean);
            }
        }

        /**
         * The anonymous items read isLaunchFromRecommend when tapped, not when created, so they
         * see the value loaded from the arguments.
         */
        @Override
        public AdapterItem<NewsBean> onCreateItem(int itemViewType) {
            if (itemViewType == TYPE_IMAGE_GALLERY) {
                return new NewsRecommendGalleryItem() {

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        //推荐新闻阅读量统计-图片类
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_CLICK_RECOMMEND));
                        // The story is recorded as read before the detail screen opens.
                        NewsController.addReadedNews(model.newsId);
                        NewsImageTextActivity.launch(getActivity(), model.newsId, true);
                        if (isLaunchFromRecommend) {
                            getActivity().finish();
                        }
                    }
                };
            } else if (itemViewType == TYPE_IMAGE_BIG) {
                return new NewsRecommendBigImageItem() {

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        // Same flow as the gallery tap, but this path sends no statistics event.
                        NewsController.addReadedNews(model.newsId);
                        NewsImageTextActivity.launch(getActivity(), model.newsId, true);
                        if (isLaunchFromRecommend) {
                            getActivity().finish();
                        }
                    }
                };
            } else {
                // View types other than the two image types get no item from this adapter.
                return null;
            }
        }
    }
}

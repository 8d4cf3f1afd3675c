/*
 * Shows a paged list of recommended video news for one news id, and highlights the entry marked as
 * playing. A PageDataLoader sends requests through NewsController. One shared listener then fills
 * the adapter, turns load-more on or off, and shows the empty or failure state. Item clicks and
 * the close button go to the host context, but only if that context implements the nested
 * interface. loadData does nothing until onSafeViewCreated has built the loader.
 */
package callara.client.android.petstar.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoRecommendItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class NewsSeriesVideoListFragment extends PetstarFragment {
    /**
     * mNewsId is the news whose recommendations are requested, and mPlayNewsId is the entry
     * highlighted as playing in the list.
     */
    private long mNewsId;
    private long mPlayNewsId;

    private NewsSeriesVideoFragmenListener mListener;
    private RecyclerView mRecyclerView;
    private PageDataLoader<NewsCateNewsBean> mNewsListDataLoader;
    private VideoListAdapter mVideoListAdapter;

    private Controller mGetNewsListController;

    /**
     * Stores the id in the fragment arguments under "newsId", and onSafeCreate reads it back from
     * there.
     */
    public static NewsSeriesVideoListFragment getInstance(long newsId) {
        NewsSeriesVideoListFragment newsSeriesVideoListFragment = new NewsSeriesVideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("newsId",newsId);
        newsSeriesVideoListFragment.setArguments(bundle);
        return newsSeriesVideoListFragment;
    }


    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mNewsId = bundle.getLong("newsId");
            // At first the requested news is also the one shown as playing, so its row is
            // highlighted when it appears in the results.
            mPlayNewsId = mNewsId;
        }
    }

    @Override
    public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_series_video_list,container,false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(),ContextCompat.getColor(BaseApplication.app,R.color.cccccc)));
        // The adapter starts with no data, and the listener callbacks fill it later.
        mVideoListAdapter = new VideoListAdapter(null);
        mRecyclerView.setAdapter(mVideoListAdapter);
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        initDataLoader(loadingView);
        // Closing is delegated to the host, so nothing happens if the attached context does not
        // implement the listener.
        view.findViewById(R.id.img_close).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onCloseFragmentClick();
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs after the view exists, so the loader built in onSafeViewCreated is ready for the
        // first request.
        loadData(mNewsId);
    }

    /**
     * The new id is kept only while a loader exists, and mPlayNewsId is left unchanged, so the
     * highlight stays on the last played entry.
     */
    public void loadData(long newsId) {
        if (mNewsListDataLoader != null) {
            this.mNewsId = newsId;
            mNewsListDataLoader.loadFirstPageData(true);
        }
    }

    private void initDataLoader(LoadingView loadingView) {
        // Page size is 10, and the last argument is 5 on Wi-Fi and 2 otherwise, chosen once when
        // the loader is created.
        mNewsListDataLoader = new PageDataLoader<NewsCateNewsBean>(mRecyclerView,true,10,NetworkUtils.isWifiConnected(getContext())? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels the previous request before a new one starts, so mGetNewsListController
                // only ever tracks the latest call.
                cancelController(mGetNewsListController);
                // Both requests use the current mNewsId and cast the long page number to int, but
                // this one passes true and the next-page call passes false.
                mGetNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(),mNewsId,(int)pageNextNo, pageSize, true,listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                // Each load-more request records one statistics event before the call is issued.
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_LOAD_MORE));
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(),mNewsId,(int)pageNextNo, pageSize, false,listener);
            }
        };
        // Results the loader receives are passed on to mGetNewsListListener, which updates the
        // adapter.
        mNewsListDataLoader.setDelegateLoadListener(mGetNewsListListener);
        mNewsListDataLoader.setDepositLoadingView(loadingView);
        mNewsListDataLoader.setLoadMoreEnabled(true);
    }

    /**
     * Every callback except onComplete returns early once the fragment no longer has an activity.
     */
    private Listener<NewsCateNewsBean> mGetNewsListListener = new Listener<NewsCateNewsBean>() {
        @Override
        public void onCacheComplete(Controller controller, NewsCateNewsBean result) {
            if (getActivity() == null) {
                return;
            }
            // Cached data is used only during a first-page load and only if it holds entries, so
            // it never replaces appended pages.
            if (result != null && mNewsListDataLoader.isLoadFirstData()) {
                if (result.newsList != null && !result.newsList.isEmpty()) {
                    mVideoListAdapter.setData(result.newsList);
                }
            }
        }

        @Override
        public void onNext(Controller controller, NewsCateNewsBean result) {
            if (getActivity() == null) {
                return;
            }
            if (result != null && result.newsList != null && !result.newsList.isEmpty()) {
                // A first page replaces the list, and any later page is appended to it.
                if (mNewsListDataLoader.isLoadFirstData()) {
                    mVideoListAdapter.setData(result.newsList);
                } else {
                    mVideoListAdapter.addDatas(result.newsList);
                }
                // result.count is the total available, for example 25 gives pages of 10, 10 and 5,
                // and reaching 25 turns load-more off and refreshes the footer.
                if (mVideoListAdapter.getDataCount() >= result.count) {
                    if (mNewsListDataLoader.isLoadMoreEnabled()) {
                        mNewsListDataLoader.setLoadMoreEnabled(false);
                        mVideoListAdapter.updateFooter();
                    }
                } else {
                    // If the total grows past what is loaded, load-more is turned on again.
                    if (!mNewsListDataLoader.isLoadMoreEnabled()) {
                        mNewsListDataLoader.setLoadMoreEnabled(true);
                        mVideoListAdapter.updateFooter();
                    }
                    // A short first page triggers the next page right away, for example 6 of 25
                    // items with page size 10.
                    if (mNewsListDataLoader.isLoadFirstData() && mVideoListAdapter.getDataCount() < mNewsListDataLoader.getPageSize()) {
                        mNewsListDataLoader.loadNextPageData();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Shows the no-data state only when nothing at all was loaded, including from cache.
            if (mVideoListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUINoDataVisible(getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (getActivity() == null) {
                return;
            }
            // With an empty list the failure replaces the content, while with data present a toast
            // keeps the list visible.
            if (mVideoListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        LogUtils.e("onDestroy");
    }

    @Override
    public void onSafeAttach(Context context) {
        super.onSafeAttach(context);
        if (context instanceof NewsSeriesVideoFragmenListener) {
            mListener = (NewsSeriesVideoFragmenListener) context;
        }
    }

    @Override
    public void onSafeDetach() {
        super.onSafeDetach();
        LogUtils.e("onDetach");
        // Cancels the pending request and releases the adapter, so no later callback reaches a
        // detached fragment.
        cancelController(mGetNewsListController);
        releaseCommonAdapter(mVideoListAdapter);
        mListener = null;
    }

    /**
     * Binds NewsBean rows and adds a load-more footer whose visibility hasFootView controls.
     */
    private class VideoListAdapter extends CommonRcvAdapter<NewsBean>{

        protected VideoListAdapter(List<NewsBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int itemViewType) {
            return new NewsVideoRecommendItem() {
                @Override
                public void onUpdateViews(NewsBean model, int position) {
                    super.onUpdateViews(model, position);
                    // The row whose newsId equals mPlayNewsId shows the playing label and a
                    // highlight title color, while every other row is reset.
                    if (model.newsId == mPlayNewsId) {
                        mTvPlayingStatus.setVisibility(View.VISIBLE);
                        mTvTitle.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c507daf));
                    } else {
                        mTvPlayingStatus.setVisibility(View.GONE);
                        mTvTitle.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.black));
                    }
                }

                @Override
                public void onClickItem(NewsBean model, int position) {
                    super.onClickItem(model, position);
                    // The playing entry changes only when a host listener exists, and
                    // notifyDataSetChanged rebinds every row so the old highlight is cleared.
                    if (mListener != null) {
                        mListener.onSeriesVideoItemClick(model);
                        mPlayNewsId = model.newsId;
                        mVideoListAdapter.notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while loading is in progress, load-more is enabled and the
            // list already has rows.
            return mNewsListDataLoader != null && mNewsListDataLoader.isLoadingData() && mNewsListDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }
    }


    /**
     * The attached context implements this to receive item clicks and close requests.
     */
    public interface NewsSeriesVideoFragmenListener{
        void onSeriesVideoItemClick(NewsBean item);
        void onCloseFragmentClick();
    }
}

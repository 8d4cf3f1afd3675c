/*
 * Loads a paged list into a RecyclerView or AbsListView and keeps the paging cursor for it. Each
 * constructor clamps the settings, sets the starting cursor and attaches a Mugen load-more
 * attacher whose onLoadMore callback calls loadNextPageData. Subclasses run the actual request in
 * onLoadFirstPageData or onLoadNextPageData and report back through the shared mListener. That
 * listener advances the cursor on each onNext, sets isLoading from onStart until onComplete or
 * onError, and updates whichever optional views were set. It then forwards every callback to the
 * optional delegate, and the cursor can be saved to and restored from a Bundle.
 */
package callara.client.android.petstar.loader;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * T is bounded by BasePageBean so that onNext can read result.time as the next cursor when page
 * numbers are not used.
 */
public abstract class PageDataLoader<T extends BasePageBean> {

    /**
     * Bundle keys shared by saveInstanceState and restoreInstanceState, so both methods must use
     * the same strings.
     */
    private static final String KEY_LAST_PAGE_NEXT_NO = "pageNextNo";
    private static final String KEY_LAST_PAGE_NUM = "pageNum";

    /**
     * Set to true in onStart and back to false in onComplete or onError; the attacher reads it
     * through MugenCallbacks.isLoading.
     */
    private boolean isLoading;
    /**
     * Set to true by loadFirstPageData and to false by loadNextPageData; the listener callbacks
     * use it to choose between first-page and next-page UI handling.
     */
    private boolean isLoadFirstData;
    private boolean isUsePageNo;
    /**
     * Cursor passed to the next request: a page index starting at 1 in page-number mode, or the
     * time value of the last received page, starting at 0, otherwise.
     */
    private long mPageNextNo = 0;
    /**
     * Page counter that starts at 1 in both modes and increases by one on every onNext.
     */
    private int mPageNextNum = 1;
    private int mPageSize = 20;
    private int mLoadMoreOffset;
    private BaseAttacher mLoadMoreAttacher;
    private LoadMoreView mLoadMoreView;
    private PullToRefreshView mPullToRefreshView;
    private Listener<T> mDelegateListener;
    private LoadingView mLoadingView;
    private WithLoadingViewHeadItem mWithLoadingViewHeadItem;

    public PageDataLoader(RecyclerView pListView, RecyclerView.OnScrollListener scrollListener, boolean pUsePageNo, int pPageSize, int pLoadMoreOffset) {
        init(pUsePageNo, pPageSize, pLoadMoreOffset);
        initRecyclerView(pListView, scrollListener);
    }

    public PageDataLoader(RecyclerView pListView, boolean pUsePageNo, int pPageSize, int pLoadMoreOffset) {
        init(pUsePageNo, pPageSize, pLoadMoreOffset);
        initRecyclerView(pListView, null);
    }

    public PageDataLoader(AbsListView pListView, AbsListView.OnScrollListener scrollListener, boolean pUsePageNo, int pPageSize, int pLoadMoreOffset) {
        init(pUsePageNo, pPageSize, pLoadMoreOffset);
        initAbsListView(pListView, scrollListener);
    }

    public PageDataLoader(AbsListView pListView, boolean pUsePageNo, int pPageSize, int pLoadMoreOffset) {
        init(pUsePageNo, pPageSize, pLoadMoreOffset);
        initAbsListView(pListView, null);
    }

    /**
     * Clamps the inputs, so a page size of 0 becomes 1 and a load-more offset of 0 becomes 2; the
     * starting cursor matches the reset done in loadFirstPageData.
     */
    private void init(boolean pUsePageNo, int pPageSize, int pLoadMoreOffset) {
        if (pUsePageNo) {
            mPageNextNo = 1;
            mPageNextNum = 1;
        } else {
            mPageNextNo = 0;
            mPageNextNum = 1;
        }
        isUsePageNo = pUsePageNo;
        mPageSize = Math.max(1, pPageSize);
        mLoadMoreOffset = Math.max(2, pLoadMoreOffset);

    }

    /**
     * Missing keys in a non-null Bundle read back as 0, which would set mPageNextNum to 0.
     * Load-more is re-enabled and restarted even when the Bundle is null.
     */
    public void restoreInstanceState(Bundle pSavedInstanceState) {
        if (pSavedInstanceState != null) {
            mPageNextNo = pSavedInstanceState.getLong(KEY_LAST_PAGE_NEXT_NO);
            mPageNextNum = pSavedInstanceState.getInt(KEY_LAST_PAGE_NUM);
        }
        if (mLoadMoreAttacher != null) {
            mLoadMoreAttacher.setLoadMoreEnabled(true);
            mLoadMoreAttacher.start();
        }
    }

    public void saveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putLong(KEY_LAST_PAGE_NEXT_NO, mPageNextNo);
            outState.putInt(KEY_LAST_PAGE_NUM, mPageNextNum);
        }
    }

    /**
     * Each view setter is optional; while a view is null, the listener and UI helpers skip its
     * updates.
     */
    public void setDepositLoadMoreView(LoadMoreView pView) {
        mLoadMoreView = pView;
    }

    public void setDepositLoadingView(LoadingView pView) {
        mLoadingView = pView;
    }

    public void setDepositLoadingViewHeadItem(WithLoadingViewHeadItem pView) {
        mWithLoadingViewHeadItem = pView;
    }

    public void setDepositPullToRefreshView(PullToRefreshView pView) {
        mPullToRefreshView = pView;
    }

    /**
     * The scroll listener, which may be null, is handed to the attacher together with the clamped
     * offset.
     */
    private void initRecyclerView(RecyclerView pListView, RecyclerView.OnScrollListener scrollListener) {
        mLoadMoreAttacher = Mugen.with(pListView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadNextPageData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        mLoadMoreAttacher.setOnScrollListener(scrollListener);
        mLoadMoreAttacher.setLoadMoreOffset(mLoadMoreOffset);
    }

    /**
     * Same wiring as the RecyclerView variant, but for an AbsListView.
     */
    private void initAbsListView(AbsListView pListView, AbsListView.OnScrollListener scrollListener) {
        mLoadMoreAttacher = Mugen.with(pListView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadNextPageData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        mLoadMoreAttacher.setOnScrollListener(scrollListener);
        mLoadMoreAttacher.setLoadMoreOffset(mLoadMoreOffset);
    }

    /**
     * The delegate receives each callback after this class has updated its own state and views.
     */
    public void setDelegateLoadListener(Listener<T> listener) {
        mDelegateListener = listener;
    }

    /**
     * The single listener handed to subclasses. Internal state changes before the delegate is
     * called, so in onNext the delegate already sees the advanced cursor.
     */
    private Listener<T> mListener = new Listener<T>() {
        @Override
        public void onStart(Controller controller) {
            isLoading = true;
            // A first-page load hides the footer, while a next-page load shows it in its load-more
            // state.
            if (isLoadFirstData()) {
                if (mLoadMoreView != null) {
                    mLoadMoreView.setVisibility(View.GONE);
                }
            } else {
                if (mLoadMoreView != null) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                }
            }
            if (mDelegateListener != null) {
                mDelegateListener.onStart(controller);
            }
        }

        @Override
        public void onCacheComplete(Controller controller, T result) {
            // Cached data only clears the loading indicator on a first-page load; later pages
            // leave it alone.
            if (isLoadFirstData()) {
                if (mLoadingView != null) {
                    mLoadingView.setLoading(false);
                } else if (mWithLoadingViewHeadItem != null) {
                    mWithLoadingViewHeadItem.setLoading(false);
                }
            }
            if (mDelegateListener != null) {
                mDelegateListener.onCacheComplete(controller, result);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            // A cache miss on the first page keeps the indicator up with the loading string while
            // the request continues.
            if (isLoadFirstData()) {
                if (mLoadingView != null) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                } else if (mWithLoadingViewHeadItem != null) {
                    mWithLoadingViewHeadItem.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }
            if (mDelegateListener != null) {
                mDelegateListener.onCacheFail(controller);
            }
        }

        @Override
        public void onNext(Controller controller, T result) {
            // In page-number mode the cursor goes from 1 to 2 after the first page. In time mode
            // it is replaced by result.time.
            if (isUsePageNo) {
                mPageNextNo += 1;
            } else {
                mPageNextNo = result.time;
            }
            mPageNextNum += 1;

            if (mDelegateListener != null) {
                mDelegateListener.onNext(controller, result);
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The footer switches to its no-more text on every completion. The pull-to-refresh end
            // is posted 300 ms later through the main-thread executor, and any exception it throws
            // is swallowed.
            isLoading = false;
            setUINoMoreText();
            if (mLoadingView != null) {
                mLoadingView.setLoading(false);
            } else if (mWithLoadingViewHeadItem != null) {
                mWithLoadingViewHeadItem.setLoading(false);
            }
            if (mPullToRefreshView != null) {
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPullToRefreshView.setRefreshComplete();
                        } catch (Exception e) {
                        }
                    }
                }, 300L);
            }
            if (mDelegateListener != null) {
                mDelegateListener.onComplete(controller);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // Because onNext did not run, the cursor is unchanged, and re-enabling load-more lets
            // the next onLoadMore retry the same page. Every constructor creates
            // mLoadMoreAttacher, so it is not null here.
            isLoading = false;
            setUINoMoreText();
            setLoadMoreEnabled(true);
            // The adapter footer is refreshed only when the attacher currently has an adapter.
            if (mLoadMoreAttacher.getAdapter() != null) {
                mLoadMoreAttacher.getAdapter().updateFooter();
            }
            if (mPullToRefreshView != null) {
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPullToRefreshView.setRefreshFail();
                        } catch (Exception e) {
                        }
                    }
                }, 300L);
            }
            if (mDelegateListener != null) {
                mDelegateListener.onError(controller, error);
            }
        }
    };

    /**
     * Resets the cursor so the subclass receives either (1, 1) or (0, 1) along with the page size.
     */
    public void loadFirstPageData(boolean pNeedCache) {

        if (isUsePageNo) {
            mPageNextNo = 1;
            mPageNextNum = 1;
        } else {
            mPageNextNo = 0;
            mPageNextNum = 1;
        }

        isLoadFirstData = true;
        onLoadFirstPageData(mListener, pNeedCache, mPageNextNo, mPageNextNum, mPageSize);
    }

    /**
     * Uses the current cursor without resetting it; this is the method the attacher calls from
     * onLoadMore.
     */
    public void loadNextPageData() {
        isLoadFirstData = false;
        onLoadNextPageData(mListener, mPageNextNo, mPageNextNum, mPageSize);
    }

    protected abstract void onLoadFirstPageData(Listener<T> llistener, boolean pNeedCache, long lastPageNextNo, int pageNum, int pageSize);

    protected abstract void onLoadNextPageData(Listener<T> llistener, long lastPageNextNo, int pageNum, int pageSize);

    public boolean isLoadFirstData() {
        return isLoadFirstData;
    }

    public boolean isLoadingData() {
        return isLoading;
    }

    /**
     * Delegates to the attacher, which every constructor sets.
     */
    public boolean isLoadMoreEnabled() {
        return mLoadMoreAttacher.isLoadMoreEnabled();
    }

    /**
     * Cursor setters overwrite the values that onNext and loadFirstPageData otherwise maintain.
     */
    public void setPageNextNo(long pPageNextNo) {
        mPageNextNo = pPageNextNo;
    }

    public long getPageNextNo() {
        return mPageNextNo;
    }

    public void setPageNextNum(int pPageNum) {
        mPageNextNum = pPageNum;
    }

    public int getPageNextNum() {
        return mPageNextNum;
    }

    public int getPageSize() {
        return mPageSize;
    }

    /**
     * Enabling also calls start() on the attacher, while disabling only clears the flag.
     */
    public void setLoadMoreEnabled(boolean isLoadMoreEnable) {
        if (mLoadMoreAttacher != null) {
            if (isLoadMoreEnable) {
                mLoadMoreAttacher.setLoadMoreEnabled(true);
                mLoadMoreAttacher.start();
            } else {
                mLoadMoreAttacher.setLoadMoreEnabled(false);
            }
        }
    }

    private void setUINoMoreText() {
        if (mLoadMoreView != null) {
            mLoadMoreView.noMoreText();
        }
    }

    /**
     * Like every UI helper below, this prefers mLoadingView and falls back to the head item only
     * when mLoadingView is null.
     */
    public void setUILoading() {
        if (mLoadingView != null) {
            mLoadingView.setLoading(true);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setLoading(true);
        }
    }

    public void setUILoading(boolean pIsLoading) {
        if (mLoadingView != null) {
            mLoadingView.setLoading(pIsLoading);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setLoading(pIsLoading);
        }
    }

    public void setUINoDataVisible(String pTips) {
        if (mLoadingView != null) {
            mLoadingView.setNoDataVisible(pTips);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setNoDataView(pTips);
        }
    }

    /**
     * LoadingView takes the tips and the drawable in two calls, while the head item takes both in
     * a single call.
     */
    public void setUINoDataDrawable(String pTips, int pDrawable){
        if (mLoadingView != null) {
            mLoadingView.setNoDataVisible(pTips);
            mLoadingView.setNoDataDrawable(pDrawable);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setNoDataView(pTips, pDrawable);
        }
    }

    public void setUILoadFail(String pTips) {
        // Tapping the failure view reloads from the first page with pNeedCache set to false. The
        // head-item branch sets up no retry.
        if (mLoadingView != null) {
            mLoadingView.setLoadFailVisible(pTips);
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    loadFirstPageData(false);
                }
            });
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setLoadedFailed(pTips);
        }
    }

    /**
     * 可以不用住用setOnLoadFailListener，并重写onClickFailView()
     * 需要重新加载，必须调用loadFirstPageData(false)
     */
    public void setUILoadFail(String pTips, LoadingView.OnLoadingViewClickFailListener listener) {
        // The caller's listener is installed as is, so retry behaviour depends on it; only the
        // failure text goes to the head item.
        if (mLoadingView != null) {
            mLoadingView.setLoadFailVisible(pTips);
            mLoadingView.setOnLoadFailListener(listener);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setLoadedFailed(pTips);
        }
    }
}

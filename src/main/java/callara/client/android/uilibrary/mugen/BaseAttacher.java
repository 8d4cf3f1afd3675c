/*
 * Subclasses hook the list's scroll events in init(), which start() calls only once. They also
 * supply the item count and the last visible position that checkLoadMore compares. Before start()
 * the check does nothing. onLoadMore fires on every qualifying check while isLoading returns
 * false, so the screen must report a load as running from the moment it is asked to load.
 */
package callara.client.android.uilibrary.mugen;

import android.view.View;

import callara.client.android.uilibrary.adapter.IAdapter;

/**
 * Watches one list view for load-more. Loading is asked for when load-more is enabled, no load is
 * running and the last visible item is within the offset of the last item:
 * lastVisible >= count - 1 - offset. The check runs on every scroll and on start().
 *
 * @param <V> the list view
 * @param <L> the list view's own scroll listener type, which is still called on every scroll
 */
public abstract class BaseAttacher<V extends View, L> {

    protected final V mAdapterView;
    protected final MugenCallbacks mMugenCallbacks;
    /**
     * The caller's own listener, to which subclasses forward scroll events; it is read on each
     * event, so it may be set before or after start().
     */
    protected L mOnScrollListener;

    private boolean mLoadMoreEnabled = true;
    private int mLoadMoreOffset;
    private boolean mStarted;

    protected BaseAttacher(V adapterView, MugenCallbacks callbacks) {
        mAdapterView = adapterView;
        mMugenCallbacks = callbacks;
    }

    /**
     * Begins watching scrolls (once) and checks the current position at once, so a list that
     * already shows its end loads more without a scroll.
     */
    public BaseAttacher<V, L> start() {
        if (!mStarted) {
            mStarted = true;
            init();
        }
        checkLoadMore();
        return this;
    }

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    public BaseAttacher<V, L> setLoadMoreEnabled(boolean loadMoreEnabled) {
        mLoadMoreEnabled = loadMoreEnabled;
        return this;
    }

    /**
     * How many items before the last one loading starts.
     */
    public BaseAttacher<V, L> setLoadMoreOffset(int loadMoreOffset) {
        mLoadMoreOffset = loadMoreOffset;
        return this;
    }

    public int getLoadMoreOffset() {
        return mLoadMoreOffset;
    }

    public BaseAttacher<V, L> setOnScrollListener(L onScrollListener) {
        mOnScrollListener = onScrollListener;
        return this;
    }

    protected void checkLoadMore() {
        // A null callbacks object leaves the attacher as a plain scroll forwarder that never asks
        // for a load.
        if (!mStarted || !mLoadMoreEnabled || mMugenCallbacks == null || mMugenCallbacks.isLoading()) {
            return;
        }
        int count = getItemCount();
        int lastVisible = getLastVisiblePosition();
        // Example: 20 items and offset 2 ask for a load once item 17 or later is visible. count >
        // 0 skips an empty list and lastVisible >= 0 skips NO_POSITION (-1). A negative offset
        // puts the bar past the last index, so no load is asked for.
        if (count > 0 && lastVisible >= 0 && lastVisible >= count - 1 - mLoadMoreOffset) {
            mMugenCallbacks.onLoadMore();
        }
    }

    /**
     * The list's adapter when it is one of the common adapters, else null.
     */
    public abstract IAdapter getAdapter();

    protected abstract void init();

    protected abstract int getItemCount();

    protected abstract int getLastVisiblePosition();
}

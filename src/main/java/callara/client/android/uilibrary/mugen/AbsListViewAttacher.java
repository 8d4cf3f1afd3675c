/*
 * Takes the list's scroll-listener slot and forwards every event to mOnScrollListener when one is
 * set. It also runs checkLoadMore on each onScroll. The adapter, item count and last visible
 * position come straight from the AbsListView. A HeaderViewListAdapter is unwrapped first, so an
 * IAdapter is still found when the list has header or footer views.
 */
package callara.client.android.uilibrary.mugen;

import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import callara.client.android.uilibrary.adapter.IAdapter;

/**
 * Load-more on a ListView or GridView.
 */
public class AbsListViewAttacher extends BaseAttacher<AbsListView, AbsListView.OnScrollListener> {

    public AbsListViewAttacher(AbsListView absListView, MugenCallbacks callbacks) {
        super(absListView, callbacks);
    }

    @Override
    protected void init() {
        // Replaces any scroll listener already on the view; another listener has to go through
        // mOnScrollListener to keep getting events.
        mAdapterView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Runs after forwarding, on every onScroll, including those the list sends after
                // layout changes as well as during flings.
                checkLoadMore();
            }
        });
    }

    @Override
    public IAdapter getAdapter() {
        Adapter adapter = mAdapterView.getAdapter();
        // ListView wraps the adapter in HeaderViewListAdapter once header or footer views are
        // added; this reaches the caller's own adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Null when the adapter is missing or not an IAdapter.
        return adapter instanceof IAdapter ? (IAdapter) adapter : null;
    }

    @Override
    protected int getItemCount() {
        // Counts the list's header and footer views too, since getCount comes from the adapter the
        // list actually uses.
        return mAdapterView.getCount();
    }

    @Override
    protected int getLastVisiblePosition() {
        return mAdapterView.getLastVisiblePosition();
    }
}

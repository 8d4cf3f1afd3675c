/*
 * Adds one scroll listener to the RecyclerView on start, forwards both of its callbacks to the
 * caller's listener and runs the load check after each scroll. The last visible position comes
 * from the layout manager when it is a linear or staggered one, and otherwise from the last
 * laid-out child.
 */
package callara.client.android.uilibrary.mugen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import callara.client.android.uilibrary.adapter.IAdapter;

/**
 * Load-more on a RecyclerView.
 */
public class RecyclerViewAttacher extends BaseAttacher<RecyclerView, RecyclerView.OnScrollListener> {

    public RecyclerViewAttacher(RecyclerView recyclerView, MugenCallbacks callbacks) {
        super(recyclerView, callbacks);
    }

    @Override
    protected void init() {
        mAdapterView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrolled(recyclerView, dx, dy);
                }
                // Runs after the caller's listener, so that listener sees the scroll before a load
                // may start.
                checkLoadMore();
            }
        });
    }

    @Override
    public IAdapter getAdapter() {
        RecyclerView.Adapter adapter = mAdapterView.getAdapter();
        return adapter instanceof IAdapter ? (IAdapter) adapter : null;
    }

    @Override
    protected int getItemCount() {
        RecyclerView.Adapter adapter = mAdapterView.getAdapter();
        // No adapter counts as an empty list, which the load check skips.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    protected int getLastVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = mAdapterView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // Also covers GridLayoutManager, which is a subclass.
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            // Each span reports its own last item, and the largest is the list's last visible
            // item, e.g. spans at 14 and 15 give 15. Passing null lets the manager allocate the
            // array.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        int childCount = mAdapterView.getChildCount();
        // With other layout managers the last child view is taken as the last visible item; with
        // no children, NO_POSITION makes the load check skip.
        return childCount == 0 ? RecyclerView.NO_POSITION
                : mAdapterView.getChildAdapterPosition(mAdapterView.getChildAt(childCount - 1));
    }
}

/*
 * Works in two passes each frame. getItemOffsets leaves room above every row that starts a header
 * group, and onDrawOver draws those headers plus the header of the first visible row, pinned at
 * the top. Header views come from getHeaderView, which makes, measures and caches one per header
 * id. The rectangles drawn in the last onDrawOver are kept so findHeaderViewUnder can map a touch
 * to a header.
 */
package callara.client.android.uilibrary.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the headers of a StickyRecyclerHeadersAdapter: room is left above the first row of each
 * header id and its header drawn there, and the header of the top row stays pinned at the top
 * until the next header pushes it up. Header views are made once per id and kept until
 * invalidateHeaders().
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    @SuppressWarnings("rawtypes")
    private final StickyRecyclerHeadersAdapter mAdapter;
    /**
     * Cache keyed by header id. A header is bound only once, for whichever row first asked for it,
     * so changed data needs invalidateHeaders.
     */
    private final LongSparseArray<View> mHeaderViews = new LongSparseArray<>();
    /**
     * Parallel lists with one entry per header drawn in the last pass, in drawing order.
     */
    private final List<View> mDrawnHeaders = new ArrayList<>();
    private final List<Rect> mDrawnRects = new ArrayList<>();

    @SuppressWarnings("rawtypes")
    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Drops the kept header views, so each is made and bound again.
     */
    public void invalidateHeaders() {
        mHeaderViews.clear();
    }

    /**
     * The header view of the row at a position, made and bound on first use.
     */
    @SuppressWarnings("unchecked")
    public View getHeaderView(RecyclerView parent, int position) {
        long headerId = mAdapter.getHeaderId(position);
        View header = mHeaderViews.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = mAdapter.onStickyCreateHeaderViewHolder(parent);
            mAdapter.onBindStickyHeaderViewHolder(holder, position);
            header = holder.itemView;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Width is the list's width minus its side padding. Height is unspecified, so the
            // header takes the height it wants.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
                    View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, 0, header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, 0, header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            // Laid out at 0,0; onDrawOver moves the canvas to where the header goes.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            mHeaderViews.put(headerId, header);
        }
        return header;
    }

    private boolean hasHeader(int position) {
        return position >= 0 && position < mAdapter.getItemCount() && mAdapter.getHeaderId(position) >= 0;
    }

    private boolean hasNewHeader(int position) {
        if (!hasHeader(position)) {
            return false;
        }
        // Position 0 always starts a group. Any other row starts one when its id differs from the
        // row above.
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && hasNewHeader(position)) {
            // Room equal to the header's height is left above the group's first row, where
            // onDrawOver draws the header.
            outRect.set(0, getHeaderView(parent, position).getHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        mDrawnHeaders.clear();
        mDrawnRects.clear();
        int left = parent.getPaddingLeft();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasHeader(position)) {
                continue;
            }
            // The first child on screen always shows its group's header, pinned, even in the
            // middle of a group.
            boolean sticky = i == 0;
            if (!sticky && !hasNewHeader(position)) {
                continue;
            }
            View header = getHeaderView(parent, position);
            int top = child.getTop() + (int) child.getTranslationY() - header.getHeight();
            if (sticky) {
                // With a child top of 30 and a 50 px header, the header would sit at -20; pinning
                // raises it to the top padding.
                top = Math.max(parent.getPaddingTop(), top);
                // The next group's header pushes the pinned one up.
                for (int j = i + 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && hasNewHeader(nextPosition)
                            && mAdapter.getHeaderId(nextPosition) != mAdapter.getHeaderId(position)) {
                        int nextHeaderTop = next.getTop() - getHeaderView(parent, nextPosition).getHeight();
                        // Only the first following group start counts. With the pinned header at 0
                        // and 50 px tall, a next header at 40 moves it to -10.
                        if (nextHeaderTop < top + header.getHeight()) {
                            top = nextHeaderTop - header.getHeight();
                        }
                        break;
                    }
                }
            }
            canvas.save();
            canvas.translate(left, top);
            header.draw(canvas);
            canvas.restore();
            mDrawnHeaders.add(header);
            // The rectangle matches where the header was drawn, in list coordinates.
            mDrawnRects.add(new Rect(left, top, left + header.getWidth(), top + header.getHeight()));
        }
    }

    /**
     * The header drawn at a point of the list, the last drawn on top; null when none.
     */
    View findHeaderViewUnder(int x, int y, Rect outRect) {
        // Searches backwards so a header drawn later, over an earlier one, is found first.
        for (int i = mDrawnRects.size() - 1; i >= 0; i--) {
            if (mDrawnRects.get(i).contains(x, y)) {
                outRect.set(mDrawnRects.get(i));
                return mDrawnHeaders.get(i);
            }
        }
        return null;
    }
}

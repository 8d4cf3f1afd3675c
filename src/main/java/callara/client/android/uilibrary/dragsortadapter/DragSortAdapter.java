/*
 * Adapter base that lets the user drag rows of its RecyclerView to new places. An item touch
 * listener records each touch point and, once startDrag has set a dragging id, intercepts the rest
 * of the gesture and feeds it to handleDragEvent. While dragging, a translucent bitmap of the row
 * sits in the RecyclerView's overlay and follows the finger. Each move over a row in the drag
 * space calls the subclass's move and then notifyItemMoved; lifting or cancelling removes the
 * picture, clears the id and rebinds all rows.
 */
package callara.client.android.uilibrary.dragsortadapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView adapter whose rows can be dragged to a new place. A holder's startDrag() picks its
 * row up: a picture of it follows the finger, and whenever the finger is over another row the
 * adapter is asked to move(from, to) the dragged item there. getDraggingId() is the dragged
 * item's id, or -1. getDragManager().setDragSpace(start, end) keeps dragging to the rows from
 * start to end.
 *
 * @param <VH> the holder type
 */
public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Value of mDraggingId while nothing is dragged; it equals RecyclerView.NO_ID.
     */
    public static final long NO_ID = -1;

    private final RecyclerView mRecyclerView;
    private final DragManager mDragManager = new DragManager();
    private long mDraggingId = NO_ID;
    private BitmapDrawable mShadow;
    private int mShadowTouchOffsetX;
    private int mShadowTouchOffsetY;
    private float mLastX;
    private float mLastY;

    public DragSortAdapter(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Stable ids are needed because the dragged item is tracked by id, and its position is
        // looked up again with getPositionForId after every move.
        setHasStableIds(true);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Every intercepted event's coordinates are kept so startDrag, called later from a
                // holder, knows where the finger is inside the row.
                mLastX = e.getX();
                mLastY = e.getY();
                // Only while a drag runs are events taken from the children and sent to
                // onTouchEvent.
                return mDraggingId != NO_ID;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                handleDragEvent(e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /**
     * The adapter position of the item with this id, or -1.
     */
    public abstract int getPositionForId(long id);

    /**
     * Moves the item at from to to; true when it moved.
     */
    public abstract boolean move(int from, int to);

    public long getDraggingId() {
        return mDraggingId;
    }

    public DragManager getDragManager() {
        return mDragManager;
    }

    void startDrag(ViewHolder holder) {
        long id = holder.getItemId();
        // Items without an id or outside the drag space cannot be picked up.
        if (id == RecyclerView.NO_ID || !mDragManager.contains(holder.getAdapterPosition())) {
            return;
        }
        View itemView = holder.itemView;
        // A row that has not been laid out gets no picture but is still marked as dragged.
        if (itemView.getWidth() > 0 && itemView.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
            itemView.draw(new Canvas(bitmap));
            mShadow = new BitmapDrawable(itemView.getResources(), bitmap);
            mShadow.setAlpha(200);
            // Offset of the finger within the row, so the picture keeps the same grip point: a
            // finger at y 130 over a row whose top is 100 keeps the picture's top 30 px above the
            // finger.
            mShadowTouchOffsetX = (int) mLastX - itemView.getLeft();
            mShadowTouchOffsetY = (int) mLastY - itemView.getTop();
            mShadow.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getRight(), itemView.getBottom());
            mRecyclerView.getOverlay().add(mShadow);
        }
        mDraggingId = id;
        // Rebinding the row lets its holder react to the new getDraggingId().
        notifyItemChanged(holder.getAdapterPosition());
    }

    private void handleDragEvent(MotionEvent e) {
        if (mDraggingId == NO_ID) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (mShadow != null) {
                    int left = (int) e.getX() - mShadowTouchOffsetX;
                    int top = (int) e.getY() - mShadowTouchOffsetY;
                    mShadow.setBounds(left, top, left + mShadow.getBounds().width(), top + mShadow.getBounds().height());
                }
                View under = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (under != null) {
                    int to = mRecyclerView.getChildAdapterPosition(under);
                    int from = getPositionForId(mDraggingId);
                    // The subclass's move decides whether the list changed, and notifyItemMoved
                    // follows only then; from is looked up anew because earlier moves shifted it.
                    if (mDragManager.contains(to) && from != -1 && to != from && move(from, to)) {
                        notifyItemMoved(from, to);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mShadow != null) {
                    mRecyclerView.getOverlay().remove(mShadow);
                    mShadow = null;
                }
                mDraggingId = NO_ID;
                // Every row is rebound now that getDraggingId() is -1 again.
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * The rows a drag may start on and move to.
     */
    public static class DragManager {

        private int mStart = 0;
        /**
         * By default every position may be dragged.
         */
        private int mEnd = Integer.MAX_VALUE;

        public void setDragSpace(int start, int end) {
            mStart = start;
            mEnd = end;
        }

        boolean contains(int position) {
            // Both ends are inclusive: setDragSpace(1, 3) allows positions 1, 2 and 3.
            return position != RecyclerView.NO_POSITION && position >= mStart && position <= mEnd;
        }
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        private final DragSortAdapter<?> mAdapter;

        public ViewHolder(DragSortAdapter<?> dragSortAdapter, View itemView) {
            super(itemView);
            mAdapter = dragSortAdapter;
        }

        /**
         * Picks this row up for dragging.
         */
        public final void startDrag() {
            mAdapter.startDrag(this);
        }
    }
}

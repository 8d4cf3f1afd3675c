/*
 * Touch listener that runs a DragSortListView's drag and click-remove gestures. ACTION_DOWN
 * decides the gesture: a hit on the drag handle starts a drag and remembers the row, and a hit on
 * the remove view remembers the row for removal. Moves shift the dragged row with the finger and
 * report each new target through drag; ACTION_UP ends with drop or remove. Positions handed to the
 * listener have the header rows subtracted.
 */
package callara.client.android.uilibrary.dragsortlistview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Touch handling of a DragSortListView. A press on a row's drag handle (when sorting is on) picks
 * the row up: it follows the finger and is dropped where the finger lifts, reported as drag while
 * the target changes and drop at the end. A tap on a row's remove view (when removing is on, in
 * click-remove mode) reports remove.
 */
public class DragSortController implements View.OnTouchListener {

    /**
     * Remove modes; onTouch acts only on CLICK_REMOVE.
     */
    public static final int CLICK_REMOVE = 0;
    public static final int FLING_REMOVE = 1;

    private final DragSortListView mListView;
    /**
     * Ids of child views inside a row; 0, the default, means none is set, so hit never matches.
     */
    private int mDragHandleId;
    private int mClickRemoveId;
    private boolean mSortEnabled = true;
    private boolean mRemoveEnabled;
    private int mRemoveMode = CLICK_REMOVE;

    /**
     * Set only while a drag runs: mTargetPosition is the last row reported to drag, and a non-null
     * mDragView is what marks a drag as running.
     */
    private int mDragPosition = ListView.INVALID_POSITION;
    private int mTargetPosition = ListView.INVALID_POSITION;
    /**
     * Row whose remove view was pressed, kept until the finger lifts or the gesture is cancelled.
     */
    private int mRemovePosition = ListView.INVALID_POSITION;
    private View mDragView;
    private float mDownY;

    public DragSortController(DragSortListView listView) {
        mListView = listView;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        mClickRemoveId = id;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public boolean isSortEnabled() {
        return mSortEnabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public boolean isRemoveEnabled() {
        return mRemoveEnabled;
    }

    public void setRemoveMode(int mode) {
        mRemoveMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int position = mListView.pointToPosition(x, y);
                // Header and footer rows never start a gesture.
                if (position == ListView.INVALID_POSITION || !isDataPosition(position)) {
                    return false;
                }
                // List positions become child indices by subtracting the first visible position.
                View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                if (mSortEnabled && mListView.isDragEnabled() && hit(row, mDragHandleId, x, y)) {
                    mDragPosition = position;
                    mTargetPosition = position;
                    mDragView = row;
                    mDownY = y;
                    row.setAlpha(0.7f);
                    // Returning true keeps the rest of the gesture coming to this listener.
                    return true;
                }
                if (mRemoveEnabled && mRemoveMode == CLICK_REMOVE && hit(row, mClickRemoveId, x, y)) {
                    mRemovePosition = position;
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE:
                if (mDragView != null) {
                    // The offset is cleared before the hit test so pointToPosition finds rows at
                    // their laid-out places, then set again.
                    mDragView.setTranslationY(0);
                    int target = mListView.pointToPosition(x, y);
                    mDragView.setTranslationY(y - mDownY);
                    if (target != ListView.INVALID_POSITION && isDataPosition(target) && target != mTargetPosition) {
                        mTargetPosition = target;
                        if (mListView.getDragSortListener() != null) {
                            // The from value is always the row where the drag began, not the
                            // previous target.
                            mListView.getDragSortListener().drag(toData(mDragPosition), toData(target));
                        }
                    }
                    return true;
                }
                return mRemovePosition != ListView.INVALID_POSITION;
            case MotionEvent.ACTION_UP:
                if (mDragView != null) {
                    int from = mDragPosition;
                    int to = mTargetPosition;
                    // endDrag clears both positions, so they are copied first.
                    endDrag();
                    if (mListView.getDragSortListener() != null) {
                        mListView.getDragSortListener().drop(toData(from), toData(to));
                    }
                    return true;
                }
                if (mRemovePosition != ListView.INVALID_POSITION) {
                    int which = mRemovePosition;
                    mRemovePosition = ListView.INVALID_POSITION;
                    // The remove fires only when the finger lifts over the same row it pressed.
                    if (mListView.pointToPosition(x, y) == which && mListView.getDragSortListener() != null) {
                        mListView.getDragSortListener().remove(toData(which));
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (mDragView != null) {
                    // A cancelled drag restores the row but reports no drop.
                    endDrag();
                    return true;
                }
                mRemovePosition = ListView.INVALID_POSITION;
                return false;
            default:
                // Other actions, such as extra pointers, are consumed while a drag runs.
                return mDragView != null;
        }
    }

    private void endDrag() {
        mDragView.setTranslationY(0);
        mDragView.setAlpha(1f);
        mDragView = null;
        mDragPosition = ListView.INVALID_POSITION;
        mTargetPosition = ListView.INVALID_POSITION;
    }

    private boolean isDataPosition(int position) {
        int headers = mListView.getHeaderViewsCount();
        int footers = mListView.getFooterViewsCount();
        // With 1 header, 1 footer and a count of 10, positions 1 to 8 are data rows.
        return position >= headers && position < mListView.getCount() - footers;
    }

    private int toData(int position) {
        // With 2 headers, list position 5 is data position 3.
        return position - mListView.getHeaderViewsCount();
    }

    /**
     * Whether (x, y) of the list falls on the row's child view with the id.
     */
    private boolean hit(View row, int id, int x, int y) {
        if (row == null || id == 0) {
            return false;
        }
        View target = row.findViewById(id);
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        target.getDrawingRect(rect);
        // getDrawingRect is in the target's own coordinates; this moves it into the list's, where
        // x and y are measured.
        mListView.offsetDescendantRectToMyCoords(target, rect);
        return rect.contains(x, y);
    }
}

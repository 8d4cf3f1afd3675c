/*
 * Forwards taps on sticky headers, which the decoration only draws, to a clickable view inside the
 * header under the finger. On ACTION_DOWN, onInterceptTouchEvent asks the decoration for the
 * header at the touch point and claims the gesture only when it finds one; RecyclerView then sends
 * the rest of that gesture to onTouchEvent. On an ACTION_UP within the touch slop, findClickable
 * walks the header's views in header coordinates and clicks the deepest clickable one.
 * mTouchedHeader, mHeaderRect and the down position carry the state from one call to the next.
 */
package callara.client.android.uilibrary.stickyheadersrecyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Passes taps on headers drawn by a StickyRecyclerHeadersDecoration to the clickable view of the
 * header under the finger, since drawn headers are not views in the list.
 */
public class StickyRecyclerHeadersTouchListener implements RecyclerView.OnItemTouchListener {

    private final StickyRecyclerHeadersDecoration mDecoration;
    /**
     * Largest movement in pixels between down and up that still counts as a tap.
     */
    private final int mTouchSlop;
    /**
     * Passed to findHeaderViewUnder on each down; its left and top turn list coordinates into
     * header coordinates on up.
     */
    private final Rect mHeaderRect = new Rect();
    private View mTouchedHeader;
    private float mDownX;
    private float mDownY;

    public StickyRecyclerHeadersTouchListener(RecyclerView recyclerView, StickyRecyclerHeadersDecoration decoration) {
        mDecoration = decoration;
        mTouchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A down outside any header sets this to null, so onTouchEvent ignores the rest of
            // that gesture.
            mTouchedHeader = mDecoration.findHeaderViewUnder((int) e.getX(), (int) e.getY(), mHeaderRect);
            mDownX = e.getX();
            mDownY = e.getY();
            return mTouchedHeader != null;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
        if (mTouchedHeader == null) {
            return;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            // Example: with a slop of 16 px, a down at (100, 50) and an up at (110, 60) move 10 px
            // on each axis, so it is a tap. A 20 px move on either axis counts as a scroll, and no
            // click happens.
            if (Math.abs(e.getX() - mDownX) < mTouchSlop && Math.abs(e.getY() - mDownY) < mTouchSlop) {
                View target = findClickable(mTouchedHeader, (int) e.getX() - mHeaderRect.left, (int) e.getY() - mHeaderRect.top);
                if (target != null) {
                    target.performClick();
                }
            }
            // Cleared on both up and cancel, so the next gesture starts from a fresh down.
            mTouchedHeader = null;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mTouchedHeader = null;
        }
    }

    /**
     * The deepest clickable view of a header at a point in the header's coordinates.
     */
    private View findClickable(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried last to first, because later children draw on top and should get
            // the tap where views overlap.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    // The point is shifted into the child's own coordinates before recursing.
                    View found = findClickable(child, x - child.getLeft(), y - child.getTop());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        // Reached only when no child under the point is clickable, so a clickable child wins over
        // its clickable parent; an invisible branch returns null and is skipped.
        return view.isClickable() ? view : null;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

/*
 * RecyclerView with item change animations turned off and two guarded overrides.
 * canScrollVertically answers upward queries itself: it reports the top once the first child is
 * adapter item 0 or earlier and is fully shown. onTouchEvent and the scroll check both catch
 * exceptions, print them, and return false.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FixedRecyclerView extends RecyclerView {
    public FixedRecyclerView(Context context) {
        super(context);
        init();
    }

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Edit mode skips this so layout previews keep the default setup.
        if (!isInEditMode()) {
            this.setItemAnimator(null);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        try {
            // direction below 1 covers both upward (negative) and zero queries, and an empty list
            // falls through to the superclass.
            if (direction < 1 && getChildCount() > 0) {
                View firstItem = getChildAt(0);
                int position = getChildAdapterPosition(firstItem);
                // 第一个item完全可见时已到顶部
                return !(position <= 0 && firstItem.getTop() >= 0);
            }
            // Downward queries, and any query on an empty list, use the standard check.
            return super.canScrollVertically(direction);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, which then reads as unable to scroll.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = false;
        try {
            // An exception while handling touch is printed, and the event is reported as not
            // consumed.
            result = super.onTouchEvent(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}

/*
 * Adds a gap after each item but the last of a linear list and paints the drawable into it. The
 * orientation given to the constructor picks whether the gap lies to the right or below, and it
 * has to match the layout manager's. getItemOffsets and onDraw use the same isLast test, so gaps
 * and drawn dividers agree.
 */
package callara.client.android.uilibrary.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A drawable between the items of a linear list: its intrinsic width to the right of each item of
 * a horizontal list, its intrinsic height under each item of a vertical one, none after the last.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    /**
     * Compared with LinearLayoutManager.HORIZONTAL; any other value is treated as vertical.
     */
    private final int mOrientation;

    public ListDividerDecoration(Context context, int orientation, int drawableResId) {
        mOrientation = orientation;
        mDivider = ContextCompat.getDrawable(context, drawableResId);
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With 5 items only position 4 is last; without an adapter no item is last.
        return adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With no drawable there is neither a gap here nor a line in onDraw.
        if (mDivider == null || isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                int left = child.getRight() + params.rightMargin;
                // A horizontal list's divider spans the child's own height, not the list's.
                mDivider.setBounds(left, child.getTop(), left + mDivider.getIntrinsicWidth(), child.getBottom());
            } else {
                int top = child.getBottom() + params.bottomMargin;
                // A vertical list's divider spans the list's width inside its padding.
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + mDivider.getIntrinsicHeight());
            }
            mDivider.draw(c);
        }
    }
}

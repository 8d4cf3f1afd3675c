/*
 * Reserves a strip below each chosen list item in getItemOffsets and paints a line into that strip
 * in onDraw. Both ask isNeedDivider with the child's adapter position, so a subclass that
 * overrides it changes the gap and the line together.
 */
package callara.client.android.uilibrary.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel line of one colour under list items. isNeedDivider(position) says whether the item
 * at that adapter position gets a line under it; subclasses leave out head or count rows.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * ARGB colour used when the one-argument constructor is called.
     */
    private static final int DEFAULT_COLOR = 0xFFCCCCCC;

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public DividerDecoration(Context context) {
        this(context, DEFAULT_COLOR);
    }

    public DividerDecoration(Context context, int color) {
        mPaint.setColor(color);
        mHeight = 1;
    }

    /**
     * By default every bound item gets a line; NO_POSITION, as for a view being removed, gets
     * none.
     */
    public boolean isNeedDivider(int position) {
        return position != RecyclerView.NO_POSITION;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isNeedDivider(parent.getChildAdapterPosition(view))) {
            outRect.set(0, 0, 0, mHeight);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the list's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isNeedDivider(parent.getChildAdapterPosition(child))) {
                continue;
            }
            // Adding the translation keeps the line under the item while it slides in an item
            // animation.
            int top = child.getBottom() + (int) child.getTranslationY();
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}

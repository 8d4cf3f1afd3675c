/*
 * Item decoration for a RecyclerView that adds a bottom gap of mHeight pixels under items and
 * paints a rectangle into that gap. getItemOffsets reserves the space and onDrawOver fills it with
 * mPaint, which is transparent unless a colour is given. Two flags can skip the head item:
 * isNeedPaintHead controls both the first gap and its drawing, and isNeedPaintHeadView only stops
 * drawing at child index 1.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import callara.client.android.utils.LogUtils;

public class CommDividerDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint;

    private int mHeight;

    // head是否显示
    private boolean isNeedPaintHeadView = true;
    // head是否预留空间
    private boolean isNeedPaintHead = false;

    /**
     * 分割线的个数为条目的个数-1
     * @param context
     * @param h Px
     */
    public CommDividerDecoration(Context context, int h) {
        // h is used as pixels unchanged and truncated to int.
        mHeight =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                h, context.getResources().getDisplayMetrics());

        // A transparent paint leaves the reserved gap showing whatever lies behind the list.
        mPaint = new Paint();
        mPaint.setColor(Color.TRANSPARENT);
    }

    public CommDividerDecoration(Context context, int h,int color) {
        // Same pixel conversion as the first constructor, with a caller-chosen divider colour.
        mHeight =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                h, context.getResources().getDisplayMetrics());

        mPaint = new Paint();
        mPaint.setColor(color);
    }

    public CommDividerDecoration(Context context, int h, boolean isNeedPaintHeadView) {
        mHeight =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                h, context.getResources().getDisplayMetrics());

        mPaint = new Paint();
        mPaint.setColor(Color.TRANSPARENT);
        // The head's space is still reserved here; this flag only stops the drawing at index 1.
        this.isNeedPaintHeadView = isNeedPaintHeadView;
    }

    public void setNeedPaintHeadView(boolean iNeedPaintHeadView) {
        isNeedPaintHeadView = iNeedPaintHeadView;
    }

    public boolean isNeedPaintHeadView() {
        return isNeedPaintHeadView;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn under the items; the dividers are painted in onDrawOver.
        super.onDraw(c, parent, state);
    }

    public boolean isNeedPaintHead() {
        return isNeedPaintHead;
    }

    public void setNeedPaintHead(boolean isNeedPaintHead) {
        this.isNeedPaintHead = isNeedPaintHead;
    }

    /**
     *
     * 处理偏移的部分 ，绘制不要绘制第一个元素之前的
     * @param c
     * @param parent
     * @param state
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int count = parent.getChildCount();

        // i indexes attached children, so index 0 is whichever child is first in the layout, not
        // necessarily adapter position 0.
        for (int i = 0; i < count; ++i) {
            //第一个item不绘制
            if(!isNeedPaintHead && i == 0) {
                continue;
            }

            //第二个item不绘制且不需要绘制head
            if(!isNeedPaintHeadView && i == 1 ) {
                continue;
            }
            View view = parent.getChildAt(i);
            // The rectangle starts at the child's bottom edge. A child ending at 200 with mHeight
            // 2 gets a rectangle from 200 to 202.
            int top = view.getBottom();
            int bottom = top+mHeight;
            int left = view.getLeft();
            int right = view.getRight();
            // Save and restore keep each draw from leaving canvas state changes for later ones.
            c.save();
            c.drawRect(left, top, right, bottom, mPaint);
            c.restore();
            // Logs every painted rectangle on every frame.
            LogUtils.e("onDrawOver i : " + i
                    + " left : " + left
                    + " top : " + top
                    + " right : " + right
                    + " bottom : " + bottom
            );
        }
    }

    /**
     * 像外边距一样，相当于 margin
     * @param outRect
     * @param view
     * @param parent
     * @param state
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //第一个item不绘制
        LogUtils.e("position : " + parent.getChildAdapterPosition(view));
        // Unlike onDrawOver, this check uses the adapter position, so only adapter item 0 loses
        // its gap. A NO_POSITION result of -1 still gets the full gap.
        if(!isNeedPaintHead && parent.getChildAdapterPosition(view) == 0){
            LogUtils.e("getItemOffsets : 0");
            outRect.set(0,0,0,0);
        } else {
            LogUtils.e("getItemOffsets : "+mHeight);
            outRect.set(0,0,0,mHeight);
        }
    }
}

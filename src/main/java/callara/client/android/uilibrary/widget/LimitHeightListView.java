/*
 * A ListView whose height can be capped. When a positive maximum is set, measuring hands the list
 * an upper bound instead of the parent's height spec, so the list can be shorter than the cap but
 * never taller.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView的高度控制
 */

public class LimitHeightListView extends ListView {

    public LimitHeightListView(Context context) {
        super(context);
    }

    public LimitHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LimitHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int mListViewMaxHeight;

    /**
     * 返回ListView最大高度
     */
    public int getListViewMaxHeight() {
        return mListViewMaxHeight;
    }

    /**
     * 设置ListView最大高度
     */
    public void setListViewMaxHeight(int mListViewHeight) {
        // The value is only read in onMeasure, so a new cap applies on the next measure pass.
        this.mListViewMaxHeight = mListViewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A cap of zero or less keeps the parent's spec unchanged. With a cap of 600 and a parent
        // offering 1000, the list is measured with at most 600.
        super.onMeasure(widthMeasureSpec, mListViewMaxHeight > 0 ? MeasureSpec.makeMeasureSpec(mListViewMaxHeight,
                MeasureSpec.AT_MOST) : heightMeasureSpec);
    }
}

package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keeps the second child visible by capping the first TextView's width to leave mShortViewWidth
 * free.
 */
public class LongToShortView extends LinearLayout {
    private int mShortViewWidth;

    public LongToShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShortViewMinWidth(int width) {
        mShortViewWidth = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (getChildCount() >= 2 && getChildAt(0) instanceof TextView) {
            TextView firstView = (TextView) getChildAt(0);
            // Children are measured again so the cap takes effect in this pass. The width can
            // go negative if mShortViewWidth is wider than this view.
            firstView.setMaxWidth(width - mShortViewWidth);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

/*
 * Sizes a face cell when it sits directly in a GridView, taking a sixth of the parent's width and
 * half its height. It also sizes the child with id icon as a square and pushes it down by a top
 * margin. Anywhere else it measures as a plain LinearLayout.
 */
package callara.client.android.petstar.ui.face.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class MapFaceLayout extends LinearLayout {

    private View mIcon;

    public MapFaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = findViewById(R.id.icon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View parent = (View) getParent();
        if (parent instanceof GridView) {
            // Inside a grid: six columns by two rows of the parent's size
            int parentWidth = parent.getMeasuredWidth();
            int parentHeight = parent.getMeasuredHeight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth / 6, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(parentHeight / 2, MeasureSpec.EXACTLY));

            // Cell width less 14sp and 6dp; e.g. a 720px parent gives 120px cells, and if those
            // come to 28px and 12px, the icon is 80px square.
            int iconWidth = parentWidth / 6 - ScreenUtils.sp2px(getContext(), 14) - ScreenUtils.dp2px(getContext(), 6);
            // The margin set after this is half the gap between cell height and cell width: a
            // 720x400 parent gives 120x200 cells and a 40px margin.
            mIcon.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY));

            ((LayoutParams) mIcon.getLayoutParams()).topMargin = ((parentHeight / 2) - (parentWidth / 6)) / 2;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

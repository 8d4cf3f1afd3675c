/*
 * Horizontally scrolling ruler. It holds one PetWidgetRule child sized from the screen width. On
 * every scroll change it turns the left scroll offset into a value in half steps and passes that
 * value to the optional listener.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import callara.client.android.utils.ScreenUtils;

public class CalibrationSeekBar extends HorizontalScrollView {
    private PetWidgetRule mPetWidgetRule;

    private OnValueChangeListener mOnValueChangeListener;

    public CalibrationSeekBar(Context context) {
        super(context);
        init();
    }

    public CalibrationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The child's width is the screen width minus 70 dp converted to pixels.
        mPetWidgetRule = new PetWidgetRule(getContext(), ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 70.0f));
        addView(mPetWidgetRule);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int leftOfVisibleView, int topOfVisibleView, int oldLeftOfVisibleView, int oldTopOfVisibleView) {
        super.onScrollChanged(leftOfVisibleView, topOfVisibleView, oldLeftOfVisibleView, oldTopOfVisibleView);
        int position = mPetWidgetRule.getPosition(leftOfVisibleView);
        // Each position is worth half a unit, so position 7 reports 3.5.
        float text = position * 0.5f;
        // A listener is optional, and scrolling before one is set reports nothing.
        if(mOnValueChangeListener != null) {
            mOnValueChangeListener.onValueChange(text);
        }
    }

    public static interface OnValueChangeListener{
        public void onValueChange(float value);
    }
}

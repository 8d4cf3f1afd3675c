/*
 * Wraps the keypad view and a highlight view inside a RelativeLayout and turns raw keypad touches
 * into key clicks. After inflation it finds both children by id and attaches a touch listener to
 * the keypad. On DOWN that listener moves and resizes the highlight over the touched cell. On MOVE
 * it shows the highlight only while the finger stays on that cell. On UP it clears the highlight
 * and reports a click to its own listener only if the release is on the same index as the press.
 */
package callara.client.android.uilibrary.calculator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import yourpet.client.android.R;

public class CalculatorView extends RelativeLayout {

    private CalculatorKeyBoardView mKeyboard;
    private View mKeyBackground;

    private OnKeyClickListener mOnKeyClickListener;

    public CalculatorView(Context context) {
        super(context);
    }

    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalculatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyClickListener(OnKeyClickListener l) {
        mOnKeyClickListener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are found only here, so this view must be inflated from a layout that
        // contains both ids. Built through the constructors alone, it has no keyboard and
        // getKeyBoardView returns null.
        mKeyboard = (CalculatorKeyBoardView) this.findViewById(R.id.keyboard);
        mKeyBackground = this.findViewById(R.id.key_background);

        mKeyboard.setOnKeyClickListener(new CalculatorKeyBoardView.OnKeyTouchListener() {
            // Index recorded at ACTION_DOWN. MOVE and UP compare against it to decide highlighting
            // and whether a click happened.
            int downPosition;

            @Override
            public void onKeyTouch(int index, int event) {
                switch (event) {
                case MotionEvent.ACTION_DOWN:
                    downPosition = index;
                    onKeyDown(index);
                    break;
                case MotionEvent.ACTION_UP:
                    // A press on one key and a release on another produces no click, but the
                    // highlight is still cleared.
                    if (index == downPosition) {
                        onKeyClick(index);
                    }
                    mKeyBackground.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onKeyMove(index);
                    break;
                }
            }

            public void onKeyDown(int index) {
                // Index 6 gives col 2 and row 1. With 100x80 cells, the highlight goes at margin
                // (200, 80) with size 100x80.
                int col = index % 4; // 列， 0为左手边的第一列，1第二列...
                int row = (index - col) / 4; // 从上到下，0是第一排，1是第二排。
                int left = col * mKeyboard.getItemWidth();
                int top = row * mKeyboard.getItemHeight();
                int width = mKeyboard.getItemWidth();
                int height = mKeyboard.getItemHeight();

                // The cast requires the highlight view to be a direct child of this
                // RelativeLayout. Setting the params back is what applies the new margins and
                // size.
                RelativeLayout.LayoutParams lp = (LayoutParams) mKeyBackground.getLayoutParams();
                lp.setMargins(left, top, 0, 0);
                lp.width = width;
                lp.height = height;
                mKeyBackground.setLayoutParams(lp);
                mKeyBackground.setBackgroundColor(0xffcccccc);
            }

            public void onKeyMove(int index) {
                // The highlight keeps its position from DOWN. Moving only toggles its colour
                // between grey and transparent.
                if (index != downPosition) {
                    mKeyBackground.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    mKeyBackground.setBackgroundColor(0xffcccccc);
                }
            }

            public void onKeyClick(int index) {
                if (mOnKeyClickListener != null) {
                    mOnKeyClickListener.onKeyClick(index);
                }
            }
        });
    }

    public CalculatorKeyBoardView getKeyBoardView() {
        return mKeyboard;
    }

    /**
     * 点击回调接口
     */
    public interface OnKeyClickListener {
        /**
         * 点击事件
         * @param index 被点击的按键索引。
         */
        void onKeyClick(int index);
    }
}

/*
 * A two-option toggle between a short and a long recording duration. Tapping either label, or
 * calling swap, recolors both labels, slides the inner swap layout sideways by a distance measured
 * from the label text, and tells the registered listener which side was picked. mIsShort starts
 * true, so a call only has an effect when it switches to the other side. Both animators are built
 * once in initView and reused for every swap.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class VideoDurationSwapView extends LinearLayout {

    /**
     * These are the values passed to OnSwapListener and the only values swap acts on; any other
     * int passed to swap does nothing.
     */
    public static final int DIRECTION_SHORT = 1;
    public static final int DIRECTION_LONG = -1;

    ObjectAnimator mShortAnim;
    ObjectAnimator mLengthAnim;

    private TextView mShortTimeView;
    private TextView mLongTimeView;

    /**
     * Slide distance in pixels, computed once in initView; for example, labels measuring 60 px and
     * 80 px give 70 px plus 40dp converted to pixels.
     */
    public int mAnimLength;
    private OnSwapListener mSwapListener;

    /**
     * True while the short label is selected; it guards swapToShort and swapToLength, so a
     * repeated tap on the current side neither restarts the animation nor notifies the listener
     * again.
     */
    private boolean mIsShort = true;

    public VideoDurationSwapView(Context context) {
        super(context);
        initView();
    }

    public VideoDurationSwapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoDurationSwapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_video_swap_layout, this);
        mShortTimeView = (TextView) findViewById(R.id.short_text);
        mLongTimeView = (TextView) findViewById(R.id.long_text);
        mShortTimeView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                swapToShort();
            }
        });

        mLongTimeView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                swapToLength();
            }
        });

        View mSwapLayout = findViewById(R.id.swap_layout);

        // Both widths are measured with the short label's paint, so the result assumes the two
        // labels share text size and typeface.
        float shortWidth = mShortTimeView.getPaint().measureText(getResources().getString(R.string.record_video_10_second));
        float lengthWidth = mShortTimeView.getPaint().measureText(getResources().getString(R.string.record_video_60_second));

        // Slide distance: average label width plus a fixed gap
        int text_length = (int) ((lengthWidth + shortWidth) / 2);
        mAnimLength = text_length + ScreenUtils.dp2px(getContext(), 40);

        // mShortAnim slides back from -mAnimLength to the resting position, and mLengthAnim slides
        // from rest to -mAnimLength, each over 300 ms.
        mShortAnim = ObjectAnimator.ofFloat(mSwapLayout, "translationX", -mAnimLength, 0);
        mShortAnim.setDuration(300);
        mLengthAnim = ObjectAnimator.ofFloat(mSwapLayout, "translationX", 0, -mAnimLength);
        mLengthAnim.setDuration(300);

    }

    public void setSwapListener(OnSwapListener l) {
        mSwapListener = l;
    }


    /**
     * Ignores the request while either animation is running, unlike the click handlers, which call
     * swapToShort or swapToLength directly.
     */
    public void swap(int direction) {
        if (!isAnimRunning()) {
            if (direction == DIRECTION_SHORT) {
                swapToShort();
            } else if (direction == DIRECTION_LONG) {
                swapToLength();
            }
        }
    }

    private boolean isAnimRunning() {
        return mShortAnim.isRunning() || mLengthAnim.isRunning();
    }

    public void swapToShort() {
        if (!mIsShort) {
            mShortTimeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mLongTimeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            // The flag is flipped right after start, so a second call on the same side during the
            // slide is already blocked by the mIsShort check.
            mShortAnim.start();
            mIsShort = true;

            if (mSwapListener != null) {
                mSwapListener.onSwapDuration(DIRECTION_SHORT);
            }

        }
    }

    public void swapToLength() {
        if (mIsShort) {
            mShortTimeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mLongTimeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

            mLengthAnim.start();
            mIsShort = false;

            if (mSwapListener != null) {
                mSwapListener.onSwapDuration(DIRECTION_LONG);
            }
        }
    }

    public interface OnSwapListener{

        void onSwapDuration(int direction);
    }
}

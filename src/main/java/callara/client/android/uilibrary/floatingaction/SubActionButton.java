/*
 * A FrameLayout holding one centred content view, built clickable with a least height. Unlike
 * FloatingActionButton, build adds it to no parent. A FloatingActionMenu adds it to the activity
 * when it opens and takes it away when it closes.
 */
package callara.client.android.uilibrary.floatingaction;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One of the buttons a FloatingActionMenu fans out, showing the given content view.
 */
public class SubActionButton extends FrameLayout {

    public SubActionButton(Context context) {
        super(context);
    }

    public SubActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class Builder {

        private final Activity mActivity;
        private final int mSize;
        private View mContentView;

        /**
         * size is the button's least height in pixels.
         */
        public Builder(Activity activity, int size) {
            mActivity = activity;
            mSize = size;
        }

        public Builder setContentView(View contentView) {
            mContentView = contentView;
            return this;
        }

        public SubActionButton build() {
            SubActionButton button = new SubActionButton(mActivity);
            button.setClickable(true);
            // Only the height has a floor; the width still comes from the content and the layout
            // params set by whoever adds the button.
            button.setMinimumHeight(mSize);
            if (mContentView != null) {
                // The content view is detached from any earlier parent, since a view with a parent
                // cannot be added again.
                if (mContentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mContentView.getParent()).removeView(mContentView);
                }
                // Content is centred and keeps its own size.
                button.addView(mContentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            return button;
        }
    }
}

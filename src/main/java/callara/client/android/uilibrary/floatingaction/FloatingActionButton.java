/*
 * A FrameLayout that shows one centred content view. Its Builder makes the button clickable and
 * adds it straight to the activity's content frame at the bottom right. The button is sized by the
 * given pixel size, with a margin of a sixth of it. Each build adds another button to the
 * activity.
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
 * A round action button pinned to the bottom right corner of an activity's content, showing the
 * given content view.
 */
public class FloatingActionButton extends FrameLayout {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the old content first; a null view leaves the button empty.
     */
    public void setContentView(View contentView) {
        removeAllViews();
        if (contentView != null) {
            // Detaches the view from any earlier parent, since a view with a parent cannot be
            // added again.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public static class Builder {

        private final Activity mActivity;
        private final int mSize;
        private View mContentView;

        /**
         * size is the button's width and height in pixels.
         */
        public Builder(Activity activity, int size) {
            mActivity = activity;
            mSize = size;
        }

        public Builder setContentView(View contentView) {
            mContentView = contentView;
            return this;
        }

        public FloatingActionButton build() {
            FloatingActionButton button = new FloatingActionButton(mActivity);
            button.setClickable(true);
            button.setContentView(mContentView);
            // Integer division: a size of 100 gives a 16 px margin, 168 gives 28.
            int margin = mSize / 6;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mSize, mSize, Gravity.BOTTOM | Gravity.RIGHT);
            params.setMargins(margin, margin, margin, margin);
            // The activity's content frame is a FrameLayout, which is why FrameLayout.LayoutParams
            // with gravity place the button in its corner.
            ViewGroup root = (ViewGroup) mActivity.findViewById(android.R.id.content);
            root.addView(button, params);
            return button;
        }
    }
}

/*
 * Opens by measuring each sub view at its natural size and adding it to the activity's content
 * frame. The sub views stack upward from the main button's top edge, with their right edges lined
 * up to its right edge. They can fade in while sliding up from one button-height below. Positions
 * come from the main view's window location made relative to the content frame, so they are only
 * right once the main view has been laid out. An animated close fades the sub views out and
 * detaches them when each fade ends. mOpen gates open and close, and the state listener hears each
 * change after it is made. A tap on the main view toggles with animation.
 */
package callara.client.android.uilibrary.floatingaction;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu of sub action views opened by a tap on its main button: they appear in a column above the
 * main button, right edges aligned with it, and go away when it closes.
 */
public class FloatingActionMenu {

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    /**
     * Fade and slide time in milliseconds.
     */
    private static final int DURATION = 200;

    private final Activity mActivity;
    private final View mMainActionView;
    private final List<View> mSubActionViews;
    private boolean mOpen;
    private MenuStateChangeListener mStateChangeListener;

    private FloatingActionMenu(Activity activity, View mainActionView, List<View> subActionViews) {
        mActivity = activity;
        mMainActionView = mainActionView;
        mSubActionViews = subActionViews;
        // Without a main view nothing is wired and open always returns early.
        if (mMainActionView != null) {
            mMainActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(true);
                }
            });
        }
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    public void toggle(boolean animated) {
        if (mOpen) {
            close(animated);
        } else {
            open(animated);
        }
    }

    public void open(boolean animated) {
        if (mOpen || mMainActionView == null) {
            return;
        }
        ViewGroup root = getRoot();
        int[] rootLocation = new int[2];
        int[] mainLocation = new int[2];
        // Both locations are window coordinates, so subtracting the root's turns them into offsets
        // within the content frame that the margins below need.
        root.getLocationInWindow(rootLocation);
        mMainActionView.getLocationInWindow(mainLocation);
        // Right edge of the main view in root coordinates: a main view at x 600 in a root at x 0,
        // 120 wide, gives 720.
        int mainRight = mainLocation[0] - rootLocation[0] + mMainActionView.getWidth();
        // Starts at the main view's top; each sub view is placed directly above the previous one.
        int bottom = mainLocation[1] - rootLocation[1];
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (View sub : mSubActionViews) {
            // UNSPECIFIED lets each sub view report its natural size before it has a parent.
            sub.measure(unspecified, unspecified);
            bottom -= sub.getMeasuredHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
            // Right-aligns the sub view with the main view: 720 minus a 200 px wide view gives a
            // left margin of 520, clamped at 0 so it never starts left of the root.
            params.leftMargin = Math.max(0, mainRight - sub.getMeasuredWidth());
            // Once the column passes the top of the root, views are pinned at 0 and overlap.
            params.topMargin = Math.max(0, bottom);
            if (sub.getParent() instanceof ViewGroup) {
                ((ViewGroup) sub.getParent()).removeView(sub);
            }
            root.addView(sub, params);
            if (animated) {
                sub.setAlpha(0f);
                // Starts one main-button height below its place and slides up while fading in.
                sub.setTranslationY(mMainActionView.getHeight());
                sub.animate().alpha(1f).translationY(0).setDuration(DURATION).start();
            } else {
                // Cancels any fade still running from an earlier close before showing the view at
                // full opacity in place.
                sub.animate().cancel();
                sub.setAlpha(1f);
                sub.setTranslationY(0);
            }
        }
        // Set only after every sub view is placed, so the listener sees a finished layout.
        mOpen = true;
        if (mStateChangeListener != null) {
            mStateChangeListener.onMenuOpened(this);
        }
    }

    public void close(boolean animated) {
        if (!mOpen) {
            return;
        }
        for (final View sub : mSubActionViews) {
            if (animated) {
                // The view is detached only when the fade ends, through removeSub.
                sub.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeSub(sub);
                    }
                }).start();
            } else {
                removeSub(sub);
            }
        }
        // Cleared at once, while fades may still be running.
        mOpen = false;
        if (mStateChangeListener != null) {
            mStateChangeListener.onMenuClosed(this);
        }
    }

    private void removeSub(View sub) {
        // Removes the view only while the menu is closed, so a fade that ends after the menu
        // reopens leaves the view in place.
        if (!mOpen && sub.getParent() instanceof ViewGroup) {
            ((ViewGroup) sub.getParent()).removeView(sub);
        }
    }

    private ViewGroup getRoot() {
        return (ViewGroup) mActivity.findViewById(android.R.id.content);
    }

    public static class Builder {

        private final Activity mActivity;
        private final List<View> mSubActionViews = new ArrayList<>();
        private View mMainActionView;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder addSubActionView(View subActionView) {
            mSubActionViews.add(subActionView);
            return this;
        }

        public Builder attachTo(View mainActionView) {
            mMainActionView = mainActionView;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(mActivity, mMainActionView, mSubActionViews);
        }
    }
}

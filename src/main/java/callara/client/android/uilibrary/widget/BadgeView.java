/*
 * A TextView badge that, when built with a target view, takes the target's place in its parent. A
 * new FrameLayout gets the target's index and layout params, holds the target stretched to fill
 * it, and holds the badge on top. The stored corner and margins become the badge's FrameLayout
 * gravity and margins whenever either changes or the badge is attached. Until the badge sits in a
 * FrameLayout they are only stored. The badge starts with white text and GONE visibility.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import yourpet.client.android.library.uilibrary.R;

/**
 * Small text badge pinned to a corner of a target view. The target is wrapped in a FrameLayout in
 * its parent so the badge can sit over it. Hidden until show().
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int mBadgePosition = POSITION_TOP_RIGHT;
    private int mBadgeMarginH;
    private int mBadgeMarginV;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White digits on the badge's red background (badgeview_bg, where none is set yet).
        setTextColor(Color.WHITE);
        // Only a missing background, for example one not given by XML attributes, gets the default
        // drawable.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.badgeview_bg);
        }
        setVisibility(GONE);
    }

    public BadgeView(Context context, View target) {
        this(context, (AttributeSet) null);
        if (target != null) {
            applyTo(target);
        }
    }

    private void applyTo(View target) {
        ViewParent parent = target.getParent();
        // A target with no ViewGroup parent, such as one not yet added to a layout, leaves the
        // badge detached and the target untouched.
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // The target must leave its parent before the container can take it, since a view can have
        // only one parent.
        group.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        // A target without an id gets an id-less container; otherwise the container gets a fresh
        // id, so the target's own id still finds the target.
        container.setId(target.getId() == NO_ID ? NO_ID : generateViewId());
        group.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, the badge is drawn above it.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyLayoutParams();
    }

    public void setBadgePosition(int badgePosition) {
        // Any value other than the five constants falls into the top-right case.
        mBadgePosition = badgePosition;
        applyLayoutParams();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        mBadgeMarginH = horizontal;
        mBadgeMarginV = vertical;
        applyLayoutParams();
    }

    /**
     * Margins apply only on the two sides the badge is pinned to. For example, the default
     * top-right with setBadgeMargin(8, 4) gives left 0, top 4, right 8 and bottom 0, while the
     * centre case drops margins.
     */
    private void applyLayoutParams() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (mBadgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(mBadgeMarginH, mBadgeMarginV, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(mBadgeMarginH, 0, 0, mBadgeMarginV);
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, mBadgeMarginH, mBadgeMarginV);
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                lp.setMargins(0, 0, 0, 0);
                break;
            case POSITION_TOP_RIGHT:
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, mBadgeMarginV, mBadgeMarginH, 0);
                break;
        }
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Unlike View.isShown, which also needs every ancestor visible, this looks only at the badge's
     * own visibility.
     */
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }
}

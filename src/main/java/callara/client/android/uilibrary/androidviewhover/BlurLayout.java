/*
 * Overlays a hover view on the layout's own children, with a full-size veil beneath it, and
 * animates both in and out. setHoverView picks the view and empties the child animator lists. The
 * addChild methods then collect per-child animators, which showHover and dismissHover play
 * alongside alpha fades of the veil and the hover. Both go through play, which keeps one
 * AnimatorSet running at a time, and mHoverStatus moves to APPEARED or DISAPPEARED when that set
 * ends. Call setHoverView before adding child animators, because it clears them.
 */
package callara.client.android.uilibrary.androidviewhover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that can lay a hover view over its content behind a pale veil: showHover fades the veil
 * and hover in and plays the children's appear animators, dismissHover plays the disappear ones and
 * fades them out. getHoverStatus tells where it is.
 */
public class BlurLayout extends RelativeLayout {

    public enum HOVER_STATUS {
        APPEARING, APPEARED, DISAPPEARING, DISAPPEARED
    }

    private static final int DURATION = 300;
    private static final int VEIL_COLOR = 0xCCFFFFFF;

    private View mHoverView;
    private View mVeilView;
    /**
     * Starts DISAPPEARED and is reset there by setHoverView, so the first showHover always
     * proceeds.
     */
    private HOVER_STATUS mHoverStatus = HOVER_STATUS.DISAPPEARED;
    private final List<Animator> mAppearAnimators = new ArrayList<>();
    private final List<Animator> mDisappearAnimators = new ArrayList<>();
    /**
     * The set started by the last play, kept so that a later show or dismiss can cancel it.
     */
    private AnimatorSet mRunningSet;

    public BlurLayout(Context context) {
        super(context);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Detaches the previous hover only if this layout holds it; the new view is added later by
     * showHover. Animators built for the old view are dropped, because they target its children.
     */
    public void setHoverView(View hover) {
        if (mHoverView != null && mHoverView.getParent() == this) {
            removeView(mHoverView);
        }
        mHoverView = hover;
        mAppearAnimators.clear();
        mDisappearAnimators.clear();
        mHoverStatus = HOVER_STATUS.DISAPPEARED;
    }

    public HOVER_STATUS getHoverStatus() {
        return mHoverStatus;
    }

    /**
     * Looks the child up in the hover passed here, not in mHoverView, and an id that is not found
     * adds nothing. The flip turns the child about its vertical axis from 90° to flat.
     */
    public void addChildAppearAnimatorWithFlip(View hover, int childId) {
        View child = hover.findViewById(childId);
        if (child != null) {
            mAppearAnimators.add(ObjectAnimator.ofFloat(child, "rotationY", 90f, 0f));
        }
    }

    public void addChildDisappearAnimatorWithFlip(View hover, int childId) {
        View child = hover.findViewById(childId);
        if (child != null) {
            mDisappearAnimators.add(ObjectAnimator.ofFloat(child, "rotationY", 0f, 90f));
        }
    }

    public void addChildAppearAnimatorWithRotate(View hover, int childId) {
        View child = hover.findViewById(childId);
        if (child != null) {
            mAppearAnimators.add(ObjectAnimator.ofFloat(child, "rotation", -90f, 0f));
        }
    }

    public void addChildDisappearAnimatorWithRotate(View hover, int childId) {
        View child = hover.findViewById(childId);
        if (child != null) {
            mDisappearAnimators.add(ObjectAnimator.ofFloat(child, "rotation", 0f, 90f));
        }
    }

    public void showHover() {
        // Repeat calls while appearing or shown are ignored, but a call during DISAPPEARING goes
        // on and replaces the dismiss.
        if (mHoverView == null || mHoverStatus == HOVER_STATUS.APPEARED || mHoverStatus == HOVER_STATUS.APPEARING) {
            return;
        }
        if (mVeilView == null) {
            mVeilView = new View(getContext());
            mVeilView.setBackgroundColor(VEIL_COLOR);
        }
        // Both views are added at most once and stay in the layout after a dismiss, where they are
        // only set GONE.
        if (mVeilView.getParent() == null) {
            addView(mVeilView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mHoverView.getParent() == null) {
            addView(mHoverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The veil comes forward first and then the hover, so the hover ends above the veil and
        // both end above the other children.
        mVeilView.bringToFront();
        mHoverView.bringToFront();
        mHoverView.setVisibility(VISIBLE);
        mVeilView.setVisibility(VISIBLE);
        mHoverStatus = HOVER_STATUS.APPEARING;
        // Copied so that the fade animators added here do not pile up in mAppearAnimators across
        // calls.
        List<Animator> animators = new ArrayList<>(mAppearAnimators);
        animators.add(ObjectAnimator.ofFloat(mVeilView, "alpha", 0f, 1f));
        animators.add(ObjectAnimator.ofFloat(mHoverView, "alpha", 0f, 1f));
        play(animators, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHoverStatus = HOVER_STATUS.APPEARED;
            }
        });
    }

    public void dismissHover() {
        // A dismiss that interrupts APPEARING restarts the fades from alpha 1, so a half-faded
        // veil jumps to alpha 1 before fading out.
        if (mHoverView == null || mHoverStatus == HOVER_STATUS.DISAPPEARED || mHoverStatus == HOVER_STATUS.DISAPPEARING) {
            return;
        }
        mHoverStatus = HOVER_STATUS.DISAPPEARING;
        List<Animator> animators = new ArrayList<>(mDisappearAnimators);
        animators.add(ObjectAnimator.ofFloat(mVeilView, "alpha", 1f, 0f));
        animators.add(ObjectAnimator.ofFloat(mHoverView, "alpha", 1f, 0f));
        play(animators, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHoverStatus = HOVER_STATUS.DISAPPEARED;
                // The views become GONE only when the set finishes; a dismiss cut short by
                // showHover never reaches this, because play strips its listener first.
                mHoverView.setVisibility(GONE);
                mVeilView.setVisibility(GONE);
            }
        });
    }

    private void play(List<Animator> animators, Animator.AnimatorListener listener) {
        if (mRunningSet != null) {
            // Listeners are removed before cancel because AnimatorSet.cancel also dispatches
            // onAnimationEnd, which would otherwise write the old status over the new one.
            mRunningSet.removeAllListeners();
            mRunningSet.cancel();
        }
        mRunningSet = new AnimatorSet();
        mRunningSet.playTogether(animators);
        mRunningSet.setDuration(DURATION);
        mRunningSet.addListener(listener);
        mRunningSet.start();
    }
}

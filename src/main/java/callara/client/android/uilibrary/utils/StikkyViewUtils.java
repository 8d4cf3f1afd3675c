/*
 * Builds a touch handler for a scrolling view that slides a header view up out of sight as the
 * user drags up and back down as they drag down, fading and shrinking extra views in step. stickTo
 * creates the builder, the setters store views, height and listener, and build attaches the
 * handler; the handler reads these fields at touch time, so later setter calls still apply. During
 * a move, half the finger travel shifts the header within [-height, 0]; on lift it animates to
 * fully hidden or fully shown by the last move's direction, telling OnStikkyListener when the
 * animation ends.
 */
package callara.client.android.uilibrary.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class StikkyViewUtils {
    /**
     * View whose touches drive the header; must be non-null for setEnable.
     */
    private View mScrollerView;
    private int mTouchSlop;

    private View mTranslationView;
    /**
     * Distance the header travels; its translationY stays in [-mTranslationHeight, 0], and it
     * should be positive before touches arrive, since move handling divides by it.
     */
    private int mTranslationHeight;
    private final List<View> mAlphaViews = new ArrayList<>();
    private final List<View> mScaleViews = new ArrayList<>();

    /**
     * Set when onShow or onHide fires at a drag edge so it fires once per gesture; cleared when an
     * enabled gesture lifts.
     */
    private boolean isCalledListener;

    private OnStikkyListener mOnStikkyListener;

    private StikkyViewOnTouchListener mStikkyViewOnTouchListener;

    private StikkyViewUtils(View stickView) {
        mScrollerView = stickView;
    }

    public static StikkyViewUtils stickTo(View stickView) {
        return new StikkyViewUtils(stickView);
    }

    public StikkyViewUtils translation(View containerLayout) {
        mTranslationView = containerLayout;
        return this;
    }

    public StikkyViewUtils translationHeight(int height) {
        mTranslationHeight = height;
        return this;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate views, duplicates included; a
     * null list is ignored.
     */
    public StikkyViewUtils alpha(List<View> alphaViews) {
        if (alphaViews != null) {
            mAlphaViews.addAll(alphaViews);
        }
        return this;
    }

    public StikkyViewUtils scale(List<View> scaleViews) {
        if (scaleViews != null) {
            mScaleViews.addAll(scaleViews);
        }
        return this;
    }

    public StikkyViewUtils alpha(View alphaView) {
        if (alphaView != null) {
            mAlphaViews.add(alphaView);
        }
        return this;
    }

    public StikkyViewUtils scale(View scaleView) {
        if (scaleView != null) {
            mScaleViews.add(scaleView);
        }
        return this;
    }

    public StikkyViewUtils listener(OnStikkyListener listener) {
        mOnStikkyListener = listener;
        return this;
    }

    /**
     * Does nothing without a stick view; each call makes a fresh handler with empty tracking state
     * and attaches it.
     */
    public void build() {
        if (mScrollerView != null) {
            mTouchSlop = ViewConfiguration.get(mScrollerView.getContext()).getScaledTouchSlop();
            mStikkyViewOnTouchListener = new StikkyViewOnTouchListener();
            setEnable(true);
        }
    }

    public void reset() {
        if (mStikkyViewOnTouchListener != null) {
            mStikkyViewOnTouchListener.reset();
        }
    }

    /**
     * Passing true before build attaches a null listener, which clears any touch listener.
     */
    public void setEnable(boolean enable) {
        if (enable) {
            mScrollerView.setOnTouchListener(mStikkyViewOnTouchListener);
        } else {
            mScrollerView.setOnTouchListener(null);
        }
    }

    private class StikkyViewOnTouchListener implements View.OnTouchListener {
        private float lastY;
        private float lastDistanceY;
        private boolean isUpScroll, isEnable = true;

        /**
         * Always returns false, so the scrolling view still handles every event itself; this
         * handler only observes.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mScrollerView == null || mTranslationView == null) {
                return false;
            }

            // Content that can't scroll either way disables the whole gesture; ACTION_UP then
            // re-enables it and skips snapping.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (ViewCompat.canScrollVertically(mScrollerView, -1)
                        || ViewCompat.canScrollVertically(mScrollerView, 1)) {
                    lastY = event.getY();
                } else {
                    isEnable = false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!isEnable) {
                    return false;
                }

                float distanceY = lastY - event.getY();
                // Moves apply only when the previous y is beyond the touch slop and this step has
                // the same sign as the last, so a direction change is skipped once; while
                // lastDistanceY is 0, as at start or after reset(), the first move is skipped too.
                if (lastY > mTouchSlop) {
                    if (lastDistanceY > 0 && distanceY > 0 || lastDistanceY < 0 && distanceY < 0) {
                        final float viewTranslationY = mTranslationView.getTranslationY();
                        // Dragging down with the header already fully shown, or up with it fully
                        // hidden, reports the edge once and leaves the translation alone.
                        if (distanceY < 0 && viewTranslationY == 0) {
                            if (mOnStikkyListener != null) {
                                if (!isCalledListener) {
                                    isCalledListener = true;
                                    mOnStikkyListener.onShow();
                                }
                            }
                            return false;
                        } else if (distanceY > 0 && viewTranslationY == -mTranslationHeight) {
                            if (mOnStikkyListener != null) {
                                if (!isCalledListener) {
                                    isCalledListener = true;
                                    mOnStikkyListener.onHide();
                                }
                            }
                            return false;
                        }

                        // ACTION_UP snaps by this direction: up hides, down shows.
                        isUpScroll = distanceY >= 0 ? true : false;
                        final float finalDistanceY = distanceY;
                        ViewCompat.postOnAnimation(mScrollerView, new Runnable() {
                            @Override
                            public void run() {
                                // Half the finger travel moves the header: height 200, translation
                                // -50 and a 40 px upward step give -70, then percent (200 - 70) /
                                // 200 = 0.65 for scale and alpha. The translation used is the one
                                // read at event time, not when the frame runs.
                                float translationY = viewTranslationY - (float) (finalDistanceY / 2.0);
                                // keep the translation within [-mTranslationHeight, 0]
                                if (translationY < -mTranslationHeight) {
                                    translationY = -mTranslationHeight;
                                }
                                if (translationY > 0) {
                                    translationY = 0;
                                }
                                mTranslationView.setTranslationY(translationY);
                                float percent = (mTranslationHeight + translationY) / mTranslationHeight;
                                for (View scaleView : mScaleViews) {
                                    scaleView.setScaleX(percent);
                                    scaleView.setScaleY(percent);
                                }
                                for (View alphaView : mAlphaViews) {
                                    alphaView.setAlpha(percent);
                                }
                            }
                        });
                    }
                }
                // Updated even for skipped moves so the next step measures from here.
                lastY = event.getY();
                lastDistanceY = distanceY;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!isEnable) {
                    isEnable = true;
                    return false;
                }

                isCalledListener = false;
                final float viewTranslationY = mTranslationView.getTranslationY();

                if (viewTranslationY >= 0 && viewTranslationY <= -mTranslationHeight) {
                    return false;
                }

                // run() clears no tracking state, while reset() clears lastY, lastDistanceY and
                // isUpScroll.
                if (isUpScroll) {
                    run();
                } else {
                    reset();
                }
            }
            return false;
        }

        /**
         * Zeroes magnitudes under absMin and caps those above absMax, keeping the sign: (5, 10,
         * 100) gives 0, (-150, 10, 100) gives -100.
         */
        private float clampMag(float value , float absMin , float absMax) {
            float absVal = Math.abs(value);
            if (absVal < absMin) return 0 ;
            if (absVal > absMax) return value > 0 ? absMax : -absMax ;
            return value ;
        }

        /**
         * Animates the header back to 0 and scale and alpha to 1 over 300 ms, then calls onShow;
         * also reached through the outer reset().
         */
        public void reset() {
            lastDistanceY = 0;
            lastY = 0;
            isUpScroll = false;

            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mTranslationView, "translationY", 0);
            translationAnimator.setDuration(300L);
            translationAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                // Android also calls onAnimationEnd after a cancel, so onShow fires then too.
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mOnStikkyListener != null) {
                        mOnStikkyListener.onShow();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            translationAnimator.start();
            for (View scaleView : mScaleViews) {
                ObjectAnimator.ofFloat(scaleView, "scaleX", 1.0F).setDuration(300L).start();
                ObjectAnimator.ofFloat(scaleView, "scaleY", 1.0F).setDuration(300L).start();
            }
            for (View alphaView : mAlphaViews) {
                ObjectAnimator.ofFloat(alphaView, "alpha", 1.0F).setDuration(300L).start();
            }
        }

        /**
         * Mirror of reset(): header to -mTranslationHeight, scale and alpha to 0 over 300 ms,
         * onHide at the end, including after a cancel.
         */
        public void run() {
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mTranslationView, "translationY", -mTranslationHeight);
            translationAnimator.setDuration(300L);
            translationAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mOnStikkyListener != null) {
                        mOnStikkyListener.onHide();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            translationAnimator.start();
            for (View scaleView : mScaleViews) {
                ObjectAnimator.ofFloat(scaleView, "scaleX", 0F).setDuration(300L).start();
                ObjectAnimator.ofFloat(scaleView, "scaleY", 0F).setDuration(300L).start();
            }
            for (View alphaView : mAlphaViews) {
                ObjectAnimator.ofFloat(alphaView, "alpha", 0F).setDuration(300L).start();
            }
        }
    }

    /**
     * Gathers in one object the values the builder setters take.
     */
    public interface GetStikkyAnimationViewCallBack {
        View translation();
        int translationHeight();
        List<View> alpha();
        List<View> scale();
        OnStikkyListener listener();
    }

    /**
     * onShow means the header is fully shown, either at the end of a show animation or on a
     * downward drag at that edge; onHide means it is fully hidden.
     */
    public interface OnStikkyListener {
        void onShow();
        void onHide();
    }
}

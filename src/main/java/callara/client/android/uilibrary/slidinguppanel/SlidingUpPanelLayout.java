/*
 * Sizes every child to the full layout, places the first child at the top and the second against
 * the bottom edge, and slides that panel down out of view with translationY. hiddenPart turns the
 * current state into that offset. Both onLayout and setPanelState apply it, so a state set before
 * the panel exists takes effect at the next layout.
 */
package callara.client.android.uilibrary.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout of a main view (first child) and a panel (second child) at the bottom: EXPANDED shows the
 * whole panel, COLLAPSED only its top panel-height pixels, ANCHORED half of it, HIDDEN none of
 * it. The panel moves to a new state over a short animation.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    /**
     * Milliseconds for every state change.
     */
    private static final int ANIMATION_DURATION = 250;

    /**
     * DRAGGING is never stored, because setPanelState ignores it.
     */
    private PanelState mPanelState = PanelState.COLLAPSED;
    private int mPanelHeight;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Height of the panel part shown when collapsed, in pixels.
     */
    public void setPanelHeight(int panelHeight) {
        mPanelHeight = panelHeight;
        requestLayout();
    }

    public int getPanelHeight() {
        return mPanelHeight;
    }

    public PanelState getPanelState() {
        return mPanelState;
    }

    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            return;
        }
        mPanelState = state;
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        if (state != PanelState.HIDDEN) {
            // The panel must be visible before it slides in from HIDDEN, or it would move unseen.
            panel.setVisibility(VISIBLE);
        }
        panel.animate().translationY(hiddenPart(panel)).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                View p = getPanel();
                // The end action checks the state at that moment, not the one it was started for,
                // and hides the panel only if it is still HIDDEN.
                if (p != null && mPanelState == PanelState.HIDDEN) {
                    p.setVisibility(INVISIBLE);
                }
            }
        }).start();
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * How far the panel is pushed below the bottom edge in the current state.
     */
    private int hiddenPart(View panel) {
        // For a 600 px panel with a panel height of 120: EXPANDED gives 0, ANCHORED 300, COLLAPSED
        // 480 and HIDDEN 600. A panel height larger than the panel itself clamps to 0.
        int height = panel.getMeasuredHeight();
        switch (mPanelState) {
            case EXPANDED:
                return 0;
            case ANCHORED:
                return height / 2;
            case HIDDEN:
                return height;
            case COLLAPSED:
            default:
                return Math.max(0, height - mPanelHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Children are measured against the layout's full size with no room left for padding,
            // following their own width and height params.
            int childWidth = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0, lp.width);
            int childHeight = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, lp.height);
            child.measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 1) {
                // The panel is bottom-aligned first and then moved down by its state's offset, so
                // every layout snaps its translation and visibility to the state. Every other
                // child, including a third or later one, goes at the top left.
                int top = height - child.getMeasuredHeight();
                child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
                child.setTranslationY(hiddenPart(child));
                child.setVisibility(mPanelState == PanelState.HIDDEN ? INVISIBLE : VISIBLE);
            } else {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }
}

/*
 * Keeps four FrameLayout holders, index 0 on top, each showing the adapter position mIndex plus
 * its place in the stack. layoutStack sets their offsets and scales, and loadData binds them from
 * the adapter. Both run again when mIndex changes or reset is called; a new adapter or a data
 * change runs loadData alone. Touches move only the top holder. A discard, by drag or by
 * discardTop, animates that holder off, then advances mIndex and rebinds every holder one position
 * further on, rather than moving views between holders. mDiscardAnimFinished blocks touches and
 * further discards while that animation runs.
 */
package callara.client.android.uilibrary.cardstack;

import android.animation.Animator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards from an adapter, the current one on top and the next ones peeking out below.
 * The top card follows a drag; on release the listener's swipeEnd decides whether it is thrown
 * away (discarded) or springs back. A tap on it calls topCardTapped. discardTop throws the top card
 * away towards a section without a drag. Sections: 0 up-left, 1 up-right, 2 down-left, 3
 * down-right, 4 a drag too short to count.
 */
public class CardStack extends RelativeLayout {

    /**
     * Only swipeEnd's answer is used; the booleans returned by swipeStart, swipeContinue and
     * topCardTapped are ignored.
     */
    public interface CardEventListener {
        /** Return true to discard the card, false to put it back. */
        boolean swipeEnd(int section, float distance);

        boolean swipeStart(int section, float distanceX, float distanceY);

        boolean swipeContinue(int section, float distanceX, float distanceY);

        /** mIndex is the index of the new top card, one past the discarded one. */
        void discarded(int mIndex, int direction, boolean isSwipe);

        boolean topCardTapped();
    }

    /**
     * The number of holders, so at most four cards are bound at a time; positions past the
     * adapter's count leave their holder invisible.
     */
    private static final int NUM_VISIBLE = 4;
    private static final int DISCARD_DURATION = 250;

    /**
     * Index 0 is the top card and the last child added.
     */
    private final List<FrameLayout> mCardHolders = new ArrayList<>();
    private final int mTouchSlop;
    private ArrayAdapter<?> mAdapter;
    private CardEventListener mEventListener;
    /**
     * The adapter position of the top card. Discards raise it by one, and setAdapter or
     * reset(true) sets it back to 0. When it equals the count, every card is gone, and touches and
     * discards stop.
     */
    private int mIndex;
    private int mStackMargin = 20;
    private int mContentResource;
    /**
     * False from the start of a discard until its end listener runs; touches and discardTop are
     * refused meanwhile.
     */
    private boolean mDiscardAnimFinished = true;

    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    /**
     * Any change or invalidation of the adapter rebinds the holders from the current index. The
     * index is kept, so removing cards before it shifts what shows.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            loadData();
        }

        @Override
        public void onInvalidated() {
            loadData();
        }
    };

    public CardStack(Context context) {
        this(context, null);
    }

    public CardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Added bottom first, so the top card is the last child and drawn over the others.
        for (int i = NUM_VISIBLE - 1; i >= 0; i--) {
            FrameLayout holder = new FrameLayout(context);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(holder, params);
            // add(0) keeps the list top-first while the views go in bottom-first: the first pass,
            // i = 3, ends up last in the list.
            mCardHolders.add(0, holder);
        }
        layoutStack();
    }

    /**
     * Layout of a card; an empty card holder gets one inflated for the adapter to fill.
     */
    public void setContentResource(int contentResource) {
        mContentResource = contentResource;
    }

    /**
     * How far each card below the top one peeks out, in pixels.
     */
    public void setStackMargin(int stackMargin) {
        mStackMargin = stackMargin;
        layoutStack();
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // A new adapter starts from its first card, and the old one stops notifying this view.
        mIndex = 0;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        loadData();
    }

    public void setListener(CardEventListener listener) {
        mEventListener = listener;
    }

    public View getTopView() {
        return mCardHolders.get(0);
    }

    public int getCurrIndex() {
        return mIndex;
    }

    public boolean isDiscardTopAnimFinish() {
        return mDiscardAnimFinished;
    }

    /**
     * Shows the cards again from the current index, or from the first one when resetIndex. A
     * discard still running ends first (cancelling it runs its end), so the index is reset after.
     */
    public void reset(boolean resetIndex) {
        for (FrameLayout holder : mCardHolders) {
            holder.animate().cancel();
        }
        if (resetIndex) {
            mIndex = 0;
        }
        mDiscardAnimFinished = true;
        layoutStack();
        loadData();
    }

    /**
     * Throws the top card away towards a section (0 and 2 left, 1 and 3 right).
     */
    public void discardTop(final int direction, final boolean isSwipe) {
        // There is nothing to discard past the last card, and a second discard waits for the first
        // to end.
        if (mAdapter == null || mIndex >= mAdapter.getCount() || !mDiscardAnimFinished) {
            return;
        }
        mDiscardAnimFinished = false;
        final View top = getTopView();
        // Before layout the size is 0, so 1000 pixels is used for both, which still moves the card
        // off.
        float width = getWidth() == 0 ? 1000 : getWidth();
        float height = getHeight() == 0 ? 1000 : getHeight();
        // Example: width 800 and direction 3 give targetX 1200, targetY half the height down, and
        // a 30 degree turn. Direction 0 gives -1200, a quarter of the height up, and -30 degrees.
        float targetX = (direction == 0 || direction == 2) ? -width * 1.5f : width * 1.5f;
        float targetY = (direction == 2 || direction == 3) ? height / 2f : -height / 4f;
        top.animate().translationX(targetX).translationY(targetY).rotation(targetX > 0 ? 30 : -30)
                .setDuration(DISCARD_DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared first, so later animations of this holder do not
                        // run this end again.
                        top.animate().setListener(null);
                        // layoutStack puts the thrown holder back in place, then loadData binds it
                        // and the others one position further on, before the listener hears the
                        // new index.
                        mIndex++;
                        layoutStack();
                        loadData();
                        mDiscardAnimFinished = true;
                        if (mEventListener != null) {
                            mEventListener.discarded(mIndex, direction, isSwipe);
                        }
                    }
                }).start();
    }

    private void layoutStack() {
        for (int i = 0; i < mCardHolders.size(); i++) {
            FrameLayout holder = mCardHolders.get(i);
            holder.setTranslationX(0);
            holder.setTranslationY(i * mStackMargin);
            holder.setRotation(0);
            // Each card down shrinks by 4 percent (1.0, 0.96, 0.92, 0.88) and sits i times the
            // margin lower: 0, 20, 40 and 60 pixels with the default.
            float scale = 1f - i * 0.04f;
            holder.setScaleX(scale);
            holder.setScaleY(scale);
        }
    }

    private void loadData() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < mCardHolders.size(); i++) {
            FrameLayout holder = mCardHolders.get(i);
            int position = mIndex + i;
            if (position < count) {
                // The holder's child is offered for reuse. An empty holder gets the content layout
                // inflated when one is set; otherwise the adapter receives null.
                View convertView = holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
                if (convertView == null && mContentResource != 0) {
                    convertView = LayoutInflater.from(getContext()).inflate(mContentResource, holder, false);
                }
                View card = mAdapter.getView(position, convertView, holder);
                // The child is replaced only when the adapter returned another view or the holder
                // was empty. A view still in another parent is detached first, since addView
                // refuses a view that has a parent.
                if (card != convertView || holder.getChildCount() == 0) {
                    holder.removeAllViews();
                    if (card.getParent() instanceof ViewGroup) {
                        ((ViewGroup) card.getParent()).removeView(card);
                    }
                    holder.addView(card);
                }
                holder.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the empty holder laid out.
                holder.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down is only recorded, not taken, so children still get taps. Once a move passes the
        // touch slop, the stack takes the gesture, and onTouchEvent goes on from the stored down
        // point.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getRawX();
            mDownY = ev.getRawY();
            mDragging = false;
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return Math.hypot(ev.getRawX() - mDownX, ev.getRawY() - mDownY) > mTouchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no card left or a discard running, the stack declines the touch.
        if (mAdapter == null || mIndex >= mAdapter.getCount() || !mDiscardAnimFinished) {
            return false;
        }
        View top = getTopView();
        float dx = event.getRawX() - mDownX;
        float dy = event.getRawY() - mDownY;
        // A quarter of the width is the minimum distance passed to CardUtils.section.
        float minDistance = getWidth() / 4f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    if (mEventListener != null) {
                        mEventListener.swipeStart(CardUtils.section(dx, dy, minDistance), dx, dy);
                    }
                }
                if (mDragging) {
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                    // The rotation follows the horizontal drag: 200 pixels to the right turns the
                    // card 10 degrees.
                    top.setRotation(dx / 20f);
                    if (mEventListener != null) {
                        mEventListener.swipeContinue(CardUtils.section(dx, dy, minDistance), dx, dy);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // An up without a drag past the slop counts as a tap on the top card.
                if (!mDragging) {
                    if (mEventListener != null) {
                        mEventListener.topCardTapped();
                    }
                    return true;
                }
                mDragging = false;
                int section = CardUtils.section(dx, dy, minDistance);
                float distance = (float) Math.hypot(dx, dy);
                // A drag into a corner section is thrown away only when the listener agrees; with
                // no listener it always springs back. A center section is also reported to
                // swipeEnd, but its answer is not used.
                if (mEventListener != null && section != CardUtils.SECTION_CENTER && mEventListener.swipeEnd(section, distance)) {
                    discardTop(section, true);
                } else {
                    if (mEventListener != null && section == CardUtils.SECTION_CENTER) {
                        mEventListener.swipeEnd(section, distance);
                    }
                    top.animate().translationX(0).translationY(0).rotation(0).setDuration(DISCARD_DURATION).setListener(null).start();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // A cancelled gesture springs back without telling the listener.
                top.animate().translationX(0).translationY(0).rotation(0).setDuration(DISCARD_DURATION).setListener(null).start();
                return true;
            default:
                return true;
        }
    }
}

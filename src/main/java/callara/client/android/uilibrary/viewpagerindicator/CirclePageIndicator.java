/*
 * Ties the dots to a ViewPager. It registers itself as a page listener on the pager, takes the
 * current dot from onPageSelected, and forwards every page callback to the listener set through
 * setOnPageChangeListener. The dot count comes from setCount when that is above zero, and
 * otherwise from the pager's adapter, which is read on each measure and draw.
 */
package callara.client.android.uilibrary.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Dots that follow a ViewPager. With setCount the dots are that many and the page is taken modulo
 * the count (for pagers that repeat their pages); without it the dots are the adapter's pages.
 */
public class CirclePageIndicator extends CircleCountIndicator implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getDotCount() {
        if (mCount > 0) {
            return mCount;
        }
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            return mViewPager.getAdapter().getCount();
        }
        return 0;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Returns early for the same pager, so the listener is never added twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Stops listening to the old pager before switching.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
            // Starts on the pager's current page without moving the pager. Passing null detaches
            // the indicator, and the count is then 0 unless setCount was used.
            mCurrentPage = mViewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            // Moves the pager first; the dot is also set here directly, so it is correct even when
            // there is no pager.
            mViewPager.setCurrentItem(item);
        }
        super.setCurrentItem(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-measures because a change in the adapter's count changes the width.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Dots change only on selection, so scroll progress is just passed on.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}

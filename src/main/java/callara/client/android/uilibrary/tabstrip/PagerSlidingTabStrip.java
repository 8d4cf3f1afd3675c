/*
 * Builds a horizontal row of equally weighted text tabs from a ViewPager's adapter and draws a
 * line under the tab that matches the pager's position. setViewPager must be called first: it
 * registers a PageListener and builds the tabs, and notifyDataSetChanged reads the pager on every
 * later rebuild. The PageListener keeps mCurrentPosition and mCurrentPositionOffset in step with
 * scrolling, which onDraw uses to slide the line between two tabs. It also sets mSelectedPosition
 * when a new page is selected, which updateTabStyles uses to highlight that tab. Every pager
 * callback is then forwarded to the listener set through setOnPageChangeListener.
 */
package callara.client.android.uilibrary.tabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, titled by the adapter's page titles, with an indicator line
 * under the selected tab that follows the swipe. Tapping a tab selects its page and reports the
 * old and new positions.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Told of a tap on a tab, with the page shown before the tap and the page that was tapped.
     */
    public interface OnTabItemClickListener {
        void onTabItemClick(int oldPosition, int newPosition);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    private ViewPager mPager;
    /**
     * Gets each pager callback after the strip has handled it.
     */
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private OnTabItemClickListener mOnTabItemClickListener;
    /**
     * Left tab of the pair the indicator lies between while scrolling; equal to mSelectedPosition
     * once a page is selected.
     */
    private int mCurrentPosition;
    /**
     * Fraction from 0 to 1 of the way from mCurrentPosition to the next tab.
     */
    private float mCurrentPositionOffset;
    /**
     * Page last reported as selected; only this tab is shown as selected and at full opacity.
     */
    private int mSelectedPosition;
    private int mTextColor = 0xFF666666;
    private int mIndicatorColor = 0xFFFF6666;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width, so the weighted tabs share that width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Makes sure onDraw runs, since the indicator is drawn there.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The indicator is 2 dp high, converted to pixels for the current screen.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(mIndicatorColor);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // A pager without an adapter is rejected, because the tabs are built from the adapter's
        // page count and titles.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        // Starts the highlight and the indicator on the pager's current page rather than on the
        // first page.
        mSelectedPosition = pager.getCurrentItem();
        mCurrentPosition = mSelectedPosition;
        // Builds the tabs only after the listener and positions are in place.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mOnTabItemClickListener = listener;
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        mIndicatorPaint.setColor(indicatorColor);
        invalidate();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateTabStyles();
    }

    public void notifyDataSetChanged() {
        // Every rebuild starts from an empty row, so a changed page count or changed titles are
        // picked up.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes an empty tab label.
            addTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old page is read before setCurrentItem, which changes it.
                int oldPosition = mPager.getCurrentItem();
                mPager.setCurrentItem(position);
                if (mOnTabItemClickListener != null) {
                    // Called on every tap, including when the tapped tab is already the current
                    // page and both positions are equal.
                    mOnTabItemClickListener.onTabItemClick(oldPosition, position);
                }
            }
        });
        // Width 0 with weight 1 makes all tabs share the row width equally.
        mTabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View child = mTabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                tab.setTextColor(mTextColor);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // The tab at mSelectedPosition is marked selected and fully opaque; the others are
                // drawn at 60% opacity.
                tab.setSelected(i == mSelectedPosition);
                tab.setAlpha(i == mSelectedPosition ? 1f : 0.6f);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = mTabsContainer.getChildCount();
        // Skips drawing when there are no tabs or the position is past the last tab, as after a
        // rebuild with fewer pages.
        if (isInEditMode() || tabCount == 0 || mCurrentPosition >= tabCount) {
            return;
        }
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // On the last tab, or with no offset, the line covers just the current tab.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < tabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Linear blend of the two tabs' edges. Example: if the current tab spans 0 to 100 and
            // the next spans 100 to 200, an offset of 0.25 gives a line from 25 to 125.
            left = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        int height = getHeight();
        // The line sits on the bottom edge of the strip and is mIndicatorHeight pixels tall.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }

    /**
     * Follows the pager for the strip: it updates the positions, restyles, scrolls and redraws,
     * and then forwards each callback.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            // Redraws on every scroll step, so the line follows the finger.
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            mCurrentPosition = position;
            // The offset is reset so the line snaps to the whole selected tab until the next
            // scroll callback.
            mCurrentPositionOffset = 0f;
            updateTabStyles();
            View tab = mTabsContainer.getChildAt(position);
            // getChildAt returns null for a position with no tab, and the scroll is then skipped.
            if (tab != null) {
                // Scrolls so the selected tab is centred in the strip. Example: in a strip 360 px
                // wide, a tab at 400 with width 120 gives a scroll to 400 − 120 = 280.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    }
}

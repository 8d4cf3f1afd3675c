/*
 * Stacks two FrameLayouts vertically: a header, and a content frame that starts GONE. show and
 * hide only flip the content's visibility and mOpened, with no animation. Each frame is filled
 * either by inflating the resource named in the attributes or through the overridden addView. That
 * override puts the first added child into an empty header, the next into an empty content, and
 * any further child directly in this layout after them. So if the header resource was inflated,
 * the first child from a layout file goes to the content.
 */
package callara.client.android.uilibrary.expandablelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import yourpet.client.android.R;

/**
 * A header always shown over a content shown only while opened. The two come from the
 * el_headerLayout and el_contentLayout layouts, or else from the first two child views.
 */
public class ExpandableLayout extends LinearLayout {

    private final FrameLayout mHeaderLayout;
    private final FrameLayout mContentLayout;
    /**
     * Tracks only the calls to show and hide; it starts false, matching the content's initial
     * GONE.
     */
    private boolean mOpened;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderLayout = new FrameLayout(context);
        mContentLayout = new FrameLayout(context);
        mContentLayout.setVisibility(GONE);
        // super.addView is used because this class's addView would place the header frame inside
        // itself while it is still empty.
        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mContentLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
            int headerId = a.getResourceId(R.styleable.ExpandableLayout_el_headerLayout, 0);
            int contentId = a.getResourceId(R.styleable.ExpandableLayout_el_contentLayout, 0);
            // The ids are read before recycling the TypedArray, which must not be used afterwards.
            a.recycle();
            LayoutInflater inflater = LayoutInflater.from(context);
            if (headerId != 0) {
                // Inflated straight into the frame, so the frame's child count is non-zero before
                // any layout-file children arrive.
                inflater.inflate(headerId, mHeaderLayout, true);
            }
            if (contentId != 0) {
                inflater.inflate(contentId, mContentLayout, true);
            }
        }
    }

    /**
     * Child views from a layout file go into the header, then the content.
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        if (mHeaderLayout.getChildCount() == 0) {
            mHeaderLayout.addView(child, params);
        } else if (mContentLayout.getChildCount() == 0) {
            mContentLayout.addView(child, params);
        } else {
            // A third and later child sits below the content frame as a plain child of this
            // layout, shown whether opened or not.
            super.addView(child, index, params);
        }
    }

    public FrameLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public FrameLayout getContentLayout() {
        return mContentLayout;
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * Only visibility changes; the content's children stay attached when hidden.
     */
    public void show() {
        mOpened = true;
        mContentLayout.setVisibility(VISIBLE);
    }

    public void hide() {
        mOpened = false;
        mContentLayout.setVisibility(GONE);
    }
}

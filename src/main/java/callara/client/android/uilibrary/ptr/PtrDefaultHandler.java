/*
 * Decides whether a downward drag may pull the header: only when the content view cannot scroll
 * further up.
 */
package callara.client.android.uilibrary.ptr;

import android.view.View;
import android.widget.AbsListView;

/**
 * PtrHandler whose pull gate is "the content is scrolled to its top".
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    /**
     * True when the view can still scroll towards its start, so a downward drag belongs to it.
     */
    public static boolean canChildScrollUp(View view) {
        if (view instanceof AbsListView) {
            AbsListView absListView = (AbsListView) view;
            // A list view counts as at its top when it is empty, or when its first item is showing
            // and not pushed above the top padding.
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0
                    || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
        }
        // For other views, either the view reports it can scroll up or it has a positive scroll
        // offset.
        return view.canScrollVertically(-1) || view.getScrollY() > 0;
    }

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !canChildScrollUp(content);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}

/*
 * Wraps an optional RecyclerView scroll listener, forwarding every callback to it, and adds a
 * two-state signal: onScrolling fires once when a drag turns into a fling that moved the first
 * child up, and onScrollEnd fires when scrolling next comes to rest. The isOpen flag shared across
 * callbacks keeps each signal from repeating until the other has fired.
 */
package callara.client.android.uilibrary.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollerUtils {
    public static RecyclerView.OnScrollListener getOnScrollListener(final ScrollListener scrollListener, final RecyclerView.OnScrollListener onScrollListener) {
        return new RecyclerView.OnScrollListener() {
            // True until onScrolling fires; set back to true only when onScrollEnd fires, and
            // neither flips without a ScrollListener.
            private boolean isOpen = true;
            private View firstVisableView;
            private View lastVisableView;

            // Bottom edge of child 0 when the drag began; compared against whatever view is child
            // 0 once the fling starts.
            private int startScrollY;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
                }
                if (recyclerView.getChildCount() > 0 && recyclerView.getChildAt(0) != null) {
                    firstVisableView = recyclerView.getChildAt(0);

                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        startScrollY = firstVisableView.getBottom();
                    } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        // Negative when content moved up: a bottom of 300 at drag start and 250 at
                        // fling gives -50, so onScrolling fires.
                        float scrollY = firstVisableView.getBottom() - startScrollY;
                        if (isOpen) {
                            if (scrollListener != null) {
                                if (scrollY < 0) {
                                    isOpen = false;
                                    scrollListener.onScrolling();
                                }
                            }
                        }
                    } else {
                        // Any other state, such as idle, ends a closed cycle with onScrollEnd.
                        float distance = firstVisableView.getBottom() - startScrollY;
                        if (!isOpen) {
                            if (scrollListener != null) {
                                isOpen = true;
                                scrollListener.onScrollEnd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        };
    }

    public interface ScrollListener {
        void onScrolling();
        void onScrollEnd();
    }
}

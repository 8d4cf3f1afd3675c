/*
 * ListView that holds the state a DragSortController reads: the listener for drag, drop and remove
 * events, the controller itself, and a flag that allows or stops dragging. It handles no touches
 * itself.
 */
package callara.client.android.uilibrary.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place or removed, driven by a DragSortController
 * set as its float view manager and touch listener. Positions given to the listener are adapter
 * positions, header rows not counted.
 */
public class DragSortListView extends ListView {

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /**
     * Joins the three callbacks so one object, returned by getDragSortListener, receives them all;
     * callers check it for null.
     */
    public interface DragSortListener extends DragListener, DropListener, RemoveListener {
    }

    private DragSortListener mDragSortListener;
    /**
     * Only stored and returned here.
     */
    private DragSortController mFloatViewManager;
    /**
     * Read by DragSortController on each press; false stops new drags but not click-removes.
     */
    private boolean mDragEnabled = true;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragSortListener(DragSortListener listener) {
        mDragSortListener = listener;
    }

    public DragSortListener getDragSortListener() {
        return mDragSortListener;
    }

    public void setFloatViewManager(DragSortController manager) {
        mFloatViewManager = manager;
    }

    public DragSortController getFloatViewManager() {
        return mFloatViewManager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }
}

package callara.client.android.uilibrary.stickyheadersrecyclerview;

// SKELETON
public abstract class StickyRecyclerHeadersTouchListener implements android.support.v7.widget.RecyclerView.OnItemTouchListener {
}

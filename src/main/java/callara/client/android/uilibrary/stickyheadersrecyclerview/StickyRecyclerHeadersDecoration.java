package callara.client.android.uilibrary.stickyheadersrecyclerview;

// SKELETON
public class StickyRecyclerHeadersDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {
}

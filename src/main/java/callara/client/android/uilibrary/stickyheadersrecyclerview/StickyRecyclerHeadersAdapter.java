package callara.client.android.uilibrary.stickyheadersrecyclerview;

// SKELETON
public interface StickyRecyclerHeadersAdapter<VH extends android.support.v7.widget.RecyclerView.ViewHolder>  {
}

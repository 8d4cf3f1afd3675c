package callara.client.android.uilibrary.headerrecyclerview;

// SKELETON
public abstract class HeaderRecyclerViewAdapter<VH extends android.support.v7.widget.RecyclerView.ViewHolder, H, T, F> extends android.support.v7.widget.RecyclerView.Adapter<VH> {
}

package callara.client.android.uilibrary.pulltozoomview;

// SKELETON
public abstract class RecyclerViewHeaderAdapter<VH extends android.support.v7.widget.RecyclerView.ViewHolder> extends android.support.v7.widget.RecyclerView.Adapter<VH> {
}

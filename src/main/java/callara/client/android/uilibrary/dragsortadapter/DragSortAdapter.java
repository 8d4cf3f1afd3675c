package callara.client.android.uilibrary.dragsortadapter;

// SKELETON
public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends android.support.v7.widget.RecyclerView.Adapter<VH> {
    public static abstract class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder { public ViewHolder(DragSortAdapter<?> a, android.view.View v){super(v);} }
}

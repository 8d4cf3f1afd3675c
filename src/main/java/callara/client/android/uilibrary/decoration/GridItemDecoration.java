package callara.client.android.uilibrary.decoration;

// SKELETON
public class GridItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {
}

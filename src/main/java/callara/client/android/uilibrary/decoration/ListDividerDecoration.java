package callara.client.android.uilibrary.decoration;

// SKELETON
public class ListDividerDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {
}

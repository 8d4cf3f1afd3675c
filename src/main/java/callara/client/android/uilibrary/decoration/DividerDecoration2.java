package callara.client.android.uilibrary.decoration;

// SKELETON
public class DividerDecoration2 extends android.support.v7.widget.RecyclerView.ItemDecoration {
}

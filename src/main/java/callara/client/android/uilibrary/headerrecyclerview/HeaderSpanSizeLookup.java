package callara.client.android.uilibrary.headerrecyclerview;

// SKELETON
public abstract class HeaderSpanSizeLookup extends android.support.v7.widget.GridLayoutManager.SpanSizeLookup {
}

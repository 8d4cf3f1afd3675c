package callara.client.android.uilibrary.pulltozoomview;

// SKELETON
public class PullToZoomRecyclerViewEx extends PullToZoomBase<android.support.v7.widget.RecyclerView> {
    public PullToZoomRecyclerViewEx(android.content.Context c){super(c);}
    public PullToZoomRecyclerViewEx(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public interface OnSizeChangedListener {}
}

package callara.client.android.uilibrary.pulltozoomview;

// SKELETON
public class PullToZoomBase<T extends android.view.View> extends android.widget.LinearLayout {
    public PullToZoomBase(android.content.Context c){super(c);}
    public PullToZoomBase(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public interface OnPullZoomListener {}
}

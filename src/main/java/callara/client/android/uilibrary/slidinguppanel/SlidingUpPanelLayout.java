package callara.client.android.uilibrary.slidinguppanel;

// SKELETON
public class SlidingUpPanelLayout extends android.view.ViewGroup {
    public SlidingUpPanelLayout(android.content.Context c){super(c);}
    public SlidingUpPanelLayout(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public enum PanelState {EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING}
    protected void onLayout(boolean c,int l,int t,int r,int b){}
}

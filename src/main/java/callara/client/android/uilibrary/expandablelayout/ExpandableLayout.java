package callara.client.android.uilibrary.expandablelayout;

// SKELETON
public class ExpandableLayout extends android.widget.FrameLayout {
    public ExpandableLayout(android.content.Context c){super(c);}
    public ExpandableLayout(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

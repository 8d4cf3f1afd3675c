package callara.client.android.uilibrary.ratioview;

// SKELETON
public class RatioRelativeLayout extends android.widget.RelativeLayout {
    public RatioRelativeLayout(android.content.Context c){super(c);}
    public RatioRelativeLayout(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

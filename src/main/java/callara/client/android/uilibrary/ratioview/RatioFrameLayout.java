package callara.client.android.uilibrary.ratioview;

// SKELETON
public class RatioFrameLayout extends android.widget.FrameLayout {
    public RatioFrameLayout(android.content.Context c){super(c);}
    public RatioFrameLayout(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

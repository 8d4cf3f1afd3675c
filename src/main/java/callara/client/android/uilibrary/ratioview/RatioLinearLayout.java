package callara.client.android.uilibrary.ratioview;

// SKELETON
public class RatioLinearLayout extends android.widget.LinearLayout {
    public RatioLinearLayout(android.content.Context c){super(c);}
    public RatioLinearLayout(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

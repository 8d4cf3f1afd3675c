package callara.client.android.uilibrary.androidviewhover;

// SKELETON
public class BlurLayout extends android.widget.RelativeLayout {
    public BlurLayout(android.content.Context c){super(c);}
    public BlurLayout(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public enum HOVER_STATUS {APPEARING, APPEARED, DISAPPEARING, DISAPPEARED}
}

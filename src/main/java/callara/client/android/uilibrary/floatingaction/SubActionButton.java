package callara.client.android.uilibrary.floatingaction;

// SKELETON
public class SubActionButton extends android.widget.FrameLayout {
    public SubActionButton(android.content.Context c){super(c);}
    public SubActionButton(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public static class Builder {}
}

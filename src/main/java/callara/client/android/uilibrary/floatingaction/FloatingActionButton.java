package callara.client.android.uilibrary.floatingaction;

// SKELETON
public class FloatingActionButton extends android.widget.FrameLayout {
    public FloatingActionButton(android.content.Context c){super(c);}
    public FloatingActionButton(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public static class Builder {}
}

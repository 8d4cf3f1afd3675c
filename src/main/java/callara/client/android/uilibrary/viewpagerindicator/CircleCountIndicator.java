package callara.client.android.uilibrary.viewpagerindicator;

// SKELETON
public class CircleCountIndicator extends android.view.View {
    public CircleCountIndicator(android.content.Context c){super(c);}
    public CircleCountIndicator(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

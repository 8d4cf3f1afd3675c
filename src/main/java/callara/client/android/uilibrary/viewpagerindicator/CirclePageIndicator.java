package callara.client.android.uilibrary.viewpagerindicator;

// SKELETON
public class CirclePageIndicator extends android.view.View {
    public CirclePageIndicator(android.content.Context c){super(c);}
    public CirclePageIndicator(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

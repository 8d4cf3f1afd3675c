package callara.client.android.uilibrary.widget;

// SKELETON
public class BadgeView extends android.widget.TextView {
    public BadgeView(android.content.Context c){super(c);}
    public BadgeView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

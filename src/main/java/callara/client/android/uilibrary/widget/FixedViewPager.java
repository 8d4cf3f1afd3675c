package callara.client.android.uilibrary.widget;

// SKELETON
public class FixedViewPager extends android.support.v4.view.ViewPager {
    public FixedViewPager(android.content.Context c){super(c);}
    public FixedViewPager(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

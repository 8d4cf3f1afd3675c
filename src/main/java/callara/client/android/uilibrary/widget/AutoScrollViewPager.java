package callara.client.android.uilibrary.widget;

// SKELETON
public class AutoScrollViewPager extends android.support.v4.view.ViewPager {
    public AutoScrollViewPager(android.content.Context c){super(c);}
    public AutoScrollViewPager(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

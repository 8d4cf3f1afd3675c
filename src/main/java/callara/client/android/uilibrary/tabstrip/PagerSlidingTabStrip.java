package callara.client.android.uilibrary.tabstrip;

// SKELETON
public class PagerSlidingTabStrip extends android.widget.HorizontalScrollView {
    public PagerSlidingTabStrip(android.content.Context c){super(c);}
    public PagerSlidingTabStrip(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public interface OnTabItemClickListener {}
}

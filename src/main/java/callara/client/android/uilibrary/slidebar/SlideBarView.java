package callara.client.android.uilibrary.slidebar;

// SKELETON
public class SlideBarView extends android.view.View {
    public SlideBarView(android.content.Context c){super(c);}
    public SlideBarView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public interface OnTouchLetterChangeListener {}
}

package callara.client.android.uilibrary.widget;

// SKELETON
public class SimpleListView extends android.widget.LinearLayout {
    public SimpleListView(android.content.Context c){super(c);}
    public SimpleListView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public interface OnItemClickListener {}
    public interface OnItemLongClickListener {}
}

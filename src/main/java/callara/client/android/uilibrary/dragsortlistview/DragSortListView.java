package callara.client.android.uilibrary.dragsortlistview;

// SKELETON
public class DragSortListView extends android.widget.ListView {
    public DragSortListView(android.content.Context c){super(c);}
    public DragSortListView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public interface DragSortListener {}
}

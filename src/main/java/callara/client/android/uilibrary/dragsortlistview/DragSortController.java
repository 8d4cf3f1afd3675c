package callara.client.android.uilibrary.dragsortlistview;

// SKELETON
public class DragSortController  {
}

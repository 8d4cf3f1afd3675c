package callara.client.android.uilibrary.snappyscroller;

// SKELETON
public class SnappyLinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
    public SnappyLinearLayoutManager(android.content.Context c, int o, boolean r){super(c,o,r);}
}

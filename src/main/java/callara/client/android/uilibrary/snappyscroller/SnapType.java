/*
 * Read by SnappyLinearLayoutManager for both snapping and smooth scrolls.
 */
package callara.client.android.uilibrary.snappyscroller;

/**
 * Where a snapping list lines up its nearest item: at its start, centre or end.
 */
public enum SnapType {
    START,
    CENTER,
    END
}

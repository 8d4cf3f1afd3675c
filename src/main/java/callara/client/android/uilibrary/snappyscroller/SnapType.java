package callara.client.android.uilibrary.snappyscroller;

// SKELETON
public enum SnapType  {
    START, CENTER, END;
}

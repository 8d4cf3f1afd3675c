package callara.client.android.uilibrary.droppy;

// SKELETON
public class DroppyMenuItem  {
}

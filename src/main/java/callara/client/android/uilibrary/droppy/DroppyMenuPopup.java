package callara.client.android.uilibrary.droppy;

// SKELETON
public class DroppyMenuPopup  {
    public static class Builder {}
    public interface DismissListener {}
}

package callara.client.android.uilibrary.floatingaction;

// SKELETON
public class FloatingActionMenu  {
    public static class Builder {}
    public interface MenuStateChangeListener {}
}

package callara.client.android.uilibrary.utils;

// SKELETON
public class ViewUtils  {
    public interface OnDoubleClickListener {}
}

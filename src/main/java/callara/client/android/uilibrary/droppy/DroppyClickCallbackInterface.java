package callara.client.android.uilibrary.droppy;

// SKELETON
public interface DroppyClickCallbackInterface  {
}

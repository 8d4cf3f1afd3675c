package callara.client.android.uilibrary.drawable;

// SKELETON
public abstract class SelectDrawable extends android.graphics.drawable.Drawable {
}

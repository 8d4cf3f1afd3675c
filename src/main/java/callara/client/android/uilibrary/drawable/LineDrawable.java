package callara.client.android.uilibrary.drawable;

// SKELETON
public abstract class LineDrawable extends android.graphics.drawable.Drawable {
}

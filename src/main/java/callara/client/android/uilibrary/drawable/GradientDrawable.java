package callara.client.android.uilibrary.drawable;

// SKELETON
public abstract class GradientDrawable extends android.graphics.drawable.Drawable {
}

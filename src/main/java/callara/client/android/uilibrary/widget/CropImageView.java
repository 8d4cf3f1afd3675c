package callara.client.android.uilibrary.widget;

// SKELETON
public class CropImageView extends android.widget.ImageView {
    public CropImageView(android.content.Context c){super(c);}
    public CropImageView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public enum CropMode {RATIO_FREE, CIRCLE}
}

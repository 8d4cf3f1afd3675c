package callara.client.android.uilibrary.publicview;

// SKELETON
public class LocationMarkerView extends android.widget.FrameLayout {
    public LocationMarkerView(android.content.Context c){super(c);}
    public LocationMarkerView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

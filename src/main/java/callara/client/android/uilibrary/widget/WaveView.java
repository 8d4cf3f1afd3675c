package callara.client.android.uilibrary.widget;

// SKELETON
public class WaveView extends android.view.View {
    public WaveView(android.content.Context c){super(c);}
    public WaveView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

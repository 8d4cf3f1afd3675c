package callara.client.android.uilibrary.publicview;

// SKELETON
public class LevelView extends android.widget.TextView {
    public LevelView(android.content.Context c){super(c);}
    public LevelView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

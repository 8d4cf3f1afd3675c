package callara.client.android.uilibrary.publicview;

// SKELETON
public class StarsView extends android.view.View {
    public StarsView(android.content.Context c){super(c);}
    public StarsView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

package callara.client.android.uilibrary.publicview;

// SKELETON
public class SmallPetstarProgressBar extends android.view.View {
    public SmallPetstarProgressBar(android.content.Context c){super(c);}
    public SmallPetstarProgressBar(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

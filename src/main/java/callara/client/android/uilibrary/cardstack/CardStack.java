package callara.client.android.uilibrary.cardstack;

// SKELETON
public class CardStack extends android.widget.RelativeLayout {
    public CardStack(android.content.Context c){super(c);}
    public CardStack(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public interface CardEventListener {}
}

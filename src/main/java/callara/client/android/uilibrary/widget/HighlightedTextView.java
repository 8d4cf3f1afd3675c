package callara.client.android.uilibrary.widget;

// SKELETON
public class HighlightedTextView extends android.widget.TextView {
    public HighlightedTextView(android.content.Context c){super(c);}
    public HighlightedTextView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

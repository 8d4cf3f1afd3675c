package callara.client.android.uilibrary.publicview;

// SKELETON
public class ClearEditText extends android.widget.EditText {
    public ClearEditText(android.content.Context c){super(c);}
    public ClearEditText(android.content.Context c, android.util.AttributeSet a){super(c,a);}
    public interface OnClearListener {}
}

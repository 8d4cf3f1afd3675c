package callara.client.android.uilibrary.switchbutton;

// SKELETON
public class SwitchButton extends android.widget.CompoundButton {
    public SwitchButton(android.content.Context c){super(c);}
    public SwitchButton(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

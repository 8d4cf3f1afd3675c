package callara.client.android.uilibrary.picker;

// SKELETON
public class CharacterPickerView extends android.view.View {
    public CharacterPickerView(android.content.Context c){super(c);}
    public CharacterPickerView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

package callara.client.android.uilibrary.calendar;

// SKELETON
public class DayPickerView extends android.support.v7.widget.RecyclerView {
    public DayPickerView(android.content.Context c){super(c);}
    public DayPickerView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

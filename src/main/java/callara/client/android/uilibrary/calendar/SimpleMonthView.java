package callara.client.android.uilibrary.calendar;

// SKELETON
public class SimpleMonthView extends android.view.View {
    public SimpleMonthView(android.content.Context c){super(c);}
    public SimpleMonthView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

package callara.client.android.uilibrary.calendar;

// SKELETON
public class SimpleMonthAdapter  {
    public interface DateListener {}
}

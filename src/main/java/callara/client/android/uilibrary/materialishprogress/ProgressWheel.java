package callara.client.android.uilibrary.materialishprogress;

// SKELETON
public class ProgressWheel extends android.view.View {
    public ProgressWheel(android.content.Context c){super(c);}
    public ProgressWheel(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}

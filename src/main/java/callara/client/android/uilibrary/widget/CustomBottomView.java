package callara.client.android.uilibrary.widget;

// SKELETON
public class CustomBottomView extends android.support.v4.app.Fragment {
}

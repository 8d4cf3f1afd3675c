package callara.client.android.uilibrary.actionsheet;

// SKELETON
public class ActionSheet extends android.support.v4.app.Fragment {
    public static class Builder {}
    public interface ActionSheetListener {}
}

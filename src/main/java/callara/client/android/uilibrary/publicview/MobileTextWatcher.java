package callara.client.android.uilibrary.publicview;

// SKELETON
public abstract class MobileTextWatcher implements android.text.TextWatcher {
}

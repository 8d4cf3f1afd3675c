/*
 * Callback for views that must reapply their skinned attributes.
 */
package callara.client.android.petstar.ui.skin;

/**
 * Told by SkinManager, on the main thread, each time a skin is applied or removed.
 */
public interface ISkinChangedListener {
    void onSkinChanged();
}

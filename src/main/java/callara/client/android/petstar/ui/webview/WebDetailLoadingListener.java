/*
 * Callback fired once a web detail page's data finishes loading.
 */
package callara.client.android.petstar.ui.webview;

public interface WebDetailLoadingListener {
    void onDataLoadComplete();
}

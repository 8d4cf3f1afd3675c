/*
 * Implemented by the screen that owns the list; the attacher's load check calls both methods.
 */
package callara.client.android.uilibrary.mugen;

/**
 * What a load-more attacher asks of its screen: start loading the next page, and whether a load is
 * already running (no second load is started while it is).
 */
public interface MugenCallbacks {

    void onLoadMore();

    boolean isLoading();
}

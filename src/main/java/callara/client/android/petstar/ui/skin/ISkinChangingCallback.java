/*
 * Reports the start, failure or end of one asynchronous skin switch.
 */
package callara.client.android.petstar.ui.skin;

/**
 * Progress of one SkinManager.changeSkin call. onStart runs on the calling thread, onError and
 * onComplete on the main thread.
 */
public interface ISkinChangingCallback {
    void onStart();

    void onError(Exception e);

    void onComplete();
}

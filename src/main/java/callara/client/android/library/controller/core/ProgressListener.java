/*
 * Delivered through callProgress, and only while the controller is not cancelled.
 */
package callara.client.android.library.controller.core;

/**
 * Progress of a controller's work, from 0 to 1, on the main thread.
 */
public interface ProgressListener {

    void onProgress(Controller controller, float progress);
}

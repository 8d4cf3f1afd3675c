/*
 * Subclassed anonymously with a concrete T so that BaseControllers can find the result class for
 * caching.
 */
package callara.client.android.library.controller.core;

import callara.client.android.exception.ClientException;

/**
 * The work of a controller run by BaseControllers: run returns the result on a worker thread. The
 * hooks run on that thread too, before the listener hears of the step: onPreRun before run,
 * onPostRun after it with the result, onPreCacheComplete with a cached result and onPreError
 * with the failure.
 */
public abstract class ControllerRunnable<T> {

    /**
     * A ClientException thrown here reaches the listener as it is; any other exception is replaced
     * by the controller's generic error message. Returning null gives onNext(null) and no cache
     * write.
     */
    public abstract T run(Controller controller);

    public void onPreRun(Controller controller) {
    }

    public void onPostRun(Controller controller, T result) {
    }

    public void onPreCacheComplete(Controller controller, T result) {
    }

    /**
     * Exceptions thrown here are ignored; the listener still gets onError.
     */
    public void onPreError(Controller controller, ClientException exception) {
    }
}

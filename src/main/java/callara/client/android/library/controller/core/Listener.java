/*
 * An empty default implementation of the callbacks that BaseControllers posts for a controller.
 */
package callara.client.android.library.controller.core;

import callara.client.android.exception.ClientException;

/**
 * A controller's callbacks, all on the main thread: onStart first; then, for work that reads a
 * cache, onCacheComplete with the cached result or onCacheFail; then onNext with the result and
 * onComplete, or onError. Override the ones needed; a plain Listener ignores them all.
 */
public class Listener<T> {

    public void onStart(Controller controller) {
    }

    public void onCacheComplete(Controller controller, T result) {
    }

    public void onCacheFail(Controller controller) {
    }

    /**
     * The result can be null when run returned null.
     */
    public void onNext(Controller controller, T result) {
    }

    public void onComplete(Controller controller) {
    }

    /**
     * onComplete does not follow an error; a run ends with either onComplete or onError.
     */
    public void onError(Controller controller, ClientException error) {
    }
}

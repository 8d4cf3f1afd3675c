/*
 * Lets the app replace a failed call's error with its own throwable.
 */
package callara.client.android.retrofit;

/**
 * Chooses what a failed call throws to its caller.
 */
public interface ErrorHandler {

    Throwable handleError(RetrofitError cause);
}

/*
 * Hook run on each request just before it is sent; it can only add headers.
 */
package callara.client.android.retrofit;

/**
 * Runs on every request before it is sent, to add to it.
 */
public interface RequestInterceptor {

    void intercept(RequestFacade request);

    interface RequestFacade {
        void addHeader(String name, String value);
    }
}

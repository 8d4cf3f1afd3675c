/*
 * Lets local-store tests run under Robolectric with the base application's set-up but none of its
 * onCreate work.
 */
package callara.client.android.library;

/**
 * Application for tests of the local stores: BaseApplication.app is set (in attachBaseContext)
 * without the main-process set-up of PetstarApplication (libraries, log-in, event handlers).
 */
public class StoreTestApplication extends BaseApplication {

    /**
     * Does not call super, so no onCreate set-up runs.
     */
    @Override
    public void onCreate() {
    }
}

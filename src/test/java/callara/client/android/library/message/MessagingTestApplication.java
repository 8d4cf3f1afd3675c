package callara.client.android.library.message;

/**
 * Application for tests of the chat connection: BaseApplication.app is set (in attachBaseContext)
 * without the main-process set-up; the test binds the message services itself.
 */
public class MessagingTestApplication extends MessagingApplication {

    @Override
    public void onCreate() {
    }
}

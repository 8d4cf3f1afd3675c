package callara.client.android.library.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import callara.client.android.exception.ClientException;
import callara.client.android.library.StoreTestApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.server.ServerState;
import callara.client.android.server.StandInServer;
import callara.client.android.utils.code.MD5;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import yourpet.client.android.controller.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApplication.class)
public class UserControllerLoginTest {

    private static final String MOBILE = "13800000001";
    private static final String PASSWORD = "Secret1";

    private ServerState.Account mServerAccount;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Without this a session saved by an earlier test would carry over; each test starts as a
        // visitor.
        AccountManager.getInstance().clearLoginAccount();
        UserInfoBean info = new UserInfoBean();
        info.user = new UserBean();
        info.user.nickName = "Lucky's owner";
        info.user.pets = new ArrayList<PetBean>();
        // The app sends its MD5 of the lower-cased password and the mobile; the server keeps that.
        mServerAccount = StandInServer.state().addAccount(1, MOBILE, "86", MD5.md5(PASSWORD.toLowerCase() + MOBILE), info);
    }

    @After
    public void tearDown() {
        // Stopping the server here lets the next setUp start a fresh one with fresh state.
        StandInServer.stop();
    }

    @Test
    public void logsInThroughTheServerAndKeepsItsSession() {
        RecordingListener listener = new RecordingListener();
        // A fresh visitor account with uid 0 is handed in; the controller fills it from the
        // server's answer and saves it as the login account.
        UserController.getInstance().login(Account.newAccount(0L), 1, MOBILE, PASSWORD, null, 0L, "86", "", listener);
        listener.await();

        assertNull(listener.error);
        assertEquals(Boolean.TRUE, listener.result);
        Account account = AccountManager.getInstance().getLoginAccount();
        assertEquals(mServerAccount.uid, account.getUid());
        assertEquals("Lucky's owner", account.getNickName());
        // The session key the app kept must be one the server issued for this uid.
        assertEquals(Long.valueOf(mServerAccount.uid), StandInServer.state().uidOfSession(account.getAccountSessionKey()));
    }

    @Test
    public void logsInOverHttps() {
        // Only the HTTPS proxy leads to the server: a log-in sent in plain HTTP finds none.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        RecordingListener listener = new RecordingListener();
        UserController.getInstance().login(Account.newAccount(0L), 1, MOBILE, PASSWORD, null, 0L, "86", "", listener);
        listener.await();

        assertNull(listener.error);
        assertEquals(mServerAccount.uid, AccountManager.getInstance().getLoginAccount().getUid());
    }

    @Test
    public void wrongPasswordComesBackAsTheAppsError() {
        RecordingListener listener = new RecordingListener();
        // Secret2 hashes to a different value than the seeded one, so the server refuses it.
        UserController.getInstance().login(Account.newAccount(0L), 1, MOBILE, "Secret2", null, 0L, "86", "", listener);
        listener.await();

        assertNull(listener.result);
        assertTrue(listener.error instanceof HttpException);
        // The server's error code comes through unchanged, while the detail is the app's own
        // string for it rather than the server's text.
        assertEquals(4102, listener.error.getCode());
        assertEquals(PetStringUtil.getString(R.string.pet_text_2392), listener.error.getDetail());
        // A failed log-in leaves the visitor account in place.
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    /**
     * Keeps what the controller calls back with, on the main thread, which the test runs.
     */
    private static class RecordingListener extends Listener<Boolean> {
        Boolean result;
        ClientException error;
        /**
         * Set by onComplete or onError; onNext alone does not end the wait.
         */
        boolean isDone;

        @Override
        public void onNext(Controller controller, Boolean result) {
            this.result = result;
        }

        @Override
        public void onComplete(Controller controller) {
            isDone = true;
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            this.error = error;
            isDone = true;
        }

        /**
         * Polls for up to 20 seconds. Each round advances the main looper by 50 ms so posted
         * callbacks run, then sleeps 20 ms so the network threads get time.
         */
        void await() {
            long end = System.currentTimeMillis() + 20000L;
            while (!isDone && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // Fails when neither onComplete nor onError arrived in time.
            assertTrue("no answer from the controller", isDone);
        }
    }
}

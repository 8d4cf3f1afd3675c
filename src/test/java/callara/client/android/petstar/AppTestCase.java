package callara.client.android.petstar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.exception.ClientException;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.server.ServerState;
import callara.client.android.server.StandInServer;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.code.MD5;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app as the manifest starts it (PetstarApplication) against the stand-in server, and
 * plays the user: accounts, log-in through the app's own UserController, screens launched with
 * their intents, taps, and time passing for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String PASSWORD = "Secret1";
    /**
     * Static, so the numbers keep rising across every test class in the JVM: the first call gives
     * 13900000001, the next 13900000002.
     */
    private static final AtomicLong sNextMobile = new AtomicLong(13900000000L);
    /**
     * Wall-clock time of the last tap; it is 0 until the first tap, which therefore never waits.
     */
    private static long sLastClick;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Each test starts as a visitor with no screens open, whatever the test before it left, on a
     * device with an SD card mounted (Robolectric keeps it in the test's temporary folder).
     */
    @Before
    public void startAsVisitor() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivitiesHelper.getInstance().closeAll();
        AccountManager.getInstance().clearLoginAccount();
    }

    /** A phone number no other test has used. */
    protected static String newMobile() {
        return String.valueOf(sNextMobile.incrementAndGet());
    }

    /** Signs up an account on the server, as an earlier registration would have. */
    protected static ServerState.Account addAccount(String mobile, String nickName) throws Exception {
        UserInfoBean info = new UserInfoBean();
        info.user = new UserBean();
        info.user.nickName = nickName;
        info.user.pets = new ArrayList<PetBean>();
        // The server keeps the MD5 of the lower-cased password followed by the mobile, e.g.
        // "secret1" then the number; the 1 and "86" given here are the same values loginNewAccount
        // passes to login, so both sides match.
        return StandInServer.state().addAccount(1, mobile, "86", MD5.md5(PASSWORD.toLowerCase() + mobile), info);
    }

    /** Signs up a new account and logs it in through the app; returns the app's account. */
    protected static Account loginNewAccount(String nickName) throws Exception {
        String mobile = newMobile();
        addAccount(mobile, nickName);
        // One-element arrays, because the anonymous listener may only capture effectively final
        // locals; the listener writes them and the loop below reads them.
        final boolean[] done = new boolean[1];
        final ClientException[] error = new ClientException[1];
        UserController.getInstance().login(Account.newAccount(0L), 1, mobile, PASSWORD, null, 0L, "86", "", new Listener<Boolean>() {
            @Override
            public void onComplete(Controller controller) {
                done[0] = true;
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                error[0] = e;
                done[0] = true;
            }
        });
        // Polls one settle round at a time for up to 20 s of wall-clock time; settle(1) can itself
        // wait up to 20 s more for quiet, so a stuck log-in is caught by the assertion after the
        // loop, not inside it.
        long end = System.currentTimeMillis() + 20000L;
        while (!done[0] && System.currentTimeMillis() < end) {
            settle(1);
        }
        assertTrue("log-in did not answer", done[0]);
        // An error also ends the wait as done, so it is checked on its own and reported with the
        // code and detail the server answered.
        if (error[0] != null) {
            throw new AssertionError("log-in failed: " + error[0].getCode() + " " + error[0].getDetail());
        }
        // The account handed to login was a blank one with uid 0; the logged-in account is the one
        // AccountManager holds afterwards.
        return AccountManager.getInstance().getLoginAccount();
    }

    /**
     * Lets the main looper and the app's background threads run for about rounds x 50 ms, then on
     * until the app's executors (utils/executor) and downloader run no task and the main looper has
     * none due, for at most 20 s: a request sent meanwhile has been answered and its answer shown.
     */
    public static void settle(int rounds) {
        // The fixed rounds come first, so work that starts only after some looper time, such as
        // delayed posts, is under way before quiet is judged.
        for (int i = 0; i < rounds; i++) {
            step();
        }
        long end = System.currentTimeMillis() + 20000L;
        // twice in a row, as a task handed to a waiting thread shows a moment later
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; ) {
            step();
            // Any busy step resets the count, so this returns after two quiet steps in a row, or
            // silently when 20 s have passed.
            quiet = busy() ? 0 : quiet + 1;
        }
    }

    private static void step() {
        // Looper time moves on 50 ms, running the main-thread tasks due by then; the real 15 ms
        // sleep gives background threads time to run, since they run in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Whether a thread of this test's app executors or downloader runs (one parked until a task, a
     * signal or the end of its own pause comes does not), or else the main looper has a task due.
     */
    private static boolean busy() {
        // The test thread's context class loader; only worker threads that carry the same one
        // count, so threads with another class loader are ignored.
        ClassLoader app = Thread.currentThread().getContextClassLoader();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            // Workers are recognised only by name prefix, so a thread with any other name never
            // counts as busy.
            boolean worker = thread.getName().startsWith("Async") || thread.getName().startsWith("FileDownloader");
            if (worker && thread.getContextClassLoader() == app
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        // With no worker busy, the answer falls to whether the main looper still has a task due.
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    public static void settle() {
        // 40 rounds, about 2 s of looper time, before the wait for quiet.
        settle(40);
    }

    /** Creates, starts and shows an activity as the system would for this intent. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() creates, starts, resumes and shows the activity; settle then lets the requests
        // its start sent be answered and drawn before the test reads it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        // An explicit intent with no extras, for screens that need none.
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the app started, launched; fails when it is not of the given type. */
    protected static <T extends Activity> T followTo(Class<T> type) {
        Intent intent = nextStartedActivity();
        assertNotNull("no screen was started", intent);
        // Started intents come off the application's queue in order and are consumed, so any
        // started before the wanted one are skipped for good.
        String started = intent.getComponent().getClassName();
        while (!type.getName().equals(started)) {
            intent = nextStartedActivity();
            // Running out of started intents fails, naming the class of the last one seen.
            assertNotNull("expected " + type.getSimpleName() + " to start, last was " + started, intent);
            started = intent.getComponent().getClassName();
        }
        return launch(type, intent);
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the view, at least 700 ms after the last tap, as a person would: the app ignores taps closer than 666 ms. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        // E.g. a tap 200 ms after the last one sleeps 500 ms; a wait of zero or less sleeps not at
        // all.
        long wait = sLastClick + 700 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // performClick returns false when the view has no click listener, so a dead button fails
        // here.
        assertTrue(view.performClick());
        // Stamped after the click, so the next wait counts from the end of this tap.
        sLastClick = System.currentTimeMillis();
        settle();
    }

    /**
     * Sets the text directly, with no key events, so the change reaches only what watches the text
     * itself.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}

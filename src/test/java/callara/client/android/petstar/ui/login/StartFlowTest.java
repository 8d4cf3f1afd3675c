/*
 * Follows the app's start path. On a first run the launcher queues the guide and the start screen
 * and then finishes. From the start screen, a visitor who logs in with an account stored on
 * StandInServer reaches the main screen. That server then holds a session for the same uid.
 */
package callara.client.android.petstar.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.guide.GuideActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The app's start, as the start command runs it: a first run goes from the launcher to the start
 * screen (with the guide over it), and a visitor logs in there and reaches the main screen.
 */
public class StartFlowTest extends AppTestCase {

    @Test
    public void firstRunGoesFromTheLauncherToTheStartScreenAndTheGuide() {
        LauncherActivity launcher = launch(LauncherActivity.class);
        settle(80);

        List<String> started = new ArrayList<>();
        Intent intent;
        // Drains every intent the launcher queued, in order, so the list holds exactly what was
        // started.
        while ((intent = nextStartedActivity()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        // The guide is started before the start screen, and nothing else is started.
        assertEquals(Arrays.asList(GuideActivity.class.getName(), StartActivity.class.getName()), started);
        assertTrue(launcher.isFinishing());
        // Starting an activity only queues its intent here, so the start screen is launched by
        // hand to check its login button.
        StartActivity start = launch(StartActivity.class);
        assertTrue(start.findViewById(R.id.login_button).isShown());
    }

    @Test
    public void visitorLogsInFromTheStartScreenAndReachesTheMainScreen() throws Exception {
        String mobile = newMobile();
        long uid = addAccount(mobile, "Lucky's owner").uid;
        StartActivity start = launch(StartActivity.class);

        click(start, R.id.login_button);
        LoginActivity login = followTo(LoginActivity.class);
        type(login, R.id.username_edit, mobile);
        type(login, R.id.password_edit, PASSWORD);
        click(login, R.id.login_button);
        settle(80);

        MainActivity main = followTo(MainActivity.class);
        assertFalse(AccountManager.getInstance().getLoginAccount().isVistor());
        assertEquals(uid, AccountManager.getInstance().getLoginAccount().getUid());
        // The session key held by the app must map to the same uid on the server, so the login
        // really went through the server.
        assertEquals(Long.valueOf(uid), StandInServer.state().uidOfSession(AccountManager.getInstance().getLoginAccount().getAccountSessionKey()));
        assertTrue(main.findViewById(R.id.main_tab_me).isShown());
    }
}

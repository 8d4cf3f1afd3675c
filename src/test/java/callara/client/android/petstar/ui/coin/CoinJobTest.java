package callara.client.android.petstar.ui.coin;

import static callara.client.android.petstar.ui.face.CommerceScreens.clickRow;
import static callara.client.android.petstar.ui.face.CommerceScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.webview.SignTaskWebViewActivity;
import callara.client.android.server.CommerceState;
import callara.client.android.server.ServerState;
import callara.client.android.server.StandInServer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Coins as a user meets them: the account, the task list and the invite-code task, and the
 * records that the coins earned leave.
 */
public class CoinJobTest extends AppTestCase {

    /**
     * taskType of the invite-code entry among the tasks the server returns.
     */
    private static final int TASK_USE_INVITE_CODE = 4;

    /** The coins read on one line beside their word, with the buttons beside them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCoinsReadOnOneLine() throws Exception {
        loginNewAccount("Cody");
        CoinAccountActivity account = launch(CoinAccountActivity.class);
        // NATIVE graphics mode measures text with real fonts, so getLineCount reports real
        // wrapping here.
        assertEquals("the coins break over lines", 1, ((TextView) account.findViewById(R.id.tv_gold)).getLineCount());
    }

    @Test
    public void earnCoinsWithAFriendsInviteCode() throws Exception {
        ServerState.Account ivy = invitingFriend("Ivy");
        Account me = loginNewAccount("Cole");
        // The server's commerce state, read directly so wallets are checked without going through
        // the app.
        CommerceState commerce = CommerceState.of(StandInServer.state());

        CoinAccountActivity account = launch(CoinAccountActivity.class);
        assertEquals("100", ((TextView) account.findViewById(R.id.tv_gold)).getText().toString());
        assertEquals("0", ((TextView) account.findViewById(R.id.tv_diamond)).getText().toString());
        List<String> shown = texts(account.findViewById(android.R.id.content));
        // texts walks only visible views, so these labels must be shown, not just present in the
        // layout.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Coins", "100", "Diamonds", "0", "Get free coins")));

        click(account, R.id.tv_free_obtain);
        CoinTasksActivity tasks = followTo(CoinTasksActivity.class);
        assertEquals("100", ((TextView) tasks.findViewById(R.id.score_count)).getText().toString());
        InviteCodeTaskDetailActivity detail = openInviteCodeTask(tasks);
        assertEquals("Enter a friend's invite code", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // ivy.info.code was set to her uid by invitingFriend.
        type(detail, R.id.invitecode_edit, ivy.info.code);
        click(detail, R.id.invitecode_send);

        // The detail screen closes itself on success; a refused code keeps it open, as the next
        // test checks.
        assertTrue(detail.isFinishing());
        assertEquals(120, commerce.wallet(me.getUid()).coin);
        // Both accounts started at 100 and end at 120: 20 to the one who entered the code and 20
        // to the one whose code it is.
        assertEquals(120, commerce.wallet(ivy.uid).coin);

        CoinRecordsActivity records = launch(CoinRecordsActivity.class);
        shown = texts(records.findViewById(R.id.recycler_view));
        // The records show the task's +20 next to the +100 the account started with.
        assertTrue(shown.toString(), shown.contains("Enter a friend's invite code") && shown.contains("+20")
                && shown.contains("+100"));
    }

    @Test
    public void anInviteCodeOfNoOneIsRefusedAndPaysNothing() throws Exception {
        Account me = loginNewAccount("Cara");
        CommerceState commerce = CommerceState.of(StandInServer.state());

        CoinTasksActivity tasks = launch(CoinTasksActivity.class);
        InviteCodeTaskDetailActivity detail = openInviteCodeTask(tasks);
        // A code that no account here was given.
        type(detail, R.id.invitecode_edit, "999999999");
        click(detail, R.id.invitecode_send);

        // The screen stays open with the refusal text pet_text_2401 as a toast, and the wallet
        // stays at its starting 100.
        assertFalse(detail.isFinishing());
        assertEquals(detail.getString(R.string.pet_text_2401), ShadowToast.getTextOfLatestToast());
        assertEquals(100, commerce.wallet(me.getUid()).coin);
    }

    @Test
    public void theDailySignInCountsInTheTaskList() throws Exception {
        Account me = loginNewAccount("Sunny");
        CoinTasksActivity tasks = launch(CoinTasksActivity.class);
        // The row is found by its visible text; 0/30 is the count before any sign-in.
        Screens.tapText(tasks, "Sign in (0/30)");
        SignTaskWebViewActivity sign = followTo(SignTaskWebViewActivity.class);
        // the device's web engine finishes the page
        WebView page = (WebView) ((ViewGroup) sign.findViewById(R.id.webLayout)).getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        click(sign, R.id.task_button);
        // Signing in pays 5: 100 becomes 105.
        assertEquals(105, CommerceState.of(StandInServer.state()).wallet(me.getUid()).coin);

        CoinTasksActivity again = launch(CoinTasksActivity.class);
        // A fresh task list shows the count raised to 1/30; on failure the message lists the texts
        // shown.
        assertNotNull(Screens.texts(again.getWindow().getDecorView()), Screens.findText(again, "Sign in (1/30)"));
    }

    /** Records paged in on a first visit are listed once each when paged in again on the next. */
    @Test
    public void recordsPagedInAgainAreListedOnce() throws Exception {
        Account me = loginNewAccount("Rory");
        CommerceState commerce = CommerceState.of(StandInServer.state());
        // 24 records of 1 coin each, added straight into the server state.
        for (int i = 0; i < 24; i++) {
            commerce.addCoins(me.getUid(), 1, CommerceState.CURRENCY_COIN, "Walk " + i, null, 0);
        }
        for (int visit = 0; visit < 2; visit++) {
            CoinRecordsActivity records = launch(CoinRecordsActivity.class);
            ListView list = (ListView) records.findViewById(R.id.recycler_view);
            // Selecting the last row scrolls the list to its end, which pages in the next records;
            // settle waits for them.
            list.setSelection(list.getCount() - 1);
            settle();
            int rows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
            // 25 data rows: the 24 added and the one the new account already has; rows listed
            // twice on the second visit would push the count past 25.
            assertEquals("visit " + visit, 25, rows);
            // Finishing the screen means the next visit builds a fresh one.
            records.finish();
        }
    }

    /** A friend who signed up earlier; sign-up gives each account its invite code. */
    private static ServerState.Account invitingFriend(String nickName) throws Exception {
        ServerState.Account friend = addAccount(newMobile(), nickName);
        // The invite code is set to the uid, so it is unique and known to the test.
        friend.info.code = String.valueOf(friend.uid);
        return friend;
    }

    private static InviteCodeTaskDetailActivity openInviteCodeTask(CoinTasksActivity tasks) {
        RecyclerView list = (RecyclerView) tasks.findViewById(R.id.recycler_view);
        @SuppressWarnings("unchecked")
        List<ScoreTaskBean> data = ((CommonRcvAdapter<ScoreTaskBean>) list.getAdapter()).getData();
        int index = -1;
        for (int i = 0; i < data.size(); i++) {
            // There is no break, so the last invite-code task wins when there are several.
            if (data.get(i).taskType == TASK_USE_INVITE_CODE) {
                index = i;
            }
        }
        assertTrue("no invite-code task in " + data.size() + " tasks", index >= 0);
        clickRow(list, index);
        // A few rounds let the tap start its screen before followTo reads the started intents.
        settle(4);
        return followTo(InviteCodeTaskDetailActivity.class);
    }
}

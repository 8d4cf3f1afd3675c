/*
 * Runs account flows through the real login screens and checks the outcome both on screen and in
 * StandInServer's stored state. Sign-up sends a form, reads back the SMS code that the server
 * stored for the number, and types it in. Password changes are checked against the stored hash,
 * which is MD5 of the lowercased password followed by the mobile number. Most checks read the
 * latest toast, so each assertion must follow the click whose message it expects. The messaging
 * connection opened by any test is closed after each one.
 */
package callara.client.android.petstar.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.ChatJobTest;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.petstar.ui.users.RecommendUserActivity;
import callara.client.android.server.ServerState;
import callara.client.android.server.StandInServer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.utils.code.MD5;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-up with the SMS code, log-in errors, log-out, password reset and change, and the
 * third-party sign-in buttons, each driven through the app's own screens against the stand-in
 * server.
 */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void signUpWithTheSmsCodeLogsInOnTheMainScreen() throws Exception {
        // A second account exists so that the recommended-users screen has someone to list after
        // sign-up.
        addAccount(newMobile(), "Neighbour");
        String mobile = newMobile();
        VerificationCodeActivity verify = requestCode(mobile);

        type(verify, R.id.verify_edit, smsCode(mobile));
        click(verify, R.id.register_button);
        settle(40);

        followTo(MainActivity.class);
        ServerState.Account account = StandInServer.state().findAccount(1, mobile);
        assertNotNull(account);
        // The stored hash lowercases PASSWORD before appending the number, so this check also pins
        // that rule.
        assertEquals(MD5.md5(PASSWORD.toLowerCase() + mobile), account.password);
        assertEquals(account.uid, AccountManager.getInstance().getLoginAccount().getUid());
        // with other users about, the main screen goes on to the users to follow
        RecommendUserActivity recommended = followTo(RecommendUserActivity.class);
        RecyclerView users = (RecyclerView) recommended.findViewById(R.id.users_recycler_view);
        assertTrue(((CommonRcvAdapter<?>) users.getAdapter()).getDataCount() > 0);

        // the operators' welcome waits among the notices
        ChatJobTest.connectMessaging();
        MessageChatsActivity messages = launch(MessageChatsActivity.class);
        String welcome = "Welcome to the community! Questions about the app? Write to Pet Helper.";
        // Polls for up to 20 seconds in steps of settle(4), because the welcome arrives over the
        // messaging connection and not with the screen.
        long end = System.currentTimeMillis() + 20000L;
        while (Screens.findText(messages, welcome) == null && System.currentTimeMillis() < end) {
            settle(4);
        }
        assertNotNull(Screens.texts(messages.getWindow().getDecorView()), Screens.findText(messages, welcome));
    }

    /**
     * Runs after every test so that a connection opened by connectMessaging does not carry over
     * into the next test.
     */
    @After
    public void disconnect() {
        ((MessagingApplication) RuntimeEnvironment.getApplication()).disConnect("test over");
    }

    @Test
    public void aTakenNumberOrAWrongCodeShowsTheAppsMessage() throws Exception {
        String taken = newMobile();
        addAccount(taken, "Taken");
        RegisterActivity register = launch(RegisterActivity.class);
        type(register, R.id.username_edit, taken);
        type(register, R.id.password_edit, PASSWORD);
        click(register, R.id.register_button);
        // A number that already has an account is rejected on the first form, before any code is
        // sent.
        assertEquals(register.getString(R.string.pet_text_1008), ShadowToast.getTextOfLatestToast());

        String mobile = newMobile();
        VerificationCodeActivity verify = requestCode(mobile);
        String code = smsCode(mobile);
        // Types a code that surely differs from the real one: if the server sent "0000", "1111" is
        // typed, otherwise "0000".
        type(verify, R.id.verify_edit, code.equals("0000") ? "1111" : "0000");
        click(verify, R.id.register_button);
        assertEquals(verify.getString(R.string.pet_text_2396), ShadowToast.getTextOfLatestToast());
        // A wrong code must leave no account behind for the number.
        assertNull(StandInServer.state().findAccount(1, mobile));
    }

    @Test
    public void aWrongPasswordShowsTheServersError() throws Exception {
        String mobile = newMobile();
        addAccount(mobile, "Forgetful");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.username_edit, mobile);
        type(login, R.id.password_edit, "Wrong12");
        click(login, R.id.login_button);

        assertEquals(login.getString(R.string.pet_text_2392), ShadowToast.getTextOfLatestToast());
        // A failed login leaves the visitor account in place.
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    @Test
    public void logOutReturnsToTheStartScreen() throws Exception {
        loginNewAccount("Leaving");
        SettingActivity setting = launch(SettingActivity.class);

        click(setting, R.id.logout_layout);
        // Logging out asks first, so the dialog's positive button has to be pressed before the
        // start screen follows.
        confirmLatestDialog();

        followTo(StartActivity.class);
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String mobile = newMobile();
        addAccount(mobile, "Reset");
        FindPasswordActivity find = launch(FindPasswordActivity.class);
        type(find, R.id.username_edit, mobile);
        click(find, R.id.verify_button);
        type(find, R.id.password_edit, "Newpass2");
        type(find, R.id.verify_edit, smsCode(mobile));
        click(find, R.id.find_pwd_button);

        // The new password is stored hashed like the others: MD5 of "newpass2" followed by the
        // number.
        assertEquals(MD5.md5("newpass2" + mobile), StandInServer.state().findAccount(1, mobile).password);
        assertEquals(find.getString(R.string.pet_text_26), ShadowToast.getTextOfLatestToast());
        followTo(LoginActivity.class);
    }

    @Test
    public void thePasswordIsChangedOnlyWithTheRightOldOne() throws Exception {
        Account account = loginNewAccount("Changer");
        // The account's user name is the mobile number, which the stored hash uses.
        String mobile = account.getUserName();
        EditPasswordActivity edit = launch(EditPasswordActivity.class);
        type(edit, R.id.old_password_edit, "Wrong12");
        type(edit, R.id.new_password_password_edit, "Other34");
        type(edit, R.id.again_new_password_password_edit, "Other34");
        click(edit, R.id.rightTextView);
        // The first try uses a wrong old password, so the error toast must show and the screen
        // must stay open.
        assertEquals(edit.getString(R.string.pet_text_2392), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        type(edit, R.id.old_password_edit, PASSWORD);
        Thread.sleep(700); // the button takes no second tap within 666 ms
        click(edit, R.id.rightTextView);
        // Only the second try, with the right old password, changes the stored hash and closes the
        // screen.
        assertEquals(MD5.md5("other34" + mobile), StandInServer.state().findAccount(1, mobile).password);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void thirdPartySignInAnswersThatThePlatformIsNotAvailable() {
        StartActivity start = launch(StartActivity.class);

        click(start, R.id.weichat_login_button);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The first sign-in button answers with a dialog, while the other two answer with toasts,
        // so each check reads a different place.
        assertEquals(start.getString(R.string.pet_text_1362), dialog.getTitleView().getText().toString());

        click(start, R.id.qq_login_button);
        assertEquals(start.getString(R.string.pet_text_579), ShadowToast.getTextOfLatestToast());
        click(start, R.id.sina_login_button);
        assertEquals(start.getString(R.string.pet_text_1063), ShadowToast.getTextOfLatestToast());
        // None of the three buttons logs anyone in.
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    /** Fills in the sign-up form and sends it; returns the code screen that opens. */
    private static VerificationCodeActivity requestCode(String mobile) {
        // The code screen opens only after the server has accepted the number, which is also when
        // it stores the code that smsCode reads.
        RegisterActivity register = launch(RegisterActivity.class);
        type(register, R.id.username_edit, mobile);
        type(register, R.id.password_edit, PASSWORD);
        click(register, R.id.register_button);
        return followTo(VerificationCodeActivity.class);
    }

    /** The code the server texted to the number, as the phone shows it. */
    @SuppressWarnings("unchecked")
    private static String smsCode(String mobile) throws Exception {
        // The codes sit in a private map of ServerState, so the map is reached through reflection.
        Field codes = ServerState.class.getDeclaredField("mSmsCodes");
        codes.setAccessible(true);
        // The map's key is the number with the "86 " prefix, as the server stores it.
        String code = ((Map<String, String>) codes.get(StandInServer.state())).get("86 " + mobile);
        assertNotNull("no SMS code sent to " + mobile, code);
        return code;
    }

    /**
     * Presses the positive button of the latest dialog and then settles so that its action runs; a
     * missing dialog fails the test.
     */
    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }
}

/*
 * Runs the settings and account screens as a logged-in user. Each test logs in a fresh account,
 * opens or navigates to a screen and acts on its views. It then checks both what the screen shows
 * and what the server or the local account stored. Server setup and read-backs go through
 * SocialSteps.call with UserController requests. StandInServer.state() is read directly for values
 * only the server holds. The skin test calls bindDownloadService first so the downloader's service
 * answers a bind. assertWholeTitle and assertReadable are layout checks shared by the
 * number-change screens.
 */
package callara.client.android.petstar.ui.setting;

import static callara.client.android.petstar.ui.face.CommerceScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.services.FileDownloadService;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetBlackUserList;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.pay.PayActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.person.me.EditAuthenticationActivity;
import callara.client.android.petstar.ui.person.me.EditReceiveAddressActivity;
import callara.client.android.petstar.ui.person.me.MyAddressListActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.setting.bind.OAuthAccountBindActivity;
import callara.client.android.petstar.ui.setting.bind.OldMobileSmsVerificationCodeActivity;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;
import callara.client.android.petstar.ui.shares.SocialSteps;
import callara.client.android.petstar.ui.users.MyBlackUserListActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.server.ServerState;
import callara.client.android.server.StandInServer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The settings screens: language, message notices and the skin store, driven as a logged-in user
 * against the stand-in server.
 */
public class SettingJobsTest extends AppTestCase {

    @Test
    public void choosingALanguageSavesItAndReopensTheMainScreen() throws Exception {
        Account account = loginNewAccount("Polyglot");
        SettingLanguageActivity language = launch(SettingLanguageActivity.class);
        RecyclerView list = (RecyclerView) language.findViewById(R.id.list);
        // Position 1 is checked against the traditional_chinese label before it is clicked, so the
        // click is known to hit that row.
        RecyclerView.ViewHolder traditional = list.findViewHolderForAdapterPosition(1);
        assertNotNull(traditional);
        assertEquals(language.getString(R.string.traditional_chinese),
                ((TextView) traditional.itemView.findViewById(R.id.text)).getText().toString());

        traditional.itemView.performClick();
        settle();

        // The saved choice is read back through LanguageUtil for this account. followTo then
        // expects the main screen to be started.
        assertEquals("zh-tw", LanguageUtil.getCurrentLanguage(account));
        followTo(MainActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChosenVideoPlaybackShowsAsChosen() throws Exception {
        loginNewAccount("Watcher");
        VideoPlaySettingActivity video = launch(VideoPlaySettingActivity.class);
        // The test taps the whole row, and the box inside it must end up checked.
        click(video, R.id.auto_play_layout);
        CheckBox chosen = (CheckBox) video.findViewById(R.id.auto_play);
        assertTrue(chosen.isChecked());
        // the code disables the chosen box; it still draws in the app's full red
        Bitmap box = Bitmap.createBitmap(chosen.getWidth(), chosen.getHeight(), Bitmap.Config.ARGB_8888);
        box.eraseColor(Color.WHITE);
        chosen.draw(new Canvas(box));
        boolean red = false;
        for (int x = 0; x < box.getWidth(); x++) {
            for (int y = 0; y < box.getHeight(); y++) {
                red |= box.getPixel(x, y) == 0xfff2645a;
            }
        }
        assertTrue("the chosen box is faint", red);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changingTheBoundNumberShowsWholeTitlesAndAReadableSendButton() throws Exception {
        Account account = loginNewAccount("Mover");
        SettingActivity settings = launch(SettingActivity.class);
        // From Settings through the account-binding screen to the change-number button, as a user
        // reaches it.
        click(settings, R.id.oauth_bind_layout);
        click(followTo(OAuthAccountBindActivity.class), R.id.mobile_update);
        OldMobileSmsVerificationCodeActivity old = followTo(OldMobileSmsVerificationCodeActivity.class);
        assertWholeTitle(old);
        assertReadable((TextView) old.findViewById(R.id.verify_button));
        click(old, R.id.verify_button);
        // Clicking send starts the countdown, shown as "59 S". The button must stay readable in
        // that state too.
        assertEquals("59 S", ((TextView) old.findViewById(R.id.verify_button)).getText().toString());
        assertReadable((TextView) old.findViewById(R.id.verify_button));

        String code = StandInServer.state().sendSmsCode("86", account.getUserName()); // the number is texted a new code
        // The code the server issued is typed in as the user would type it. It leads on to
        // BindMobileActivity.
        type(old, R.id.verify_edit, code);
        click(old, R.id.next_button);
        BindMobileActivity bind = followTo(BindMobileActivity.class);
        assertWholeTitle(bind);
        View show = bind.findViewById(R.id.change_pwd_show_mode);
        // The show-password control must end before its parent's right edge, inside the visible
        // row.
        assertTrue(show.getRight() < ((View) show.getParent()).getWidth());

        // PayActivity is opened with goodsId "1" only to check its title.
        assertWholeTitle(launch(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("goodsId", "1")));
    }

    private static void assertWholeTitle(Activity screen) {
        TextView title = (TextView) screen.findViewById(R.id.titleTextView);
        assertEquals(title.getText().toString(), 0, title.getLayout().getEllipsisCount(0));
    }

    /** The button's words stand apart from its fill. */
    private static void assertReadable(TextView button) {
        // The background must be a GradientDrawable, and only its default colour is compared. The
        // check passes whenever that colour differs from the current text colour, however
        // slightly.
        int fill = ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
        assertTrue(Integer.toHexString(fill), fill != button.getCurrentTextColor());
    }

    @Test
    public void turningNoticesOnIsStoredOnTheServer() throws Exception {
        Account account = loginNewAccount("Listener");
        MessageNoticeSettingActivity notice = launch(MessageNoticeSettingActivity.class);
        CompoundButton all = (CompoundButton) notice.findViewById(R.id.all_cb);
        // All notices start off, and the per-type box is disabled until the master box is on.
        assertFalse(all.isChecked());
        assertFalse(notice.findViewById(R.id.newlike_cb).isEnabled());

        all.setChecked(true);
        settle();

        assertTrue(notice.findViewById(R.id.newlike_cb).isEnabled());
        // Checking the master box must enable the per-type boxes and reach the server. The
        // server's privacy value must have bit 5 set and must equal the notice setting held by the
        // logged-in account.
        int privacy = StandInServer.state().account(account.getUid()).privacy;
        assertTrue((privacy & (1 << 5)) != 0);
        assertEquals(privacy, AccountManager.getInstance().getLoginAccount().getNoticeSetting());
    }

    @Test
    public void aFreeSkinIsDownloadedAppliedAndRestoredOnLogout() throws Exception {
        loginNewAccount("Stylish");
        // Has to run before the store opens, so that the download can bind to the downloader's
        // service.
        bindDownloadService();
        ThemeListActivity store = launch(ThemeListActivity.class);
        settle(40);
        @SuppressWarnings("unchecked")
        CommonRcvAdapter<ThemeBean> adapter = (CommonRcvAdapter<ThemeBean>)
                ((RecyclerView) store.findViewById(R.id.recycler_view)).getAdapter();
        // Keeps the last row named "Ocean Blue"; one match is enough.
        ThemeBean ocean = null;
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if ("Ocean Blue".equals(adapter.getItem(i).themeName)) {
                ocean = adapter.getItem(i);
            }
        }
        assertNotNull("the store lists the seeded skins", ocean);
        // Before any download, row 0 is the theme in use.
        assertTrue(SkinManager.getInstance().isCurrTheme(adapter.getItem(0)));

        store.onDownLoadTheme(ocean);
        // Polls up to 100 times, five settle rounds each, and stops as soon as the downloaded skin
        // is current.
        for (int i = 0; i < 100 && !SkinManager.getInstance().isCurrTheme(ocean); i++) {
            settle(5);
        }

        assertTrue("the downloaded skin is in use", SkinManager.getInstance().isCurrTheme(ocean));
        assertEquals(3, ocean.downloadStatus);
        // the show tab's page titles stand out from the title bar drawn under them
        View show = launch(MainActivity.class).getSupportFragmentManager().findFragmentByTag("main_tab_0").getView();
        int bar = ((ColorDrawable) ((ViewGroup) show.findViewById(R.id.titleBar_shared)).getChildAt(0).getBackground()).getColor();
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) show.findViewById(R.id.pager_tabstrip_shared)).getChildAt(0)).getChildAt(0);
        // Color.luminance runs from 0 for black to 1 for white, so the two colours must differ by
        // more than 0.4 of that range.
        assertTrue(Integer.toHexString(title.getCurrentTextColor()),
                Math.abs(Color.luminance(title.getCurrentTextColor()) - Color.luminance(bar)) > 0.4);
        // After logout the skin manager must no longer ask for a skin change.
        PetstarApplication.app.logout(null);
        settle();
        assertFalse(SkinManager.getInstance().needChangeSkin());
    }

    @Test
    public void aBlockedUserIsTakenOffTheBlackListFromItsLongPressMenu() throws Exception {
        // The other account is created on the server and blocked through UserController before any
        // screen opens, so the black list holds exactly one user.
        ServerState.Account rex = addAccount(newMobile(), "Rex");
        loginNewAccount("Wary");
        final UserBean user = new UserBean();
        user.uid = rex.uid;
        user.nickName = rex.info.user.nickName;
        SocialSteps.call(new SocialSteps.Call<Boolean>() {
            @Override
            public void run(Listener<Boolean> listener) {
                UserController.getInstance().setBlack(SocialSteps.account(), user, listener);
            }
        });

        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.black_user_layout);
        MyBlackUserListActivity blacks = followTo(MyBlackUserListActivity.class);
        RecyclerView list = (RecyclerView) blacks.findViewById(R.id.recycler_view);
        assertEquals(1, ((CommonRcvAdapter<?>) list.getAdapter()).getDataCount());
        // performLongClick returns true only if the row handles the long press, which here opens
        // the menu dialog.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        settle(4);

        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The first item of the dialog's list removes the block. Afterwards both the screen's
        // adapter and the server's black list, read from 0 with room for 40, must be empty.
        assertTrue(menu.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick());
        settle();
        assertEquals(0, ((CommonRcvAdapter<?>) list.getAdapter()).getDataCount());
        assertTrue(SocialSteps.call(new SocialSteps.Call<GetBlackUserList>() {
            @Override
            public void run(Listener<GetBlackUserList> listener) {
                UserController.getInstance().getBlackList(SocialSteps.account(), false, 0, 40, listener);
            }
        }).blackList.isEmpty());
    }

    @Test
    public void myAddressesEachShowWithEditAndDeleteAndTheAuthenticationFormShows() throws Exception {
        loginNewAccount("Homely");
        // Two addresses are stored on the server through UserController before the screens open.
        for (final String street : new String[] {"12 Park Road", "3 Hill Street"}) {
            SocialSteps.call(new SocialSteps.Call<IdBean>() {
                @Override
                public void run(Listener<IdBean> listener) {
                    UserController.getInstance().updateDeliveryAddress(SocialSteps.account(), 0, "Ann Lee", "13912345678",
                            "Shanghai ", 0, street, "", listener);
                }
            });
        }

        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.account_info_layout);
        AccountInfoActivity info = followTo(AccountInfoActivity.class);
        click(info, R.id.address_layout);
        MyAddressListActivity addresses = followTo(MyAddressListActivity.class);
        RecyclerView list = (RecyclerView) addresses.findViewById(R.id.recycler_view);
        // Both rows must be laid out, and each must show Edit and Delete.
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertNotNull("address " + i + " is not on the screen", row);
            List<String> shown = texts(row.itemView);
            assertTrue(shown.toString(), shown.contains("Edit") && shown.contains("Delete"));
        }
        // Edit on the second row must open EditReceiveAddressActivity. The bean passed under
        // "address" must match adapter item 1 by its address field.
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edit).performClick());
        settle();
        Object second = ((CommonRcvAdapter<?>) list.getAdapter()).getItem(1);
        assertEquals(((DeliveryAddressBean) second).address, ((DeliveryAddressBean) followTo(EditReceiveAddressActivity.class)
                .getIntent().getSerializableExtra("address")).address);

        // The authentication form is opened directly. It must have finished loading, with the
        // submit button shown.
        EditAuthenticationActivity authentication = launch(EditAuthenticationActivity.class);
        assertEquals(View.GONE, authentication.findViewById(R.id.loadingView).getVisibility());
        assertTrue(authentication.findViewById(R.id.submit).isShown());
    }

    /**
     * Plays the system's part in binding the downloader's service, which Robolectric otherwise
     * answers with no binder.
     */
    private static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Class<FileDownloadService.SeparateProcessService> type = FileDownloadService.SeparateProcessService.class;
        // setupService creates the downloader's service, and its onBind gives the binder.
        IBinder binder = Robolectric.setupService(type).onBind(new Intent(app, type));
        // Registering the binder under the service's ComponentName makes a bindService call for
        // that component receive this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // room for the download
    }
}

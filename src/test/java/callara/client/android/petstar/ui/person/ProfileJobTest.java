/*
 * Robolectric tests that drive the profile screens through their real UI and check what the server
 * side stored. Each test logs a fresh account in, then launches or starts a screen and types, taps
 * or feeds it activity results. It runs pending work with settle() and reads the outcome back from
 * StandInServer.state() or from the views. The private helpers at the bottom hold the repeated
 * steps. saveText covers the single-field text editors, pickRow and clickRow cover the ListView
 * choice screens, and clickRowAt covers RecyclerView rows after forcing a layout. picture, screen,
 * publishPhotoShare and bindDownloadService prepare files, bitmaps, server data and the download
 * service. The helpers are static and lean on the inherited launch, settle, type and click, so
 * they only work inside an AppTestCase.
 */
package callara.client.android.petstar.ui.person;

import static callara.client.android.petstar.ui.shares.SocialSteps.shows;
import static callara.client.android.petstar.ui.shares.SocialSteps.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.remote.HttpShareStore;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.inside.PhotoCropActivity;
import callara.client.android.petstar.ui.message.theme.PreviewUserSpaceBackgroundActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.person.me.EditAffectiveActivity;
import callara.client.android.petstar.ui.person.me.EditAgeActivity;
import callara.client.android.petstar.ui.person.me.AuthConditionActivity;
import callara.client.android.petstar.ui.person.me.EditAuthenticationActivity;
import callara.client.android.petstar.ui.person.me.EditReceiveAddressActivity;
import callara.client.android.petstar.ui.person.me.MyAddressListActivity;
import callara.client.android.petstar.ui.person.other.AdminSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.UserNoteSettingActivity;
import callara.client.android.petstar.ui.person.me.EditGenderActivity;
import callara.client.android.petstar.ui.person.me.EditHauntsActivity;
import callara.client.android.petstar.ui.person.me.EditHoroscopeActivity;
import callara.client.android.petstar.ui.person.me.EditInterestActivity;
import callara.client.android.petstar.ui.person.me.EditNickNameActivity;
import callara.client.android.petstar.ui.person.me.EditOccupationActivity;
import callara.client.android.petstar.ui.person.me.EditSignActivity;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.webview.AuthConditionWebViewActivity;
import callara.client.android.petstar.ui.shares.SocialSteps;
import callara.client.android.server.PeopleState;
import callara.client.android.server.ServerState;
import callara.client.android.server.StandInServer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One's own profile, edited field by field through its screens, and another user's space.
 */
public class ProfileJobTest extends AppTestCase {

    @Test
    public void ownerEditsTheTextFieldsOfHisProfile() throws Exception {
        // Each test starts with a newly logged-in account, so its profile begins from the server's
        // defaults and no test sees another's edits.
        long uid = loginNewAccount("Milo's owner").getUid();

        saveText(EditNickNameActivity.class, "Milo's dad");
        saveText(EditSignActivity.class, "Walks at dawn");
        saveText(EditInterestActivity.class, "Hiking|Photos");
        saveText(EditHauntsActivity.class, "Riverside park");

        // The values are read from the server's account record rather than from the app, so they
        // pass only if every saveText call actually reached the server.
        UserInfoBean stored = StandInServer.state().account(uid).info;
        assertEquals("Milo's dad", stored.user.nickName);
        assertEquals("Walks at dawn", stored.user.signText);
        assertEquals("Hiking|Photos", stored.interest);
        assertEquals("Riverside park", stored.haunts);
        // The space screen is opened only after the saves, so the nickname it shows must come from
        // the updated profile.
        UserSpaceActivity space = launch(UserSpaceActivity.class, space(uid));
        assertTrue(texts(space.getWindow().getDecorView()).contains("Milo's dad"));
        // nickname, signature, interests and hangouts: 4 of the profile's 13 fields
        AccountInfoActivity info = launch(AccountInfoActivity.class);
        // Four filled fields out of 13 is 30.8%, and the expected text is the whole number below
        // it, 30%.
        assertEquals("Profile 30% complete", ((TextView) info.findViewById(R.id.info_complete_progress_text)).getText().toString());
    }

    @Test
    public void aNicknameTypedJustPastTheLimitIsCutToIt() throws Exception {
        long uid = loginNewAccount("Rex's owner").getUid();
        // 34 letters, two past the 32 a nickname may have
        saveText(EditNickNameActivity.class, "Rex and Bella's dad from the river");
        // The expected value is the first 32 characters of the typed text, and saveText has
        // already asserted that the screen closed, so an over-long nickname is trimmed and saved,
        // not refused.
        assertEquals("Rex and Bella's dad from the riv", StandInServer.state().account(uid).info.user.nickName);
    }

    @Test
    public void ownerPicksGenderHoroscopeAffectiveStateAndOccupation() throws Exception {
        long uid = loginNewAccount("Luna's owner").getUid();
        // The gender is recorded before any choice is made, so the check below compares against
        // whatever default the new account was given, without assuming its value.
        int unset = StandInServer.state().account(uid).info.user.gender;

        // Leaving without a choice keeps the gender as it was.
        EditGenderActivity left = launch(EditGenderActivity.class);
        click(left, R.id.left_view_layout);
        // The server still holds the starting value, so leaving through that view saved nothing.
        assertEquals(unset, StandInServer.state().account(uid).info.user.gender);

        EditGenderActivity gender = launch(EditGenderActivity.class);
        // The title bar must be at least as tall as TitleBar.getTitleBarAndStatusBarHeight reports
        // for this activity, or its content would be clipped.
        assertTrue("the title bar is cut short", gender.findViewById(R.id.titleBar).getHeight() >= TitleBar.getTitleBarAndStatusBarHeight(gender));
        assertTrue(shows(gender, gender.getString(R.string.pet_text_225)));
        // This tap is what makes the stored gender 2 in the assertions at the end.
        click(gender, R.id.girl_layout);
        // The age screen is opened only to check the label of its switch; no age is chosen or
        // asserted.
        EditAgeActivity age = launch(EditAgeActivity.class);
        assertTrue("the age switch has no word", shows(age, age.getString(R.string.me_age_shown)));
        // pickRow takes a ListView position counted from 0, and the stored values asserted below
        // are one higher: row 4 becomes horoscope 5, and row 1 becomes affective 2.
        pickRow(EditHoroscopeActivity.class, R.id.recycler_view, 4);
        pickRow(EditAffectiveActivity.class, R.id.recycler_view, 1);
        // Occupation needs one tap in each of two lists, so the controller is kept here instead of
        // using pickRow. The screen is then driven through pause, stop and destroy by hand before
        // settling.
        ActivityController<EditOccupationActivity> occupation = start(EditOccupationActivity.class);
        clickRow(occupation.get(), R.id.recycler_view_1, 1, R.id.rl_layout);
        clickRow(occupation.get(), R.id.recycler_view_2, 0, R.id.rl_layout);
        occupation.pause().stop().destroy();
        settle();

        UserInfoBean stored = StandInServer.state().account(uid).info;
        assertEquals(2, stored.user.gender);
        assertEquals(5, stored.horoscope);
        assertEquals(2, stored.affective);
        // 201 is the value the server holds after the two taps, row 1 of the first list and row 0
        // of the second.
        assertEquals(201, stored.occupation);
    }

    @Test
    public void ownerSetsSpaceBackgroundAndAddsAnAddress() throws Exception {
        long uid = loginNewAccount("Kiwi's owner").getUid();
        // The binder must be registered before the background screen opens, so that a bind to the
        // downloader's service during this test gets an answer.
        bindDownloadService();

        ChoiceUserInfoBackgroundActivity backgrounds = launch(ChoiceUserInfoBackgroundActivity.class);
        RecyclerView grid = (RecyclerView) backgrounds.findViewById(R.id.background_grid_recycler_view);
        HeaderRecyclerViewAdapter<?, ?, ?, ?> gridAdapter = (HeaderRecyclerViewAdapter<?, ?, ?, ?>) grid.getAdapter();
        // When the grid has a header it takes adapter position 0, so every item shifts by one.
        // With a header, first is 1 and the clicked position is 2.
        int first = gridAdapter.hasHeader() ? 1 : 0;
        // the first is the app's own default picture, then the server's
        String chosen = ((ChatBackgroundBean) gridAdapter.getItem(first + 1)).bigImage;
        // clickRowAt uses the same adapter position passed to getItem above, so the tapped cell is
        // the bean whose bigImage is expected as the cover.
        clickRowAt(grid, first + 1);
        assertEquals(chosen, StandInServer.state().account(uid).info.cover);

        EditReceiveAddressActivity address = launch(EditReceiveAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditReceiveAddressActivity.class).putExtra("isAdd", true).putExtra("isFirstAddress", true));
        assertNotNull("the name field has no hint", ((TextView) address.findViewById(R.id.name_edit)).getHint());
        type(address, R.id.name_edit, "Kim Lee");
        type(address, R.id.mobile_edit, "13912345678");
        type(address, R.id.address_edit, "12 Park Road");
        type(address, R.id.city_edit, "Shanghai");
        // performClick returns true only if the title bar's right view has a click listener, so
        // this also checks that the save action is wired.
        assertTrue(((TitleBar) address.findViewById(R.id.titleBar)).getRightView().performClick());
        settle();
        MyAddressListActivity addresses = launch(MyAddressListActivity.class);
        RecyclerView list = (RecyclerView) addresses.findViewById(R.id.recycler_view);
        CommonRcvAdapter<?> listAdapter = (CommonRcvAdapter<?>) list.getAdapter();
        // Exactly one entry shows that the form's save added the address once to the account's
        // list on a fresh account.
        assertEquals(1, listAdapter.getDataCount());
        assertEquals("12 Park Road", ((DeliveryAddressBean) listAdapter.getData().get(0)).address);
    }

    /** The city picker closed before its cities have loaded leaves the address form open. */
    @Test
    public void ownerClosesTheCityPickerBeforeItsCitiesLoad() throws Exception {
        loginNewAccount("Lin");
        EditReceiveAddressActivity address = launch(EditReceiveAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditReceiveAddressActivity.class).putExtra("isAdd", true));
        // The click must be handled for the picker popup to exist; Screens.popup() then returns
        // that popup so its cancel view can be tapped.
        assertTrue(address.findViewById(R.id.city_edit).performClick());
        Screens.popup().findViewById(R.id.cancel).performClick();
        settle();
        // Cancelling dismisses only the picker; the address activity underneath must not begin
        // finishing.
        assertFalse(address.isFinishing());
    }

    /** The conditions load once the avatar has downloaded (pictures decode in native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAccountWithNoPhotoOfItsOwnHasAnAvatarForTheAuthenticationConditions() throws Exception {
        loginNewAccount("Nina's owner");
        AuthConditionActivity conditions = launch(AuthConditionActivity.class);
        settle();
        // The latest toast must not be the pet_text_2261 message, and the grid must hold at least
        // one item, so the page loaded its conditions.
        assertNotEquals(conditions.getString(R.string.pet_text_2261), ShadowToast.getTextOfLatestToast());
        assertTrue(((RecyclerView) conditions.findViewById(R.id.gridview)).getAdapter().getItemCount() > 0);
        assertTrue("the next button has no word", shows(conditions, conditions.getString(R.string.auth_apply)));
    }

    /** The verification conditions page's bottom bar says where it leads, and leads to the requirements. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theVerificationConditionsBarLeadsToTheRequirements() throws Exception {
        loginNewAccount("Ada's owner");
        click(launch(AccountInfoActivity.class), R.id.authentication_layout);
        // followTo picks up the activity that the authentication row started, so the web page is
        // reached through the profile screen rather than launched directly.
        AuthConditionWebViewActivity page = followTo(AuthConditionWebViewActivity.class);
        Screens.shot(page, "auth-condition-web");
        tapText(page, page.getString(R.string.authcondition_apply));
        // The bar's text must lead to a started activity whose class is AuthConditionActivity.
        assertEquals(AuthConditionActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wantedBreedsHaveAnAddCellToTap() throws Exception {
        loginNewAccount("Oak's owner");
        WantPetBreedActivity breeds = launch(WantPetBreedActivity.class);
        assertTrue(shows(breeds, breeds.getString(R.string.pet_text_704)));
        // Screens.assertTappable checks the add cell with id background, the one the test name
        // refers to.
        Screens.assertTappable(breeds, R.id.background);
    }

    @Test
    public void theAdminsPageSaysWhoTheAdminIs() throws Exception {
        loginNewAccount("Ivy's owner");
        AdminSpaceActivity admin = launch(AdminSpaceActivity.class);
        assertTrue(shows(admin, admin.getString(R.string.admin_space_name)));
    }

    /** Needs the photo's upload, which does not complete here yet (see the report). */
    @Test
    public void ownerAsksForAuthentication() throws Exception {
        loginNewAccount("Kim's owner");
        EditAuthenticationActivity authentication = launch(EditAuthenticationActivity.class);
        // Every one of the six fields must show a hint before anything is typed.
        for (int field : new int[] {R.id.name_edit, R.id.mobile_edit, R.id.identityCard_edit, R.id.company_edit, R.id.occupation_edit, R.id.authentication_edit}) {
            assertNotNull("a field has no hint", ((TextView) authentication.findViewById(field)).getHint());
        }
        type(authentication, R.id.name_edit, "Kim Lee");
        type(authentication, R.id.mobile_edit, "13912345678");
        type(authentication, R.id.identityCard_edit, "110101199001011234");
        type(authentication, R.id.company_edit, "Green Vets");
        type(authentication, R.id.occupation_edit, "Veterinarian");
        type(authentication, R.id.authentication_edit, "Vet for ten years");
        // onPickerImage is called directly with a file Uri, skipping the picker; picture() writes
        // the file it points to.
        authentication.onPickerImage(Uri.fromFile(picture()));
        click(authentication, R.id.submit);
        // The loop waits up to 30 seconds of wall-clock time, settling one step at a time, until a
        // toast appears or the dialog mentions review, whichever comes first.
        long end = System.currentTimeMillis() + 30000L;
        while (ShadowToast.getTextOfLatestToast() == null && !dialogText().contains("review") && System.currentTimeMillis() < end) {
            settle(1);
        }
        // The failure message carries the latest toast, so a rejected request shows why, while
        // success is judged only by the dialog's text.
        assertEquals("toast: " + ShadowToast.getTextOfLatestToast(), "Your authentication request has been received and waits for review.", dialogText());
    }

    @Test
    public void userVisitsAnothersSpaceNotesAndReportsHim() throws Exception {
        // The other account is only created on the server, never logged in; the account logged in
        // next is the one doing the visiting.
        ServerState.Account other = addAccount(newMobile(), "Pip's owner");
        long uid = loginNewAccount("Rolo's owner").getUid();

        UserSpaceActivity space = launch(UserSpaceActivity.class, space(other.uid));
        assertTrue(texts(space.getWindow().getDecorView()).contains("Pip's owner"));

        UserNoteSettingActivity note = launch(UserNoteSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserNoteSettingActivity.class)
                .putExtra("userId", other.uid).putExtra("user", PeopleState.of(StandInServer.state()).userFor(uid, other)));
        type(note, R.id.edit, "Neighbour at no. 5");
        assertTrue(((TitleBar) note.findViewById(R.id.titleBar)).getRightView().performClick());
        settle();
        // The note is stored for this viewer and this other account together, so it is read back
        // through the same pair.
        assertEquals("Neighbour at no. 5", PeopleState.of(StandInServer.state()).userFor(uid, other).note);

        ReportActivity report = launch(ReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("reportId", other.uid).putExtra("type", 2).putExtra("isReportChat", false));
        tapText(report, report.getString(R.string.report_reason_3));
        // Tapping the reason's text must leave the textview3 view selected, so the tap lands on
        // the choice itself.
        assertTrue(report.findViewById(R.id.textview3).isSelected());
        type(report, R.id.edit_view, "Sends spam");
        click(report, R.id.submit);
        // Submitting with a reason and text closes the report screen.
        assertTrue(report.isFinishing());
    }

    @Test
    public void aSpaceShowsItsOwnersPhotoShares() throws Exception {
        Account owner = loginNewAccount("Tess's owner");
        // The share is added straight through the account's HttpShareStore before the space opens,
        // so the space's first load must include it.
        publishPhotoShare(owner, "Tess asleep");
        UserSpaceActivity space = launch(UserSpaceActivity.class, space(owner.getUid()));
        // The share's view is found by its tag "item" anywhere in the window, so which list holds
        // it does not matter.
        View share = space.getWindow().getDecorView().findViewWithTag("item");
        assertNotNull("no share is shown", share);
        // A height above zero means the share's picture view was laid out with room, not
        // collapsed.
        assertTrue(share.findViewById(R.id.icon1).getHeight() > 0);
    }

    @Test
    public void aSpaceShowsTheGiftsItsOwnerReceived() throws Exception {
        // The owner is final because the anonymous Call below reads it.
        final ServerState.Account owner = addAccount(newMobile(), "Moss's owner");
        loginNewAccount("Moss's friend");
        SocialSteps.call(new SocialSteps.Call<GiftSendBean>() {
            @Override
            public void run(Listener<GiftSendBean> listener) {
                // The gift goes from the logged-in account to the owner; the numeric arguments are
                // passed exactly as sendGift takes them.
                GiftController.getInstance().sendGift(SocialSteps.account(), owner.uid, 1, 0, 101L, listener);
            }
        });
        UserSpaceActivity space = launch(UserSpaceActivity.class, space(owner.uid));
        tapText(space, space.getString(R.string.user_space_tab_info));
        // The info tab's text is the pet_text_2180 format filled with 1, the one gift sent above.
        assertTrue(shows(space, String.format(space.getString(R.string.pet_text_2180), 1)));
        assertTrue("the account number has no word", shows(space, space.getString(R.string.me_info_uid)));
    }

    @Test
    public void ownerChangesHisCoverToAPictureOfHisOwn() throws Exception {
        long uid = loginNewAccount("Fig's owner").getUid();
        bindDownloadService();
        ChoiceUserInfoBackgroundActivity backgrounds = launch(ChoiceUserInfoBackgroundActivity.class);
        Uri photo = Uri.fromFile(picture());
        // Handing the picked photo to the screen must make it start the crop activity, which is
        // checked next.
        backgrounds.onPickerImage(photo);
        // The crop screen (the devices part's) hands the cropped picture back.
        Intent crop = nextStartedActivity();
        assertEquals(PhotoCropActivity.class.getName(), crop.getComponent().getClassName());
        // Nothing runs the crop here, so its result is delivered by hand, with the same photo Uri
        // as the cropped output.
        shadowOf(backgrounds).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(photo));
        settle();
        // The crop result leads the background screen to start the preview, which followTo then
        // opens.
        PreviewUserSpaceBackgroundActivity preview = followTo(PreviewUserSpaceBackgroundActivity.class);
        assertFalse("the preview closed", preview.isFinishing());
        assertTrue(shows(preview, preview.getString(R.string.preview_retake)));
        tapText(preview, preview.getString(R.string.pet_text_1002));
        assertTrue(preview.isFinishing());
        // The preview's result code and intent are forwarded to the background screen as if the
        // preview had returned to it.
        shadowOf(backgrounds).receiveResult(new Intent(backgrounds, PreviewUserSpaceBackgroundActivity.class), shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        // The upload's address becomes the cover; the screen closes once it is set.
        for (int i = 0; i < 60 && !backgrounds.isFinishing(); i++) {
            settle(10);
        }
        assertTrue("the cover was not set", backgrounds.isFinishing());
        assertEquals(SocialSteps.account().getCover(), StandInServer.state().account(uid).info.cover);
        assertTrue(SocialSteps.account().getCover().startsWith("http"));
    }

    @Test
    public void profileRowsOpenTheAvatarChoiceAndTheEditors() throws Exception {
        loginNewAccount("Juno's owner");
        AccountInfoActivity info = launch(AccountInfoActivity.class);
        tapText(info, info.getString(R.string.pet_text_385));
        // nextStartedActivity takes the intent the nickname row started, so the horoscope check
        // next sees only its own row's intent.
        assertEquals(EditNickNameActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        tapText(info, info.getString(R.string.pet_text_790));
        assertEquals(EditHoroscopeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        tapText(info, info.getString(R.string.me_info_avatar));
        // The avatar row opens a choice on the same screen rather than starting an activity, so
        // the check is for the pet_text_108 text being shown.
        assertTrue(shows(info, info.getString(R.string.pet_text_108)));
    }

    /**
     * The nickname shows whole on My profile and in the space's header; the header's avatar is
     * below the title bar, and its white words stand on a dark cover when there is no cover photo.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownerSeesHisWholeNameOnHisProfileAndInHisSpace() throws Exception {
        long uid = loginNewAccount("Juniper's owner").getUid();
        AccountInfoActivity info = launch(AccountInfoActivity.class);
        Screens.shot(info, "me-info");
        assertWhole(Screens.findText(info, "Juniper's owner"));

        UserSpaceActivity space = launch(UserSpaceActivity.class, space(uid));
        // The bitmap is captured before Screens.shot, so the colour check uses this drawing of the
        // screen.
        Bitmap screen = screen(space);
        Screens.shot(space, "space-own");
        TextView name = Screens.findText(space, "Juniper's owner");
        assertWhole(name);
        // The name's grandparent view is taken as the header; the avatar and the fans count are
        // looked up inside it, so they cannot be confused with same-id views elsewhere on the
        // screen.
        View head = (View) name.getParent().getParent();
        View titleBar = space.findViewById(R.id.titleBar);
        // Both tops are in window coordinates, so the avatar's top must be at or below the title
        // bar's bottom edge.
        assertTrue("the avatar is under the title bar", top(head.findViewById(R.id.icon)) >= top(titleBar) + titleBar.getHeight());
        View fans = head.findViewById(R.id.fans_num);
        // The pixel sampled is 4 px from the left edge, at the vertical middle of the fans count.
        // A luminance under 0.4 means dark enough behind the white counts.
        int behind = screen.getPixel(4, top(fans) + fans.getHeight() / 2);
        assertTrue("the counts stand on #" + Integer.toHexString(behind), Color.luminance(behind) < 0.4f);
    }

    /**
     * The view's width must be at least the width the text needs in its own paint. A narrower view
     * would cut the text short.
     */
    private static void assertWhole(TextView text) {
        assertNotNull(text);
        float width = text.getPaint().measureText(text.getText().toString());
        assertTrue("\"" + text.getText() + "\" is " + text.getWidth() + " px wide", text.getWidth() >= width);
    }

    /**
     * getLocationInWindow fills x at index 0 and y at index 1; only y is returned.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** The screen as drawn once pictures have faded in. */
    private static Bitmap screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height, so the activity must
        // already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The same bitmap is drawn twice with settling in between; the second draw paints over the
        // first, so only the later state is returned.
        root.draw(new Canvas(bitmap));
        settle(10);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A photo share of the account's, as the share controller sends it once the photo is uploaded. */
    private static void publishPhotoShare(final Account account, final String text) throws Exception {
        // The one-element array carries an exception out of the thread, and it is rethrown on the
        // test thread after the join.
        final Exception[] error = new Exception[1];
        Thread publishing = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The share is added through the account's own HttpShareStore with the given
                    // text and ShareBean.TYPE_IMAGE; the other arguments are passed as addShare
                    // takes them.
                    account.getHttpStoreManager().getStore(HttpShareStore.class).addShare("test", 0L,
                            "http://www.web-release.example/social/img/nap.png", text, 0, 0, "", ShareBean.TYPE_IMAGE,
                            null, 0, 0);
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        });
        publishing.start();
        // join waits at most 20 seconds. If the thread is still running then, the method returns
        // without error and the share may not exist yet.
        publishing.join(20000L);
        if (error[0] != null) {
            throw error[0];
        }
    }

    /** Plays the device's part for the downloader's service, which Robolectric binds to nothing. */
    private static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The binder that onBind returns from a service built by Robolectric is registered for
        // this exact intent and component. A bindService call matching them is then connected to
        // it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(intent));
    }

    private static String dialogText() {
        // An empty string is returned when there is no dialog, the dialog is not a MaterialDialog,
        // or it has no content view, so callers can call contains without a null check.
        if (!(ShadowDialog.getLatestDialog() instanceof MaterialDialog)) {
            return "";
        }
        TextView content = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView();
        return content == null ? "" : content.getText().toString();
    }

    private static void clickRowAt(RecyclerView recyclerView, int position) {
        // The RecyclerView is measured at exactly 1080 by 20000 px and laid out at that size, so
        // that rows far down the list get view holders.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 20000);
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, which
        // would end the test here with a NullPointerException.
        assertTrue(recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick());
        settle();
    }

    /** A small picture in the app's files, as the camera would leave one. */
    private static File picture() throws Exception {
        // Every call writes card.png in the app's cache directory again, replacing the previous
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        // The picture is a 40 by 40 bitmap of one colour, saved as a PNG.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff4488aa);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static Intent space(long uid) {
        // The space screen reads whose space to show from the uid extra.
        return new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", uid);
    }

    /** Types the text in the screen's field and taps save in its title bar. */
    private static void saveText(Class<? extends Activity> screen, String text) {
        Activity activity = launch(screen);
        type(activity, R.id.edit, text);
        // performClick returns true only if the right view has a listener, so this also checks
        // that the save action is wired.
        assertTrue(((TitleBar) activity.findViewById(R.id.titleBar)).getRightView().performClick());
        settle();
        // Every text editor must close after saving, so input the screen refuses makes this
        // assertion fail and names the screen.
        assertTrue(screen.getSimpleName() + " stayed open", activity.isFinishing());
    }

    /** Taps the row of a one-choice list; the screen saves when it goes. */
    private static void pickRow(Class<? extends Activity> screen, int listId, int position) {
        ActivityController<? extends Activity> controller = start(screen);
        // R.id.choose_layout is the clickable part of each row in these choice lists.
        clickRow(controller.get(), listId, position, R.id.choose_layout);
        assertTrue(controller.get().isFinishing());
        // The screen saves when it goes, so it is driven through pause, stop and destroy and then
        // settled before the server is read.
        controller.pause().stop().destroy();
        settle();
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        // setup() takes the activity through create, start and resume until visible. The
        // controller is returned so the caller can end the activity's lifecycle later.
        ActivityController<T> controller = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
        settle();
        return controller;
    }

    private static void clickRow(Activity activity, int listId, int position, int clickId) {
        ListView list = (ListView) activity.findViewById(listId);
        // getView with a null convertView builds a new row that is not attached to the list. Only
        // listeners that the adapter sets inside getView will respond to the tap.
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(row.findViewById(clickId).performClick());
        settle();
    }

    /**
     * Collects text depth-first in child order. Any TextView subclass, such as a Button or
     * EditText, counts, and views of other kinds add nothing.
     */
    static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}

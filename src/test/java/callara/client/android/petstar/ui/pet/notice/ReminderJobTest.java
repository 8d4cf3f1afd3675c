/*
 * Exercises the pet reminder screens with a seeded pet. A bath notice is set through the common
 * notice form, read back on the display screen, marked done and given a finish date, and then
 * found in the pet's space and card. The vaccination and deworming forms are opened with their
 * type extras. Each form is launched directly with the PetBean and PetNoticeBean extras the
 * screens read, and dates are whatever the picker pop-up opens on, confirmed by its done button.
 * Layout checks compare window-coordinate tops and contrast through Screens.
 */
package callara.client.android.petstar.ui.pet.notice;

import static callara.client.android.petstar.ui.pet.Screens.popup;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.PetCardActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 2 of the pets part: a bath reminder is set for a dog, then shown with its date; and the
 * vaccination and deworming forms name their own type and show its plan.
 */
public class ReminderJobTest extends AppTestCase {

    @Test
    public void userSetsABathReminderAndSeesItsDate() throws Exception {
        Account account = loginNewAccount("Ola");
        PetBean rex = Screens.addPet(account, "Rex", 101);
        PetNoticeBean bath = new PetNoticeBean();
        // The tests use type 4 for the bath notice, and pass the same 4 to DisplayNoticeActivity
        // to show it.
        bath.type = 4;
        NoticeCommonActivity common = launch(NoticeCommonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeCommonActivity.class)
                        .putExtra("PetBean", rex).putExtra("PetNoticeBean", bath));
        Screens.assertTappable(common, R.id.time_layout);
        click(common, R.id.time_layout);
        // Confirms the date the picker opens on, so the saved reminder's date follows from the
        // current day.
        popup().findViewById(R.id.done).performClick();
        // Saving through the title bar's right text view sends the reminder; the form must have
        // finished once things settle.
        click(common, R.id.rightTextView);
        settle();
        assertTrue(common.isFinishing());

        DisplayNoticeActivity.launch(common, 4, rex.id);
        DisplayNoticeActivity shown = followTo(DisplayNoticeActivity.class);
        // The shown year is compared with the current year, and on a mismatch the message lists
        // every shown text.
        long today = System.currentTimeMillis();
        assertEquals(texts(shown.getWindow().getDecorView()), String.valueOf(TimeUtils.getYear(today)),
                ((TextView) shown.findViewById(R.id.tv_next_notice_time_year)).getText().toString());
    }

    /** A bath done today: its finish date can be set to today, the day the picker opens on. */
    @Test
    public void userMarksABathDoneAndSetsItsFinishDateToToday() throws Exception {
        Account account = loginNewAccount("Ola");
        PetBean rex = Screens.addPet(account, "Rex", 101);
        // The helper does not settle after saving, so the save is settled here before the reminder
        // is displayed.
        NoticeCommonActivity common = setBathReminder(rex);
        settle();
        DisplayNoticeActivity.launch(common, 4, rex.id);
        DisplayNoticeActivity shown = followTo(DisplayNoticeActivity.class);
        click(shown, R.id.tv_complete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();

        // A fresh display screen reloads the reminder after it was marked done.
        DisplayNoticeActivity.launch(common, 4, rex.id);
        DisplayNoticeActivity again = followTo(DisplayNoticeActivity.class);
        click(again, R.id.update_time);
        settle();
        // Confirms the day the picker opens on as the finish date.
        popup().findViewById(R.id.done).performClick();
        settle();
        // Today must be accepted: there must be no pet_text_876 toast, and the picker pop-up must
        // have closed.
        assertNotEquals(again.getString(R.string.pet_text_876), ShadowToast.getTextOfLatestToast());
        assertFalse("the picker stays open", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** From My pets to the pet's space: its likes read on the header, its record sits beside its date, its reminder shows its name beside its date; its card reads. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void userSeesHisPetsReminderOnItsSpace() throws Exception {
        Account account = loginNewAccount("Ola");
        PetBean rex = Screens.addPet(account, "Rex", 101);
        NoticeCommonActivity common = setBathReminder(rex);

        // A text record gives the space's time line a row to check.
        callara.client.android.library.controller.PetController.getInstance().petRecordAddText(account, rex.id, "First walk", null);
        settle();

        MyPetListActivity pets = launch(MyPetListActivity.class);
        Screens.tapText(pets, "Rex");
        PetSpaceActivity space = followTo(PetSpaceActivity.class);
        // The like count on the header must stand out from what is drawn under its left edge.
        Screens.assertReadable((TextView) space.findViewById(R.id.like_num_txt));
        // Its record on the time line: the date at the left, the words beside it.
        TextView record = Screens.findText(space, "First walk");
        View day = ((View) record.getParent()).findViewById(R.id.date_text);
        // The record's text starts at or right of the date's right edge, and its top is above the
        // date's bottom, so the two share a row.
        assertTrue(record.getLeft() >= day.getRight() && Screens.top(record) < Screens.top(day) + day.getHeight());
        // Taps the view showing the pet_space_info string to bring up the pet's information, where
        // the reminder is listed.
        Screens.tapText(space, space.getString(R.string.pet_space_info));
        settle();
        TextView name = Screens.findText(space, "Bath");
        assertNotNull(texts(space.getWindow().getDecorView()), name);
        View date = ((View) name.getParent()).findViewById(R.id.next_notice_time);
        // The centres of the name and the date must be within 2 px; for example, a name with top
        // 300 and height 40 has its centre at 320, so the date's centre must be between 318 and
        // 322.
        assertEquals(Screens.top(name) + name.getHeight() / 2, Screens.top(date) + date.getHeight() / 2, 2);
        // The qualifiers set a 640dp tall screen at mdpi, so the name's bottom must fall within
        // 640 px.
        assertTrue(Screens.top(name) + name.getHeight() <= space.getWindow().getDecorView().getHeight());

        // The pet's card: its shares and likes side by side, readable on the card.
        click(space, R.id.rightTextView);
        PetCardActivity card = followTo(PetCardActivity.class);
        TextView likes = (TextView) card.findViewById(R.id.like_num);
        // Equal tops put shares and likes on one row.
        assertEquals(Screens.top(card.findViewById(R.id.share_num)), Screens.top(likes));
        Screens.assertReadable(likes);
    }

    @Test
    public void vaccinationAndDewormingFormsShowTheirOwnTypeAndPlan() throws Exception {
        Account account = loginNewAccount("Ola");
        PetBean rex = Screens.addPet(account, "Rex", 101);
        PetNoticeBean vaccine = new PetNoticeBean();
        vaccine.type = 1;
        PetNoticeBean bath = new PetNoticeBean();
        bath.type = 4;
        // Opened with a type 1 notice and isImmuned set; the form must title itself Vaccination
        // and name its first stage.
        NoticeImmunityActivity immunity = launch(NoticeImmunityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeImmunityActivity.class).putExtra("PetBean", rex)
                        .putExtra("immuneNotice", vaccine).putExtra("bathNotice", bath).putExtra("isImmuned", true));
        assertEquals("Vaccination", title(immunity));
        assertEquals("First shot", ((TextView) immunity.findViewById(R.id.one_stage_name)).getText().toString());

        PetNoticeBean internal = new PetNoticeBean();
        internal.type = 2;
        // Type 2 with mIsWorms set; the plan text only needs to start with its opening words.
        NoticeWormsActivity worms = launch(NoticeWormsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeWormsActivity.class).putExtra("PetBean", rex)
                        .putExtra("PetNoticeBean", internal).putExtra("mIsWorms", true));
        assertEquals("Internal deworming", title(worms));
        assertTrue(((TextView) worms.findViewById(R.id.solution)).getText().toString().startsWith("Deworm internally"));
    }

    /** Opens the bath reminder form for the pet, takes the date it offers and saves it. */
    private static NoticeCommonActivity setBathReminder(PetBean pet) {
        PetNoticeBean bath = new PetNoticeBean();
        bath.type = 4;
        NoticeCommonActivity common = launch(NoticeCommonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeCommonActivity.class)
                        .putExtra("PetBean", pet).putExtra("PetNoticeBean", bath));
        click(common, R.id.time_layout);
        popup().findViewById(R.id.done).performClick();
        click(common, R.id.rightTextView);
        return common;
    }

    private static String title(android.app.Activity activity) {
        // Reads the text of the title bar's title view.
        return ((TitleBar) activity.findViewById(R.id.titleBar)).getTitleView().getText().toString();
    }
}

package callara.client.android.petstar.ui.pet.notice;

import static callara.client.android.petstar.ui.pet.Screens.popup;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
        bath.type = 4;
        NoticeCommonActivity common = launch(NoticeCommonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeCommonActivity.class)
                        .putExtra("PetBean", rex).putExtra("PetNoticeBean", bath));
        Screens.assertTappable(common, R.id.time_layout);
        click(common, R.id.time_layout);
        popup().findViewById(R.id.done).performClick();
        click(common, R.id.rightTextView);
        settle();
        assertTrue(common.isFinishing());

        DisplayNoticeActivity.launch(common, 4, rex.id);
        DisplayNoticeActivity shown = followTo(DisplayNoticeActivity.class);
        long today = System.currentTimeMillis();
        assertEquals(texts(shown.getWindow().getDecorView()), String.valueOf(TimeUtils.getYear(today)),
                ((TextView) shown.findViewById(R.id.tv_next_notice_time_year)).getText().toString());
    }

    @Test
    public void vaccinationAndDewormingFormsShowTheirOwnTypeAndPlan() throws Exception {
        Account account = loginNewAccount("Ola");
        PetBean rex = Screens.addPet(account, "Rex", 101);
        PetNoticeBean vaccine = new PetNoticeBean();
        vaccine.type = 1;
        PetNoticeBean bath = new PetNoticeBean();
        bath.type = 4;
        NoticeImmunityActivity immunity = launch(NoticeImmunityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeImmunityActivity.class).putExtra("PetBean", rex)
                        .putExtra("immuneNotice", vaccine).putExtra("bathNotice", bath).putExtra("isImmuned", true));
        assertEquals("Vaccination", title(immunity));
        assertEquals("First shot", ((TextView) immunity.findViewById(R.id.one_stage_name)).getText().toString());

        PetNoticeBean internal = new PetNoticeBean();
        internal.type = 2;
        NoticeWormsActivity worms = launch(NoticeWormsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeWormsActivity.class).putExtra("PetBean", rex)
                        .putExtra("PetNoticeBean", internal).putExtra("mIsWorms", true));
        assertEquals("Internal deworming", title(worms));
        assertTrue(((TextView) worms.findViewById(R.id.solution)).getText().toString().startsWith("Deworm internally"));
    }

    private static String title(android.app.Activity activity) {
        return ((TitleBar) activity.findViewById(R.id.titleBar)).getTitleView().getText().toString();
    }
}

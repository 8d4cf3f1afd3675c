/*
 * The ask helper fills and sends the question form with type Health, checks that it closes, and
 * returns the question's detail screen. The first test opens the class list and an expert list
 * through explicit intents carrying extras, then follows into the question's detail and an
 * expert's space. The second test runs with native graphics, so layout and visibility are measured
 * for real. It checks that texts show whole on the screen, then posts an answer and checks that it
 * appears with a count of one.
 */
package callara.client.android.petstar.ui.services.help;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.returnResult;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 6 of the pets part: a question asked with a type, then found in the list of its class and
 * opened; the experts of a category and an expert's space.
 */
public class ExpertHelpJobTest extends AppTestCase {

    @Test
    public void userAsksAQuestionFindsItInItsClassAndVisitsAnExpert() throws Exception {
        Account account = loginNewAccount("Asker");
        Screens.addPet(account, "Milo", 202);
        ask("Why does my cat sneeze?");

        ExpertHelpClassifyActivity health = launch(ExpertHelpClassifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExpertHelpClassifyActivity.class).putExtra("classifyType", 1));
        tapText(health, "Why does my cat sneeze?");
        followTo(ExpertHelpDetailActivity.class);

        ExpertListActivity experts = launch(ExpertListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExpertListActivity.class)
                        .putExtra("category_type", 1).putExtra("category_name", "Health"));
        tapText(experts, "Dr. Anna Hill");
        ExpertSpaceActivity space = followTo(ExpertSpaceActivity.class);
        assertNotNull(texts(space.getWindow().getDecorView()), findText(space, "Small animal medicine"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAnswerShowsUnderTheQuestion() throws Exception {
        Account account = loginNewAccount("Helper");
        Screens.addPet(account, "Nala", 202);
        ExpertHelpDetailActivity detail = ask("Is chocolate bad for dogs?");
        // the question's time and the words for no answers yet show whole on the screen
        for (int words : new int[] {R.string.right_now, R.string.moments_review_no_data_tip}) {
            View view = findText(detail, detail.getString(words));
            Rect seen = new Rect();
            assertTrue(detail.getString(words) + " is off the screen", view != null && view.getGlobalVisibleRect(seen)
                    && seen.height() == view.getHeight());
        }
        type(detail, R.id.message_edit, "Yes, keep it away from her.");
        click(detail, R.id.done_input_text);
        settle();
        Screens.shot(detail, "expert-help-answer");
        assertNotNull(texts(detail.getWindow().getDecorView()), findText(detail, "Yes, keep it away from her."));
        // The expected text is the digit 1 joined directly to the pet_text_232 string, as the
        // screen shows it after the one answer.
        assertNotNull(texts(detail.getWindow().getDecorView()), findText(detail, "1" + detail.getString(R.string.pet_text_232)));
        // The reply control must be tappable as well as present.
        Screens.assertTappable(findText(detail, detail.getString(R.string.expert_help_reply)));
    }

    /** Asks a question of type Health from the ask form, and opens the question's screen it leads to. */
    private static ExpertHelpDetailActivity ask(String title) throws Exception {
        ExpertHelpPublishActivity ask = launch(ExpertHelpPublishActivity.class);
        Screens.shot(ask, "expert-help-ask");
        // The title field's hint must be the pet_text_1073 string before anything is typed.
        assertEquals(ask.getString(R.string.pet_text_1073), ((TextView) ask.findViewById(R.id.title)).getHint().toString());
        Screens.assertTappable(ask, R.id.type_click_view);
        click(ask, R.id.type_click_view);
        ExpertHelpTypeActivity types = followTo(ExpertHelpTypeActivity.class);
        tapText(types, "Health");
        returnResult(types, ask);
        type(ask, R.id.title, title);
        type(ask, R.id.content, "It started on Monday.");
        click(ask, R.id.rightTextView);
        settle();
        // The failure message lists the form's texts, so a refusal that kept the form open shows
        // what it said.
        assertTrue(texts(ask.getWindow().getDecorView()), ask.isFinishing());
        ExpertHelpDetailActivity detail = followTo(ExpertHelpDetailActivity.class);
        assertNotNull(texts(detail.getWindow().getDecorView()), findText(detail, title));
        return detail;
    }
}

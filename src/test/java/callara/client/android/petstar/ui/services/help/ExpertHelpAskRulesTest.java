/*
 * Sends the ask form twice while it is incomplete and reads the latest toast each time: with only
 * content it must ask for a type, and once a type is chosen on the type screen and handed back it
 * must ask for a title. The form must stay open after both refusals.
 */
package callara.client.android.petstar.ui.services.help;

import static callara.client.android.petstar.ui.pet.Screens.returnResult;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import callara.client.android.library.account.Account;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * What the ask form says before anything is sent: with no type chosen it asks for a type, and
 * with a type but no title it asks for a title.
 */
public class ExpertHelpAskRulesTest extends AppTestCase {

    @Test
    public void theAskFormAsksForATypeThenForATitle() throws Exception {
        Account account = loginNewAccount("Asker");
        Screens.addPet(account, "Milo", 202);
        ExpertHelpPublishActivity ask = launch(ExpertHelpPublishActivity.class);
        type(ask, R.id.content, "She sneezes every morning since Monday.");
        click(ask, R.id.rightTextView);
        settle();
        // The toast is read right after settle, so it is the one this tap raised.
        assertEquals("Please choose a type", ShadowToast.getTextOfLatestToast());

        click(ask, R.id.type_click_view);
        ExpertHelpTypeActivity types = followTo(ExpertHelpTypeActivity.class);
        tapText(types, "Health");
        // Hands the type screen's result back to the form, as the system would when that screen
        // finishes.
        returnResult(types, ask);
        Thread.sleep(700); // the title bar takes no second tap within 666 ms
        click(ask, R.id.rightTextView);
        settle();
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isFinishing());
    }
}

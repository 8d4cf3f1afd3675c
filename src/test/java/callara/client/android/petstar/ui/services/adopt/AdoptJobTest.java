/*
 * Drives the adoption screens end to end under Robolectric. The first test logs in a fresh
 * account, adds a pet, then walks the choice, details and publish screens by tapping and typing.
 * It checks that the published entry shows in the adoption list and that its detail screen shows
 * the description typed earlier. The second test checks that the publish screen keeps typed text
 * when the activity is recreated. Both tests use the AppTestCase helpers to launch, follow and
 * settle screens, and Screens to add the pet and find texts.
 */
package callara.client.android.petstar.ui.services.adopt;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import callara.client.android.library.account.Account;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 3 of the pets part: a pet is put up for adoption (chosen, its details completed, a text, a
 * photo and the city), then found in the adoption list and opened with its reviews.
 */
public class AdoptJobTest extends AppTestCase {

    @Test
    public void userPutsAPetUpForAdoptionAndFindsItInTheList() throws Exception {
        Account account = loginNewAccount("Rehomer");
        Screens.addPet(account, "Pepper", 103);
        AdoptPetChoiceActivity choose = launch(AdoptPetChoiceActivity.class);
        tapText(choose, "Pepper");
        AdoptPetPerfectInfoActivity details = followTo(AdoptPetPerfectInfoActivity.class);
        // Each answer button must be tappable before it is clicked, so a hidden or covered button
        // fails here instead of being clicked without effect.
        for (int id : new int[] {R.id.sterilization_y, R.id.immune_y, R.id.worms_n}) {
            Screens.assertTappable(details, id);
        }
        click(details, R.id.sterilization_y);
        click(details, R.id.immune_y);
        click(details, R.id.worms_n);
        type(details, R.id.description_edit, "House trained, loves children.");
        click(details, R.id.rightTextView);
        AdoptPublishActivity publish = followTo(AdoptPublishActivity.class);
        type(publish, R.id.content, "Pepper needs a new home with a garden.");
        // The image picker and the location lookup are skipped: the activity's own callbacks are
        // called with a picture file and the fixed city from city().
        publish.onPickerImage(Uri.fromFile(Screens.pictureFile("pepper.png")));
        publish.onGetClientLocation(city(), false);
        click(publish, R.id.rightTextView);
        // Waits, up to a limit of 30, for publishing to close the screen; the message below then
        // carries the latest toast and any started activity, to show why it stayed open.
        Screens.waitFor(publish::isFinishing, 30);
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + nextStartedActivity(), publish.isFinishing());

        AdoptPetActivity list = launch(AdoptPetActivity.class);
        Screens.assertTappable(list, R.id.publish_adopt_layout);
        tapText(list, "Pepper");
        AdoptDetailActivity detail = followTo(AdoptDetailActivity.class);
        // The failure message is every text on the screen, so a missing description shows what was
        // there instead.
        assertNotNull(texts(detail.getWindow().getDecorView()), findText(detail, "House trained, loves children."));
    }

    @Test
    public void aRotatedAdoptionKeepsItsPetAndText() throws Exception {
        Account account = loginNewAccount("Spinner");
        Screens.addPet(account, "Biscuit", 103);
        tapText(launch(AdoptPetChoiceActivity.class), "Biscuit");
        AdoptPetPerfectInfoActivity details = followTo(AdoptPetPerfectInfoActivity.class);
        click(details, R.id.rightTextView);
        // The intent the details screen started is taken instead of following it, so the publish
        // activity can be built through a controller that can recreate it.
        android.content.Intent intent = nextStartedActivity();
        assertEquals(AdoptPublishActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AdoptPublishActivity> publish = Robolectric.buildActivity(AdoptPublishActivity.class, intent).setup();
        settle();
        type(publish.get(), R.id.content, "Biscuit is calm and gentle.");
        // Recreating the activity stands in for a rotation; the typed text must come back through
        // the activity's saved state.
        publish.recreate();
        settle();
        assertFalse(publish.get().isFinishing());
        assertNotNull(texts(publish.get().getWindow().getDecorView()), findText(publish.get(), "Biscuit is calm and gentle."));
    }

    /**
     * Builds the fixed city handed to onGetClientLocation, with its fields set directly and the
     * position in decimal degrees.
     */
    static ClientLocation city() {
        ClientLocation city = new ClientLocation();
        city.provinceId = 1;
        city.provinceName = "Beijing";
        city.cityId = 1;
        city.cityName = "Beijing";
        city.latitude = 39.908;
        city.longitude = 116.397;
        return city;
    }
}

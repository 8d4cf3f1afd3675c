/*
 * Drives the mating screens under Robolectric, much like adoption but with no details step: a
 * chosen pet leads straight to the publish screen. The first test publishes an offer, finds it in
 * the list by its text and opens its detail. The second checks that typed text survives recreation
 * of the publish screen. The third publishes two photos and checks that the detail's pager holds
 * both and opens on the first.
 */
package callara.client.android.petstar.ui.services.mate;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.view.ViewPager;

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
 * Job 4 of the pets part: a pet is offered for mating (chosen, a text, a photo and the city), then
 * found in the mating list and opened.
 */
public class MateJobTest extends AppTestCase {

    @Test
    public void userOffersAPetForMatingAndFindsItInTheList() throws Exception {
        Account account = loginNewAccount("Breeder");
        Screens.addPet(account, "Duke", 107);
        MatePetChoiceActivity choose = launch(MatePetChoiceActivity.class);
        tapText(choose, "Duke");
        MatePublishActivity publish = followTo(MatePublishActivity.class);
        type(publish, R.id.content, "Duke is looking for a Border Collie partner.");
        publish.onPickerImage(Uri.fromFile(Screens.pictureFile("duke.png")));
        publish.onGetClientLocation(city(), false);
        click(publish, R.id.rightTextView);
        // Waits, up to a limit of 30, for publishing to close the screen; the message below
        // carries the latest toast and any started activity to show why it stayed open.
        Screens.waitFor(publish::isFinishing, 30);
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + nextStartedActivity(), publish.isFinishing());

        MatePetActivity list = launch(MatePetActivity.class);
        Screens.assertTappable(list, R.id.publish_mate_layout);
        // Entries in the mating list are found by their text; the detail must then show the pet's
        // name.
        tapText(list, "Duke is looking for a Border Collie partner.");
        MateDetailActivity detail = followTo(MateDetailActivity.class);
        assertNotNull(texts(detail.getWindow().getDecorView()), findText(detail, "Duke"));
    }

    @Test
    public void aRotatedOfferKeepsItsPetAndText() throws Exception {
        Account account = loginNewAccount("Turner");
        Screens.addPet(account, "Rex", 107);
        tapText(launch(MatePetChoiceActivity.class), "Rex");
        // The intent the choice screen started is taken so the publish activity can be built
        // through a controller that can recreate it.
        android.content.Intent intent = nextStartedActivity();
        assertEquals(MatePublishActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MatePublishActivity> publish = Robolectric.buildActivity(MatePublishActivity.class, intent).setup();
        settle();
        type(publish.get(), R.id.content, "Rex likes long walks.");
        // Recreating the activity stands in for a rotation; the text must come back through saved
        // state.
        publish.recreate();
        settle();
        assertFalse(publish.get().isFinishing());
        assertNotNull(texts(publish.get().getWindow().getDecorView()), findText(publish.get(), "Rex likes long walks."));
    }

    /** An offer with two photos opens on its first photo. */
    @Test
    public void anOfferWithTwoPhotosOpensOnTheFirst() throws Exception {
        Account account = loginNewAccount("Pairer");
        Screens.addPet(account, "Max", 107);
        tapText(launch(MatePetChoiceActivity.class), "Max");
        MatePublishActivity publish = followTo(MatePublishActivity.class);
        type(publish, R.id.content, "Max would like a friend.");
        // Two picker callbacks in a row add two photos, in this order.
        publish.onPickerImage(Uri.fromFile(Screens.pictureFile("max-1.png")));
        publish.onPickerImage(Uri.fromFile(Screens.pictureFile("max-2.png")));
        publish.onGetClientLocation(city(), false);
        click(publish, R.id.rightTextView);
        Screens.waitFor(publish::isFinishing, 30);
        tapText(launch(MatePetActivity.class), "Max would like a friend.");
        MateDetailActivity detail = followTo(MateDetailActivity.class);
        // The pager sits inside the scroll_imgview view; a count of 2 shows both photos reached
        // the detail, and item 0 is the first one picked.
        ViewPager photos = (ViewPager) detail.findViewById(R.id.scroll_imgview).findViewById(R.id.ad_view_pager);
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals(0, photos.getCurrentItem());
    }

    /**
     * Builds the fixed city handed to onGetClientLocation, with the position in decimal degrees.
     */
    private static ClientLocation city() {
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

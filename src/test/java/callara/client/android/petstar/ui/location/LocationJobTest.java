/*
 * Drives the place-choosing screens. A location fix goes into ChoiceLocationActivity, the user
 * moves on to SearchLocationActivity to search, and the place picked there comes back to the
 * chooser as its own result intent. A second test runs a search alone and checks that the loading
 * view is hidden once the places have arrived. Both tests first log in a fresh account through the
 * AppTestCase helpers.
 */
package callara.client.android.petstar.ui.location;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.returnResult;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 4 of the devices part: a place is chosen from the places near the user, and another one is
 * found by searching. The map itself is not shown on these screens.
 */
public class LocationJobTest extends AppTestCase {

    @Test
    public void userChoosesANearbyPlaceAndSearchesAnother() throws Exception {
        loginNewAccount("Sender");
        ChoiceLocationActivity choose = launch(ChoiceLocationActivity.class);
        // Where the phone is, as the location service reports it.
        ClientLocation here = new ClientLocation();
        here.latitude = 39.9087;
        here.longitude = 116.3975;
        here.addr = "3 River Road";
        // The fix goes straight into the screen's location callback, and settle lets the nearby
        // places load before the list is read.
        choose.onGetClientLocation(here, false);
        settle();
        // The message is every text on the screen, so a failure shows what was listed instead.
        assertNotNull(texts(choose.getWindow().getDecorView()), findText(choose, "Lakeside Walking Trail"));

        click(choose, R.id.search_layout);
        SearchLocationActivity search = followTo(SearchLocationActivity.class);
        type(search, R.id.search_edit, "cafe");
        click(search, R.id.search_or_cancle_view);
        tapText(search, "Whiskers Cat Cafe");
        // Hands the search screen's result back to the chooser; the extra read below is the
        // chooser's own result intent, which it sets after that.
        returnResult(search, choose);
        settle();

        callara.client.android.library.entity.Location place = (callara.client.android.library.entity.Location)
                shadowOf(choose).getResultIntent().getSerializableExtra("data");
        // The address is the searched cafe's and not the 3 River Road fix, so it shows the search
        // pick, not a nearby place, became the result.
        assertEquals("12 Harbour Lane", place.address);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noSpinnerStaysOverThePlacesFound() throws Exception {
        loginNewAccount("Walker");
        SearchLocationActivity search = launch(SearchLocationActivity.class);
        type(search, R.id.search_edit, "dog");
        click(search, R.id.search_or_cancle_view);
        // A longer settle than usual gives the search results and the loading view time to finish
        // before they are checked.
        settle(80);
        assertNotNull(texts(search.getWindow().getDecorView()), findText(search, "Central Dog Run"));
        Screens.shot(search, "place-search-dog");
        // Read after the results are on screen, so a loading view left visible over them fails
        // here.
        assertFalse("a spinner stays over the places found", search.findViewById(R.id.loading_progress).isShown());
    }
}

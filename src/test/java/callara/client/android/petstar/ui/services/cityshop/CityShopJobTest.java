/*
 * Walks the shop screens from the main categories to one category's shops, a shop's detail and its
 * location screen. The test then returns to the still-live main screen and opens the search
 * screen, where typing a name must filter the results and hide the loading views. The shop names
 * checked are those the test account is shown.
 */
package callara.client.android.petstar.ui.services.cityshop;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;

import org.junit.Test;

/**
 * Job 5 of the pets part: the shop categories, a category's shops, a shop's detail and its place,
 * and a search by name.
 */
public class CityShopJobTest extends AppTestCase {

    @Test
    public void userBrowsesACategorySearchesAndOpensAShop() throws Exception {
        loginNewAccount("Shopper");
        ShopMainActivity main = launch(ShopMainActivity.class);
        tapText(main, "Pet hospitals");
        ShopListActivity list = followTo(ShopListActivity.class);
        assertNotNull(texts(list.getWindow().getDecorView()), findText(list, "Parkside Vets"));
        // The salon is absent from the hospitals list but is found by the search below, so the
        // list holds only the tapped category.
        assertNull(findText(list, "Fluffy Salon"));
        tapText(list, "Riverside Animal Clinic");
        ShopDetailActivity detail = followTo(ShopDetailActivity.class);
        assertNotNull(texts(detail.getWindow().getDecorView()), findText(detail, "12 River Road"));
        Screens.assertTappable(detail, R.id.address_layout);
        click(detail, R.id.address_layout);
        followTo(ShopDetailLocationActivity.class);

        // The main activity is still alive after the detail screens were opened, so its search
        // view is clicked directly, with no back navigation.
        Screens.assertTappable(main, R.id.search_view);
        click(main, R.id.search_view);
        SearchShopActivity search = followTo(SearchShopActivity.class);
        // the empty box's button reads Cancel
        Screens.assertTappable(search, R.id.search_or_cancle_view);
        type(search, R.id.search_edit, "salon");
        // Lets the search that typing starts finish before the results are read.
        settle();
        assertNotNull(texts(search.getWindow().getDecorView()), findText(search, "Fluffy Salon"));
        assertNull(findText(search, "Parkside Vets"));
        // with the results shown the spinner is gone
        assertFalse(search.findViewById(R.id.loading_progress).isShown());
        assertFalse(search.findViewById(R.id.loading_gif).isShown());
        // The test expects this tap, with text in the box, to close the search screen.
        click(search, R.id.search_or_cancle_view);
        assertTrue(search.isFinishing());
    }
}

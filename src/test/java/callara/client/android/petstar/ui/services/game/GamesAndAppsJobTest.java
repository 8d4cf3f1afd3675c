package callara.client.android.petstar.ui.services.game;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;

import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.CommerceScreens;
import callara.client.android.petstar.ui.services.app.AppActivity;

import org.junit.Test;

/** Job 9 of the pets part: the games list, a game's detail, and the apps list. */
public class GamesAndAppsJobTest extends AppTestCase {

    @Test
    public void userOpensAGameFromTheListAndSeesTheApps() throws Exception {
        loginNewAccount("Gamer");
        GameActivity games = launch(GameActivity.class);
        CommerceScreens.showAllRows((RecyclerView) games.findViewById(R.id.recycler_view));
        tapText(games, "Pet Salon");
        GameDetailActivity detail = followTo(GameDetailActivity.class);
        assertNotNull(findText(detail, "Pet Salon"));
        // a game to download shows its size in MB
        assertNotNull(texts(detail.getWindow().getDecorView()), findText(detail, "24M"));

        AppActivity apps = launch(AppActivity.class);
        assertNotNull(findText(apps, "Pet Diary"));
        assertNotNull(findText(apps, "Walk Tracker"));
    }
}

package callara.client.android.petstar.ui.services.game;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static org.junit.Assert.assertNotNull;

import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.ui.services.app.AppActivity;

import org.junit.Test;

/** Job 9 of the pets part: the games list, a game's detail, and the apps list. */
public class GamesAndAppsJobTest extends AppTestCase {

    @Test
    public void userOpensAGameFromTheListAndSeesTheApps() throws Exception {
        loginNewAccount("Gamer");
        GameActivity games = launch(GameActivity.class);
        tapText(games, "Catch the Ball");
        GameDetailActivity detail = followTo(GameDetailActivity.class);
        assertNotNull(findText(detail, "Catch the Ball"));

        AppActivity apps = launch(AppActivity.class);
        assertNotNull(findText(apps, "Pet Diary"));
        assertNotNull(findText(apps, "Walk Tracker"));
    }
}

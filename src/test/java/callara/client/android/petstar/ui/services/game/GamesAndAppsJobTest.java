package callara.client.android.petstar.ui.services.game;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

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
        // the game's name is the title, in the title bar
        View title = findText(detail, "Pet Salon");
        View bar = detail.findViewById(R.id.titleBar);
        int[] at = new int[2];
        int[] barAt = new int[2];
        title.getLocationInWindow(at);
        bar.getLocationInWindow(barAt);
        assertTrue(at[1] >= barAt[1] && at[1] + title.getHeight() <= barAt[1] + bar.getHeight());
        // a game to download shows its size in MB
        assertNotNull(texts(detail.getWindow().getDecorView()), findText(detail, "24M"));

        AppActivity apps = launch(AppActivity.class);
        assertNotNull(findText(apps, "Pet Diary"));
        assertNotNull(findText(apps, "Walk Tracker"));
    }
}

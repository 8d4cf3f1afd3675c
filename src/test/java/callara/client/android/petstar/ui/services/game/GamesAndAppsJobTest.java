/*
 * Two tests on the games and apps screens. The first opens a game from the list, checks that its
 * name sits inside the title bar and that its size shows, then opens the apps list. The second
 * runs a real download through FileDownloader's service: it checks the service is declared, binds
 * it and registers free space. It then taps the row's Download button and polls started activities
 * until a VIEW intent for an APK arrives. A local click waits out the app's double-tap guard
 * before every tap.
 */
package callara.client.android.petstar.ui.services.game;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.GameBean;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.CommerceScreens;
import callara.client.android.petstar.ui.services.app.AppActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Job 9 of the pets part: the games list, a game's detail, and the apps list. */
public class GamesAndAppsJobTest extends AppTestCase {

    @Test
    public void userOpensAGameFromTheListAndSeesTheApps() throws Exception {
        loginNewAccount("Gamer");
        GameActivity games = launch(GameActivity.class);
        // Lays out every row, so that text on rows below the screen can be found and tapped.
        CommerceScreens.showAllRows((RecyclerView) games.findViewById(R.id.recycler_view));
        tapText(games, "Pet Salon");
        GameDetailActivity detail = followTo(GameDetailActivity.class);
        // the game's name is the title, in the title bar
        View title = findText(detail, "Pet Salon");
        View bar = detail.findViewById(R.id.titleBar);
        // Compares window positions: the title's top must be at or below the bar's top and its
        // bottom at or above the bar's bottom, so it lies inside the bar vertically.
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

    /** Download on a game's row fetches its APK, and the system is asked to install it. */
    @Test
    public void userDownloadsAGameFromTheListAndIsAskedToInstallIt() throws Exception {
        loginNewAccount("Player");
        Application app = RuntimeEnvironment.getApplication();
        // the system binds only a service the app declares
        assertNotNull("the downloader's service is not declared", app.getPackageManager()
                .resolveService(new Intent(app, FileDownloadService.SeparateProcessService.class), 0));
        CommerceScreens.bindDownloadService();
        // Gives the shadow file system at "/" 100000 blocks in every count, so the downloader's
        // free-space check passes.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // room for the download
        GameActivity games = launch(GameActivity.class);
        RecyclerView list = (RecyclerView) games.findViewById(R.id.recycler_view);
        CommerceScreens.showAllRows(list);
        // Climbs from the text until the direct child of the RecyclerView, which is the whole row,
        // so the button is looked up in this game's row only.
        View row = (View) findText(games, "Pet Salon").getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        assertEquals("Download", ((TextView) row.findViewById(R.id.download_button)).getText().toString());
        click(row, R.id.download_button);

        Intent install = null;
        // Polls up to 100 rounds of settle(5), draining every started intent each round, and stops
        // once a VIEW intent is seen; if one round holds several, the last one is kept.
        for (int i = 0; i < 100 && install == null; i++) {
            settle(5);
            for (Intent started = nextStartedActivity(); started != null; started = nextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(started.getAction())) {
                    install = started;
                }
            }
        }
        assertNotNull("the system was not asked to install the game", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path is the downloaded file; a non-zero length shows bytes were
        // written to it.
        File apk = new File(install.getData().getPath());
        assertTrue(apk + " is empty", apk.length() > 0);
        // the row's progress ran to the end, and it shows the install step
        for (Object item : ((CommonRcvAdapter<?>) list.getAdapter()).getData()) {
            GameBean game = (GameBean) item;
            if ("Pet Salon".equals(game.name)) {
                assertEquals(100, game.downloadProgress);
            }
        }
        // Lays out the rows again, so the row's new label can be found.
        CommerceScreens.showAllRows(list);
        assertNotNull(texts(games.getWindow().getDecorView()), findText(games, "Install"));
    }

    /** Taps the view of the row as a person would, clear of the app's guard against double taps. */
    private static void click(View row, int id) {
        CommerceScreens.waitOutDoubleTapGuard();
        // performClick returns true only when a click listener ran, so a button with no listener
        // fails here.
        assertTrue(row.findViewById(id).performClick());
        settle();
    }
}

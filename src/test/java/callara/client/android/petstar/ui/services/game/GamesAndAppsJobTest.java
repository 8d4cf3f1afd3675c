package callara.client.android.petstar.ui.services.game;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.CommerceScreens;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.services.app.AppActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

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

    /** Download on a game's row fetches its APK, and the system is asked to install it. */
    @Test
    public void userDownloadsAGameFromTheListAndIsAskedToInstallIt() throws Exception {
        loginNewAccount("Player");
        Application app = RuntimeEnvironment.getApplication();
        // the system binds only a service the app declares
        assertNotNull("the downloader's service is not declared", app.getPackageManager()
                .resolveService(new Intent(app, FileDownloadService.SeparateProcessService.class), 0));
        CommerceScreens.bindDownloadService();
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // room for the download
        GameActivity games = launch(GameActivity.class);
        RecyclerView list = (RecyclerView) games.findViewById(R.id.recycler_view);
        CommerceScreens.showAllRows(list);
        View row = (View) findText(games, "Pet Salon").getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        assertEquals("Download", ((TextView) row.findViewById(R.id.download_button)).getText().toString());
        click(row, R.id.download_button);

        Intent install = null;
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
        File apk = new File(install.getData().getPath());
        assertTrue(apk + " is empty", apk.length() > 0);
        // the row's progress ran to the end, and it shows the install step
        for (Object item : ((CommonRcvAdapter<?>) list.getAdapter()).getData()) {
            GameBean game = (GameBean) item;
            if ("Pet Salon".equals(game.name)) {
                assertEquals(100, game.downloadProgress);
            }
        }
        CommerceScreens.showAllRows(list);
        assertNotNull(texts(games.getWindow().getDecorView()), findText(games, "Install"));
    }

    /** Another game's download fails while a game's detail is open: that game's screen stays as it was. */
    @Test
    public void anotherGamesFailedDownloadLeavesTheOpenGameAsItWas() throws Exception {
        Account account = loginNewAccount("Watcher");
        CommerceScreens.bindDownloadService();
        // on a device the service runs in its own process; here, a second start of it in the test JVM
        // takes over the message flow the app's downloader set up once, so hand it back
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // room for the download
        // Pet Salon (game 3) opened from a link, with no games list behind it
        GameDetailActivity detail = launch(GameDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class).putExtra("gameId", 3L));
        settle();
        TextView button = (TextView) detail.findViewById(R.id.download_button);
        assertEquals("Download", button.getText().toString());

        GameBean other = new GameBean();
        other.id = 99;
        other.downloadUrl = "http://www.web-release.example/games/no-longer-served.apk";
        GameDownloadEvent event = new GameDownloadEvent(other);
        DownloadController.getInstance().download(other.downloadUrl,
                account.getGameStoreManager().getTempDownloadFile(other.downloadUrl).getAbsoluteFile(), event);
        Screens.waitFor(() -> event.isError, 30);
        assertTrue("the other game's download did not fail", event.isError);
        assertEquals("Download", button.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Taps the view of the row as a person would, clear of the app's guard against double taps. */
    private static void click(View row, int id) {
        CommerceScreens.waitOutDoubleTapGuard();
        assertTrue(row.findViewById(id).performClick());
        settle();
    }
}

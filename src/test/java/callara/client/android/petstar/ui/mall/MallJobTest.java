/*
 * Checks the main screen's mall tab against the mall data from StandInServer. It covers the item
 * lists and their row layouts, the deal countdown and the banner. Taps on goods, topics, the
 * banner and the cart must open PublicWebViewActivity with the right url. Started activities are
 * only queued, so each check drains the queue until it reaches the web screen. openedPage then
 * fetches that screen's url over HTTP to prove the page exists and returns its HTML. Taps that
 * follow each other wait out the app's double-tap guard first.
 */
package callara.client.android.petstar.ui.mall;

import static callara.client.android.petstar.ui.face.CommerceScreens.showAllRows;
import static callara.client.android.petstar.ui.face.CommerceScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.CommerceScreens;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.MallFragment;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The mall tab of the main screen: its banner and each kind of item list the mall page sends,
 * and a tap on goods opening the goods page for this user.
 */
public class MallJobTest extends AppTestCase {

    @Test
    public void theMallTabShowsItsItemListsAndOpensGoods() throws Exception {
        Account me = loginNewAccount("Milo");

        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_tab_mall);
        MallFragment mall = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MallFragment) {
                mall = (MallFragment) fragment;
            }
        }
        assertNotNull("the mall tab shows no mall", mall);
        settle();

        RecyclerView list = (RecyclerView) mall.getView().findViewById(R.id.recycler_view);
        // The adapter holds eight entries, one per kind of item list.
        assertEquals(8, ((CommonRcvAdapter<?>) list.getAdapter()).getDataCount());
        // The rows are shown before their texts are read, since texts leaves out rows that are not
        // shown.
        showAllRows(list);
        List<String> shown = texts(list);
        // One title of each of the eight kinds of item list.
        for (String title : new String[] {"Cat corner", "Walk time", "Bath and grooming", "Treats",
                "Beds and houses", "Swap your coins", "Health care"}) {
            // Seven titles are checked by name; the eighth kind, which lists goods, is checked by
            // its goods and price below.
            assertTrue(title + " not in " + shown, shown.contains(title));
        }
        // The list kind names its goods and their prices in coins.
        assertTrue(shown.toString(), shown.contains("Chew toy") && shown.contains("300"));

        // The deal of the day counts down in one row beside its title: days, hours, minutes, seconds.
        View title = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.time_layout);
        ViewGroup time = (ViewGroup) title;
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) time).getOrientation());
        int[] order = {R.id.day, R.id.hour, R.id.minute, R.id.second};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], time.getChildAt(i).getId());
        }
        // The day count has to be a plain number for parseInt; fewer than 3 days must remain.
        int days = Integer.parseInt(((TextView) time.findViewById(R.id.day)).getText().toString());
        assertTrue(days + " days left", days < 3);
        TextView dealTitle = (TextView) ((View) time.getParent()).findViewById(R.id.left_title);
        assertEquals("Deal of the day", dealTitle.getText().toString());
        // The vertical centres of the deal title and the countdown may differ by at most 2 pixels.
        assertEquals(dealTitle.getTop() + dealTitle.getHeight() / 2, time.getTop() + time.getHeight() / 2, 2);

        // The deal of the day, the first list, opens its goods page with the user's id.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();
        settle();
        Intent started = nextStartedActivity();
        // Other screens may be queued before the web screen, so intents are skipped until
        // PublicWebViewActivity appears or the queue runs out.
        while (started != null && !PublicWebViewActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = nextStartedActivity();
        }
        assertNotNull("no goods page was opened", started);
        String url = started.getStringExtra("url");
        // Only the start of the url is fixed; it must end its query with this user's uid.
        assertTrue(url, url.startsWith("http://www.web-release.example/mall/goods/1001.html?uid=" + me.getUid()));

        // The Cat corner's "More for cats" opens its page.
        CommerceScreens.waitOutDoubleTapGuard();
        // tapText is not used here, so that a missing "More for cats" fails on a null rather than
        // inside the helper.
        assertTrue(Screens.findText(list, "More for cats").performClick());
        settle();
        started = nextStartedActivity();
        assertNotNull("More for cats opened nothing", started);
        assertEquals(PublicWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://www.web-release.example/mall/topic/cats.html", started.getStringExtra("url"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachMallRowShowsItsPicturesWholeInItsRows() throws Exception {
        loginNewAccount("Mia");
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = (RecyclerView) openMallTab(main).findViewById(R.id.recycler_view);
        // Each entry gives a row title and its pictures as "left top width height" in quarters of
        // the row width; for example "0 0 2 2" is a picture at the row's left and top that is half
        // the row wide and half the row wide tall.
        String[][] grids = {
                {"Cat corner", "0 0 2 1, 2 0 2 1, 0 1 2 1, 2 1 2 1"},
                {"Walk time", "0 0 2 2, 2 0 2 1, 2 1 2 1"},
                {"Beds and houses", "0 0 1 1, 1 0 1 1, 2 0 1 1, 3 0 1 1"},
                {"Health care", "0 0 2 1, 2 0 1 1, 3 0 1 1, 0 1 2 1, 2 1 1 1, 3 1 1 1"}};
        for (String[] grid : grids) {
            View row = rowTitled(list, grid[0]);
            // Scrolls by the row's top, which brings the row to the top of the list before it is
            // measured.
            list.scrollBy(0, row.getTop());
            // Waits, with a limit of 10, until every shown picture in the row has its image.
            Screens.waitFor(() -> painted(row), 10);
            // The pictures fade in from the first frame drawn.
            Screens.shot(main, "mall-" + grid[0]);
            settle(10);
            Screens.shot(main, "mall-" + grid[0]);
            // The row title doubles as the assertion message, so a failure names the row whose
            // layout is off.
            assertEquals(grid[0], grid[1], quarters(row));
        }
    }

    /** The mall banner opens on its first advert: a tap on the banner shown opens that advert's page. */
    @Test
    public void theMallBannerStartsOnItsFirstAdvert() throws Exception {
        loginNewAccount("Moe");
        ViewGroup ads = (ViewGroup) openMallTab(launch(MainActivity.class)).findViewById(R.id.ad_view_pager);
        assertTrue(ads.getWidth() > 0);
        for (int i = 0; i < ads.getChildCount(); i++) {
            // The banner page whose left edge equals the pager's scroll offset is the one on
            // screen, so only that page's picture is tapped.
            if (ads.getChildAt(i).getLeft() == ads.getScrollX()) {
                ads.getChildAt(i).findViewById(R.id.img).performClick();
            }
        }
        Intent started = nextStartedActivity();
        while (started != null && !PublicWebViewActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = nextStartedActivity();
        }
        assertNotNull("the banner opened nothing", started);
        assertEquals("http://www.web-release.example/mall/topic/food.html", started.getStringExtra("url"));
    }

    /** The mall tab's page, opened with a tap on its tab. */
    private static View openMallTab(MainActivity main) {
        click(main, R.id.main_tab_mall);
        settle();
        // Takes the first MallFragment among the fragments; get throws if the tab created none.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MallFragment).findFirst().get().getView();
    }

    private static View rowTitled(RecyclerView list, String title) {
        // The loop has no bound of its own; it returns the first row whose texts include the
        // title.
        for (int i = 0; ; i++) {
            View row = CommerceScreens.row(list, i);
            if (Screens.findText(row, title) != null) {
                return row;
            }
        }
    }

    /**
     * A row shows at most these six pictures; rows with fewer leave the other ids missing or
     * hidden.
     */
    private static final int[] ICONS = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6};

    /** Whether each of the row's shown pictures has its image. */
    private static boolean painted(View row) {
        for (int id : ICONS) {
            View icon = row.findViewById(id);
            // Pictures that are missing or not shown are skipped; any shown picture without an
            // image makes the row unpainted.
            if (icon != null && icon.isShown() && !((FrescoImageView) icon).getHierarchy().hasImage()) {
                return false;
            }
        }
        return true;
    }

    /** Each shown picture's left, top, width and height in quarters of the row's width. */
    private static String quarters(View row) {
        // For a row 1080 pixels wide a quarter is 270, so a picture 540 pixels wide measures 2.
        float quarter = row.getWidth() / 4f;
        int[] firstAt = new int[2];
        // Tops are measured from the first picture's top, so the row's own place in the window
        // does not matter; lefts are taken from the window's left edge.
        row.findViewById(R.id.icon1).getLocationInWindow(firstAt);
        StringBuilder grid = new StringBuilder();
        for (int id : ICONS) {
            View icon = row.findViewById(id);
            if (icon != null && icon.isShown()) {
                int[] at = new int[2];
                icon.getLocationInWindow(at);
                // Each value is rounded to whole quarters, so offsets of a few pixels do not
                // change the string.
                grid.append(grid.length() > 0 ? ", " : "").append(Math.round(at[0] / quarter)).append(' ')
                        .append(Math.round((at[1] - firstAt[1]) / quarter)).append(' ')
                        .append(Math.round(icon.getWidth() / quarter)).append(' ')
                        .append(Math.round(icon.getHeight() / quarter));
            }
        }
        return grid.toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMallsLinksOpenPagesOfTheirGoods() throws Exception {
        loginNewAccount("Nala");
        MainActivity main = launch(MainActivity.class);
        View mall = openMallTab(main);
        RecyclerView list = (RecyclerView) mall.findViewById(R.id.recycler_view);
        showAllRows(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();
        // The goods page's HTML must carry the goods' name and price.
        String goods = openedPage("mall-goods-page");
        assertTrue(goods, goods.contains("Chicken dog food, 2 kg: \u00a519.90"));
        CommerceScreens.waitOutDoubleTapGuard();
        Screens.tapText(list, "More for cats");
        String cats = openedPage("mall-cats-page");
        assertTrue(cats, cats.contains("Salmon cat food: \u00a515.90") && cats.contains("Feather wand"));
        CommerceScreens.waitOutDoubleTapGuard();
        ((TitleBar) mall.findViewById(R.id.titleBar)).getRightView().performClick();
        assertTrue(openedPage("mall-cart-page").contains("Shopping cart"));
    }

    /** The page that the web screen the app opened loads, fetched as the device's web engine would. */
    private static String openedPage(String shot) throws Exception {
        settle();
        PublicWebViewActivity screen = followTo(PublicWebViewActivity.class);
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.webLayout)).getChildAt(0);
        // Fetches the last url the web view was asked to load, so this fails if the page does not
        // exist on the server.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Anything but HTTP 200 fails, with the url as the message.
        assertEquals(page.getURL().toString(), 200, page.getResponseCode());
        String html = IOUtils.toString(page.getInputStream(), StandardCharsets.UTF_8);
        // the engine hands the page's title to the screen's title bar
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        // Lets the screen update its title bar before the screenshot is taken.
        settle(1);
        Screens.shot(screen, shot);
        return html;
    }
}

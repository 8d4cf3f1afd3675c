/*
 * Drives the main screen as a logged-in user: each test logs in a new account, launches
 * MainActivity, taps tabs or runs commands, lets the looper settle and then reads what is on
 * screen. Tab fragments are found by the tag main_tab_ plus their index, and shownTexts gathers
 * the visible texts of a view tree for the checks. Beyond loading each tab, the tests cover news
 * tags, the friends command, joining a circle, the Me tab's order row and title bar, and the show
 * tab's page titles.
 */
package callara.client.android.petstar.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main screen's five tabs, each opened from the bottom bar and loading its data from the
 * stand-in server.
 */
public class MainTabsJobTest extends AppTestCase {

    /**
     * The order matters: index i is the bar button for the fragment tagged main_tab_i and for the
     * text LOADED[i].
     */
    private static final int[] TABS = {R.id.main_tab_show, R.id.main_tab_news, R.id.main_tab_mall,
            R.id.main_tab_services, R.id.main_tab_me};

    /**
     * A text each tab shows from the server's data; the services tab's entries are the app's own
     * (its advert comes from the cache, which the chat socket's advert notice fills).
     */
    private static final String[] LOADED = {"Dogs", "Ten signs your dog is happy", "Deal of the day", "Expert help", "Tabby"};

    @Test
    public void eachTabOpensAndLoadsItsData() throws Exception {
        // The nickname given here is the text the Me tab, the last one, is expected to show.
        loginNewAccount("Tabby");
        MainActivity main = launch(MainActivity.class);
        for (int i = 0; i < TABS.length; i++) {
            Thread.sleep(700); // the bar takes no second tap within 666 ms
            click(main, TABS[i]);
            settle(60);
            // The fragment is looked up by tag, so a tab that was never added gives null and fails
            // on the next line.
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("main_tab_" + i);
            assertTrue(fragment.isVisible());
            List<String> texts = shownTexts(fragment.getView());
            // The message names the fragment and lists every shown text, so a failure tells what
            // appeared instead.
            assertTrue(fragment.getClass().getSimpleName() + " shows " + texts, texts.contains(LOADED[i]));
        }
    }

    @Test
    public void aNewsTagShowsItsNewsAndTheTagStripComesToRest() throws Exception {
        loginNewAccount("Reader");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_tab_news);
        settle(60);
        View news = main.getSupportFragmentManager().findFragmentByTag("main_tab_1").getView();
        // Assumes every child of the tag strip is a TextView; a child of another type would fail
        // the cast.
        RecyclerView strip = (RecyclerView) news.findViewById(R.id.recycle_view);
        View health = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            if ("Health".equals(((TextView) strip.getChildAt(i)).getText().toString())) {
                health = strip.getChildAt(i);
            }
        }
        // performClick returns true only when a click listener was set and ran.
        assertTrue("no Health tag in the strip", health != null && health.performClick());
        settle(60);

        // The strip must have stopped scrolling after the tag was chosen, rather than be left
        // dragging or settling.
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, strip.getScrollState());
        List<String> texts = shownTexts(news);
        assertTrue(texts.toString(), texts.contains("When to take your cat to the vet"));
    }

    /** The app's command for the friends' posts opens the show tab on its moments page. */
    @Test
    public void theFriendsCommandOpensTheMomentsPage() throws Exception {
        loginNewAccount("Follower");
        MainActivity main = launch(MainActivity.class);
        // True means the handler recognised and ran the command.
        assertTrue(new YourPetCommandHandlers(main).executeCommand("youchong://share/friend"));
        settle(60);
        View show = main.getSupportFragmentManager().findFragmentByTag("main_tab_0").getView();
        // Page 2 of the show tab's pager is the moments page.
        assertEquals(2, ((ViewPager) show.findViewById(R.id.view_pager_shared)).getCurrentItem());
    }

    /** A user in no circle yet joins one: the moments page lists it at once under the user's circles. */
    @Test
    public void aFirstCircleJoinedIsListedOnTheMomentsPage() throws Exception {
        loginNewAccount("Joiner");
        MainActivity main = launch(MainActivity.class);
        // The show tab is tab 0 and is present after launch without a tap; its pager is then moved
        // straight to the moments page without a smooth scroll.
        View show = main.getSupportFragmentManager().findFragmentByTag("main_tab_0").getView();
        ((ViewPager) show.findViewById(R.id.view_pager_shared)).setCurrentItem(2, false);
        settle(60);
        // The circle is already shown somewhere on the page while the user's own list is still
        // empty.
        assertTrue(shownTexts(show).contains("Dog Lovers"));
        assertTrue(shownTexts(show.findViewById(R.id.mine_list_view)).isEmpty());

        // The circle with id 1 is the one the later check expects to find as Dog Lovers.
        MomentsDetailActivity circle = launch(MomentsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("momentsId", 1L));
        click(circle, R.id.join_btn);
        settle();
        // The same show view, never reopened, must now list the circle.
        List<String> mine = shownTexts(show.findViewById(R.id.mine_list_view));
        assertTrue(mine.toString(), mine.contains("Dog Lovers"));
    }

    /** The Me tab's shop orders row opens the app's order list. */
    @Test
    public void theShopOrdersRowOpensTheOrderList() throws Exception {
        loginNewAccount("Buyer");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_tab_me);
        settle(60);
        // Drains activities started while opening the tab, so the next one read belongs to the
        // row.
        while (nextStartedActivity() != null) {
            // only what the row starts counts
        }
        View me = main.getSupportFragmentManager().findFragmentByTag("main_tab_4").getView();
        assertTrue(me.findViewById(R.id.shop_order_layout).performClick());
        settle();
        Intent started = nextStartedActivity();
        assertNotNull("the row opened nothing", started);
        assertEquals(PublicWebViewActivity.class.getName(), started.getComponent().getClassName());
        // The order list opens in the web view with exactly the address WebUrlConfig builds.
        assertEquals(WebUrlConfig.getOrderListWebUrl(), started.getStringExtra("url"));
    }

    /** The Me tab's title bar, built from its layout, holds one bar. */
    @Test
    public void theMeTabsTitleBarHoldsOneBar() throws Exception {
        loginNewAccount("Single");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_tab_me);
        settle(60);
        ViewGroup titleBar = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("main_tab_4").getView()
                .findViewById(R.id.titleBar);
        assertEquals(1, titleBar.getChildCount());
    }

    /** The show tab's page titles stand out from the dark title bar they are drawn on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShowTabsPageTitlesCanBeRead() throws Exception {
        loginNewAccount("Viewer");
        MainActivity main = launch(MainActivity.class);
        View show = main.getSupportFragmentManager().findFragmentByTag("main_tab_0").getView();
        View strip = show.findViewById(R.id.pager_tabstrip_shared);
        // The first child of the strip holds one title view per page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertTrue("the titles run past the strip", tabs.getWidth() <= strip.getWidth());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = (TextView) tabs.getChildAt(i);
            assertTrue(title.getText().length() > 0);
            // The measured width of the title text must fit within the view's width minus its
            // padding.
            assertTrue(title.getText() + " is cut", title.getPaint().measureText(title.getText().toString())
                    <= title.getWidth() - title.getTotalPaddingLeft() - title.getTotalPaddingRight());
            // For example, a white title gives 1.0 against 0.2 for the bar colour, a difference of
            // 0.8 that passes, while a grey of 0x666666 gives 0.4 and fails.
            assertTrue(Integer.toHexString(title.getCurrentTextColor()),
                    Math.abs(luminance(title.getCurrentTextColor()) - luminance(0xff333333)) > 0.4);
        }
    }

    private static double luminance(int color) {
        // A weighted sum of red, green and blue whose weights add up to 1, divided by 255, so the
        // result runs from 0 for black to 1 for white.
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view not shown, because it or an ancestor is hidden, drops out with its whole subtree.
        if (view == null || !view.isShown()) {
            return;
        }
        // Texts are gathered depth first in tree order, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

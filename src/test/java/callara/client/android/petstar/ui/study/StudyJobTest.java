/*
 * Tests open study articles and check each one through the page text its web view was given. One
 * test collects an article on its detail screen and reopens it from the favourites list. Another
 * runs three app commands that differ in article id and show type, and each must open its own kind
 * of screen. The third sends a review on an article and finds it on a separately launched reviews
 * screen.
 */
package callara.client.android.petstar.ui.study;

import static callara.client.android.petstar.ui.shares.SocialSteps.webShows;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.news.NewsReviewActivity;
import callara.client.android.petstar.ui.person.me.MyFavoritesActivity;
import callara.client.android.petstar.ui.shares.SocialSteps;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 5 of the social part: study articles open from the user's favourites and from the app's
 * commands, each on the screen of its kind.
 */
public class StudyJobTest extends AppTestCase {

    @Test
    public void aCollectedArticleOpensFromFavourites() throws Exception {
        loginNewAccount("Ida");
        // The screen finds its article through the newsId extra, a long, and the page it loads
        // must hold the article's title.
        StudyDetailActivity article = launch(StudyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudyDetailActivity.class).putExtra("newsId", 2001L));
        assertTrue(webShows(article, "Pet first aid: the basics"));
        // Tapping the collect view adds the article to the favourites that the next screen lists.
        click(article, R.id.news_collected);

        MyFavoritesActivity favourites = launch(MyFavoritesActivity.class);
        // The row is found among the list's drawn rows by the article's full title.
        clickRow(favourites, R.id.favorites_recycler_view, "Pet first aid: the basics");
        StudyDetailActivity opened = followTo(StudyDetailActivity.class);
        assertTrue(webShows(opened, "Pet first aid: the basics"));
    }

    @Test
    public void commandsOpenEachKindOnItsScreen() throws Exception {
        loginNewAccount("Jon");
        Activity from = launch(MyFavoritesActivity.class);
        // The handlers are built on an open screen, from which each command starts the screen it
        // names.
        YourPetCommandHandlers commands = new YourPetCommandHandlers(from);

        // The show type picks the screen: 1 the detail screen, 2 the image-and-text screen, 3 the
        // video screen, as the check after each command shows.
        assertTrue(commands.executeCommand("youchong://school/newsInfo?newsId=2004&showType=1"));
        assertTrue(webShows(followTo(StudyDetailActivity.class), "How much should my pet eat?"));
        assertTrue(commands.executeCommand("youchong://school/newsInfo?newsId=2002&showType=2"));
        assertTrue(webShows(followTo(StudyImageTextActivity.class), "Reading your cat's body language"));
        assertTrue(commands.executeCommand("youchong://school/newsInfo?newsId=2003&showType=3"));
        assertTrue(webShows(followTo(StudyVideoDetailActivity.class), "Video lesson: sit and stay"));
    }

    @Test
    public void aReviewOfAnArticleIsListedUnderIt() throws Exception {
        loginNewAccount("Kim");
        StudyDetailActivity article = launch(StudyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudyDetailActivity.class).putExtra("newsId", 2001L));
        // Tapping the input view opens the comment bar that sendComment types into.
        click(article, R.id.input_view);
        SocialSteps.sendComment(article, "Good to know");
        // The reviews screen is launched on its own for the same article, so it lists the reviews
        // it loads itself, not any held by the article screen.
        NewsReviewActivity reviews = launch(NewsReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsReviewActivity.class).putExtra("newsId", 2001L));
        assertTrue(SocialSteps.shows(reviews, "Good to know"));
    }

    /** Taps the row of the list that shows the text. */
    private static void clickRow(Activity activity, int listId, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Only rows laid out as the list's children are searched, so the wanted row must already
        // be drawn.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (contains(row, text)) {
                // The tap goes to the row itself, not to the text inside it.
                assertTrue(row.performClick());
                settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean contains(View view, String text) {
        // Unlike SocialSteps.find, visibility is not checked, so hidden text in a row also
        // matches.
        if (view instanceof android.widget.TextView) {
            return text.equals(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

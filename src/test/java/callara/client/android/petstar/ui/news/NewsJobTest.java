/*
 * Drives the news screens end to end under Robolectric. It covers categories and their saved
 * order, the lists and headline banner, and article, picture and video details. It also covers
 * reviews with their replies, and search with its history. Each test logs in a fresh account,
 * launches or follows into activities, and checks them through their views or by asking
 * NewsController directly through SocialSteps.call via the helpers at the bottom. The tests in
 * NATIVE graphics mode, most of them on a fixed 360 by 640 dp mdpi screen, also check places in
 * pixels and save shots with Screens.shot. The category test relies on the order of
 * AsyncQueueExecutor's queue to know when the save has run.
 */
package callara.client.android.petstar.ui.news;

import static callara.client.android.petstar.ui.shares.SocialSteps.account;
import static callara.client.android.petstar.ui.shares.SocialSteps.call;
import static callara.client.android.petstar.ui.shares.SocialSteps.clickText;
import static callara.client.android.petstar.ui.shares.SocialSteps.sendComment;
import static callara.client.android.petstar.ui.shares.SocialSteps.shows;
import static callara.client.android.petstar.ui.shares.SocialSteps.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.news.adapter.NewsCateAdapter;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.shares.SocialSteps;
import callara.client.android.petstar.ui.shares.SocialSteps.Call;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.executor.AsyncQueueExecutor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 4 of the social part: the news categories (add, remove, reorder), the lists, an article's,
 * a picture story's and a video's detail, reviews and search.
 */
public class NewsJobTest extends AppTestCase {

    @Test
    public void categoriesListsDetailsReviewsAndSearch() throws Exception {
        loginNewAccount("Hal");

        // Categories: add Food, remove Training, move Videos before Health; back saves the order.
        NewsCatesListBean cates = cates(false);
        // The category screen gets the categories just read and the id of the one selected.
        NewsCategoryActivity category = launch(NewsCategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsCategoryActivity.class).putExtra("categoryId", 1L)
                        .putExtra("cates", cates));
        clickText(category, "Food");
        settle(50); // the app takes taps at least 666 ms apart
        RecyclerView grid = (RecyclerView) category.findViewById(R.id.recycler_view);
        NewsCateAdapter adapter = (NewsCateAdapter) grid.getAdapter();
        // Positions are looked up by category id each time, since adding or removing items shifts
        // them.
        int training = adapter.getPositionForId(3);
        assertTrue(grid.findViewHolderForAdapterPosition(training).itemView.performLongClick());
        settle(50);
        // The position of id 3 is looked up again after the long press and settle, rather than
        // reusing the earlier value.
        assertTrue(grid.findViewHolderForAdapterPosition(adapter.getPositionForId(3)).itemView
                .findViewById(R.id.delete).performClick());
        settle();
        // Moves the item with id 7 to the position of the item with id 2, straight through the
        // adapter.
        adapter.move(adapter.getPositionForId(7), adapter.getPositionForId(2));
        category.onBackPressed();
        settle();
        // Leaving queues the save on the app's shared background queue, busy here with other work
        // until the screen has closed; the save must still run, and the next load waits for it.
        final CountDownLatch busy = new CountDownLatch(1);
        // This task holds the queue until busy is counted down, or for 20 seconds at most, so the
        // save queued by the next back waits behind it.
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    busy.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt fails the test instead of quietly releasing the queue.
                    throw new AssertionError(e);
                }
            }
        });
        category.onBackPressed();
        settle();
        // The queue is released only after settle, so the screen has already closed while the save
        // was still waiting.
        busy.countDown();
        // A no-op task queued after the save: the test relies on the queue running tasks in the
        // order given, so this count-down within 20 seconds means the save has run.
        final CountDownLatch saved = new CountDownLatch(1);
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saved.countDown();
            }
        });
        assertTrue("the order was not saved", saved.await(20, TimeUnit.SECONDS));
        // cates(true) reads the saved list: Food is added at the end, Training is gone, and Videos
        // is ahead of Health.
        assertEquals("[Headlines, Videos, Health, Food]", names(cates(true).defaultList).toString());

        // The news screen shows the categories and the first one's news.
        NewsActivity news = launch(NewsActivity.class);
        assertTrue(shows(news, "Headlines"));
        assertTrue(shows(news, "Ten signs your dog is happy"));
        // The banner above the list shows the same story's title: the row is the list's own.
        RecyclerView rows = (RecyclerView) SocialSteps.rowShowing(news, "Ten signs your dog is happy").getParent();
        // rowShowing may land on any view showing the title, so its parent is taken as the list,
        // and the loop below picks the child whose own title view matches.
        View row = null;
        // The loop stops at the first match; children with no tv_news_title give a null title and
        // are skipped.
        for (int i = 0; row == null && i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.tv_news_title);
            row = title != null && "Ten signs your dog is happy".equals(title.getText().toString()) ? rows.getChildAt(i) : null;
        }
        SocialSteps.assertInOneLine(row, R.id.tv_news_title, R.id.img_pic);
        SocialSteps.assertInOneLine(row, R.id.tv_time, R.id.tv_count);
        // A left of 0 would put the title flush against the screen's left edge.
        assertTrue("the title touches the screen's edge", SocialSteps.place(row.findViewById(R.id.tv_news_title)).left > 0);

        // An article, a picture story and a video open with their content.
        NewsDetailActivity article = launch(NewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("newsId", 1004L));
        // Each detail screen is launched straight from its news id; the article is checked through
        // its web content, the others through their views.
        assertTrue(SocialSteps.webShows(article, "When to take your cat to the vet"));
        NewsImageTextActivity pictures = launch(NewsImageTextActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsImageTextActivity.class).putExtra("newsId", 1002L));
        assertTrue(shows(pictures, "Biscuit waits for his walk."));
        NewsVideoDetailActivity video = launch(NewsVideoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsVideoDetailActivity.class).putExtra("newsId", 1010L));
        assertTrue(shows(video, "A puppy meets the sea"));

        // A review from the article, then its list.
        click(article, R.id.input_view);
        sendComment(article, "Very useful, thank you");
        // Read back from the controller, the article must have exactly this one review.
        List<NewsReviewBean> reviews = reviews(1004L);
        assertEquals(1, reviews.size());
        assertEquals("Very useful, thank you", reviews.get(0).content);
        NewsReviewActivity reviewList = launch(NewsReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsReviewActivity.class).putExtra("newsId", 1004L));
        assertTrue(shows(reviewList, "Very useful, thank you"));
        View reviewRow = SocialSteps.rowShowing(reviewList, "Very useful, thank you");
        SocialSteps.assertInOneLine(reviewRow, R.id.icon, R.id.name, R.id.like);
        SocialSteps.assertRightOf(reviewRow, R.id.receive_content, R.id.icon);
        // The like label must read the pet_text_1074 format filled in with 0 for the review just
        // written.
        assertEquals(reviewList.getString(R.string.pet_text_1074, 0), ((TextView) reviewRow.findViewById(R.id.like)).getText().toString());
        // A reply to it through the review's reply button.
        tapText(reviewList, reviewList.getString(R.string.moments_review));
        // The send button is a tap too, and the app drops taps closer than 666 ms to the last one.
        callara.client.android.petstar.ui.face.CommerceScreens.waitOutDoubleTapGuard();
        sendComment(reviewList, "Glad it helped");
        // The reply shows up as the review's replyCount, read fresh, not as a second review.
        assertEquals(1, reviews(1004L).get(0).replyCount);
        // Tapping that reply answers its writer.
        reviewList = launch(NewsReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsReviewActivity.class).putExtra("newsId", 1004L));
        // After a fresh launch the reply's line starts with its writer's name, " : " and the text,
        // so it is found by prefix.
        SocialSteps.tap(startingWith(reviewList.getWindow().getDecorView(), "Hal : Glad it helped"));
        // Tapping the reply must turn the message box's hint into a reply to its writer.
        assertEquals("Reply to Hal:", ((TextView) reviewList.findViewById(R.id.message_edit)).getHint().toString());

        // Search by a word of the title.
        NewsSearchActivity search = launch(NewsSearchActivity.class);
        type(search, R.id.search_edit, "vet");
        // The search_or_cancle_view button starts the search for the typed word.
        click(search, R.id.search_or_cancle_view);
        // Titles come from the beans bound to the result list, not from its views.
        List<String> titles = new ArrayList<String>();
        for (NewsBean found : SocialSteps.<NewsBean>listed(search, R.id.recycler_view)) {
            titles.add(found.title);
        }
        assertTrue(titles.toString(), titles.contains("When to take your cat to the vet"));
    }

    /** The news tab's headlines banner shows its picture whole, 1.94 times as wide as high. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theHeadlinesBannerShowsItsPicture() throws Exception {
        loginNewAccount("Ike");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_tab_news);
        FrescoImageView picture = (FrescoImageView) main.getSupportFragmentManager().findFragmentByTag("main_tab_1").getView()
                .findViewById(R.id.ad_view_pager).findViewById(R.id.img);
        // Polls in short settle steps until the picture's hierarchy holds an image, and fails once
        // 20 seconds of wall time have passed.
        for (long end = System.currentTimeMillis() + 20000L; !picture.getHierarchy().hasImage(); settle(2)) {
            assertTrue("the picture did not come", System.currentTimeMillis() < end);
        }
        // The first frame drawn starts the pictures' fade-in; the shot is of a later one.
        Screens.shot(main, "news-tab");
        settle(10);
        Screens.shot(main, "news-tab");
        assertOnScreen(picture);
        // The height must be within 2 dp of width / 1.94; for example, a 360 px wide picture at
        // mdpi must be about 183.6 to 187.6 px high.
        assertEquals(picture.getWidth() / 1.94f, picture.getHeight(), 2 * main.getResources().getDisplayMetrics().density);
    }

    /** The headlines banner, with its one story, shows that story's title under the picture. */
    @Test
    public void theHeadlinesBannerShowsItsTitle() throws Exception {
        loginNewAccount("Ona");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_tab_news);
        // The longer settle lets the banner get its story before its description is read.
        settle(40);
        TextView title = (TextView) main.getSupportFragmentManager().findFragmentByTag("main_tab_1").getView()
                .findViewById(R.id.tv_ad_desc);
        assertEquals("Ten signs your dog is happy", title.getText().toString());
    }

    /** A keyword under an article opens the search with that keyword's news, and keeps the earlier history. */
    @Test
    public void aKeywordUnderAnArticleSearchesForIt() throws Exception {
        loginNewAccount("Kay");
        // A first search, for a word with no news, puts that word in the history, which must
        // survive the later search.
        NewsSearchActivity earlier = launch(NewsSearchActivity.class);
        type(earlier, R.id.search_edit, "zebra");
        click(earlier, R.id.search_or_cancle_view);
        NewsDetailActivity article = launch(NewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("newsId", 1004L));
        assertTrue(SocialSteps.webShows(article, "When to take your cat to the vet"));
        // Tapping the keyword under the article must open the search with the keyword already
        // filled in.
        tapText(article, "vet");
        NewsSearchActivity search = followTo(NewsSearchActivity.class);
        assertEquals("vet", ((TextView) search.findViewById(R.id.search_edit)).getText().toString());
        List<String> titles = new ArrayList<String>();
        for (NewsBean found : SocialSteps.<NewsBean>listed(search, R.id.recycler_view)) {
            titles.add(found.title);
        }
        assertTrue(titles.toString(), titles.contains("When to take your cat to the vet"));
        // Emptying the box brings back the history, which must still hold the earlier word.
        type(search, R.id.search_edit, "");
        settle();
        assertNotNull(Screens.findText(search, "zebra"));
    }

    /** The news search shows its tip on first use, says when nothing is found, and then shows the history. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theSearchShowsItsTipNothingFoundAndTheHistory() throws Exception {
        loginNewAccount("Ida");
        NewsSearchActivity search = launch(NewsSearchActivity.class);
        // On first use, before any search, the field and the tip must both be fully on screen.
        Screens.shot(search, "news-search-first");
        assertOnScreen(search.findViewById(R.id.search_edit));
        assertOnScreen(Screens.findText(search, search.getString(R.string.news_search_tip)));
        type(search, R.id.search_edit, "zebra");
        click(search, R.id.search_or_cancle_view);
        Screens.shot(search, "news-search-nothing");
        assertOnScreen(Screens.findText(search, search.getString(R.string.searched_no_data)));
        // Clearing the field after the search must show the history with the word just searched.
        type(search, R.id.search_edit, "");
        settle();
        Screens.shot(search, "news-search-history");
        assertOnScreen(Screens.findText(search, "zebra"));
    }

    /** A video with no reviews says so below its related videos, where the reviews would start. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aVideoWithoutReviewsSaysSoBelowItsRelatedVideos() throws Exception {
        loginNewAccount("Ned");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_tab_news);
        // The video is reached through the Videos category of the news tab rather than launched by
        // id.
        clickText(main, "Videos");
        settle(80);
        tapText(main, "A puppy meets the sea");
        NewsVideoDetailActivity video = followTo(NewsVideoDetailActivity.class);
        settle(40);
        Screens.shot(video, "news-video-no-reviews");
        // news_item_layout2 is taken as the last related video, and the "no data" text must start
        // at or below its bottom.
        View lastRelated = video.findViewById(R.id.news_item_layout2);
        assertTrue("the second related video is not shown", lastRelated.isShown());
        TextView noData = Screens.findText(video, video.getString(R.string.loading_no_data));
        assertNotNull(noData);
        assertTrue("\"No data yet\" " + SocialSteps.place(noData) + " is not below the last related video "
                + SocialSteps.place(lastRelated), SocialSteps.place(noData).top >= SocialSteps.place(lastRelated).bottom);
    }

    /**
     * Fails unless the view exists and has a non-empty place whose right and bottom edges lie
     * within the screen's size; left and top are not checked.
     */
    private static void assertOnScreen(View view) {
        assertNotNull(view);
        Rect at = SocialSteps.place(view);
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        assertTrue(view + " is " + at, !at.isEmpty() && at.right <= screen.widthPixels && at.bottom <= screen.heightPixels);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shortNewsListsEndAtTheirLastRow() throws Exception {
        loginNewAccount("Ivy");
        NewsActivity news = launch(NewsActivity.class);
        clickText(news, "Health");
        settle(80);
        Screens.shot(news, "news-health");
        assertTrue(shows(news, "Keeping your pet's teeth clean"));
        // The Health list must show its news with no trailing cell showing the pet_text_564 text.
        assertFalse("a news list ends in a loading cell", shows(news, news.getString(R.string.pet_text_564)));
    }

    /** A review list refreshed after it grew past one page loads its next page on scrolling down. */
    @Test
    public void aRefreshedReviewListLoadsItsNextPage() throws Exception {
        loginNewAccount("Jem");
        // One review exists before the list opens, so the first load shows it.
        review(1003L, "Review 0");
        NewsReviewActivity list = launch(NewsReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsReviewActivity.class).putExtra("newsId", 1003L));
        // 25 more are added after the screen has loaded, making 26, which the list only sees after
        // a refresh.
        for (int i = 1; i <= 25; i++) {
            review(1003L, "Review " + i);
        }
        ((PullToRefreshView) list.findViewById(R.id.pull_to_refresh)).setRefreshing();
        settle();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list_view);
        // Scrolling to the last row is what must make the list ask for its next page.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle();
        // Counts only rows whose text starts with "Review ", so other reviews of the item are
        // ignored; all 26 must be there.
        int shown = 0;
        for (NewsReviewBean review : SocialSteps.<NewsReviewBean>listed(list, R.id.list_view)) {
            shown += review.content != null && review.content.startsWith("Review ") ? 1 : 0;
        }
        assertEquals(26, shown);
    }

    /** A tap on a reviewer's picture while the list refreshes opens the reviewer's space. */
    @Test
    public void aTapWhileTheListRefreshesReachesTheRow() throws Exception {
        loginNewAccount("Ivy");
        review(1009L, "Lovely");
        NewsReviewActivity list = launch(NewsReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsReviewActivity.class).putExtra("newsId", 1009L));
        ((PullToRefreshView) list.findViewById(R.id.pull_to_refresh)).setRefreshing();
        // Advancing the main looper by only 300 ms leaves the refresh still running when the tap
        // comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View icon = list.findViewById(R.id.list_view).findViewById(R.id.icon);
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Down and up share one down time and go through the decor view, so the pull-to-refresh
        // layout sees the tap before the row does.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The touch lands on the centre of the first icon found in the list, in window
            // coordinates.
            list.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 2f, 0));
        }
        settle();
        // The tap reached the row only if it started the user space screen.
        Intent started = nextStartedActivity();
        assertNotNull("the tap did not reach the row", started);
        assertEquals(UserSpaceActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text starts with the prefix, or null when none does.
     */
    private static View startingWith(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = startingWith(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Keeps the categories' order, so the saved order can be compared as one string.
     */
    private static List<String> names(List<NewsCatesBean> cates) {
        List<String> names = new ArrayList<String>();
        for (NewsCatesBean cate : cates) {
            names.add(cate.categoryName);
        }
        return names;
    }

    /**
     * withSaved is passed straight to getNewsCates; the test passes true to read the order saved
     * by the category screen.
     */
    private static NewsCatesListBean cates(final boolean withSaved) {
        return call(new Call<NewsCatesListBean>() {
            @Override
            public void run(Listener<NewsCatesListBean> listener) {
                NewsController.getInstance().getNewsCates(account(), withSaved, listener);
            }
        });
    }

    /**
     * Writes one review with the given text for the current account through the controller.
     */
    private static void review(final long newsId, final String content) {
        call(new Call<ReviewNewsBean>() {
            @Override
            public void run(Listener<ReviewNewsBean> listener) {
                NewsController.getInstance().reviewNews(account(), newsId, 0, 1, 0, content, listener);
            }
        });
    }

    /**
     * Reads the news item's reviews from the controller for the current account and returns only
     * reviewList.
     */
    private static List<NewsReviewBean> reviews(final long newsId) {
        return call(new Call<NewsReviewListBean>() {
            @Override
            public void run(Listener<NewsReviewListBean> listener) {
                NewsController.getInstance().getNewsReviewList(account(), false, newsId, 0, 20, listener);
            }
        }).reviewList;
    }
}

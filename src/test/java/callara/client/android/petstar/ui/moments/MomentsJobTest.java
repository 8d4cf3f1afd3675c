/*
 * Drives the circle screens end to end under Robolectric through the AppTestCase helpers. Each
 * test logs in a fresh account, then launches or follows into activities and acts on their views.
 * It checks the outcome on screen, or by asking MomentsController directly through
 * SocialSteps.call with the current account. Screens launched by hand get their circle, post and
 * review ids through Intent extras, while followTo picks up the activity the last step started. In
 * the long test, later steps reuse ids that earlier steps produced, such as the new post's id, so
 * its steps must keep their order.
 */
package callara.client.android.petstar.ui.moments;

import static callara.client.android.petstar.ui.shares.SocialSteps.account;
import static callara.client.android.petstar.ui.shares.SocialSteps.call;
import static callara.client.android.petstar.ui.shares.SocialSteps.clickRight;
import static callara.client.android.petstar.ui.shares.SocialSteps.sendComment;
import static callara.client.android.petstar.ui.shares.SocialSteps.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsDetailBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.MomentsPostReviewBean;
import callara.client.android.library.bean.MomentsRecommendBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.party.PartyMainActivity;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.shares.SocialSteps;
import callara.client.android.petstar.ui.shares.SocialSteps.Call;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 3 of the social part: the circles list and a circle's detail, joining and quitting, posting,
 * reviewing, answering a review and deleting the post.
 */
public class MomentsJobTest extends AppTestCase {

    /**
     * Ids of two circles in the test data: most tests act on DOG_LOVERS, and CAT_CORNER is used
     * only as a bystander in the information-page test.
     */
    private static final long DOG_LOVERS = 1L;
    private static final long CAT_CORNER = 2L;

    @Test
    public void joinPostReviewReplyDeleteAndQuitACircle() throws Exception {
        loginNewAccount("Eve");
        MomentsListActivity list = launch(MomentsListActivity.class);
        boolean listed = false;
        // The |= keeps listed true once any row's circle is named Dog Lovers, so the circle's
        // place in the list does not matter.
        for (MomentsRecommendBean moments : SocialSteps.<MomentsRecommendBean>listed(list, R.id.moments_recycler_view)) {
            listed |= "Dog Lovers".equals(moments.circle.circleName);
        }
        assertTrue("the circles list misses Dog Lovers", listed);
        // The circle's row must show its icon, text and join button side by side on one line.
        SocialSteps.assertInOneLine(SocialSteps.rowShowing(list, "Dog Lovers"), R.id.icon, R.id.content, R.id.join_btn);

        // The circle's detail: join it.
        MomentsDetailActivity detail = launch(MomentsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("momentsId", DOG_LOVERS));
        click(detail, R.id.join_btn);
        // Joining is checked against what MomentsController reports for the circle, not against
        // the button's look.
        assertTrue(circle().isJoin());

        // Post to it; the post's detail opens.
        clickRight(detail);
        // The right-hand title button on the circle's detail starts the publish screen, which
        // followTo takes up.
        MomentsPostPublishActivity publish = followTo(MomentsPostPublishActivity.class);
        type(publish, R.id.content, "Our walk in the rain today");
        clickRight(publish);
        MomentsPostDetailActivity post = followTo(MomentsPostDetailActivity.class);
        // The publish step hands the new post's id on in the intent; a missing extra gives 0, and
        // every later lookup by that id would then miss the post.
        long postId = post.getIntent().getLongExtra("momentsPostId", 0);

        // Review it, then answer the review from the review's own screen.
        sendComment(post, "Rainy walks are the best");
        // The review row's name and text sit to the right of its avatar, while its delete and
        // reply controls share one line.
        View reviewRow = SocialSteps.rowShowing(post, "Rainy walks are the best");
        SocialSteps.assertRightOf(reviewRow, R.id.name, R.id.icon);
        SocialSteps.assertRightOf(reviewRow, R.id.content, R.id.icon);
        SocialSteps.assertInOneLine(reviewRow, R.id.delete, R.id.review);
        List<MomentsPostReviewBean> reviews = reviews(postId);
        // The post is brand new, so this one review must be its only one.
        assertEquals(1, reviews.size());
        assertEquals("Rainy walks are the best", reviews.get(0).content);
        // The review screen gets the circle, post and review ids, the last taken from the single
        // review just read back.
        MomentsPostReviewDetailActivity review = launch(MomentsPostReviewDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsPostReviewDetailActivity.class)
                        .putExtra("momentsId", DOG_LOVERS).putExtra("postId", postId).putExtra("postReviewId", reviews.get(0).id));
        sendComment(review, "Agreed!");
        // The answer must appear as the first entry of the first review's replyList, read fresh
        // from the controller.
        assertEquals("Agreed!", reviews(postId).get(0).replyList.get(0).content);

        // A fresh launch of the circle's detail loads its post list again, so it should now
        // include the new post.
        MomentsDetailActivity again = launch(MomentsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("momentsId", DOG_LOVERS));
        assertTrue(postIds(again).contains(postId));

        // Delete the post from its menu: the circle no longer lists it.
        MomentsPostDetailActivity own = launch(MomentsPostDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsPostDetailActivity.class)
                        .putExtra("momentsId", DOG_LOVERS).putExtra("momentsPostId", postId));
        // On one's own post, the title bar's right button opens the post's menu.
        clickRight(own);
        // The menu lies over the post's reviews, whose own rows show a Delete too.
        ViewGroup decor = (ViewGroup) own.getWindow().getDecorView();
        // The decor view's last child is the one added most recently, here the menu, so the text
        // search stays inside it and cannot hit a review row's button.
        Screens.tapText(decor.getChildAt(decor.getChildCount() - 1), own.getString(R.string.pet_text_48));
        settle();
        // A successful delete closes the post's screen.
        assertTrue(own.isFinishing());
        // Relaunching the circle's detail makes it load its post list anew, without the deleted
        // post.
        MomentsDetailActivity after = launch(MomentsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("momentsId", DOG_LOVERS));
        assertFalse(postIds(after).contains(postId));

        // Quit from the circle's information screen.
        click(after, R.id.top_layout);
        // Tapping the circle's header opened its information screen, whose icon, name and button
        // must share one line.
        MomentsInfoActivity info = followTo(MomentsInfoActivity.class);
        SocialSteps.assertInOneLine(info.getWindow().getDecorView(), R.id.icon, R.id.name, R.id.join_btn);
        // On a joined circle this button quits it, checked through the controller as before.
        click(info, R.id.join_btn);
        assertFalse(circle().isJoin());
    }

    /** Joining or leaving another circle leaves the open circle information page as it was. */
    @Test
    public void theInformationPageKeepsItsCircleWhenAnotherIsJoinedOrLeft() throws Exception {
        loginNewAccount("Jon");
        MomentsDetailActivity detail = launch(MomentsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("momentsId", DOG_LOVERS));
        click(detail, R.id.top_layout);
        MomentsInfoActivity info = followTo(MomentsInfoActivity.class);
        // The same button is read again after each step, so any label change caused by another
        // circle would show.
        TextView button = (TextView) info.findViewById(R.id.join_btn);
        // Joining Cat Corner away from this screen must leave this screen's label as it was.
        joinOrQuit(CAT_CORNER, true);
        assertEquals(info.getString(R.string.moment_joins), button.getText().toString());
        // Only a tap on this screen's own button may change its label.
        click(info, R.id.join_btn);
        assertEquals(info.getString(R.string.moment_quit), button.getText().toString());
        // Quitting Cat Corner again must leave the new label untouched.
        joinOrQuit(CAT_CORNER, false);
        assertEquals(info.getString(R.string.moment_quit), button.getText().toString());
    }

    @Test
    public void aPostShorterThanFiveCharactersIsNotSent() throws Exception {
        loginNewAccount("Fay");
        MomentsPostPublishActivity publish = launch(MomentsPostPublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsPostPublishActivity.class).putExtra("momentsId", DOG_LOVERS));
        // Typed as six characters, but only two once the spaces around it are dropped, so the case
        // expects those spaces not to count toward five.
        type(publish, R.id.content, "  Hi  ");
        clickRight(publish);
        // The screen staying open with no activity started shows that the post was held back.
        assertFalse(publish.isFinishing());
        assertEquals(null, nextStartedActivity());
    }

    /** Back with the face panel open closes the panel and keeps the draft. */
    @Test
    public void backClosesTheFacePanelAndKeepsTheDraft() throws Exception {
        loginNewAccount("Hap");
        MomentsPostPublishActivity publish = launch(MomentsPostPublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsPostPublishActivity.class).putExtra("momentsId", DOG_LOVERS));
        type(publish, R.id.content, "Our walk in the rain today");
        // Opens the face panel so that back has a panel to close first.
        click(publish, R.id.face_icon);
        publish.onBackPressed();
        settle();
        assertFalse("back closed the draft", publish.isFinishing());
        // Back must only close the panel: the screen stays open and the typed text is still there.
        assertEquals("Our walk in the rain today", ((TextView) publish.findViewById(R.id.content)).getText().toString());
    }

    /** The circles page of the show tab leads to all parties. */
    @Test
    public void theCirclesPageOpensAllParties() throws Exception {
        loginNewAccount("Gus");
        MainActivity main = launch(MainActivity.class);
        // The show tab's fragment is found by its tag; the third child of its tab strip is the
        // circles page.
        View show = main.getSupportFragmentManager().findFragmentByTag("main_tab_0").getView();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) show.findViewById(R.id.pager_tabstrip_shared)).getChildAt(0);
        assertTrue(tabs.getChildAt(2).performClick());
        // The longer settle lets the page load its circles and banners before any text is looked
        // for.
        settle(60);
        // The link's text is the string resource followed by " >>", and the tap must match both
        // parts.
        tapText(main, main.getString(R.string.moment_all_events) + " >>");
        assertEquals(PartyMainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** The circles page shows each recommended circle whole, one under another, just under the party banners. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theCirclesPageShowsEveryRecommendedCircle() throws Exception {
        loginNewAccount("Ivy");
        MainActivity main = launch(MainActivity.class);
        View show = main.getSupportFragmentManager().findFragmentByTag("main_tab_0").getView();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) show.findViewById(R.id.pager_tabstrip_shared)).getChildAt(0);
        assertTrue(tabs.getChildAt(2).performClick());
        settle(60);
        // The first frame drawn starts the pictures' fade-in; the shot is of a later one.
        Screens.shot(main, "circles-page");
        settle(10);
        Screens.shot(main, "circles-page");
        // Starts at the party banners' picture and then moves down through each title in turn, so
        // each name must sit below the one before it.
        Rect above = SocialSteps.place(main.findViewById(R.id.img1));
        // With the mdpi qualifier the density is 1, so 40 dp is 40 px, and the screen is 360 px
        // wide.
        float dp = main.getResources().getDisplayMetrics().density;
        for (String name : new String[] {"Dog Lovers", "Cat Corner", "New Pet Parents", "Pet Photography"}) {
            TextView title = Screens.findText(main, name);
            Rect here = SocialSteps.place(title);
            // Each title must be wide enough to draw its whole name, end inside the screen's
            // width, and start no higher than the bottom of the view above.
            assertTrue(name + " is " + here + ", not whole on the screen under " + above,
                    title.getWidth() >= title.getPaint().measureText(name) && here.right <= main.getResources().getDisplayMetrics().widthPixels
                            && here.top >= above.bottom);
            if ("Dog Lovers".equals(name)) {
                // Only the first circle is held to a gap of less than 40 dp under the banners.
                assertTrue("a band of " + (here.top - above.bottom) + " px under the banners", here.top - above.bottom < 40 * dp);
            }
            above = here;
        }
    }

    /**
     * Collects the ids of the posts bound to the detail's post list; a set, so a post listed twice
     * counts once.
     */
    private static java.util.Set<Long> postIds(MomentsDetailActivity detail) {
        java.util.Set<Long> ids = new java.util.HashSet<Long>();
        for (MomentsPostBean post : SocialSteps.<MomentsPostBean>listed(detail, R.id.post_list_view)) {
            ids.add(post.id);
        }
        return ids;
    }

    /**
     * Reads Dog Lovers' detail from MomentsController for the current account; the tests use it
     * for isJoin.
     */
    private static MomentsDetailBean circle() {
        return call(new Call<MomentsDetailBean>() {
            @Override
            public void run(Listener<MomentsDetailBean> listener) {
                MomentsController.getInstance().getMomentsDetail(account(), false, DOG_LOVERS, listener);
            }
        });
    }

    /** Joins or leaves the circle as the circles list does. */
    private static void joinOrQuit(long momentsId, final boolean join) {
        // A bean holding only the circle's id is what these controller calls are given here.
        final MomentsBean moments = new MomentsBean();
        moments.id = momentsId;
        call(new Call<Boolean>() {
            @Override
            public void run(Listener<Boolean> listener) {
                if (join) {
                    MomentsController.getInstance().joinMoments(account(), moments, 0, listener);
                } else {
                    MomentsController.getInstance().quitMoments(account(), moments, 0, listener);
                }
            }
        });
    }

    /**
     * Reads the post's reviews from the controller for the current account and returns only its
     * reviewList.
     */
    private static List<MomentsPostReviewBean> reviews(final long postId) {
        return call(new Call<GetMomentsPostReviewListBean>() {
            @Override
            public void run(Listener<GetMomentsPostReviewListBean> listener) {
                MomentsController.getInstance().getMomentsPostReviewList(account(), false, postId, 0, 0, 20, listener);
            }
        }).reviewList;
    }
}

/*
 * Drives the party screens with a freshly logged-in account: each test launches an activity, acts
 * on its views through the SocialSteps helpers, then checks what the screen shows or what the
 * party controller returns afterwards. The party ids in the constants pick which party an intent
 * opens or a controller call reads, so the tests depend on the server data holding those parties.
 * The private helpers at the end find a card in the main list by a party's title, rebind it, and
 * wrap controller calls in SocialSteps.call so the test reads a party's detail or reviews as a
 * returned value.
 */
package callara.client.android.petstar.ui.party;

import static callara.client.android.petstar.ui.shares.SocialSteps.account;
import static callara.client.android.petstar.ui.shares.SocialSteps.call;
import static callara.client.android.petstar.ui.shares.SocialSteps.sendComment;
import static callara.client.android.petstar.ui.shares.SocialSteps.shows;
import static callara.client.android.petstar.ui.shares.SocialSteps.tap;
import static callara.client.android.petstar.ui.shares.SocialSteps.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.store.remote.HttpShareStore;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.shares.SocialSteps;
import callara.client.android.petstar.ui.shares.SocialSteps.Call;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 6 of the social part: the parties' main list, the weekly, a vote's and a debate's detail,
 * and posting to a party.
 */
public class PartyJobTest extends AppTestCase {

    /**
     * Party ids passed as the partyId extra or to controller calls: SLEEPY_PARTY and SNOW_PARTY
     * receive shares posted by the tests, NAME_PARTY is the text party posted to, SNACK_VOTE the
     * vote and CATS_DEBATE the debate.
     */
    private static final long SLEEPY_PARTY = 201L;
    private static final long SNOW_PARTY = 202L;
    private static final long NAME_PARTY = 203L;
    private static final long SNACK_VOTE = 205L;
    private static final long CATS_DEBATE = 206L;

    @Test
    public void mainListWeeklyVoteDebateAndPosting() throws Exception {
        loginNewAccount("Kim");

        PartyMainActivity main = launch(PartyMainActivity.class);
        List<String> titles = new ArrayList<String>();
        // Each model of the main list is a card that groups parties in activities, which may be
        // null; the titles of every party on every card are gathered so the check below can look
        // across all cards.
        for (PartyListBean model : SocialSteps.<PartyListBean>listed(main, R.id.recycler_view)) {
            if (model.activities != null) {
                for (PartyMainDetailBean party : model.activities) {
                    titles.add(party.targetObject.title);
                }
            }
        }
        // Passing the joined titles as the message prints the whole list when either title is
        // missing.
        assertTrue(titles.toString(), titles.contains("Best pet snack") && titles.contains("Should cats go outdoors?"));
        // The vote card is found by the text of one of its options, and its three option views
        // must sit on one line.
        SocialSteps.assertInOneLine(SocialSteps.rowShowing(main, "Dried chicken"), R.id.vote_item1, R.id.vote_item2, R.id.vote_item3);

        // The weekly: the past issues, and one issue's detail.
        PartyPastWeeklyActivity weeklies = launch(PartyPastWeeklyActivity.class);
        assertTrue(shows(weeklies, "Weekly No. 2: best friends"));
        View issue = SocialSteps.rowShowing(weeklies, "Weekly No. 2: best friends");
        // The title's left edge must be inset from the screen, so left must be above 0.
        assertTrue("the weekly's title touches the screen's edge", SocialSteps.place(issue.findViewById(R.id.title)).left > 0);
        // The weekly screen reads the weeklyId extra; 103 selects the issue whose title is checked
        // next.
        PartyWeeklyDetailActivity weekly = launch(PartyWeeklyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartyWeeklyDetailActivity.class).putExtra("weeklyId", 103L));
        assertTrue(shows(weekly, "Weekly No. 3: pets and water"));

        // A vote: pick a snack.
        PartyDetailVoteAcivity vote = launch(PartyDetailVoteAcivity.class, partyIntent(PartyDetailVoteAcivity.class, SNACK_VOTE));
        View cheese = vote.findViewById(R.id.vote_item2);
        assertTrue(shows(vote, "Cheese cubes"));
        SocialSteps.assertInOneLine(vote.getWindow().getDecorView(), R.id.vote_item1, R.id.vote_item2, R.id.vote_item3);
        // performClick returns true only when a click listener ran, so this also checks that the
        // option's icon area takes clicks.
        assertTrue(cheese.findViewById(R.id.icon_layout).performClick());
        // After the pending work has run, the party detail is fetched again from the controller:
        // it must be marked as supported, and item 2052 must hold exactly the one vote this new
        // account gave.
        settle();
        assertTrue(detail(SNACK_VOTE).isSupported());
        assertEquals(1, item(detail(SNACK_VOTE), 2052).count);

        // A debate: its sides show, and a review takes part in it.
        PartyDetailDebateAcivity debate = launch(PartyDetailDebateAcivity.class, partyIntent(PartyDetailDebateAcivity.class, CATS_DEBATE));
        assertTrue(shows(debate, "Yes, let them explore"));
        // The posted review's row is found by its text; its icon, name and like must share a line,
        // with the content to the right of the icon.
        sendComment(debate, "Mine loves the garden");
        View debateReview = SocialSteps.rowShowing(debate, "Mine loves the garden");
        SocialSteps.assertInOneLine(debateReview, R.id.icon, R.id.name, R.id.like);
        SocialSteps.assertRightOf(debateReview, R.id.content, R.id.icon);
        // The review list is read back with type 5 for the debate; the text party below uses type
        // 3.
        assertTrue(contents(reviews(CATS_DEBATE, 5)).contains("Mine loves the garden"));

        // Posting to a text party.
        PartyTextDetailAcivity text = launch(PartyTextDetailAcivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartyTextDetailAcivity.class).putExtra("partyId", NAME_PARTY));
        // The text party's body is in a web view, so its text is checked with webShows rather than
        // shows.
        assertTrue(SocialSteps.webShows(text, "Every name has a story"));
        sendComment(text, "Biscuit, after his favourite snack");
        assertTrue(contents(reviews(NAME_PARTY, 3)).contains("Biscuit, after his favourite snack"));
    }

    @Test
    public void weeklyCardOpensTheWeeklyAndItsLinkThePastWeeklies() throws Exception {
        loginNewAccount("Lou");
        PartyMainActivity main = launch(PartyMainActivity.class);
        // The card's left area opens the weekly; followTo takes the activity that tap started.
        tap(main.findViewById(R.id.left_layout));
        PartyWeeklyDetailActivity weekly = followTo(PartyWeeklyDetailActivity.class);
        // The web engine's part: the weekly's page has finished loading.
        WebView page = (WebView) weekly.findViewById(R.id.web_view);
        // The shadow web view loads nothing, so the page's finish is signalled by hand with an
        // empty URL before the link to past weeklies is tapped.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, "");
        settle();
        tapText(weekly, weekly.getString(R.string.party_past_weekly_title));
        // nextStartedActivity gives the intent the weekly started; its component names the screen
        // that opens.
        assertEquals(PartyPastWeeklyActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** A tap on a picture in the weekly, which the page reports on the web view's own thread, opens the picture from the main thread. */
    @Test
    public void aTapOnAWeeklysPictureOpensItFromTheMainThread() throws Exception {
        loginNewAccount("Pia");
        PartyWeeklyDetailActivity weekly = launch(PartyWeeklyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartyWeeklyDetailActivity.class).putExtra("weeklyId", 103L));
        // A one-slot array lets the anonymous monitor record which thread started an activity;
        // returning null from onStartActivity leaves the start to go ahead as usual.
        final Thread[] opener = new Thread[1];
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                opener[0] = Thread.currentThread();
                return null;
            }
        });
        // The object the screen registered on the web view under the name "wst" is the page's
        // bridge to Java.
        final Object page = Shadows.shadowOf((WebView) weekly.findViewById(R.id.web_view)).getJavascriptInterface("wst");
        // The bridge method is found by reflection on the object's runtime class and called on a
        // separate thread named as the web view's bridge thread is, so the screen receives the tap
        // off the main thread.
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method click = page.getClass().getMethod("clickOnAndroid", String.class, String.class);
                    click.setAccessible(true);
                    // The page passes a marker string and the picture's URL.
                    click.invoke(page, "<!--IMG#0-->", "http://www.web-release.example/social/img/weekly-103-1.png");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }, "JavaBridge");
        bridge.start();
        // Joining first makes sure the bridge call has finished before settle runs whatever it
        // posted to the main thread.
        bridge.join();
        settle();
        assertEquals(ShowImagesActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The activity start must have come from the main looper's thread, which only holds if the
        // screen moved the call over from the bridge thread.
        assertEquals(Looper.getMainLooper().getThread(), opener[0]);
    }

    /** A party's card on the parties' list opens the party; a share party sorts its shares by likes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPartyCardOpensTheParty() throws Exception {
        loginNewAccount("Ada");
        PartyMainActivity main = launch(PartyMainActivity.class);
        // scrollTo returns the card's position; here it only brings the card on screen for the
        // shot and the tap.
        scrollTo(main, "Sleepy Pets");
        // The NATIVE graphics mode lets Screens.shot capture real pixels of the cards.
        Screens.shot(main, "party-share-card");
        tapText(main, "Sleepy Pets");
        SharePartyDetailAcivity party = followTo(SharePartyDetailAcivity.class);
        Screens.shot(party, "party-share-detail");
        // Tapping the like-order tab must mark its view as selected.
        tapText(party, party.getString(R.string.party_order_by_like_num));
        assertTrue(party.findViewById(R.id.tv_order_by_like_num).isSelected());

        // The main screen is still alive after the party opened, so its list can be scrolled again
        // to the common card.
        scrollTo(main, "Summer safety guide");
        Screens.shot(main, "party-common-card");
        // The card shows the title between # signs, so the tap uses that text while scrollTo
        // matches the bare title.
        tapText(main, "#Summer safety guide#");
        assertEquals(PublicWebViewActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** A share party sorted by likes pages on past its first 20 shares when scrolled to the end. */
    @Test
    public void aSharePartysHotSortLoadsItsNextPage() throws Exception {
        loginNewAccount("Hal");
        // Twenty-one shares, one more than the 20 the checks below expect on a page, are posted to
        // SNOW_PARTY through the share store on a separate thread, which is joined for up to 60
        // seconds before the screen opens.
        final long petId = SocialSteps.addPet("Frost").id;
        final Account account = account();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < 21; i++) {
                        account.getHttpStoreManager().getStore(HttpShareStore.class).addShare("test", petId,
                                "http://www.web-release.example/social/img/post-walk.png", "Snow " + i, 0, 0, "",
                                ShareBean.TYPE_IMAGE, null, SNOW_PARTY, 0);
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        thread.start();
        thread.join(60000);
        SharePartyDetailAcivity party = launch(SharePartyDetailAcivity.class, partyIntent(SharePartyDetailAcivity.class, SNOW_PARTY));
        tapText(party, party.getString(R.string.party_order_by_like_num));
        RecyclerView list = (RecyclerView) party.findViewById(R.id.choice_shares_list_view);
        // Scrolling to the last row is what makes the list ask for its next page; afterwards all
        // 21 shares must be listed.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        assertEquals(21, SocialSteps.listed(party, R.id.choice_shares_list_view).size());
    }

    /** The cards of the parties' list, with their items, can be put into a Bundle and written out. */
    @Test
    public void thePartiesListCardsGoIntoABundle() throws Exception {
        loginNewAccount("Bea");
        PartyMainActivity main = launch(PartyMainActivity.class);
        Bundle bundle = new Bundle();
        // putSerializable needs an ArrayList, so the listed models are copied into one;
        // writeToParcel then serializes every card with its parties, and any part that cannot be
        // serialized fails the test with an exception.
        bundle.putSerializable("parties", new ArrayList<PartyListBean>(SocialSteps.<PartyListBean>listed(main, R.id.recycler_view)));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The parcel goes back to its pool once written, since only the writing is under test.
        parcel.recycle();
    }

    /** A share party's card bound again to a model without parties shows none of its old shares. */
    @Test
    public void aShareCardBoundWithoutPartiesShowsNoOldShares() throws Exception {
        loginNewAccount("Max");
        final long petId = SocialSteps.addPet("Nap").id;
        final Account account = account();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // One share is posted to SLEEPY_PARTY so its card shows a share row before it
                    // is rebound.
                    account.getHttpStoreManager().getStore(HttpShareStore.class).addShare("test", petId,
                            "http://www.web-release.example/social/img/post-walk.png", "Fast asleep", 0, 0, "",
                            ShareBean.TYPE_IMAGE, null, SLEEPY_PARTY, 0);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        thread.start();
        thread.join(60000);
        PartyMainActivity main = launch(PartyMainActivity.class);
        assertFalse(bindWithoutParties(main, "Sleepy Pets", R.id.rl_layout1).findViewById(R.id.rl_layout1).isShown());
    }

    /** A vote's card bound again to a model without parties shows none of its old options. */
    @Test
    public void aVoteCardBoundWithoutPartiesShowsNoOldOptions() throws Exception {
        loginNewAccount("Ned");
        PartyMainActivity main = launch(PartyMainActivity.class);
        // The vote card needs no posting: its options show from the server data alone.
        assertFalse(bindWithoutParties(main, "Best pet snack", R.id.vote_item1).findViewById(R.id.vote_item1).isShown());
    }

    /**
     * Binds the card of the party with the title, which shows the view with the id, again to its
     * model with no parties left, as a recycled card is; gives the card bound.
     */
    private static View bindWithoutParties(PartyMainActivity main, String title, int id) {
        int position = scrollTo(main, title);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The view must be shown before rebinding, or the later isShown check would prove nothing.
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).isShown());
        // The card's model at that position gets an empty activities list, then updateItem rebinds
        // just that position with the changed model.
        SocialSteps.<PartyListBean>listed(main, R.id.recycler_view).get(position).activities = new ArrayList<PartyMainDetailBean>();
        ((CommonRcvAdapter<?>) list.getAdapter()).updateItem(position);
        settle();
        // The holder is looked up again after settle so the view returned is the one bound after
        // the change.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the parties' list to the card of the party with the title. */
    private static int scrollTo(PartyMainActivity main, String title) {
        // Returns the index of the first card holding a party with exactly that title, after
        // scrolling there; with no such card it fails with an AssertionError naming the title.
        List<PartyListBean> models = SocialSteps.<PartyListBean>listed(main, R.id.recycler_view);
        for (int i = 0; i < models.size(); i++) {
            for (PartyMainDetailBean party : models.get(i).activities) {
                if (title.equals(party.targetObject.title)) {
                    ((RecyclerView) main.findViewById(R.id.recycler_view)).scrollToPosition(i);
                    settle();
                    return i;
                }
            }
        }
        throw new AssertionError("no card for " + title);
    }

    /**
     * Builds an intent for the given screen carrying partyId as a long extra.
     */
    private static Intent partyIntent(Class<?> screen, long partyId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("partyId", partyId);
    }

    /**
     * Fetches the party's detail through the controller as the logged-in account, so a vote cast
     * on screen can be read back.
     */
    private static PartyDetailBean detail(final long partyId) {
        return call(new Call<PartyDetailBean>() {
            @Override
            public void run(Listener<PartyDetailBean> listener) {
                PartyController.getInstance().getPartyDetail_3_0(account(), false, partyId, listener);
            }
        });
    }

    /**
     * Linear search of the detail's items by id; a missing id fails with an AssertionError.
     */
    private static callara.client.android.library.bean.PartyDetailItemBean item(PartyDetailBean party, long itemId) {
        for (callara.client.android.library.bean.PartyDetailItemBean item : party.items) {
            if (item.id == itemId) {
                return item;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    /**
     * Reads the party's reviews of the given type through the controller and returns only the
     * reviewList of the reply.
     */
    private static List<PartyReviewBean> reviews(final long partyId, final int type) {
        return call(new Call<GetPartyReviewListBean>() {
            @Override
            public void run(Listener<GetPartyReviewListBean> listener) {
                PartyController.getInstance().getReviewList(account(), false, partyId, type, 0, 20, listener);
            }
        }).reviewList;
    }

    /**
     * Maps reviews to their texts, in the same order, so a posted comment can be found with
     * contains.
     */
    private static List<String> contents(List<PartyReviewBean> reviews) {
        List<String> contents = new ArrayList<String>();
        for (PartyReviewBean review : reviews) {
            contents.add(review.content);
        }
        return contents;
    }
}

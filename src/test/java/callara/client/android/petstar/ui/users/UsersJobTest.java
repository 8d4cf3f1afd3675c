/*
 * Tests walk through the screens for finding people against the test server's state, which they
 * also set up and read directly through ServerState and PeopleState. The long test tells one story
 * in order: one account follows another, a third account reads their followings and followers,
 * then searches, follows, unfollows and blocks. The nearby and recommended lists must then leave
 * the blocked user out. Each step depends on the state the steps before it left. The helpers at
 * the end read user ids from a list's adapter and lay a list out at a fixed size, so that the row
 * at a given position exists to be clicked or measured.
 */
package callara.client.android.petstar.ui.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static callara.client.android.petstar.ui.shares.SocialSteps.tapText;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.EditLocationActivity;
import callara.client.android.petstar.ui.person.other.UserInfoSettingActivity;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.server.PeopleState;
import callara.client.android.server.ServerState;
import callara.client.android.server.StandInServer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Finding people: add friend, a user's followings and followers, search by keyword and by type,
 * follow and unfollow from a user's settings, the black list, nearby and recommended users.
 */
public class UsersJobTest extends AppTestCase {

    @Test
    public void userFindsFollowsAndBlocksPeople() throws Exception {
        // A number from the clock goes into both names, so a keyword search for the tag finds only
        // this test's two accounts.
        String tag = "Qz" + System.nanoTime() % 100000;
        // Another user, Bella's owner, follows Rex's owner from the add-friend screen.
        ServerState.Account rex = addAccount(newMobile(), "Rex " + tag);
        long bella = loginNewAccount("Bella " + tag).getUid();
        AddFriendActivity addFriend = launch(AddFriendActivity.class);
        RecyclerView recommended = (RecyclerView) addFriend.findViewById(R.id.recycler_view);
        // The row is looked up by adapter position; row then lays the list out so that the row is
        // drawn.
        int rexRow = positionOf(recommended, rex.uid);
        // After the click, the row is fetched again for the label check.
        click(row(recommended, rexRow).findViewById(R.id.attention));
        assertEquals(addFriend.getString(R.string.add_friend_followed),
                ((TextView) row(recommended, rexRow).findViewById(R.id.attention)).getText().toString());

        // I log in and look at Bella's owner's followings and at Rex's owner's followers.
        loginNewAccount("Searcher " + tag);
        // The followings belong to the earlier account, read by a third, newly logged-in account
        // through the uid extra.
        UsersListActivity followings = launch(UsersListActivity.class, usersList(bella, UsersListActivity.TYPE_ATTENTION));
        assertTrue(uids(followings.findViewById(R.id.users_recycler_view)).contains(rex.uid));
        View rexFollowed = row((RecyclerView) followings.findViewById(R.id.users_recycler_view),
                positionOf((RecyclerView) followings.findViewById(R.id.users_recycler_view), rex.uid));
        int nameLeft = 0;
        // Adds the left offset of each view from the nickname up to the row, giving the name's
        // left edge inside the row: a name at 16 within a layout at 72 gives 88.
        for (View v = rexFollowed.findViewById(R.id.nickname); v != rexFollowed; v = (View) v.getParent()) {
            nameLeft += v.getLeft();
        }
        assertTrue("the name is not beside the avatar", nameLeft >= rexFollowed.findViewById(R.id.icon).getRight());
        UsersListActivity fans = launch(UsersListActivity.class, usersList(rex.uid, UsersListActivity.TYPE_FANS));
        // Exactly one follower: the follow made earlier from the add-friend screen.
        assertEquals(1, uids(fans.findViewById(R.id.users_recycler_view)).size());
        assertTrue(uids(fans.findViewById(R.id.users_recycler_view)).contains(bella));

        // Search by keyword finds both.
        SearchUserActivity search = launch(SearchUserActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class)
                .putExtra("keyword", tag).putExtra("click_action", SearchUserActivity.CLICK_ITEM_ACTION_SPACE));
        // The keyword extra alone fills the results, with no typing or tap.
        assertEquals(2, uids(search.findViewById(R.id.search_result_listview)).size());

        // Follow Rex's owner from his settings; the search among my followings then finds him.
        Intent settingsIntent = new Intent(RuntimeEnvironment.getApplication(), UserInfoSettingActivity.class)
                .putExtra("userId", rex.uid).putExtra("user", PeopleState.of(StandInServer.state()).userInfoFor(0, rex));
        // The settings screen is given the user's info, built from the test server's state, as
        // well as the uid.
        UserInfoSettingActivity settings = launch(UserInfoSettingActivity.class, settingsIntent);
        click(settings, R.id.attention);
        // After a follow the label reads pet_text_1113; after an unfollow or a refused follow it
        // reads pet_text_300.
        assertEquals(settings.getString(R.string.pet_text_1113), ((TextView) settings.findViewById(R.id.attention_text)).getText().toString());
        SearchUserByTypeActivity byType = launch(SearchUserByTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchUserByTypeActivity.class)
                .putExtra("type", 2).putExtra("click_action", SearchUserActivity.CLICK_ITEM_ACTION_SPACE));
        type(byType, R.id.search_edit, tag);
        click(byType, R.id.search_or_cancle_view);
        // Typing the tag and tapping search lists only the followed user, although both tagged
        // accounts match the keyword.
        List<Long> found = uids(byType.findViewById(R.id.search_result_listview));
        assertEquals(1, found.size());
        assertTrue(found.contains(rex.uid));

        // Unfollow, then put him on the black list.
        click(settings, R.id.attention);
        assertEquals(settings.getString(R.string.pet_text_300), ((TextView) settings.findViewById(R.id.attention_text)).getText().toString());
        ((android.widget.CompoundButton) settings.findViewById(R.id.set_black_contact_checkbox)).toggle();
        // Toggling the box opens a confirmation dialog once settled, and its positive button
        // completes the block.
        settle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // The black list is read from a new screen, so it reflects what the server holds.
        MyBlackUserListActivity blackList = launch(MyBlackUserListActivity.class);
        assertEquals(1, uids(blackList.findViewById(R.id.recycler_view)).size());
        assertTrue(uids(blackList.findViewById(R.id.recycler_view)).contains(rex.uid));
        // The server refuses to follow a user on the black list; the button still offers to follow.
        click(settings, R.id.attention);
        assertEquals(settings.getString(R.string.pet_text_300), ((TextView) settings.findViewById(R.id.attention_text)).getText().toString());

        // Bella's owner is near; the blocked Rex's owner is left out of both nearby and recommended.
        PeopleState.of(StandInServer.state()).located(bella, 31230000L, 121470000L);
        // Both users are placed close together in the server's state, and the device's own place
        // is then simulated beside them.
        PeopleState.of(StandInServer.state()).located(rex.uid, 31230100L, 121470100L);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled for the shadow to deliver simulated places.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2301);
        here.setLongitude(121.4701);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
        // The nearby search sends the last place found with its address, which the location
        // screen of one's profile finds.
        EditLocationActivity location = launch(EditLocationActivity.class);
        // The current-location row must be at least 48 dp high: at density 3.0, that is 144 px.
        assertTrue("the current-location row is " + location.findViewById(R.id.gps_location).getHeight() + " px high",
                location.findViewById(R.id.gps_location).getHeight() >= 48 * location.getResources().getDisplayMetrics().density);
        // The same place is simulated again now that the location screen is open.
        shadowOf(locationManager).simulateLocation(here);
        settle();
        NearUsersActivity near = launch(NearUsersActivity.class);
        // Settling after launch lets the nearby search answer before its list is read.
        settle();
        List<Long> nearUids = uids(near.findViewById(R.id.recycler_view));
        assertTrue(nearUids.contains(bella));
        // The blocked user is left out even though he is placed right beside the device.
        assertFalse(nearUids.contains(rex.uid));
        RecommendUserActivity recommend = launch(RecommendUserActivity.class);
        List<Long> recommendedUids = uids(recommend.findViewById(R.id.users_recycler_view));
        assertTrue(recommendedUids.contains(bella));
        assertFalse(recommendedUids.contains(rex.uid));
    }

    @Test
    public void addFriendEntriesOpenTheirSearchesAndRecommendedUsersAreFollowedInABatch() throws Exception {
        // Six accounts are more than one batch of five, so asking for the next batch has people to
        // show.
        for (int i = 0; i < 6; i++) {
            addAccount(newMobile(), "Neighbour " + i); // more than a batch of five
        }
        long me = loginNewAccount("Finder").getUid();
        AddFriendActivity addFriend = launch(AddFriendActivity.class);
        tapText(addFriend, addFriend.getString(R.string.add_friend_search));
        // nextStartedActivity returns the intent the tap started; the started screen itself is not
        // run.
        assertEquals(SearchUserActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        tapText(addFriend, addFriend.getString(R.string.pet_text_416));
        assertEquals(NearUsersActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        RecommendUserActivity recommend = launch(RecommendUserActivity.class);
        tapText(recommend, recommend.getString(R.string.recommend_next_batch));
        List<Long> batch = uids(recommend.findViewById(R.id.users_recycler_view));
        assertFalse(batch.isEmpty());
        // Follow all closes the screen; only the first user of the shown batch is checked as
        // followed on the server.
        tapText(recommend, recommend.getString(R.string.recommend_follow_all));
        assertTrue(recommend.isFinishing());
        ServerState.Account first = StandInServer.state().account(batch.get(0));
        assertTrue(PeopleState.of(StandInServer.state()).userFor(me, first).isAttention());
    }

    /** Search users opens with a hint in its field and a word on its button, which closes the empty search. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchUsersOpensWithAHintAndACancelButton() throws Exception {
        loginNewAccount("Seeker");
        AddFriendActivity addFriend = launch(AddFriendActivity.class);
        tapText(addFriend, addFriend.getString(R.string.add_friend_search));
        SearchUserActivity search = followTo(SearchUserActivity.class);
        callara.client.android.petstar.ui.pet.Screens.shot(search, "user-search");
        // Only the presence of a hint is checked, not its text.
        assertNotNull("the field has no hint", ((TextView) search.findViewById(R.id.search_edit)).getHint());
        // With the field empty, the button shows pet_text_802, and tapping it closes the screen.
        tapText(search, search.getString(R.string.pet_text_802));
        assertTrue(search.isFinishing());
    }

    /** My friends list leads on to adding friends. */
    @Test
    public void myFriendsListOpensAddFriends() throws Exception {
        long me = loginNewAccount("Host").getUid();
        UsersListActivity friends = launch(UsersListActivity.class, usersList(me, UsersListActivity.TYPE_FRIENDS));
        // Settling lets the list load before its add-friend entry is looked for.
        settle();
        tapText(friends, friends.getString(R.string.add_friend_title));
        assertEquals(AddFriendActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** The nearby list reloads on the first location fix and shows who is near, however slow the address lookup. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNearbyListShowsWhoIsNearOnTheFirstFix() throws Exception {
        ServerState.Account luna = addAccount(newMobile(), "Luna");
        // The other user's place is set on the server before the device reports its own.
        PeopleState.of(StandInServer.state()).located(luna.uid, 39908000L, 116397000L);
        loginNewAccount("Walker");
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NearUsersActivity near = launch(NearUsersActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9092);
        here.setLongitude(116.397);
        here.setTime(System.currentTimeMillis());
        // The address of the fix (the Geocoder, slow on a phone) is found only after the list reloads.
        synchronized (ClientLocationStore.getInstance()) {
            shadowOf(locationManager).simulateLocation(here);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        Screens.shot(near, "near-users");
        RecyclerView list = (RecyclerView) near.findViewById(R.id.recycler_view);
        // The distance is read as the row shows it, computed from the server's stored place and
        // the simulated one.
        assertEquals("134m", ((TextView) row(list, positionOf(list, luna.uid)).findViewById(R.id.distance)).getText().toString());
    }

    private static Intent usersList(long uid, int type) {
        // The uid and type extras pick whose list and which kind: followings, fans or friends.
        return new Intent(RuntimeEnvironment.getApplication(), UsersListActivity.class).putExtra("uid", uid).putExtra("type", type);
    }

    @SuppressWarnings("unchecked")
    static List<Long> uids(View recyclerView) {
        List<Long> uids = new ArrayList<Long>();
        for (Object user : ((CommonRcvAdapter<Object>) ((RecyclerView) recyclerView).getAdapter()).getData()) {
            uids.add(((UserBean) user).uid);
        }
        return uids;
    }

    /** The adapter position of the user's row. */
    @SuppressWarnings("unchecked")
    static int positionOf(RecyclerView recyclerView, long uid) {
        CommonRcvAdapter<Object> adapter = (CommonRcvAdapter<Object>) recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Positions the adapter marks as not data are skipped, so the index returned is an
            // adapter position that row can use.
            if (adapter.isDataPosition(i) && ((UserBean) adapter.getItem(i)).uid == uid) {
                return i;
            }
        }
        throw new AssertionError("user " + uid + " is not listed");
    }

    /** The shown row at the adapter position, after a layout pass. */
    static View row(RecyclerView recyclerView, int position) {
        // The list is measured and laid out at 1080 by 20000 px so that rows up to that height are
        // bound, and findViewHolderForAdapterPosition can find them.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not shown", holder);
        return holder.itemView;
    }

    static void click(View view) {
        // performClick must reach a click listener; settling lets the click's work finish before
        // the next check.
        assertTrue(view.performClick());
        settle();
    }
}

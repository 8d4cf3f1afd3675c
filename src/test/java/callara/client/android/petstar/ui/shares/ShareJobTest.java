/*
 * Drives the social screens: publishing a photo, a video or a text, the latest, newcomer, rank and
 * star lists, a share's detail with likes, reviews, replies and deletion, the find-friends card
 * stack under a location filter, and video playback in the main list. Shares come either through
 * the publish screens or straight from HttpShareStore on a worker thread (publish, publishVideos),
 * so list and detail tests do not hang on an upload. Outcomes are checked on screen and, where it
 * matters, read back from the server through ShareController and PetController wrapped by
 * SocialSteps.call. Several tests log in a second or third account so a share is seen by someone
 * other than its owner.
 */
package callara.client.android.petstar.ui.shares;

import static callara.client.android.petstar.ui.shares.SocialSteps.account;
import static callara.client.android.petstar.ui.shares.SocialSteps.addPet;
import static callara.client.android.petstar.ui.shares.SocialSteps.call;
import static callara.client.android.petstar.ui.shares.SocialSteps.clickRight;
import static callara.client.android.petstar.ui.shares.SocialSteps.clickText;
import static callara.client.android.petstar.ui.shares.SocialSteps.confirmDialog;
import static callara.client.android.petstar.ui.shares.SocialSteps.sendComment;
import static callara.client.android.petstar.ui.shares.SocialSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.NewComerBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.GetLatestSharesBean;
import callara.client.android.library.http.bean.GetRecommendUserBean;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.store.remote.HttpShareStore;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.shares.SocialSteps.Call;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.cardstack.CardStack;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 and 2 of the social part: publishing a photo and a text, the share lists, and a share's
 * detail with its likes, reviews, answers and deletion.
 */
public class ShareJobTest extends AppTestCase {

    @Test
    public void publishedPhotoShowsInListsAndDetailTakesLikesReviewsRepliesAndDeletion() throws Exception {
        Account account = loginNewAccount("Ann");
        PetBean pet = addPet("Biscuit");
        // The share is stored through the store directly, so the lists below are tried whatever
        // the upload does.
        ShareBean share = publish(pet, "Biscuit at the beach");

        // The lists show it: latest, newcomers and today's rank.
        LatestShareActivity latest = launch(LatestShareActivity.class);
        // listed returns the beans behind the list's rows; the new share's id must be among them.
        assertTrue(idsOf(SocialSteps.<ShareBean>listed(latest, R.id.recycler_view)).contains(share.id));
        NewComerPetsActivity newcomers = launch(NewComerPetsActivity.class);
        boolean found = false;
        // A newcomer row may carry no share, so null is checked before comparing ids; |= keeps
        // found true once any row matches.
        for (NewComerBean newcomer : SocialSteps.<NewComerBean>listed(newcomers, R.id.recycler_view)) {
            found |= newcomer.share != null && newcomer.share.id == share.id;
        }
        assertTrue("newcomers list misses the share", found);
        ShareRankActivity rank = launch(ShareRankActivity.class);
        ListView rankList = (ListView) rank.findViewById(R.id.users_recycler_view);
        assertTrue(rankList.getAdapter().getCount() > 0);
        // A tab strip of zero height would leave the Today and History tabs with no room.
        assertTrue("the rank's Today/History tabs have no room", rank.findViewById(R.id.pager_tabstrip).getHeight() > 0);

        // Its detail: like, review, then answer the review.
        ShareDetailActivity detail = launch(ShareDetailActivity.class, detailIntent(share.id));
        assertEquals("Biscuit at the beach", ((TextView) detail.findViewById(R.id.share_content)).getText().toString());
        // The like and the review go through the screen, but the check reads reviews back from the
        // server.
        click(detail, R.id.like_text);
        sendComment(detail, "What a good dog");
        List<ShareReviewBean> reviews = serverReviews(share.id);
        assertEquals(1, reviews.size());
        assertEquals("What a good dog", reviews.get(0).content);

        // The reply reuses the detail screen with the author as atUser, the review's id and
        // isToComment set, so sendComment answers that review.
        Intent reply = new Intent(RuntimeEnvironment.getApplication(), ShareDetailActivity.class)
                .putExtra("shareId", share.id).putExtra("atUser", account.makeUserBean())
                .putExtra("reviewId", reviews.get(0).id).putExtra("isToComment", true);
        ShareDetailActivity replyScreen = launch(ShareDetailActivity.class, reply);
        sendComment(replyScreen, "Thank you!");

        // After one like and two comments the server must show likeNum 1, the share liked, and
        // both reviews.
        ShareBean stored = serverShare(share.id);
        assertEquals(1, stored.likeNum);
        assertTrue(stored.isLike());
        reviews = serverReviews(share.id);
        assertEquals(2, reviews.size());
        assertTrue(contents(reviews).contains("Thank you!"));
        ShareDetailActivity reopened = launch(ShareDetailActivity.class, detailIntent(share.id));
        assertEquals(3, ((CommonRcvAdapter<?>) ((RecyclerView) reopened.findViewById(R.id.recycler_view)).getAdapter())
                .getItemCount());

        // The author deletes it from the detail's menu: the server's latest list no longer has it.
        clickRight(reopened);
        clickText(reopened, reopened.getString(R.string.pet_text_48));
        confirmDialog();
        assertTrue(reopened.isFinishing());
        settle();
        // The deleted share's id is looked for in the latest list fetched from the server after
        // the deletion.
        GetLatestSharesBean latestNow = call(new Call<GetLatestSharesBean>() {
            @Override
            public void run(Listener<GetLatestSharesBean> listener) {
                ShareController.getInstance().getLatestShares(account(), false, 0, 21, listener);
            }
        });
        assertFalse(idsOf(latestNow.latest).contains(share.id));
        // Its detail, even from the cache of the earlier visits, no longer shows it.
        ShareDetailActivity gone = launch(ShareDetailActivity.class, detailIntent(share.id));
        assertFalse(shows(gone, "Biscuit at the beach"));
        gone = launch(ShareDetailActivity.class, detailIntent(share.id));
        assertFalse(shows(gone, "Biscuit at the beach"));
    }

    @Test
    public void aSharesHeaderShowsThePetOnALineUnderItsOwner() throws Exception {
        loginNewAccount("Annabelle");
        ShareBean share = publish(addPet("Nib"), "Nib at noon");
        // A second account views the share, so the header is checked as another user sees it.
        loginNewAccount("Zed");
        ShareDetailActivity detail = launch(ShareDetailActivity.class, detailIntent(share.id));
        View header = detail.findViewById(R.id.user_info_layout);
        SocialSteps.assertInOneLine(header, R.id.user_icon, R.id.user_name, R.id.attention);
        SocialSteps.assertInOneLine(header, R.id.pet_icon, R.id.pet_name, R.id.pet_type);
        // The pet line's top must be at or below the bottom of the owner's name.
        assertTrue("the pet line is not under the owner's name",
                SocialSteps.place(detail.findViewById(R.id.pet_name)).top >= SocialSteps.place(detail.findViewById(R.id.user_name)).bottom);
    }

    @Test
    public void starPetsListShowsEachStarWithHisPet() throws Exception {
        loginNewAccount("Ada");
        publish(addPet("Nib"), "Nib at noon");
        StarAndPetsActivity stars = launch(StarAndPetsActivity.class);
        assertFalse(SocialSteps.listed(stars, R.id.recycler_view).isEmpty());
        assertTrue(stars.findViewById(R.id.layout_user_info).isShown());
    }

    @Test
    public void aPhotoPublishedOnThePublishScreenShowsInTheLatestList() throws Exception {
        loginNewAccount("Gus");
        PetBean pet = addPet("Pepper");
        ShareBean share = publishPhoto(pet, "Pepper and her new toy");
        assertEquals(ShareBean.TYPE_IMAGE, share.type);
    }

    @Test
    public void textPublishAddsARecordToThePet() throws Exception {
        loginNewAccount("Ben");
        final PetBean pet = addPet("Mochi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextPublishActivity.class).putExtra("petId", pet.id);
        TextPublishActivity screen = launch(TextPublishActivity.class, intent);
        type(screen, R.id.editText, "Mochi learned to sit today");
        clickRight(screen);
        assertTrue(screen.isFinishing());

        GetUserRecordListBean records = call(new Call<GetUserRecordListBean>() {
            @Override
            public void run(Listener<GetUserRecordListBean> listener) {
                PetController.getInstance().getUserRecordList(account(), false, pet.id, 20, 0, listener);
            }
        });
        boolean found = false;
        for (PetRecordBean record : records.records) {
            found |= "Mochi learned to sit today".equals(record.content);
        }
        assertTrue("the text record was not stored", found);
    }

    @Test
    public void publishingWithoutAPetSendsNothing() throws Exception {
        loginNewAccount("Cal");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePublishActivity.class)
                .putExtra("uri", Uri.fromFile(picture()));
        SharePublishActivity screen = launch(SharePublishActivity.class, intent);
        assertEquals(screen.getString(R.string.share_publish_no_pet),
                ((TextView) screen.findViewById(R.id.pet_name)).getText().toString());
        clickRight(screen);
        // With no pet chosen the right tap must leave the screen open, so nothing is sent.
        assertTrue(!screen.isFinishing());
    }

    /** A filter that comes back while the card just liked is still flying off shows the filtered pets from the first. */
    @Test
    public void aFilterWhileACardFliesOffStartsAtTheFirstPet() throws Exception {
        loginNewAccount("Ann");
        publish(addPet("Bo"), "Bo naps");
        loginNewAccount("Cid");
        publish(addPet("Dot"), "Dot digs");
        loginNewAccount("Fay");
        FindFriendsActivity find = launch(FindFriendsActivity.class);
        // The right swipe starts the top card flying off just before the filter's result arrives.
        assertTrue(find.findViewById(R.id.btn_right_swipe).performClick());
        // The right view starts the filter screen, and receiveResult hands back a place as if that
        // screen returned OK.
        assertTrue(((TitleBar) find.findViewById(R.id.titleBar)).getRightView().performClick());
        ClientLocation place = new ClientLocation();
        place.latitude = 31.2;
        place.longitude = 121.5;
        shadowOf(find).receiveResult(nextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("locationClient", place));
        settle();
        final long lat = place.getLat();
        final long lng = place.getLng();
        // The same recommend query is asked of the server with the place's latitude and longitude;
        // the top card must show the first recommended user's nickname.
        GetRecommendUserBean filtered = call(new Call<GetRecommendUserBean>() {
            @Override
            public void run(Listener<GetRecommendUserBean> listener) {
                ShareController.getInstance().getRecommendUsers(account(), false, 1, 10, lat, lng, 0, 0, 0, 0, 0, listener);
            }
        });
        View top = ((CardStack) find.findViewById(R.id.card_stack)).getTopView();
        assertEquals(filtered.recommends.get(0).user.nickName, ((TextView) top.findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * On a phone on Wi-Fi, of the videos wholly on the screen only one plays: when the videos'
     * list opens, after a pull brings more, and once the list has moved a little and stopped.
     */
    @Test
    @Config(qualifiers = "w360dp-h1500dp-mdpi")
    public void onlyOneOfTheVideosOnTheScreenPlays() throws Exception {
        loginNewAccount("Vera");
        PetBean pet = addPet("Zip");
        // A 2048 byte file under a unique name is published as the video's address.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video-" + System.nanoTime() + ".mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[2048]);
        out.close();
        publishVideos(pet, Uri.fromFile(video).toString(), 2);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected Wi-Fi one before the main screen opens.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = launch(MainActivity.class);
        clickText(main, "Videos");
        // settle(60) gives the list time to load and lay out before the playing videos are
        // counted.
        settle(60);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.choice_shares_list_view);
        assertEquals(1, playing(list));

        // more than a page of videos, brought in by a pull
        publishVideos(pet, Uri.fromFile(video).toString(), 20);
        // Climbs to the PullToRefreshView wrapping the list; if no ancestor is one, the cast of a
        // non-View parent fails the test.
        View pull = list;
        while (!(pull instanceof PullToRefreshView)) {
            pull = (View) pull.getParent();
        }
        ((PullToRefreshView) pull).setRefreshing();
        settle(60);
        assertEquals(1, playing(list));
        // A 10 pixel scroll and settle must still leave exactly one video playing.
        list.smoothScrollBy(0, 10);
        settle();
        assertEquals(1, playing(list));
    }

    /** Stores video shares of the pet as SharePublishActivity's controller does once the video is uploaded. */
    private static void publishVideos(final PetBean pet, final String url, final int count) throws Exception {
        // account() is read once on the test thread; the worker stores count video shares named
        // after the pet and their index, such as "Zip 0".
        final Account account = account();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < count; i++) {
                        account.getHttpStoreManager().getStore(HttpShareStore.class).addShare("test", pet.id, url, pet.name + " " + i,
                                0, 0, "", ShareBean.TYPE_VIDEO, "http://www.web-release.example/social/img/post-walk.png", 0, 1);
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        thread.start();
        // join waits at most 60 s, and the test goes on whether or not the worker has finished.
        thread.join(60000);
    }

    /** How many of the list's shares show a playing video. */
    private static int playing(RecyclerView list) {
        int playing = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row counts as playing only when it has a videoView_container holding at least one
            // child; rows with no container count 0.
            ViewGroup video = (ViewGroup) list.getChildAt(i).findViewById(R.id.videoView_container);
            playing += video != null && video.getChildCount() > 0 ? 1 : 0;
        }
        return playing;
    }

    // ---- the user's steps ----

    /**
     * Stores a photo share as SharePublishActivity's controller does once the picture is uploaded,
     * through the app's own share store, with a picture the server serves; so the lists and the
     * detail are tried whatever the upload does.
     */
    private static ShareBean publish(final PetBean pet, final String text) throws Exception {
        final Account account = account();
        // A one-element array lets the worker hand the stored result back to the test thread.
        final AddShareBean[] added = new AddShareBean[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    added[0] = account.getHttpStoreManager().getStore(HttpShareStore.class).addShare("test", pet.id,
                            "http://www.web-release.example/social/img/post-walk.png", text, 0, 0, "", ShareBean.TYPE_IMAGE,
                            null, 0, 0);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        thread.start();
        thread.join(20000);
        // If the worker has not finished within 20 s, or its call threw, added[0] is still null
        // and the test fails here.
        assertNotNull("the share was not stored", added[0]);
        return added[0].shareInfo;
    }

    /**
     * Publishes a photo of the pet with the text on SharePublishActivity, as the gallery hands it
     * a picture file, and finds the new share in the latest list.
     */
    private static ShareBean publishPhoto(PetBean pet, String text) throws Exception {
        Bundle params = new Bundle();
        // defaultPetId in the params bundle preselects the pet, which the pet_name text must then
        // show.
        params.putLong("defaultPetId", pet.id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePublishActivity.class)
                .putExtra("uri", Uri.fromFile(picture())).putExtra("params", params);
        SharePublishActivity screen = launch(SharePublishActivity.class, intent);
        assertEquals(pet.name, ((TextView) screen.findViewById(R.id.pet_name)).getText().toString());
        type(screen, R.id.editText, text);
        clickRight(screen);
        // Settles in steps of 5 until the screen finishes or 30 s of wall time pass; the latest
        // toast goes into the failure message.
        long end = System.currentTimeMillis() + 30000L;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            settle(5);
        }
        assertTrue("the publish screen did not close: " + ShadowToast.getTextOfLatestToast(), screen.isFinishing());

        // The new share is found by exact text in a freshly launched latest list; the first match
        // is returned.
        for (ShareBean share : SocialSteps.<ShareBean>listed(launch(LatestShareActivity.class), R.id.recycler_view)) {
            if (text.equals(share.content)) {
                return share;
            }
        }
        throw new AssertionError("the new share is not in the latest list");
    }

    private static Intent detailIntent(long shareId) {
        return new Intent(RuntimeEnvironment.getApplication(), ShareDetailActivity.class).putExtra("shareId", shareId);
    }

    private static File picture() throws Exception {
        // nanoTime keeps each picture's name unique; the picture is a 64 by 48 PNG of one colour.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo-" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF4A90E2);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static ShareBean serverShare(final long shareId) {
        // Reads the share back from the server, so likes and counts are checked beyond what the
        // screen shows.
        return call(new Call<ShareBean>() {
            @Override
            public void run(Listener<ShareBean> listener) {
                ShareController.getInstance().getShareDetail(account(), false, shareId, listener);
            }
        });
    }

    private static List<ShareReviewBean> serverReviews(final long shareId) {
        return call(new Call<GetShareReviewsBean>() {
            @Override
            public void run(Listener<GetShareReviewsBean> listener) {
                ShareController.getInstance().getShareReviews(account(), false, shareId, 1, 20, listener);
            }
        }).reviews;
    }

    private static Set<Long> idsOf(List<ShareBean> shares) {
        // A set of ids makes the membership checks on the lists cheap and order-free.
        Set<Long> ids = new HashSet<Long>();
        for (ShareBean share : shares) {
            ids.add(share.id);
        }
        return ids;
    }

    private static List<String> contents(List<ShareReviewBean> reviews) {
        List<String> contents = new ArrayList<String>();
        for (ShareReviewBean review : reviews) {
            contents.add(review.content);
        }
        return contents;
    }

    @Test
    public void aVideoWithoutACoverIsStillPublished() throws Exception {
        // A video is published with isVideo set and no cover given; the only check is that the
        // publish screen closes within 30 s.
        loginNewAccount("Vic");
        PetBean pet = addPet("Rolo");
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video-" + System.nanoTime() + ".mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[2048]);
        out.close();
        Bundle params = new Bundle();
        params.putLong("defaultPetId", pet.id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePublishActivity.class)
                .putExtra("uri", Uri.fromFile(video)).putExtra("isVideo", true).putExtra("params", params);
        SharePublishActivity screen = launch(SharePublishActivity.class, intent);
        type(screen, R.id.editText, "Rolo runs");
        clickRight(screen);
        long end = System.currentTimeMillis() + 30000L;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            settle(5);
        }
        assertTrue("the publish screen did not close: " + ShadowToast.getTextOfLatestToast(), screen.isFinishing());
    }
}

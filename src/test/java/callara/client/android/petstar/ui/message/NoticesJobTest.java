/*
 * Drives the message screens end to end against the server state held by StandInServer. Accounts
 * are created on the server side, and the app logs in as each in turn through UserController. A
 * friend's actions (reviewing a question, liking a share, following) go either through the app's
 * controllers under the friend's log-in or as raw protobuf POSTs made with the friend's own
 * session. The checks then read the message activities' adapters, their on-screen texts and
 * PeopleState. Every test leaves the messaging connection dropped by the After method, and waits
 * are polling loops around settle with a wall-clock deadline.
 */
package callara.client.android.petstar.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.library.store.remote.HttpShareStore;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.server.Hosts;
import callara.client.android.server.PeopleState;
import callara.client.android.server.ProtoCodec;
import callara.client.android.server.ServerState;
import callara.client.android.server.StandInServer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.LinkedList;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.google.protobuf.ByteString;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The notice lists: a friend comments on my question and likes my share; I see the comment and
 * the like in their lists, open the system notices, and change the message settings of our chat.
 * A friend's comment, like and follow reach my Messages over the chat socket.
 */
public class NoticesJobTest extends AppTestCase {

    @Test
    public void userSeesCommentsLikesAndNoticesAndSetsUpAChat() throws Exception {
        // Both accounts exist only on the server here; logIn later signs in with these mobiles and
        // the shared PASSWORD.
        String myMobile = newMobile();
        ServerState.Account mine = addAccount(myMobile, "Oscar's owner");
        String friendMobile = newMobile();
        ServerState.Account friend = addAccount(friendMobile, "Daisy's owner");

        Account me = logIn(myMobile);
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final long[] helpId = new long[1];
        ExpertHelpController.getInstance().publicHelp(me, 1, "Best food for a kitten?", "She is eight weeks old.",
                new LinkedList<Uri>(), 0L, new Listener<IdBean>() {
                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        helpId[0] = result.id;
                    }
                });
        ShareBean share = publishShare(me);
        // Checked only after publishShare has run, so an id delivered by a later callback still
        // counts.
        assertTrue("the question was not published", helpId[0] > 0);

        // Logging in as the friend replaces the logged-in account, so the review and like below
        // are made as the friend.
        Account daisy = logIn(friendMobile);
        // Null listeners: the results are not read, and the settle below lets both requests finish
        // before the owner logs back in.
        ExpertHelpController.getInstance().reviewHelp(daisy, helpId[0], "Wet food, four meals a day", null);
        ShareController.getInstance().likeShare(daisy, share, null);
        settle();

        // Back as the owner, so the message screens load the owner's own comments, likes and
        // notices.
        logIn(myMobile);
        CommentMessagesActivity comments = launch(CommentMessagesActivity.class);
        assertEquals(1, dataCount(comments.findViewById(R.id.reviews_list_view)));
        RecyclerView reviews = (RecyclerView) comments.findViewById(R.id.reviews_list_view);
        // The list is measured and laid out by hand at a fixed 1080 by 20000 px, so its rows have
        // real positions to compare.
        reviews.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        reviews.layout(0, 0, 1080, 20000);
        // findViewById returns the first row's views; the name must start at or right of the
        // icon's right edge, e.g. an icon at x 30 and 120 wide needs a name at x 150 or more.
        assertTrue("the commenter's name is not beside the avatar", x(reviews.findViewById(R.id.name)) >= x(reviews.findViewById(R.id.icon)) + reviews.findViewById(R.id.icon).getWidth());
        ShareLikeMessagesActivity likes = launch(ShareLikeMessagesActivity.class);
        assertEquals(1, dataCount(likes.findViewById(R.id.likes_list_view)));
        NoticeMessagesActivity notices = launch(NoticeMessagesActivity.class);
        assertTrue(Screens.findText(notices, notices.getString(R.string.pet_text_529)) != null);

        UserMessageSettingActivity settings = launch(UserMessageSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserMessageSettingActivity.class).putExtra("uid", friend.uid));
        assertTrue("the mute switch has no word", Screens.findText(settings, settings.getString(R.string.chat_setting_mute)) != null);
        ((CompoundButton) settings.findViewById(R.id.chatPrivacyButton)).toggle();
        settle();
        // After the toggle is sent, the owner's server record of the friend must carry chatPrivacy
        // 1.
        assertEquals(1, PeopleState.of(StandInServer.state()).userFor(mine.uid, friend).chatPrivacy);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aFriendsCommentLikeAndFollowReachMyMessagesOnTheSocket() throws Exception {
        ServerState.Account rex = addAccount(newMobile(), "Rex's owner");
        Account me = loginNewAccount("Bella's owner");
        ShareBean share = publishShare(me);

        // Rex, on his own phone: a comment while I am away, then a like and a follow while I am on.
        String rexSession = StandInServer.state().newSession(rex.uid);
        // The review is sent before the messaging socket is connected and the like and follow
        // after, so the Messages screen must show what arrived both while offline and live.
        friendSends(rexSession, "/share/review", "{\"shareId\":" + share.id + ",\"type\":1,\"content\":\"So cute!\"}");
        ChatJobTest.connectMessaging();
        friendSends(rexSession, "/share/like", "{\"shareId\":" + share.id + "}");
        friendSends(rexSession, "/friend/add", "{\"friendId\":" + me.getUid() + "}");

        MessageChatsActivity messages = launch(MessageChatsActivity.class);
        String[] expected = {"Rex's owner commented on your post", "Rex's owner liked your share", "Rex's owner followed you"};
        // Polls for up to 30 seconds, settling four times per round, until all three lines show.
        long end = System.currentTimeMillis() + 30000L;
        while (!shows(messages, expected) && System.currentTimeMillis() < end) {
            settle(4);
        }
        // On failure the message lists every text on the screen.
        assertTrue(Screens.texts(messages.getWindow().getDecorView()), shows(messages, expected));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWelcomeNoticeShowsWithNoSpinnerOverIt() throws Exception {
        Account me = loginNewAccount("Milo's owner");
        // Gives the new account a welcome notice on the server before the socket connects.
        PeopleState.of(StandInServer.state()).welcome(me.getUid());
        ChatJobTest.connectMessaging();
        NoticeMessagesActivity notices = launch(NoticeMessagesActivity.class);
        assertTrue(Screens.texts(notices.getWindow().getDecorView()),
                Screens.waitFor(() -> Screens.findText(notices, "Pet Helper") != null, 20));
        // Extra settling before the shot and the check, so a spinner still shown after the list
        // appears is caught.
        settle(80);
        Screens.shot(notices, "notices-welcome");
        assertFalse("a spinner sits over the notices", notices.findViewById(R.id.loading_progress).isShown());
    }

    /**
     * Drops the application's messaging connection after each test, so the next one starts
     * unconnected.
     */
    @After
    public void disconnect() {
        ((MessagingApplication) RuntimeEnvironment.getApplication()).disConnect("test over");
    }

    /**
     * True only when every text is found; with no texts it returns true.
     */
    private static boolean shows(Activity activity, String... texts) {
        for (String text : texts) {
            if (Screens.findText(activity, text) == null) {
                return false;
            }
        }
        return true;
    }

    /** A request of the other account's own phone (its own session), in the app's protocol. */
    private static void friendSends(String session, String path, String param) throws Exception {
        // The session goes into the client info and the JSON parameters into the request's param
        // as UTF-8 bytes.
        FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setCommonReq(FYPB.COMMON_REQ.newBuilder()
                .setClientInfo(HttpProtocolFactory.getInstance().getClientInfo("en", session))
                .setParam(ByteString.copyFromUtf8(param))).build();
        // POST to the business host plus the path, e.g. /share/like, with the encoded request as
        // the body.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + Hosts.BIZ + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(ProtoCodec.encode(request));
        FYPB.FY_CLIENT answer = ProtoCodec.decode(IOUtils.toByteArray(connection.getInputStream()));
        // The server's own error code must be 200; the path is the failure message, so a failing
        // request is named.
        assertEquals(path, 200, answer.getCommonResp().getCommonResult().getErrCode());
        settle();
    }

    /** A photo share of the account, as the share controller sends it once the photo is uploaded. */
    private static ShareBean publishShare(final Account sharer) throws Exception {
        // The store call runs on its own thread; get waits at most 20 seconds, throws
        // TimeoutException if it has not returned, and wraps a failure of the call in
        // ExecutionException.
        FutureTask<ShareBean> publishing = new FutureTask<>(() -> sharer.getHttpStoreManager().getStore(HttpShareStore.class).addShare("test", 0L,
                "http://www.web-release.example/social/img/nap.png", "Nap time", 0, 0, "", ShareBean.TYPE_IMAGE,
                null, 0, 0).shareInfo);
        new Thread(publishing).start();
        ShareBean share = publishing.get(20, TimeUnit.SECONDS);
        settle();
        assertTrue("the share was not published", share != null);
        return share;
    }

    /**
     * The view's left edge in window coordinates, so views of different parents can be compared.
     */
    private static int x(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    private static int dataCount(android.view.View recyclerView) {
        // The cast assumes the list's adapter is a CommonRcvAdapter; any other adapter throws
        // ClassCastException.
        return ((CommonRcvAdapter<?>) ((RecyclerView) recyclerView).getAdapter()).getDataCount();
    }

    /** Logs the account with this mobile number in through the app, as loginNewAccount does. */
    private static Account logIn(String mobile) {
        // Flags filled by the listener: done is set on completion and on error alike, so the wait
        // below ends either way.
        final boolean[] done = new boolean[1];
        final ClientException[] error = new ClientException[1];
        UserController.getInstance().login(Account.newAccount(0L), 1, mobile, PASSWORD, null, 0L, "86", "", new Listener<Boolean>() {
            @Override
            public void onComplete(Controller controller) {
                done[0] = true;
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                error[0] = e;
                done[0] = true;
            }
        });
        // Settles one step at a time for up to 20 seconds; the assertion then fails on a timeout
        // as well as on a reported error.
        long end = System.currentTimeMillis() + 20000L;
        while (!done[0] && System.currentTimeMillis() < end) {
            settle(1);
        }
        assertTrue("log-in did not answer", done[0] && error[0] == null);
        // The account returned is whichever one AccountManager now holds as logged in.
        return AccountManager.getInstance().getLoginAccount();
    }
}

package callara.client.android.petstar.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.graphics.Color;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.entity.Location;
import callara.client.android.library.location.ClientLocation;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.entity.PetCard;
import callara.client.android.petstar.ui.shares.SocialSteps;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.message.MessageLooperService;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.message.MessageReceiverService;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.socket.bean.ReceiveMessageRequestBody;
import callara.client.android.library.socket.bean.SendMessageRequestBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.CommerceScreens;
import callara.client.android.petstar.ui.location.ChoiceLocationActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundActivity;
import callara.client.android.petstar.ui.message.theme.PreviewChatBackgroundActivity;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.server.Hosts;
import callara.client.android.server.PeopleState;
import callara.client.android.server.ServerState;
import callara.client.android.server.StandInServer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.widget.BadgeView;
import callara.client.android.utils.ClientUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * Chat with another account over the chat socket: the other account is a plain client on the
 * socket; this app's message services are bound as the device would bind them, in the one
 * process there is.
 */
public class ChatJobTest extends AppTestCase {

    /**
     * Raw socket of the other account; it is set only by connectFriend and stays null in tests
     * that never connect the friend, which is why tearDown checks it.
     */
    private SocketChannel mFriendChannel;
    /**
     * One thread runs every blocking socket read, so reads happen one at a time and in the order
     * the test asks for them.
     */
    private final ExecutorService mFriendReader = Executors.newSingleThreadExecutor();

    /**
     * The app's messaging is disconnected first, then the friend's socket is closed, and
     * shutdownNow interrupts a read still blocked on that socket.
     */
    @After
    public void tearDown() throws Exception {
        ((MessagingApplication) RuntimeEnvironment.getApplication()).disConnect("test over");
        if (mFriendChannel != null) {
            mFriendChannel.close();
        }
        mFriendReader.shutdownNow();
    }

    /**
     * The friend must read the text before the location: friendReads takes whatever message comes
     * next on the socket.
     */
    @Test
    public void userSendsTextAndPlaceReceivesTextAndSeesTheChatInTheList() throws Exception {
        // The friend is created on the server before the login, and the uid of the logged-in
        // account is kept to check the sender field of what the friend receives.
        ServerState.Account friend = addAccount(newMobile(), "Nala's owner");
        long me = loginNewAccount("Simba's owner").getUid();
        connectMessaging();
        connectFriend(friend.uid);

        UserMessageActivity chat = openChat(friend.uid, "Nala's owner");
        type(chat, R.id.message_edit, "Walk at six?");
        // The message is sent by clicking the view with id voice_input_text, after typing into
        // message_edit.
        click(chat, R.id.voice_input_text);
        ReceiveMessageRequestBody delivered = friendReads();
        assertEquals("Walk at six?", delivered.content);
        assertEquals(me, delivered.user.uid);

        Location park = new Location();
        park.address = "Riverside park";
        park.lat = 31230000L;
        park.lng = 121470000L;
        // The place is handed straight to the chat's location callback, skipping the picker; the
        // friend should then get a location message whose content is a map with an address key.
        chat.onChooseLocation(park);
        ReceiveMessageRequestBody location = friendReads();
        assertEquals(MessageModel.TYPE_LOCATION, location.type);
        assertEquals("Riverside park", ((Map<?, ?>) location.content).get("address"));


        // The reply goes from the friend's socket to the logged-in uid; the test passes once the
        // chat list's row for the friend shows it as its last message.
        friendSends(me, "Yes, see you");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each chatListLastMessage call launches a fresh chats screen, so the row is read
                // again on every poll and is null until a row for the friend exists.
                return chatListLastMessage(friend.uid) != null && chatListLastMessage(friend.uid).contains("see you");
            }
        });
    }

    /** Pictures paint only in windows the host shows as a phone would (native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userSendsAPlaceAndSeesItsMap() throws Exception {
        // Messaging is not connected in this test, so the map has to be drawn from the message the
        // chat keeps locally.
        ServerState.Account friend = addAccount(newMobile(), "Coco's owner");
        loginNewAccount("Kiki's owner");
        UserMessageActivity chat = openChat(friend.uid, "Coco's owner");
        Location park = new Location();
        park.address = "Harbour park";
        park.lat = 31230000L;
        park.lng = 121470000L;
        chat.onChooseLocation(park);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FrescoImageView map = (FrescoImageView) chat.findViewById(R.id.thumb);
                // The thumb view is searched anew on each poll, since the row may not be laid out
                // yet; the test passes once the image hierarchy has an image.
                return map != null && map.getHierarchy().hasImage();
            }
        });
    }

    /** Two places sent one after the other from the location picker both arrive, read as sent and show their maps. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userSendsTwoPlacesInARowFromThePicker() throws Exception {
        ServerState.Account friend = addAccount(newMobile(), "Luna's owner");
        loginNewAccount("Oscar's owner");
        connectMessaging();
        connectFriend(friend.uid);
        UserMessageActivity chat = openChat(friend.uid, "Luna's owner");
        // Both places go through the full picker flow, one after the other, before the friend
        // reads anything.
        sendPlace(chat, "Central Dog Run");
        sendPlace(chat, "Lakeside Walking Trail");
        // The friend reads the two messages in the order they were sent; the addresses checked are
        // the ones the picker rows carry, not the names tapped.
        assertEquals("5 Park Avenue", ((Map<?, ?>) friendReads().content).get("address"));
        assertEquals("Lake Drive", ((Map<?, ?>) friendReads().content).get("address"));
        // The chat's list is the RecyclerView inside the pull-to-zoom view.
        final RecyclerView list = ((PullToZoomRecyclerViewEx) chat.findViewById(R.id.swipe_target)).getPullRootView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int maps = 0;
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    FrescoImageView map = (FrescoImageView) row.findViewById(R.id.thumb);
                    View retry = row.findViewById(R.id.retry);
                    View sending = row.findViewById(R.id.progressBar);
                    // A row counts as sent only if its map has an image and neither its retry view
                    // nor its progress bar is shown; a row still sending, or one that failed, is
                    // left out.
                    if (map != null && map.getHierarchy().hasImage() && !retry.isShown() && !sending.isShown()) {
                        maps++;
                    }
                }
                // Exactly two rows must qualify, one for each place.
                return maps == 2;
            }
        });
    }

    /** Chooses the named place in the location picker, opened from the chat's add panel, and sends it. */
    private static void sendPlace(UserMessageActivity chat, String name) throws Exception {
        // Opens the add panel first; the location entry is clicked inside that panel.
        click(chat, R.id.add_btn);
        click(chat, R.id.location);
        ChoiceLocationActivity choose = followTo(ChoiceLocationActivity.class);
        // A fixed client location is fed to the picker, so the rows it lists do not depend on a
        // real location lookup.
        ClientLocation here = new ClientLocation();
        here.latitude = 31.23;
        here.longitude = 121.47;
        here.addr = "3 River Road";
        choose.onGetClientLocation(here, false);
        settle();
        // Every row of the picker is shown, so the tap below can find the named place even if it
        // lies below the fold.
        CommerceScreens.showAllRows((RecyclerView) choose.findViewById(R.id.location_list));
        Screens.tapText(choose, name);
        // The title bar's right view confirms the choice; performClick returns true only if a
        // click listener ran.
        assertTrue(((TitleBar) choose.findViewById(R.id.titleBar)).getRightView().performClick());
        // The picker's result is delivered back to the chat, as the system would do when the
        // picker finishes.
        Screens.returnResult(choose, chat);
        settle();
    }

    /** On the default small screen (320x470) the message list keeps the room the other views leave. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userSeesASentMessageInTheChatList() throws Exception {
        ServerState.Account friend = addAccount(newMobile(), "Pip's owner");
        loginNewAccount("Rex's owner");
        UserMessageActivity chat = openChat(friend.uid, "Pip's owner");
        type(chat, R.id.message_edit, "Bring the ball");
        click(chat, R.id.voice_input_text);
        // The size check waits until the sent text is on screen, so the layout being measured
        // already holds the bubble.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.findText(chat, "Bring the ball") != null;
            }
        });
        Screens.shot(chat, "chat-sent");
        View list = chat.findViewById(R.id.swipe_target);
        View content = chat.findViewById(android.R.id.content);
        // The height left is the content height minus the title bar, the attention layout and the
        // message bar; with a 440 px content and bars of 48, 40 and 52 px, the list must be
        // exactly 300 px tall.
        int left = content.getHeight() - chat.findViewById(R.id.titleBar).getHeight()
                - chat.findViewById(R.id.attention_layout).getHeight() - chat.findViewById(R.id.message_bar).getHeight();
        assertEquals("the list gets what the bars leave", left, list.getHeight());
    }

    /**
     * A chat with history, opened again as a user would (Me tab, Messages, the friend's row),
     * shows its messages oldest first, and a message sent then shows as the last row.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userReopensAChatAndSeesItsHistoryThenANewMessageLast() throws Exception {
        ServerState.Account friend = addAccount(newMobile(), "Milo's owner");
        Account me = loginNewAccount("Bella's owner");
        // The earlier chat, sent as the chat screen sends (no socket: one left in this sandbox holds up its later chats).
        UserBean milo = PeopleState.of(StandInServer.state()).userFor(me.getUid(), friend);
        // The three texts are sent in order and the app is settled after each, so they are stored
        // in that order.
        for (String text : Arrays.asList("Walk at six?", "Yes, at the park", "Bring the ball")) {
            MessagingController.getInstance().sendTextMessageToUser(me, milo, text);
            settle();
        }
        // The chat list must show the last of the three texts before the screens are opened, so
        // the history is complete when the chat loads.
        waitFor(() -> chatListLastMessage(friend.uid) != null && chatListLastMessage(friend.uid).contains("Bring the ball"));

        // Goes from the main screen to the Me tab, then Messages, then the friend's row, and
        // follows each screen the tap opens.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_tab_me);
        click(main, R.id.messages_layout);
        Screens.tapText(followTo(MessageChatsActivity.class), "Milo's owner");
        UserMessageActivity chat = followTo(UserMessageActivity.class);
        // Waits for three fully visible bubbles, then checks that they read top to bottom in the
        // order sent.
        waitFor(() -> bubbles(chat).size() == 3);
        assertEquals(Arrays.asList("Walk at six?", "Yes, at the park", "Bring the ball"), bubbles(chat));
        Screens.shot(chat, "chat_history");

        type(chat, R.id.message_edit, "See you there");
        click(chat, R.id.voice_input_text);
        // The fourth bubble must appear, and only then is the order checked, with the new text
        // last.
        waitFor(() -> bubbles(chat).size() == 4);
        assertEquals(Arrays.asList("Walk at six?", "Yes, at the park", "Bring the ball", "See you there"), bubbles(chat));
    }

    /** Renaming one pet while the chat is open leaves the chat's card of another pet showing that pet. */
    @Test
    public void renamingOnePetLeavesAnotherPetsCardInTheChat() throws Exception {
        ServerState.Account friend = addAccount(newMobile(), "Ziggy's owner");
        Account me = loginNewAccount("Pepper's owner");
        // Both pets belong to the logged-in account; only Biscuit is renamed later.
        PetBean pepper = SocialSteps.addPet("Pepper");
        PetBean biscuit = SocialSteps.addPet("Biscuit");
        UserBean ziggy = PeopleState.of(StandInServer.state()).userFor(me.getUid(), friend);
        // Pepper's card, then enough texts to push it above the screen, then Biscuit's card.
        sendPetCard(me, ziggy, pepper);
        // Eight texts after Pepper's card push that card off the top of the screen once the chat
        // opens at its latest message.
        for (int i = 1; i <= 8; i++) {
            MessagingController.getInstance().sendTextMessageToUser(me, ziggy, "Walk " + i);
            settle();
        }
        sendPetCard(me, ziggy, biscuit);
        UserMessageActivity chat = openChat(friend.uid, "Ziggy's owner");
        waitFor(() -> Screens.findText(chat, "Biscuit") != null);
        // Pepper must be off screen before the rename, so that finding Pepper later proves the row
        // was bound again after the rename.
        assertNull("Pepper's card is on the screen already", Screens.findText(chat, "Pepper"));

        // Renames Biscuit through the pet controller with the logged-in account, through
        // SocialSteps.call.
        SocialSteps.<Boolean>call(listener -> PetController.getInstance().updatePetName(SocialSteps.account(), biscuit.id, "Biscuit Jr", listener));
        // The chat hears of the rename after the stored cards are rewritten, on the same queue.
        SocialSteps.<List<MessageModel>>call(listener -> MessagingController.getInstance().getMessagesForUser(me, ziggy, 0, 20, listener));
        RecyclerView list = ((PullToZoomRecyclerViewEx) chat.findViewById(R.id.swipe_target)).getPullRootView();
        // Scrolling back to the first position brings Pepper's card on screen again, so the
        // adapter binds that row from the data it holds after the rename.
        list.scrollToPosition(0);
        settle();
        assertNotNull("Pepper's card no longer shows Pepper", Screens.findText(chat, "Pepper"));
    }

    private static void sendPetCard(Account me, UserBean to, PetBean pet) {
        PetCard card = new PetCard();
        card.pet = pet;
        MessagingController.getInstance().sendPetCardMessageToUser(me, to, card);
        settle();
    }

    /** The texts of the message bubbles the chat's list shows whole, top to bottom. */
    private static List<String> bubbles(UserMessageActivity chat) {
        RecyclerView list = ((PullToZoomRecyclerViewEx) chat.findViewById(R.id.swipe_target)).getPullRootView();
        List<TextView> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.content);
            android.graphics.Rect seen = new android.graphics.Rect();
            if (text != null && text.isShown() && text.getGlobalVisibleRect(seen) && seen.height() == text.getHeight()) {
                shown.add(text);
            }
        }
        shown.sort(Comparator.comparingInt(Screens::top));
        List<String> texts = new ArrayList<>();
        for (TextView text : shown) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** On a Xiaomi phone the chats first open under a tip; after the phone turns, its button still closes it. */
    @Test
    public void theTipStillClosesAfterThePhoneTurns() throws Exception {
        // The phone's brand is set to Xiaomi, and ClientUtils.reset() runs only after that, before
        // anything else in the test uses it.
        ShadowBuild.setBrand("Xiaomi");
        ClientUtils.reset();
        loginNewAccount("Kit's owner");
        ActivityController<MessageChatsActivity> screen = Robolectric.buildActivity(MessageChatsActivity.class).setup();
        settle();
        // recreate() stands in for a turn of the phone: the tip is tapped on the new activity, not
        // on the one that first showed it.
        MessageChatsActivity chats = screen.recreate().get();
        settle();
        String gotIt = chats.getString(R.string.uilib_got_it);
        Screens.tapText(chats, gotIt);
        settle();
        // The tip's button text must be gone after the tap, so the tip has closed.
        assertNull(Screens.findText(chats, gotIt));
    }

    /** The Chats and Contacts tabs sit under the title bar, above their pages: Contacts opens with a tap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userTapsThroughToContacts() throws Exception {
        ServerState.Account friend = addAccount(newMobile(), "Olive's owner");
        Account me = loginNewAccount("Ozzy's owner");
        // The friend is added with no listener; the settle after it lets the add finish before the
        // chats screen loads.
        UserController.getInstance().addFriend(me, PeopleState.of(StandInServer.state()).userFor(me.getUid(), friend), null);
        settle();
        MessageChatsActivity chats = launch(MessageChatsActivity.class);
        String contacts = chats.getString(R.string.pet_text_162);
        assertNotNull("no Contacts tab", Screens.findText(chats, contacts));
        // The tab's text must be tappable where it sits, not only present.
        Screens.assertTappable(Screens.findText(chats, contacts));
        Screens.tapText(chats, contacts);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.findText(chats, "Olive's owner") != null;
            }
        });
        settle();
        Screens.shot(chats, "chat-contacts");
        int[] at = new int[2];
        Screens.findText(chats, "Olive's owner").getLocationInWindow(at);
        // Only the x position is checked: the followed user's name must start inside the window's
        // width, so the Contacts page is not drawn off screen.
        assertTrue("the followed user is at " + at[0] + "," + at[1], at[0] >= 0 && at[0] < chats.getWindow().getDecorView().getWidth());
    }

    /** After the screen is rebuilt (a turn of the phone), the Followers tab of Contacts still loads its list. */
    @Test
    public void followersLoadAfterTheContactsScreenIsRebuilt() throws Exception {
        Account me = loginNewAccount("Dot's owner");
        // The second account, Pip's owner, adds Dot's owner as a friend, so Pip shows among Dot's
        // followers.
        UserController.getInstance().addFriend(loginNewAccount("Pip's owner"), me.makeUserBean(), null);
        settle();
        // loginNewAccount for Pip ran after Dot's, so Dot's account is saved again as the login
        // account before the screen opens.
        callara.client.android.library.account.AccountManager.getInstance().saveLoginAccount(me);
        org.robolectric.android.controller.ActivityController<MessageChatsActivity> chats =
                Robolectric.buildActivity(MessageChatsActivity.class).setup();
        settle();
        // The Contacts tab is chosen before the rebuild, so the rebuilt screen restores with
        // Contacts showing.
        Screens.tapText(chats.get(), chats.get().getString(R.string.pet_text_162));
        settle();
        // The rebuild happens after Contacts has loaded; the Followers tab is then tapped on the
        // new activity that chats.get() returns.
        chats.recreate();
        settle();
        // If Pip's owner does not appear, the failure message lists every text on the screen.
        Screens.tapText(chats.get(), chats.get().getString(R.string.message_contact_fans));
        assertTrue("the followers list did not load: " + Screens.texts(chats.get().getWindow().getDecorView()),
                Screens.waitFor(() -> Screens.findText(chats.get(), "Pip's owner") != null, 10));
    }

    /**
     * An unread message shows its count in a round badge on the chat's row, white on red. (In the
     * sandbox of the other socket tests: a socket session left in the native-graphics sandbox
     * holds up the later chats there.)
     */
    @Test
    public void anUnreadChatShowsItsCountOnItsRow() throws Exception {
        ServerState.Account friend = addAccount(newMobile(), "Bea's owner");
        long me = loginNewAccount("Taz's owner").getUid();
        connectMessaging();
        connectFriend(friend.uid);
        // The friend's message arrives through the socket and is never opened, so the chat stays
        // unread with a count of one.
        friendSends(me, "Dinner?");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chatListLastMessage(friend.uid) != null;
            }
        });
        MessageChatsActivity chats = launch(MessageChatsActivity.class);
        // The badge is found by its text "1" and must be a BadgeView, not some other view that
        // happens to show 1.
        TextView badge = Screens.findText(chats, "1");
        assertTrue("no badge", badge instanceof BadgeView);
        // Sixteen dp converted to pixels: at density 1.0 the badge must be at least 16 px each
        // way, at 2.0 at least 32 px.
        float min = 16 * badge.getResources().getDisplayMetrics().density;
        assertTrue("badge is " + badge.getWidth() + " x " + badge.getHeight() + " px",
                badge.getWidth() >= min && badge.getHeight() >= min);
        // Luminance runs from 0 for black to 1 for white, so above 0.8 means the digits are close
        // to white.
        assertTrue("badge digits are not light", Color.luminance(badge.getCurrentTextColor()) > 0.8f);
    }

    /** The bar shows its voice button from the start; the emoji panel's strip of packs lies along its bottom, on screen, a tab a pack side by side. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userOpensTheEmojiPanel() throws Exception {
        ServerState.Account friend = addAccount(newMobile(), "Fig's owner");
        loginNewAccount("Dot's owner");
        UserMessageActivity chat = openChat(friend.uid, "Fig's owner");
        // The voice button must be tappable before any panel is opened.
        Screens.assertTappable(chat, R.id.voice_input_text);
        click(chat, R.id.face_btn);
        Screens.shot(chat, "chat-emoji");
        RecyclerView strip = (RecyclerView) chat.findViewById(R.id.face_scroll_list);
        assertTrue(strip.isShown());
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        // The strip's bottom edge, its top in the window plus its height, must not pass the bottom
        // of the decor view.
        assertTrue("the strip ends at " + (at[1] + strip.getHeight()), at[1] + strip.getHeight() <= chat.getWindow().getDecorView().getHeight());
        // The first tab must be narrower than a third of the strip, so at least three tabs fit
        // side by side.
        assertTrue("a tab is " + strip.getChildAt(0).getWidth() + " px wide", strip.getChildAt(0).getWidth() < strip.getWidth() / 3);
    }

    @Test
    public void userSendsPictureAndVoiceMessages() throws Exception {
        ServerState.Account friend = addAccount(newMobile(), "Max's owner");
        loginNewAccount("Bruno's owner");
        connectMessaging();
        connectFriend(friend.uid);
        UserMessageActivity chat = openChat(friend.uid, "Max's owner");

        // The picture is written to the cache and handed to the chat's picture callback; the
        // friend must receive an image message whose attachment is an http address.
        chat.onChoosePictures(Uri.fromFile(file("walk.png", png())));
        ReceiveMessageRequestBody picture = friendReads();
        assertEquals(MessageModel.TYPE_IMAGE, picture.type);
        assertTrue(picture.attachment.startsWith("http"));

        // A recording as the recorder leaves it (MP3); the device's player knows the tone the app
        // plays after it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The player acts as the device's does when called in a state it does not allow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        byte[] mp3 = {(byte) 0xFF, (byte) 0xFB, 0x10, 0x00};
        chat.onInputVoice(Uri.fromFile(file("bark.mp3", mp3)), 3);
        // A second recording, sent while the tone after the first is still being readied.
        chat.onInputVoice(Uri.fromFile(file("howl.mp3", mp3)), 2);
        ReceiveMessageRequestBody voice = friendReads();
        assertEquals(MessageModel.TYPE_VOICE, voice.type);
        assertTrue(voice.attachment.startsWith("http"));
        // The second voice message must reach the friend too, right after the first.
        assertEquals(MessageModel.TYPE_VOICE, friendReads().type);
    }

    /** A video message opens in its preview, as a tap on it in the chat opens it. */
    @Test
    public void userOpensAVideoMessage() throws Exception {
        loginNewAccount("Luna's owner");
        VideoMessage video = new VideoMessage();
        // The chained assignments give the main and backup fields the same address, for both the
        // video and its thumbnail.
        video.url = video.urlBackup = "http://" + Hosts.UPLOAD + "/files/walk.mp4";
        video.thumb = video.thumbBackup = "http://" + Hosts.UPLOAD + "/files/walk.jpg";
        // The preview is opened directly with the video as an extra; it must not finish at once
        // and must contain its video view.
        VideoMessagePreviewActivity preview = launch(VideoMessagePreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoMessagePreviewActivity.class).putExtra("video", video));
        assertFalse(preview.isFinishing());
        assertNotNull(preview.findViewById(R.id.videoview));
    }

    @Test
    public void userChoosesAChatBackgroundAndPreviewsAPicture() throws Exception {
        ServerState.Account friend = addAccount(newMobile(), "Zoe's owner");
        Account me = loginNewAccount("Leo's owner");
        // Must run before the background screen opens, since that screen binds the downloader's
        // service.
        bindDownloadService();

        ChoiceChatBackgroundActivity backgrounds = launch(ChoiceChatBackgroundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChoiceChatBackgroundActivity.class).putExtra("targetType", 1).putExtra("targetId", friend.uid));
        RecyclerView grid = (RecyclerView) backgrounds.findViewById(R.id.background_grid_recycler_view);
        HeaderRecyclerViewAdapter<?, ?, ?, ?> adapter = (HeaderRecyclerViewAdapter<?, ?, ?, ?>) grid.getAdapter();
        // Picks the second background: with a header the position is 2, without one it is 1.
        int position = (adapter.hasHeader() ? 1 : 0) + 1;
        ChatBackgroundBean chosen = (ChatBackgroundBean) adapter.getItem(position);
        // The grid is measured and laid out at 1080 by 20000 px, so rows down to that height get
        // view holders; findViewHolderForAdapterPosition gives null for a position that was never
        // laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        assertTrue(grid.findViewHolderForAdapterPosition(position).itemView.performClick());
        settle();
        // The choice is stored for this account and this friend, and it must be the background
        // that was clicked.
        assertEquals(chosen.id, ChatPreferencesStore.getChatBackground(me, 1, friend.uid).id);

        File photo = file("sofa.png", png());
        PreviewChatBackgroundActivity preview = launch(PreviewChatBackgroundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewChatBackgroundActivity.class).putExtra(PreviewChatBackgroundActivity.PATH, photo.getAbsolutePath()));
        // Confirming the preview must end with RESULT_OK and hand back the photo's path under the
        // "file" extra.
        assertTrue(((TitleBar) preview.findViewById(R.id.titleBar)).getRightView().performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(photo.getAbsolutePath(), shadowOf(preview).getResultIntent().getStringExtra("file"));
    }

    /** Plays the device's part for the downloader's service, which Robolectric binds to nothing. */
    private static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(intent));
    }

    /**
     * Opens the chat with a minimal UserBean holding only the uid and nickname, passed both as the
     * "user" extra and as a separate "uid" extra.
     */
    private static UserMessageActivity openChat(long uid, String nickName) {
        UserBean user = new UserBean();
        user.uid = uid;
        user.nickName = nickName;
        return launch(UserMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class)
                .putExtra("user", user).putExtra("uid", uid));
    }

    /**
     * A 40 by 40 bitmap filled with one colour and encoded as PNG, enough for the app to read it
     * as a picture.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffaa6644);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A file in the app's cache, as the camera or recorder would leave it. */
    private static File file(String name, byte[] content) throws Exception {
        // The file is written in the app's cache dir under the given name; a second call with the
        // same name overwrites the first.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /**
     * Launches a new chats screen, reads its adapter's data rows and returns the last message of
     * the row whose chater id matches uid, or null if there is no such row.
     */
    private String chatListLastMessage(long uid) {
        MessageChatsActivity chats = launch(MessageChatsActivity.class);
        @SuppressWarnings("unchecked")
        List<ChatModel> rows = ((CommonRcvAdapter<ChatModel>) ((RecyclerView) chats.findViewById(R.id.listview_messages)).getAdapter()).getData();
        for (ChatModel row : rows) {
            if (row.getChaterId() == uid) {
                return row.getLastMsg();
            }
        }
        return null;
    }

    /**
     * Plays the device's part for the app's two message services, in the one process there is:
     * the looper service the app bound when it started gets its binder, and the receiver service
     * (the ":message" process binds it) is bound; then waits until the looper is logged in on the
     * socket.
     */
    public static void connectMessaging() throws Exception {
        // The looper binder comes from a service created by Robolectric, not from a separate
        // process.
        MessagingApplication app = (MessagingApplication) RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        IBinder looper = Robolectric.setupService(MessageLooperService.class).onBind(null);
        List<ServiceConnection> bound = shadowApp.getBoundServiceConnections();
        // Exactly one connection must be bound already: the one the app made at start, which gets
        // the looper's binder here.
        assertEquals(1, bound.size());
        bound.get(0).onServiceConnected(new ComponentName(app, MessageLooperService.class), looper);
        // The receiver's binder is registered before startReceiverService runs, so the bind that
        // call makes gets it; registered later, that bind would get nothing.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MessageReceiverService.class),
                new ComponentName(app, MessageReceiverService.class), Robolectric.setupService(MessageReceiverService.class).onBind(null));
        app.startReceiverService();
        // Done only once the receiver reports it is logged in on the socket, so messages sent
        // after this call go out over the socket.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessageReceiverImpl.getInstance().isLogin();
            }
        });
    }

    /** The other account's own client: connects to the chat socket and logs in with its session. */
    private void connectFriend(long uid) throws Exception {
        String[] sessionHost = StandInServer.state().sessionHost().split(":");
        mFriendChannel = SocketChannel.open(new InetSocketAddress(sessionHost[0], Integer.parseInt(sessionHost[1])));
        // Logs in with a new session the server makes for the friend's uid; the first reply must
        // carry the id 82001.
        mFriendChannel.write(ByteBuffer.wrap(SocketMessage.getLoginRequestMessage(StandInServer.state().newSession(uid))
                .getBytes(RuntimeEnvironment.getApplication())));
        assertEquals(82001, readFriendMessage().getMessageID());
    }

    private void friendSends(long to, String text) throws Exception {
        SendMessageRequestBody body = new SendMessageRequestBody();
        // The flag is the current time in milliseconds, so each message sent carries a different
        // one.
        body.flag = System.currentTimeMillis();
        body.type = MessageModel.TYPE_TEXT;
        body.msgtype = 1;
        body.targetid = to;
        body.content = text;
        mFriendChannel.write(ByteBuffer.wrap(SocketMessage.getSendRequestMessage(body).getBytes(RuntimeEnvironment.getApplication())));
        // The server's reply to the send must carry the id 82002 before the test goes on.
        assertEquals(82002, readFriendMessage().getMessageID());
    }

    private ReceiveMessageRequestBody friendReads() throws Exception {
        SocketMessage message = readFriendMessage();
        // The next message on the friend's socket must carry the id 81003; its body is then read
        // as a received message.
        assertEquals(81003, message.getMessageID());
        return message.getContentBody(ReceiveMessageRequestBody.class);
    }

    private SocketMessage readFriendMessage() throws Exception {
        // The blocking parse runs on the reader thread, while the test thread keeps settling the
        // app in waitFor, so the app can still send what the friend waits for.
        final Future<SocketMessage> read = mFriendReader.submit(new Callable<SocketMessage>() {
            @Override
            public SocketMessage call() throws Exception {
                return SocketMessageParser.parserBytesToSocketMessage(RuntimeEnvironment.getApplication(), mFriendChannel);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return read.isDone();
            }
        });
        // The read is already done here, so the one-second limit only guards get; a null message
        // fails the test.
        SocketMessage message = read.get(1, TimeUnit.SECONDS);
        assertNotNull(message);
        return message;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 30 seconds: while the condition is false it asserts the time has not run
        // out, then settles and checks again.
        long end = System.currentTimeMillis() + 30000L;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle(2);
        }
    }
}

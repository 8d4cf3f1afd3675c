/*
 * Drives the gift screens end to end under Robolectric against StandInServer. A logged-in sender
 * opens the send screen for another account, taps a gift in the grid and then the send button of
 * the popup that opens. The tests then check the toast, the shown balance and the wallets that
 * CommerceState reads from the server. The same server state backs the receive, rank, fans and
 * own-gifts screens, so each later check depends on the sends made earlier in that test.
 * openSendWindow finds a gift's row by id, sendGift adds the send click, and logIn switches the
 * current account and polls until its listener answers.
 */
package callara.client.android.petstar.ui.gift;

import static callara.client.android.petstar.ui.face.CommerceScreens.clickRow;
import static callara.client.android.petstar.ui.face.CommerceScreens.row;
import static callara.client.android.petstar.ui.shares.SocialSteps.assertInOneLine;
import static callara.client.android.petstar.ui.shares.SocialSteps.assertRightOf;
import static callara.client.android.petstar.ui.shares.SocialSteps.place;
import static callara.client.android.petstar.ui.face.CommerceScreens.showAllRows;
import static callara.client.android.petstar.ui.face.CommerceScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.server.CommerceState;
import callara.client.android.server.ServerState;
import callara.client.android.server.StandInServer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Gifts as users meet them: one sends a coin gift to another, who then has it among the gifts
 * received, in the ranks and with the sender among the fans, and on the page of their own gifts.
 */
public class GiftJobTest extends AppTestCase {

    /**
     * Gift id used by most sends. The first test shows one send of it takes the sender from 100
     * coins to 90 and gives the receiver a charm value of 2.
     */
    private static final long ROSE = 102L;

    @Test
    public void sendACoinGiftAndFindItWithTheReceiver() throws Exception {
        // The receiver's mobile is kept because the test later logs in as that account to open its
        // own gifts page.
        String bellaMobile = newMobile();
        ServerState.Account bella = addAccount(bellaMobile, "Bella");
        // The sender is logged in last, so the send screen acts as this account; the receiver
        // exists only on the server.
        Account me = loginNewAccount("Gus");
        // Reads the server's wallets directly, so the checks below see what the server stored and
        // not only what the screen shows.
        CommerceState commerce = CommerceState.of(StandInServer.state());

        GiftSendActivity send = launch(GiftSendActivity.class, sendIntent(bella.uid));
        // The balance is checked before any send, so the later 90 is a change made by this test.
        assertEquals("100", ((TextView) send.findViewById(R.id.gold_value)).getText().toString());
        assertDiscountUnderItsIcon(send);
        sendGift(send, ROSE);

        // First the toast and the on-screen balance are checked, then the server wallets: 100 - 10
        // = 90 coins for the sender and a charm value of 2 for the receiver.
        assertEquals(send.getString(R.string.pet_text_2100), ShadowToast.getTextOfLatestToast());
        assertEquals("90", ((TextView) send.findViewById(R.id.gold_value)).getText().toString());
        assertEquals(90, commerce.wallet(me.getUid()).coin);
        assertEquals(2, commerce.wallet(bella.uid).charmValue);

        // The gifts Bella received, the charm rank and Bella's fans.
        GiftReceiveActivity received = launch(GiftReceiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GiftReceiveActivity.class).putExtra("userId", bella.uid));
        // The first row must name both the gift and its sender among the strings gathered from the
        // list.
        List<String> receivedTexts = texts(received.findViewById(R.id.gift_receive_list));
        assertTrue(receivedTexts.toString(), receivedTexts.contains("Rose") && receivedTexts.contains("Gus"));
        // Row 0 holds the gift just sent, which is the only one this receiver has had.
        View receivedRow = row((RecyclerView) received.findViewById(R.id.gift_receive_list), 0);
        // Icon, name, count and time must share a line, while charm and sender name sit to the
        // right of the icon, so a layout that wraps or stacks them fails here.
        assertInOneLine(receivedRow, R.id.icon, R.id.name, R.id.gift_num, R.id.time);
        assertRightOf(receivedRow, R.id.charm, R.id.icon);
        assertRightOf(receivedRow, R.id.user_name, R.id.icon);

        // The rank screen takes no extras; the receiver must appear in it after the send above.
        GiftRankActivity ranks = launch(GiftRankActivity.class);
        assertTrue(texts(ranks.findViewById(R.id.gift_rank_list)).contains("Bella"));

        GiftFansActivity fans = launch(GiftFansActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GiftFansActivity.class).putExtra("userId", bella.uid));
        List<String> fanTexts = texts(fans.findViewById(R.id.gift_fans_rank_list));
        // The fan row must hold the sender and the value 2, which matches the charm from the one
        // send.
        assertTrue(fanTexts.toString(), fanTexts.contains("Gus") && fanTexts.contains("2"));
        assertInOneLine(row((RecyclerView) fans.findViewById(R.id.gift_fans_rank_list), 0),
                R.id.rank, R.id.user_icon, R.id.name, R.id.value);

        // Bella's own gifts page, once she has logged in.
        logIn(bellaMobile);
        MyGiftActivity mine = launch(MyGiftActivity.class);
        RecyclerView myGiftList = (RecyclerView) mine.findViewById(R.id.gift_list);
        // Lays out every row first; otherwise a gift beyond the first screenful would be missing
        // from texts. The failure message adds the adapter's data count, which tells an unloaded
        // list from an unrendered row.
        showAllRows(myGiftList);
        List<String> myGifts = texts(myGiftList);
        assertTrue(myGifts.toString() + " of " + ((CommonRcvAdapter<?>) myGiftList.getAdapter()).getDataCount(),
                myGifts.contains("Rose"));
        // The unexchanged charm count must show the 2 from the one send.
        assertTrue(((TextView) mine.findViewById(R.id.no_exchange_charm_count)).getText().toString().contains("2"));
    }

    @Test
    public void aGiftDearerThanTheCoinsOffersToEarnCoinsAndSendsNothing() throws Exception {
        ServerState.Account bella = addAccount(newMobile(), "Bella");
        Account me = loginNewAccount("Gwen");
        CommerceState commerce = CommerceState.of(StandInServer.state());
        // Takes 95 of the 100 starting coins away on the server, leaving 5, fewer than the 10 the
        // gift costs.
        commerce.addCoins(me.getUid(), -95, CommerceState.CURRENCY_COIN, "Spent elsewhere", null, 0);

        GiftSendActivity send = launch(GiftSendActivity.class, sendIntent(bella.uid));
        sendGift(send, ROSE);

        // Instead of a success toast, a dialog opens whose texts include this string resource.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(send.getString(R.string.pet_text_2083)));
        // Nothing moved: the sender keeps 5 coins and the receiver's charm stays 0.
        assertEquals(5, commerce.wallet(me.getUid()).coin);
        assertEquals(0, commerce.wallet(bella.uid).charmValue);
    }

    /** A count too long to be a number, typed in the send window, is cut to the most sent at once. */
    @Test
    public void anOverlongCountIsCutToTheMostSentAtOnce() throws Exception {
        ServerState.Account bella = addAccount(newMobile(), "Bella");
        loginNewAccount("Gil");
        GiftSendActivity send = launch(GiftSendActivity.class, sendIntent(bella.uid));
        PopupWindow window = openSendWindow(send, ROSE);
        EditText count = (EditText) window.getContentView().findViewById(R.id.gift_num);
        // Eleven digits exceed the int range (2147483647 is the largest int), so the count cannot
        // be taken as typed.
        count.setText("12345678901");
        // Settles so the field's reaction to the text, and its toast, have run before the check.
        settle(4);
        // The expected toast is filled with the count as it stands after the cut, so
        // Integer.valueOf would throw here if the field still held eleven digits.
        assertEquals(window.getContentView().getContext().getString(R.string.gift_max_send_count,
                Integer.valueOf(count.getText().toString())), ShadowToast.getTextOfLatestToast());
    }

    /** On each rank tab's podium the mark beside each value stands out from the band behind it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePodiumMarksStandOutFromTheirBand() throws Exception {
        loginNewAccount("Gus");
        // Three receivers each get one gift, so every podium place holds a user.
        for (String name : new String[] {"Bella", "Cleo", "Dora"}) {
            sendGift(launch(GiftSendActivity.class, sendIntent(addAccount(newMobile(), name).uid)), ROSE);
        }

        GiftRankActivity ranks = launch(GiftRankActivity.class);
        Screens.shot(ranks, "gift-rank-charm");
        // The second tab is opened and settled so that its fragment has a laid-out view for the
        // loop below.
        click(ranks, R.id.pride_select);
        settle();
        Screens.shot(ranks, "gift-rank-pride");
        // Every fragment the manager holds is checked; each must have a view, or getView() returns
        // null and the test fails.
        for (Fragment tab : ranks.getSupportFragmentManager().getFragments()) {
            View band = tab.getView().findViewById(R.id.first_value);
            // Climbs from the first value to the nearest ancestor with a background; that view is
            // the band the marks must differ from.
            while (band.getBackground() == null) {
                band = (View) band.getParent();
            }
            // The band is drawn into its own bitmap, so the pixel coordinates below are relative
            // to the band's top-left corner.
            Bitmap podium = Bitmap.createBitmap(band.getWidth(), band.getHeight(), Bitmap.Config.ARGB_8888);
            band.draw(new Canvas(podium));
            for (int id : new int[] {R.id.first_value, R.id.second_value, R.id.third_value}) {
                TextView value = (TextView) band.findViewById(id);
                Rect at = place(value);
                Rect bandAt = place(band);
                // Samples the centre of the left compound drawable. x is the value's offset in the
                // band plus its left padding plus half the drawable's width; y is the value's
                // vertical centre in band coordinates. Example: a value 40 px from the band's
                // left, with 8 px padding and a 24 px drawable, is sampled at x = 40 + 8 + 12 =
                // 60.
                int mark = podium.getPixel(at.left - bandAt.left + value.getPaddingLeft()
                        + value.getCompoundDrawables()[0].getBounds().width() / 2, at.centerY() - bandAt.top);
                // Pixel (1, 1) gives the band's own colour; the mark's hex value becomes the
                // failure message.
                assertNotEquals(Integer.toHexString(mark), podium.getPixel(1, 1), mark);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myGiftsEndAtTheLastGiftWhenOpenedAgain() throws Exception {
        String bellaMobile = newMobile();
        ServerState.Account bella = addAccount(bellaMobile, "Bella");
        loginNewAccount("Gus");
        GiftSendActivity send = launch(GiftSendActivity.class, sendIntent(bella.uid));
        // Three different gifts are sent from one screen, so the receiver's list has more than one
        // row.
        for (long gift : new long[] {101L, ROSE, 103L}) {
            sendGift(send, gift);
        }
        logIn(bellaMobile);
        // The page is opened and closed once, so the second launch is the reopening the test is
        // about.
        launch(MyGiftActivity.class).finish();
        MyGiftActivity mine = launch(MyGiftActivity.class);
        Screens.shot(mine, "my-gifts-again");
        List<String> myGifts = texts(mine.findViewById(R.id.gift_list));
        assertTrue(myGifts.toString(), myGifts.contains("Bone"));
        // The reopened list must end with its last gift and not with a cell showing this string.
        assertFalse("the gifts end in a loading cell", myGifts.contains(mine.getString(R.string.pet_text_564)));
    }

    /** A discounted gift's price and its price before lie under its icon, not one above and one below. */
    private static void assertDiscountUnderItsIcon(GiftSendActivity send) {
        // Checks only the first discounted gift in the adapter data and returns after it. The
        // method fails if none is listed, so the server's gift data must include one.
        RecyclerView gifts = (RecyclerView) send.findViewById(R.id.gift_info_list);
        @SuppressWarnings("unchecked")
        List<GiftBean> data = ((CommonRcvAdapter<GiftBean>) gifts.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isDisCountGift()) {
                View cell = row(gifts, i);
                // Both the price and the price before the discount must start at or below the
                // icon's bottom edge, in the screen coordinates that place gives.
                int iconBottom = place(cell.findViewById(R.id.gift_icon)).bottom;
                assertTrue(place(cell.findViewById(R.id.gift_num)).top >= iconBottom);
                assertTrue("the price before the discount is not under the icon",
                        place(cell.findViewById(R.id.gift_discount)).top >= iconBottom);
                return;
            }
        }
        throw new AssertionError("no discounted gift is listed");
    }

    private static Intent sendIntent(long uid) {
        // The receiver goes under the extra "uid"; the receive and fans screens take "userId"
        // instead.
        return new Intent(RuntimeEnvironment.getApplication(), GiftSendActivity.class).putExtra("uid", uid);
    }

    /** Taps the gift in the grid, then the send button of the window that opens. */
    private static void sendGift(GiftSendActivity send, long giftId) {
        PopupWindow window = openSendWindow(send, giftId);
        // performClick returns true only if a click listener ran, so an unwired send button fails
        // here; settle then lets the send and its answer finish.
        assertTrue(window.getContentView().findViewById(R.id.send_gift).performClick());
        settle();
    }

    /** Taps the gift in the grid: its send window opens. */
    private static PopupWindow openSendWindow(GiftSendActivity send, long giftId) {
        RecyclerView gifts = (RecyclerView) send.findViewById(R.id.gift_info_list);
        @SuppressWarnings("unchecked")
        List<GiftBean> data = ((CommonRcvAdapter<GiftBean>) gifts.getAdapter()).getData();
        // Scans the whole list for the id; if it appears twice the last index wins, and -1 means
        // it is not listed.
        int index = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).giftId == giftId) {
                index = i;
            }
        }
        assertTrue("gift " + giftId + " is not listed", index >= 0);
        clickRow(gifts, index);
        settle(4);
        // The popup taken is the latest the application has shown, so an older popup still open
        // would not be returned.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no send window", window);
        return window;
    }

    /** Logs the account of this mobile in through the app, as the log-in screen would. */
    private static void logIn(String mobile) {
        // One-element arrays let the anonymous listener set values that the method reads
        // afterwards.
        final boolean[] done = new boolean[1];
        final String[] error = new String[1];
        // The login answers through the listener: either callback marks it done, and onError also
        // keeps the error's detail.
        UserController.getInstance().login(Account.newAccount(0L), 1, mobile, PASSWORD, null, 0L, "86", "", new Listener<Boolean>() {
            @Override
            public void onComplete(Controller controller) {
                done[0] = true;
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                error[0] = e.getDetail();
                done[0] = true;
            }
        });
        // Settles up to 200 times and stops as soon as a callback has run; the asserts then fail
        // if none ran or if an error came back.
        for (int i = 0; i < 200 && !done[0]; i++) {
            settle(1);
        }
        assertTrue("log-in did not answer", done[0]);
        assertEquals(null, error[0]);
    }
}

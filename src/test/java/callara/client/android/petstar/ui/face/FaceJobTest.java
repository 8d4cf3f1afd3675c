package callara.client.android.petstar.ui.face;

import static callara.client.android.petstar.ui.face.CommerceScreens.answerDialog;
import static callara.client.android.petstar.ui.face.CommerceScreens.bindDownloadService;
import static callara.client.android.petstar.ui.face.CommerceScreens.clickRow;
import static callara.client.android.petstar.ui.face.CommerceScreens.row;
import static callara.client.android.petstar.ui.face.CommerceScreens.texts;
import static callara.client.android.petstar.ui.face.CommerceScreens.waitOutDoubleTapGuard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import callara.client.android.library.account.Account;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.server.CommerceState;
import callara.client.android.server.StandInServer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Emoji packs as a user meets them: the face centre, a pack's detail, buying with coins, the
 * owned packs put in order and removed, and a face typed into a comment.
 */
public class FaceJobTest extends AppTestCase {

    @Test
    public void buyPacksManageThemAndPutAFaceInAComment() throws Exception {
        // Called before any download, so the downloader's service binding gets an answer.
        bindDownloadService();
        Account me = loginNewAccount("Fay");
        CommerceState commerce = CommerceState.of(StandInServer.state());

        // The face centre lists the packs; the free first one is taken with its row's button.
        FaceCenterActivity centre = launch(FaceCenterActivity.class);
        RecyclerView packs = (RecyclerView) centre.findViewById(R.id.face_list);
        // Four packs in the catalogue, with Sleepy Cats at row 1.
        assertEquals(4, ((CommonRcvAdapter<?>) packs.getAdapter()).getDataCount());
        assertTrue(texts(row(packs, 1)).contains("Sleepy Cats"));
        // The free first pack is taken with no price dialog and becomes the only used pack, id 1.
        assertTrue(row(packs, 0).findViewById(R.id.download_button).performClick());
        settle();
        assertEquals(Arrays.asList(1L), commerce.usedPacks(me.getUid()));

        // A pack's detail, bought for its 20 coins after the price is confirmed.
        clickRow(packs, 1);
        FaceDetailActivity detail = followTo(FaceDetailActivity.class);
        assertEquals("Sleepy Cats", ((TextView) detail.findViewById(R.id.face_name)).getText().toString());
        click(detail, R.id.download_button);
        // The price is charged only after it is confirmed in the dialog.
        answerDialog(DialogAction.POSITIVE);
        settle();
        // 100 less the pack's 20 coins; the new pack 2 goes ahead of pack 1.
        assertEquals(80, commerce.wallet(me.getUid()).coin);
        assertEquals(Arrays.asList(2L, 1L), commerce.usedPacks(me.getUid()));

        // Managing the owned packs: in sort mode the drop of the list's drag puts the first pack
        // second, and leaving sort mode stores the order; then the remove gesture takes one away.
        FaceManageActivity manage = launch(FaceManageActivity.class, new Intent(RuntimeEnvironment.getApplication(), FaceManageActivity.class));
        ListView sortList = (ListView) manage.findViewById(R.id.face_sort_list);
        assertEquals(2, sortList.getAdapter().getCount() - sortList.getHeaderViewsCount() - sortList.getFooterViewsCount());
        TextView remove = (TextView) sortList.getChildAt(sortList.getHeaderViewsCount()).findViewById(R.id.remove_button);
        // Outside sort mode, each row shows its Delete button laid out with a width.
        assertTrue(remove.isShown() && remove.getWidth() > 0 && "Delete".equals(remove.getText().toString()));
        TextView sortButton = ((TitleBar) manage.findViewById(R.id.titleBar)).getRightView();
        // The title bar's right view enters sort mode; a second tap leaves it and stores the
        // order.
        assertTrue(sortButton.performClick());
        // drop(0, 1) moves the pack at 0 (id 2) to position 1, giving 1 then 2; the server sees
        // the new order only when sort mode is left.
        manage.drop(0, 1);
        // The title-bar taps are plain performClick calls, not click, so the 666 ms guard is
        // waited out here.
        waitOutDoubleTapGuard();
        assertTrue(sortButton.performClick());
        settle();
        assertEquals(Arrays.asList(1L, 2L), commerce.usedPacks(me.getUid()));
        // Removes the pack at 0, now id 1, leaving only id 2.
        manage.remove(0);
        settle();
        assertEquals(Arrays.asList(2L), commerce.usedPacks(me.getUid()));
        assertEquals(1, sortList.getAdapter().getCount() - sortList.getHeaderViewsCount() - sortList.getFooterViewsCount());

        // The list's foot opens the packs bought before.
        View foot = sortList.getChildAt(sortList.getChildCount() - 1);
        assertEquals("Purchased emoji packs", ((TextView) foot).getText().toString());
        assertTrue(foot.getHeight() > 0 && foot.performClick());
        followTo(FaceBuyListActivity.class);

        // A comment input bar: the face key opens the faces, a tap puts a face in the text, shown
        // as its picture, and sending hands the face's code on.
        final CharSequence[] sent = new CharSequence[1];
        // The manage screen only hosts the bar; what the bar sends is caught in a one-element
        // array.
        CommentInputBar bar = new CommentInputBar(manage);
        manage.addContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.init(new CommentInputBar.CommentInputBarChangeListener() {
            @Override
            public void onInputMessage(CharSequence content) {
                sent[0] = content;
            }

            @Override
            public void onInputShowStatusChange(boolean isShow) {
            }

            @Override
            public String getSaveKey() {
                return "face-job";
            }
        }, "Say something");
        // Lets the bar finish laying out before the face key is tapped.
        settle(4);
        assertTrue(bar.findViewById(R.id.face_btn).performClick());
        settle(4);
        // Row 0 of the face grid is the smile, which goes in as its code [Smile].
        clickRow((RecyclerView) bar.findViewById(R.id.Emoji_GridView), 0);
        EditText input = (EditText) bar.findViewById(R.id.message_edit);
        assertEquals("[Smile]", input.getText().toString());
        // One ImageSpan over the code shows it as a picture.
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        assertTrue(bar.findViewById(R.id.done_input_text).performClick());
        settle(4);
        // What is sent is the code text, not the picture.
        assertEquals("[Smile]", String.valueOf(sent[0]));
    }

    /** In sort mode the second pack, dragged up by its handle onto the first, goes first. */
    @Test
    public void aPackDraggedUpByItsHandleGoesFirst() throws Exception {
        bindDownloadService();
        final Account me = loginNewAccount("Pip");
        // the free Happy Paws, then the free Bunny Hops, which goes first
        RecyclerView packs = (RecyclerView) launch(FaceCenterActivity.class).findViewById(R.id.face_list);
        // Row 0 is id 1 and row 3 is id 4; the second is taken only after settle, so it is the
        // newer pack and is listed first.
        assertTrue(row(packs, 0).findViewById(R.id.download_button).performClick());
        settle();
        assertTrue(row(packs, 3).findViewById(R.id.download_button).performClick());
        // Waits until the account's face cache folder holds two entries, one for each pack.
        assertTrue("the packs did not download", Screens.waitFor(() -> me.getFileStoreManager().getFaceCacheDir().list().length == 2, 20));
        FaceManageActivity manage = launch(FaceManageActivity.class);
        ListView list = (ListView) manage.findViewById(R.id.face_sort_list);
        TextView sortButton = ((TitleBar) manage.findViewById(R.id.titleBar)).getRightView();
        assertTrue(sortButton.performClick());
        settle();

        // The handle of the second row, the older pack, id 1.
        View handle = list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.sort_button);
        Rect at = new Rect();
        handle.getDrawingRect(at);
        // Turns the handle's rectangle into the list's own coordinates, which dispatchTouchEvent
        // expects.
        list.offsetDescendantRectToMyCoords(handle, at);
        int rowHeight = list.getChildAt(list.getHeaderViewsCount()).getHeight();
        long down = SystemClock.uptimeMillis();
        // Six events 20 ms apart: down on the handle, four moves a quarter row up each, and up one
        // row higher; e.g. with 100 px rows, y rises by 0, 25, 50, 75, 100 and 100 px.
        for (int step = 0; step <= 5; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, at.centerX(), at.centerY() - rowHeight * Math.min(step, 4) / 4, 0));
        }
        waitOutDoubleTapGuard();
        assertTrue(sortButton.performClick());
        settle();
        // Id 1, dragged above id 4, is stored first when sort mode is left.
        assertEquals(Arrays.asList(1L, 4L), CommerceState.of(StandInServer.state()).usedPacks(me.getUid()));
    }

    @Test
    public void aPackDearerThanTheCoinsIsRefused() throws Exception {
        Account me = loginNewAccount("Finn");
        CommerceState commerce = CommerceState.of(StandInServer.state());
        // Ten coins left of the hundred a new account starts with; Puppy Party costs 30.
        commerce.addCoins(me.getUid(), -90, CommerceState.CURRENCY_COIN, "Spent elsewhere", null, 0);

        FaceDetailActivity detail = launch(FaceDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FaceDetailActivity.class).putExtra("faceId", 3L));
        assertEquals("Puppy Party", ((TextView) detail.findViewById(R.id.face_name)).getText().toString());
        click(detail, R.id.download_button);
        answerDialog(DialogAction.POSITIVE);
        settle();

        // The refusal text is pet_text_2419; the coins stay at 10 and pack 3 is not added.
        assertEquals(detail.getString(R.string.pet_text_2419), ShadowToast.getTextOfLatestToast());
        assertEquals(10, commerce.wallet(me.getUid()).coin);
        assertFalse(commerce.usedPacks(me.getUid()).contains(3L));
    }
}

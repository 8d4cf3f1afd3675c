/*
 * Tests for the "my posts" and "my favourites" screens, with questions published through
 * ExpertHelpController and kept as favourites through UserController. The screens' lists are then
 * checked against them. The question's id arrives in an asynchronous listener, so it is held in an
 * array and is only valid after settle(). The second test swaps the logged-in account between
 * publishing and keeping to check whose name a favourite shows.
 */
package callara.client.android.petstar.ui.person.me;

import static callara.client.android.petstar.ui.shares.SocialSteps.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.bean.IdBean;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.shares.SocialSteps;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.util.LinkedList;

import org.junit.Test;

/**
 * My posts and my favourites: a question I asked is listed among my posts; I keep it as a
 * favourite, find it among my favourites and delete it from there.
 */
public class PostsAndFavoritesJobTest extends AppTestCase {

    @Test
    public void myQuestionIsListedAmongMyPostsAndFavouritesUntilIDeleteIt() throws Exception {
        Account me = loginNewAccount("Coco's owner");
        // The listener is an anonymous class, so the id is written into an array element rather
        // than a local variable.
        final long[] helpId = new long[1];
        ExpertHelpController.getInstance().publicHelp(me, 1, "Why does Coco sneeze?", "Every morning.",
                new LinkedList<Uri>(), 0L, new Listener<IdBean>() {
                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        helpId[0] = result.id;
                    }
                });
        settle();
        // An id above zero shows that onNext ran during the settle above and the server accepted
        // the question.
        assertTrue("the question was not published", helpId[0] > 0);
        // The same type value 1 that published the question is used to keep it. No listener is
        // needed because the lists below are read only after settling.
        UserController.getInstance().collect(me, 1, helpId[0], null);
        settle();

        MyPosterListActivity posters = launch(MyPosterListActivity.class);
        // Exactly one post means the list shows the fresh account's single question and nothing
        // else.
        assertEquals(1, adapter(posters.findViewById(R.id.poster_recycler_view)).getDataCount());
        View row = SocialSteps.rowShowing(posters, "Why does Coco sneeze?");
        SocialSteps.assertInOneLine(row, R.id.time, R.id.reviewnum);
        // Index 0 of getCompoundDrawables is the left drawable, so the review count must have an
        // icon on its left.
        assertNotNull("the review count has no mark", ((TextView) row.findViewById(R.id.reviewnum)).getCompoundDrawables()[0]);

        MyFavoritesActivity favorites = launch(MyFavoritesActivity.class);
        CommonRcvAdapter<?> favoritesAdapter = adapter(favorites.findViewById(R.id.favorites_recycler_view));
        assertEquals(1, favoritesAdapter.getDataCount());
        assertEquals(helpId[0], ((CollectBean) favoritesAdapter.getData().get(0)).getExpertHelpBean().id);
        int[] title = new int[2];
        int[] icon = new int[2];
        favorites.findViewById(R.id.title).getLocationInWindow(title);
        favorites.findViewById(R.id.icon).getLocationInWindow(icon);
        // The title's left edge must be at or past the avatar's right edge, in window x
        // coordinates.
        assertTrue("the title is not beside the avatar", title[0] >= icon[0] + favorites.findViewById(R.id.icon).getWidth());

        assertFalse("select all shows before edit", favorites.findViewById(R.id.all_check_layout).isShown());
        // Tapping the title bar's right view enters edit mode, which the select-all row was
        // checked to be hidden before.
        assertTrue(((TitleBar) favorites.findViewById(R.id.titleBar)).getRightView().performClick());
        settle();
        tapText(favorites, favorites.getString(R.string.pet_text_644));
        tapText(favorites, favorites.getString(R.string.pet_text_650));
        // The two taps in edit mode must leave the adapter with no data.
        assertTrue(favoritesAdapter.isDataEmpty());
        assertTrue("the list can no longer be pulled to refresh", favorites.findViewById(R.id.pull_to_refresh).isEnabled());
        // A fresh screen loads the list again, so an empty list here means the deletion was
        // stored, not only removed from the screen.
        MyFavoritesActivity reopened = launch(MyFavoritesActivity.class);
        assertTrue(adapter(reopened.findViewById(R.id.favorites_recycler_view)).isDataEmpty());
    }

    @Test
    public void aFriendsQuestionIKeepIsListedUnderTheFriendsName() throws Exception {
        loginNewAccount("Kiki's owner");
        final long[] helpId = new long[1];
        ExpertHelpController.getInstance().publicHelp(AccountManager.getInstance().getLoginAccount(), 1, "Is chocolate bad for dogs?", "Kiki ate some.",
                new LinkedList<Uri>(), 0L, new Listener<IdBean>() {
                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        helpId[0] = result.id;
                    }
                });
        settle();
        // Logging a second account in makes it the reader, while the question stays under the
        // first account's name.
        Account me = loginNewAccount("Reader");
        // helpId still holds the first account's question, which the reader now keeps.
        UserController.getInstance().collect(me, 1, helpId[0], null);
        settle();

        MyFavoritesActivity favorites = launch(MyFavoritesActivity.class);
        View page = favorites.getWindow().getDecorView();
        // On failure the message lists every text on the page, from Screens.texts, to show what
        // was there instead.
        assertNotNull(Screens.texts(page), Screens.findText(page, "Kiki's owner"));
        // The reader's own name must not appear anywhere on the page.
        assertNull(Screens.findText(page, "Reader"));
    }

    /**
     * The cast assumes the list's adapter is a CommonRcvAdapter; any other adapter throws
     * ClassCastException here.
     */
    private static CommonRcvAdapter<?> adapter(android.view.View recyclerView) {
        return (CommonRcvAdapter<?>) ((RecyclerView) recyclerView).getAdapter();
    }
}

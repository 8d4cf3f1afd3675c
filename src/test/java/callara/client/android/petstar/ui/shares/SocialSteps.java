/*
 * Shared helpers drive the app's screens in tests and wait for its answers. A controller call goes
 * through call, which hands the call a listener and then keeps calling AppTestCase.settle(1) until
 * the listener reports completion or an error, or twenty seconds pass. The view helpers search a
 * window's views depth first for a visible text view whose text equals the given text. They then
 * climb to an ancestor that takes the tap, click it, and settle so the click's work has run before
 * the next step. Layout checks compare on-screen rectangles from place, and the list helpers read
 * the data a list's adapter holds rather than its drawn rows.
 */
package callara.client.android.petstar.ui.shares;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The user's steps the social part's job tests share: waiting for a controller's answer, reading a
 * list screen's rows, tapping a title bar's right button, a menu entry or a dialog's confirm.
 */
public final class SocialSteps {

    /**
     * A controller call that the test supplies; run must pass the listener on to the controller,
     * or call never sees an answer.
     */
    public interface Call<T> {
        void run(Listener<T> listener);
    }

    private SocialSteps() {
    }

    /**
     * Looked up through the account manager on every use rather than held, so each helper sees
     * whichever account is logged in at that moment.
     */
    public static Account account() {
        return AccountManager.getInstance().getLoginAccount();
    }

    /** Runs one controller call and waits for its answer; fails on an error. */
    public static <T> T call(Call<T> call) {
        // One-element arrays let the anonymous listener write values that this method reads after
        // the wait, since the locals it captures must be final.
        final Object[] result = new Object[1];
        final ClientException[] error = new ClientException[1];
        final boolean[] done = new boolean[1];
        call.run(new Listener<T>() {
            @Override
            public void onNext(Controller controller, T value) {
                // Each onNext overwrites the result, so only the last value before completion is
                // returned; a call that completes without any onNext returns null.
                result[0] = value;
            }

            @Override
            public void onComplete(Controller controller) {
                done[0] = true;
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // An error also sets done, so a failed call ends the wait at once instead of
                // running to the deadline.
                error[0] = e;
                done[0] = true;
            }
        });
        // The deadline is twenty seconds of wall time, checked once per settle round.
        long end = System.currentTimeMillis() + 20000L;
        while (!done[0] && System.currentTimeMillis() < end) {
            AppTestCase.settle(1);
        }
        // A call that never answered in time fails here, before the error check.
        assertTrue("no answer", done[0]);
        if (error[0] != null) {
            throw new AssertionError("failed: " + error[0].getCode() + " " + error[0].getDetail());
        }
        // The cast is unchecked: result holds whatever onNext was given, typed only by the Call's
        // parameter.
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Adds a dog of the given name to the logged-in user, as the add-pet screen does. */
    public static PetBean addPet(final String name) {
        // The Boolean answer is ignored. The arguments after the name are fixed, so pets from this
        // helper differ only by name, and the new pet is found afterwards by that name.
        call(new Call<Boolean>() {
            @Override
            public void run(Listener<Boolean> listener) {
                PetController.getInstance().addPet(account(), name, "", 1, 101, "2020-01-01", "2020-03-01", listener);
            }
        });
        // The first pet with a matching name wins, so when two pets share a name, the one listed
        // earlier is returned.
        for (PetBean pet : account().getPets()) {
            if (name.equals(pet.name)) {
                return pet;
            }
        }
        throw new AssertionError("the pet was not added");
    }

    /** The rows of the list view with the id. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> listed(Activity activity, int id) {
        // assertNotNull only covers an absent view and names it by its resource entry name; a view
        // of another type fails at the cast.
        RecyclerView view = (RecyclerView) activity.findViewById(id);
        assertNotNull("no list " + activity.getResources().getResourceEntryName(id), view);
        // This is the adapter's data, not the laid-out rows, so items not yet drawn still count;
        // the adapter must be a CommonRcvAdapter.
        return ((CommonRcvAdapter<T>) view.getAdapter()).getData();
    }

    public static void clickRight(Activity activity) {
        TitleBar titleBar = (TitleBar) activity.findViewById(R.id.titleBar);
        // performClick returns false when the right view has no click listener, which fails the
        // step.
        assertTrue(titleBar.getRightView().performClick());
        // Settling after each click lets whatever the click started happen before the next step
        // reads the screen.
        settle();
    }

    /** Taps the shown view (a menu entry, a button, a row) that shows the given text. */
    public static void clickText(Activity activity, String text) {
        // find returns the first visible text view, depth first, whose whole text equals the given
        // text.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        // The tap lands on the view that takes it: the text's own or the row around it.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
        settle();
    }

    /**
     * Taps the view as a finger would: it must be shown and at least 40 dp wide and high, and
     * the tap comes at least 700 ms after the last one (the app ignores faster taps).
     */
    public static void tap(View view) {
        assertTrue("the view is not shown", view.isShown());
        // 40 dp in pixels: at density 2.0, a view must be at least 80 by 80 px.
        float least = 40 * view.getResources().getDisplayMetrics().density;
        assertTrue("the view is " + view.getWidth() + " x " + view.getHeight() + " px, too small to tap",
                view.getWidth() >= least && view.getHeight() >= least);
        try {
            // The 700 ms sleep is spent on every tap, so each one comes at least that long after
            // the one before.
            Thread.sleep(700);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue(view.performClick());
        settle();
    }

    /** Taps the shown text, or the row around it that takes the tap. */
    public static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        // Unlike clickText, this climbs until a view has a click listener rather than until it is
        // clickable; tap then checks that view's visibility and size.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** The list row (a list view's child) that shows the text. */
    public static View rowShowing(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        // The walk stops at the child whose parent is a RecyclerView; reaching the top of the tree
        // with no list on the way fails the assertion inside the loop.
        while (!(view.getParent() instanceof RecyclerView)) {
            assertTrue(text + " is in no list", view.getParent() instanceof View);
            view = (View) view.getParent();
        }
        return view;
    }

    /** Where the view lies on the screen. */
    public static Rect place(View view) {
        // getLocationOnScreen fills in the x and then the y of the top-left corner; width and
        // height give the other corner.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * The shown views of the row with these ids, in this order, read along one line: each lies
     * to the right of the one before, at the same height, and none runs off the screen.
     */
    public static void assertInOneLine(View row, int... ids) {
        // before holds the last shown view's rectangle. Hidden views are skipped, so the next
        // shown view is compared with the shown one before them.
        Rect before = null;
        for (int id : ids) {
            View view = row.findViewById(id);
            assertNotNull(name(row, id), view);
            if (!view.isShown()) {
                continue;
            }
            Rect here = place(view);
            // A view whose right edge equals the screen width still passes.
            assertTrue(name(row, id) + " runs off the screen",
                    here.right <= row.getResources().getDisplayMetrics().widthPixels);
            if (before != null) {
                // The vertical test asks only that the two rectangles overlap in height: a view
                // from 10 to 50 and one from 40 to 80 pass.
                assertTrue(name(row, id) + " " + here + " is not right of the part before " + before,
                        here.left >= before.right && here.top < before.bottom && before.top < here.bottom);
            }
            before = here;
        }
    }

    /** The shown view with the id lies right of the view with the other id, away from the screen's edge. */
    public static void assertRightOf(View row, int id, int leftId) {
        // Both ids must exist in the row; only the left edge is compared with the other view's
        // right edge, and height is not checked.
        Rect here = place(row.findViewById(id));
        Rect left = place(row.findViewById(leftId));
        assertTrue(name(row, id) + " " + here + " is not right of " + name(row, leftId) + " " + left,
                here.left >= left.right);
    }

    private static String name(View row, int id) {
        return row.getResources().getResourceEntryName(id);
    }

    /** Confirms the dialog shown last. */
    public static void confirmDialog() {
        // ShadowDialog keeps the last dialog created in the test, and it must be a MaterialDialog
        // for its positive button to be found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick());
        settle();
    }

    /** Types into the screen's comment bar and sends. */
    public static void sendComment(Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.message_edit)).setText(text);
        // The text is set directly, and then the done view's click sends it, as a user's send tap
        // would.
        View done = activity.findViewById(R.id.done_input_text);
        assertTrue(done.performClick());
        settle();
    }

    /** Whether a shown view of the screen shows the text. */
    public static boolean shows(Activity activity, String text) {
        // As with clickText, only visible views count, and the text must match in full.
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** Whether a web view of the screen was given a page that holds the text. */
    public static boolean webShows(Activity activity, String text) {
        return webFind(activity.getWindow().getDecorView(), text);
    }

    private static boolean webFind(View view, String text) {
        if (view instanceof WebView) {
            // The Robolectric shadow records the pages given rather than rendering them; only the
            // last loadDataWithBaseURL and the last loadData are checked.
            ShadowWebView web = shadowOf((WebView) view);
            ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
            ShadowWebView.LoadData data = web.getLastLoadData();
            // contains matches part of the page, so the text need only appear somewhere in the
            // HTML given.
            return (page != null && page.data != null && page.data.contains(text))
                    || (data != null && data.data != null && data.data.contains(text));
        }
        // Other view groups are searched through their children until one web view matches.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (webFind(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE, whether GONE or INVISIBLE, hides its whole subtree, so its
        // children are not searched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // getText may return styled text, so it is turned into a string before the exact
        // comparison.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the steps above settle with AppTestCase's default.
     */
    public static void settle() {
        AppTestCase.settle();
    }
}

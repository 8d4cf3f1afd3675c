/*
 * Static screen helpers for the commerce job tests, all working on live views under Robolectric.
 * texts walks a view tree depth-first and collects what the visible text views show. row and
 * clickRow turn an adapter data index into an on-screen row, allowing for a header. answerDialog
 * presses a MaterialDialog button. bindDownloadService has to run before a test downloads
 * anything, and waitOutDoubleTapGuard spaces taps that do not go through AppTestCase.click.
 */
package callara.client.android.petstar.ui.face;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.services.FileDownloadService;

import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the commerce job tests do on screens as a user would: read the texts shown, tap a list's
 * row, answer the dialog shown.
 */
public final class CommerceScreens {

    /**
     * Cannot be instantiated; every helper is static.
     */
    private CommerceScreens() {
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped along with all its children, even children marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses, such as buttons and edit fields, are read too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The view of the row showing the adapter's data item index, scrolled into sight. */
    public static View row(RecyclerView list, int index) {
        CommonRcvAdapter<?> adapter = (CommonRcvAdapter<?>) list.getAdapter();
        // A header takes adapter position 0, so with one, data index 2 sits at position 3.
        int position = index + (adapter.hasHeadView() ? 1 : 0);
        list.scrollToPosition(position);
        // Looper time lets the scroll lay the row out; before that its holder is not found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means the row is not bound, e.g. the scroll could not bring it on screen.
        assertNotNull("no row " + index + " on screen", holder);
        return holder.itemView;
    }

    /** Taps the row showing the adapter's data item index. */
    public static void clickRow(RecyclerView list, int index) {
        assertTrue(row(list, index).performClick());
    }

    /** Lays the list out tall enough that every row is bound. */
    public static void showAllRows(RecyclerView list) {
        // A list that has not been laid out has width 0, so it gets 480.
        int width = list.getWidth() > 0 ? list.getWidth() : 480;
        // An exact height of 20000 px leaves room for every row, so all of them are bound at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 20000);
    }

    /** Taps a button of the dialog shown last. */
    public static void answerDialog(DialogAction action) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a MaterialDialog that is still showing, so a dismissed
        // dialog is never pressed.
        assertTrue("no dialog is shown", dialog instanceof MaterialDialog && dialog.isShowing());
        assertTrue(((MaterialDialog) dialog).getActionButton(action).performClick());
    }

    /**
     * Plays the system's part in binding the downloader's own service (declared in its manifest),
     * which Robolectric otherwise answers with no binder: the app's downloads then run.
     */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Class<FileDownloadService.SeparateProcessService> type = FileDownloadService.SeparateProcessService.class;
        // Builds the service through its lifecycle and asks it for its binder with an intent
        // naming the service class.
        IBinder binder = Robolectric.setupService(type).onBind(new Intent(app, type));
        // From here on, bindService calls for that component receive this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
    }

    /** Clicks separated by more than the app's 666 ms guard against double taps. */
    public static void waitOutDoubleTapGuard() {
        try {
            // 700 ms clears the 666 ms guard with some margin.
            Thread.sleep(700);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

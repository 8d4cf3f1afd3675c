/*
 * Keyboard helpers built on InputMethodManager, plus a layout watcher that infers the soft
 * keyboard from the window's visible frame. listenKeyBoard creates a KeyBoardWatcher, records it
 * in a shared static list and attaches it to the view's ViewTreeObserver. On each global layout
 * the watcher compares the root height with the bottom of the visible frame, then calls show or
 * hide on its listener. clearKeyBoardListener looks up the list by window and detaches the
 * matching watchers, so every listen call needs a matching clear.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows and hides the soft keyboard, and reports when it opens or closes by watching how much of
 * the window the visible frame leaves uncovered.
 */
public class KeyBoardUtils {

    /**
     * A covered strip lower than this (in dp) is a navigation bar, not a keyboard.
     */
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

    /**
     * Every watcher registered and not yet cleared, so clearKeyBoardListener can find them by
     * window; access is synchronized on the list.
     */
    private static final List<KeyBoardWatcher> sWatchers = new ArrayList<KeyBoardWatcher>();

    private KeyBoardUtils() {
    }

    public interface OnKeyBoardListener {
        /**
         * Called when the keyboard opens and again whenever its height changes.
         */
        void onKeyBoardShow(int keyBoardHeight);

        void onKeyBoardHide();
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still provides a window token to hide against.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(activity, view);
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The view takes focus first, since the input method attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The root of the activity's own content (the view given to setContentView).
     */
    public static View getActivityRoot(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Before setContentView the content frame has no child, and the frame itself is returned.
        return content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    /**
     * Watches the window of the view. Remove the watch with clearKeyBoardListener, passing any view
     * of the same window.
     */
    public static void listenKeyBoard(View view, OnKeyBoardListener listener) {
        if (view == null || listener == null) {
            return;
        }
        // Each call adds a new watcher, so listening twice on the same window reports every change
        // twice.
        KeyBoardWatcher watcher = new KeyBoardWatcher(view, listener);
        synchronized (sWatchers) {
            sWatchers.add(watcher);
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(watcher);
    }

    /**
     * Stops every watch on the window this view belongs to.
     */
    public static void clearKeyBoardListener(View view) {
        if (view == null) {
            return;
        }
        View root = view.getRootView();
        synchronized (sWatchers) {
            Iterator<KeyBoardWatcher> iterator = sWatchers.iterator();
            while (iterator.hasNext()) {
                KeyBoardWatcher watcher = iterator.next();
                // A watcher matches by its own view or by sharing the root view, i.e. the same
                // window.
                if (watcher.mView == view || watcher.mView.getRootView() == root) {
                    // Detached from the observer of the watcher's own view, where listenKeyBoard
                    // attached it.
                    watcher.mView.getViewTreeObserver().removeOnGlobalLayoutListener(watcher);
                    iterator.remove();
                }
            }
        }
    }

    private static class KeyBoardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View mView;
        private final OnKeyBoardListener mListener;
        private final Rect mRect = new Rect();
        private int mLastHeight;

        KeyBoardWatcher(View view, OnKeyBoardListener listener) {
            mView = view;
            mListener = listener;
        }

        @Override
        public void onGlobalLayout() {
            View root = mView.getRootView();
            mView.getWindowVisibleDisplayFrame(mRect);
            // The covered strip below the visible frame: with a root 1920 px high and a frame
            // bottom of 1100, height is 820. At density 3 the threshold is 300 px, so this counts
            // as a keyboard.
            int height = root.getHeight() - mRect.bottom;
            if (height > ScreenUtils.dp2px(mView.getContext(), MIN_KEYBOARD_HEIGHT_DP)) {
                // Only changes are reported; mLastHeight starts at 0, so the first show always
                // fires.
                if (height != mLastHeight) {
                    mLastHeight = height;
                    mListener.onKeyBoardShow(height);
                }
            } else if (mLastHeight > 0) {
                mLastHeight = 0;
                mListener.onKeyBoardHide();
            }
        }
    }
}

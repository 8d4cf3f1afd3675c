/*
 * A fragment that shows a bottom panel with a text and a "got it" button over a dimmed full-window
 * backdrop. It creates its views in code and adds them straight to the activity window's decor
 * view rather than returning them, so the panel covers the whole window. mDismissed tracks whether
 * it is showing: show() and dismiss() check and flip it, and onDestroyView sets it back. Content
 * and the outside-tap setting survive recreation through the saved state. Builder collects both
 * and shows a new instance.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import yourpet.client.android.R;

/**
 * A panel rising from the bottom of the screen over a dimmed page, showing a text and a button
 * that closes it. A tap outside closes it too unless that was switched off.
 */
public class CustomBottomView extends Fragment implements View.OnClickListener {

    /**
     * Id given to the backdrop so onClick can tell a tap outside the panel from a tap on the
     * button.
     */
    private static final int BG_VIEW_ID = 10;

    private CharSequence mContent;
    private boolean mCancelableOnTouchOutside = true;
    /**
     * True while the fragment is not added. It starts true so the first show() goes ahead.
     */
    private boolean mDismissed = true;
    private View mView;
    private ViewGroup mGroup;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void show(FragmentManager manager, String tag) {
        // A second show() while already showing, or a show() on a destroyed manager, does nothing.
        // Allowing state loss lets the add go through even after the activity saved its state.
        if (!mDismissed || manager.isDestroyed()) {
            return;
        }
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    public void dismiss() {
        if (mDismissed) {
            return;
        }
        // The flag is set before the remove is committed, so repeated calls commit only one
        // remove.
        mDismissed = true;
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mContent = savedInstanceState.getCharSequence("content");
            mCancelableOnTouchOutside = savedInstanceState.getBoolean("cancelableOnTouchOutside", true);
            // A saved state means the fragment is being re-created while still added. Marking it
            // shown keeps dismiss() working and blocks a duplicate show().
            mDismissed = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("content", mContent);
        outState.putBoolean("cancelableOnTouchOutside", mCancelableOnTouchOutside);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        int padding = dp(16);
        FrameLayout root = new FrameLayout(context);

        View background = new View(context);
        background.setId(BG_VIEW_ID);
        background.setBackgroundColor(0x88000000);
        background.setOnClickListener(this);
        root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(padding, padding, padding, padding);
        // A clickable panel takes taps itself, so taps on the panel never reach the backdrop below
        // and close it.
        panel.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        TextView content = new TextView(context);
        content.setText(mContent);
        content.setTextColor(0xFF333333);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        panel.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button close = new Button(context);
        close.setText(R.string.uilib_got_it);
        close.setAllCaps(false);
        close.setOnClickListener(this);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        closeParams.topMargin = padding;
        panel.addView(close, closeParams);

        mView = root;
        // The views are attached to the decor view, not to the container, which is why
        // onDestroyView must remove them by hand.
        mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        mGroup.addView(mView);
        // This returns whatever the base Fragment gives, not root, because root is already in the
        // window.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (mGroup != null && mView != null) {
            mGroup.removeView(mView);
        }
        super.onDestroyView();
        // The flag is reset here as well as in dismiss(), so the fragment counts as closed however
        // its view goes away.
        mDismissed = true;
    }

    @Override
    public void onClick(View v) {
        // A backdrop tap is ignored when outside-tap cancelling is off. The button always
        // dismisses.
        if (v.getId() == BG_VIEW_ID && !mCancelableOnTouchOutside) {
            return;
        }
        dismiss();
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates toward zero. For example, 16dp at density 2.0 gives
        // 32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public static class Builder {

        private final FragmentManager mFragmentManager;
        private CharSequence mContent;
        private boolean mCancelableOnTouchOutside = true;

        public Builder(Context context, FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setContent(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        /**
         * Each call makes and shows a new fragment under the fixed tag "customBottomView".
         */
        public CustomBottomView show() {
            CustomBottomView view = new CustomBottomView();
            view.mContent = mContent;
            view.mCancelableOnTouchOutside = mCancelableOnTouchOutside;
            view.show(mFragmentManager, "customBottomView");
            return view;
        }
    }
}

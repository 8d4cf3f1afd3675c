/*
 * Bottom action menu built as a fragment with no container view: when its view is created it
 * builds the layout in code and adds it straight to the activity's decor view, then removes it in
 * onDestroyView. mDismissed guards show and dismiss so each takes effect once per showing, and
 * mIsCancel, set by the click that closes the sheet, is what onDismiss reports. Titles and the
 * touch-outside flag travel in the fragment's arguments, while the listener is held only in a
 * field.
 */
package callara.client.android.uilibrary.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

/**
 * Menu sliding up from the bottom of the screen over a dimmed page: one button per other-button
 * title and a cancel button under them. A tap on a button reports its index and closes the sheet;
 * cancel, or a tap outside when allowed, closes it as cancelled.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
    /**
     * Id of the cancel button; the other buttons get 101, 102 and so on, so a button's index is
     * its id minus 101.
     */
    private static final int CANCEL_BUTTON_ID = 100;
    /**
     * Id of the dim backdrop; it is below the button ids, so it never collides with them.
     */
    private static final int BG_VIEW_ID = 10;

    /**
     * True while the sheet is not on screen; it starts true so that the first show is accepted.
     */
    private boolean mDismissed = true;
    /**
     * Starts true, so a removal not caused by any button, such as another transaction removing the
     * fragment, reports a cancel.
     */
    private boolean mIsCancel = true;
    private ActionSheetListener mListener;
    private View mView;
    private ViewGroup mGroup;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void show(FragmentManager manager, String tag) {
        // Ignores a second show while already showing, and a manager that is destroyed. The flag
        // flips before the commit, so repeated calls before the transaction runs add the fragment
        // only once.
        if (!mDismissed || manager.isDestroyed()) {
            return;
        }
        mDismissed = false;
        // Allowing state loss lets the sheet be shown after the activity has saved its state,
        // where a plain commit would throw; the sheet may then not come back after recreation.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /**
     * The listener is not told here; it hears onDismiss once the removal reaches onDestroyView.
     */
    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        // The transaction is skipped when the fragment is no longer attached to a manager.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public boolean isDismissed() {
        return mDismissed;
    }

    public void setActionSheetListener(ActionSheetListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is already on screen, so it must count as showing for dismiss to
        // work.
        if (savedInstanceState != null) {
            mDismissed = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = createView();
        // Attaching to the decor view lets the dim layer cover the whole window instead of one
        // layout container.
        mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        mGroup.addView(mView);
        // The base Fragment returns null here, so the fragment has no view of its own in any
        // container.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Removing the overlay here keeps it from outliving the fragment, whether the fragment is
        // removed or recreated.
        if (mGroup != null && mView != null) {
            mGroup.removeView(mView);
        }
        super.onDestroyView();
        // Reset here as well, in case the removal came from elsewhere, so a later show is
        // accepted.
        mDismissed = true;
        if (mListener != null) {
            // Runs on every view teardown, including one caused by recreating the activity, and
            // each time reports the last value of mIsCancel.
            mListener.onDismiss(this, mIsCancel);
        }
    }

    private View createView() {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View background = new View(context);
        background.setId(BG_VIEW_ID);
        background.setBackgroundColor(0x88000000);
        // Backdrop clicks reach onClick, which checks this id to decide whether a touch outside
        // closes the sheet.
        background.setOnClickListener(this);
        root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(10);
        panel.setPadding(padding, padding, padding, padding);
        // The panel is pinned to the bottom and sized by its buttons, drawn over the full-size
        // backdrop.
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(panel, panelParams);

        String[] titles = getArguments() == null ? null : getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                Button button = createButton(context, titles[i], 0xFF007AFF);
                // The id encodes the index: the button at index 2 gets 100 + 2 + 1 = 103.
                button.setId(CANCEL_BUTTON_ID + i + 1);
                button.setOnClickListener(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
                // A 1-pixel gap (raw pixels, not dp) separates stacked buttons; the first button
                // has none.
                params.topMargin = i == 0 ? 0 : 1;
                panel.addView(button, params);
            }
        }
        String cancelTitle = getArguments() == null ? null : getArguments().getString(ARG_CANCEL_BUTTON_TITLE);
        // The cancel button is always added; a missing title leaves it with empty text.
        Button cancel = createButton(context, cancelTitle, 0xFFFF3B30);
        cancel.setId(CANCEL_BUTTON_ID);
        cancel.setOnClickListener(this);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        cancelParams.topMargin = dp(10);
        panel.addView(cancel, cancelParams);
        return root;
    }

    private Button createButton(Context context, String title, int textColor) {
        Button button = new Button(context);
        button.setText(title);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Keeps titles as written instead of the capitals a button style may apply.
        button.setAllCaps(false);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(6));
        button.setBackgroundDrawable(background);
        return button;
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: at density 2.0, dp(48) gives 96, and at density
        // 1.5, dp(10) gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == BG_VIEW_ID) {
            // Missing arguments count as allowed, so the backdrop then cancels.
            if (getArguments() != null && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
                return;
            }
            mIsCancel = true;
            dismiss();
            return;
        }
        if (v.getId() != CANCEL_BUTTON_ID) {
            mIsCancel = false;
            if (mListener != null) {
                // The index is recovered from the id, e.g. 103 - 100 - 1 = 2. The listener hears
                // the click before the sheet closes, then gets onDismiss with isCancel false.
                mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
            }
        } else {
            mIsCancel = true;
        }
        dismiss();
    }

    /**
     * Collects options; nothing is shown until show() is called.
     */
    public static class Builder {

        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        /**
         * Tag used when setTag is not called.
         */
        private String mTag = "actionSheet";
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        public Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionSheet show() {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
            bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
            bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            // Arguments go through Fragment.instantiate so the system restores them on recreation;
            // the listener is set directly and is not restored.
            ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), bundle);
            actionSheet.setActionSheetListener(mListener);
            actionSheet.show(mFragmentManager, mTag);
            return actionSheet;
        }
    }
}

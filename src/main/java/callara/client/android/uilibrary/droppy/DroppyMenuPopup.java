/*
 * Builds the whole menu once, at construction, as a vertical column of item rows and one-pixel
 * separator lines. Each show then wraps that same column in a new focusable PopupWindow. The
 * Builder collects entries in order, either DroppyMenuItem or int[] margin arrays. The constructor
 * tells them apart by type and numbers only the items, so the callback index skips separators. A
 * tap on an item dismisses the menu and then reports it. Dismissal by any route reaches the
 * DismissListener through the window's own listener. By default, build also makes a tap on the
 * anchor show the menu.
 */
package callara.client.android.uilibrary.droppy;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under an anchor view: items and separators in a column. Tapping an item closes
 * the menu and reports its index to the click callback.
 */
public class DroppyMenuPopup {

    public interface DismissListener {
        void onDismiss();
    }

    private final Context mContext;
    private final View mAnchor;
    /**
     * Reused across shows; each show moves it into a new container.
     */
    private final LinearLayout mMenuView;
    private final DroppyClickCallbackInterface mCallback;
    /**
     * Null until the first show, then replaced by every later show.
     */
    private PopupWindow mPopupWindow;
    private DismissListener mDismissListener;

    /**
     * The entries are read only here, so anything added to the builder after build does not reach
     * this menu.
     */
    private DroppyMenuPopup(Context context, View anchor, List<Object> entries, DroppyClickCallbackInterface callback) {
        mContext = context;
        mAnchor = anchor;
        mCallback = callback;
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(dp(4));
        mMenuView.setBackgroundDrawable(background);
        // Advances only for items: for item, separator, item the indexes are 0 and 1.
        int id = 0;
        for (Object entry : entries) {
            if (entry instanceof DroppyMenuItem) {
                // Copied per item, because the click runs later, after id has moved on.
                final int itemId = id++;
                View itemView = ((DroppyMenuItem) entry).render(context);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu closes before the callback runs.
                        dismiss();
                        if (mCallback != null) {
                            mCallback.call(v, itemId);
                        }
                    }
                });
                mMenuView.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (entry instanceof int[]) {
                // Margins are left, top, right, bottom in pixels, as stored by addSeparator.
                int[] margins = (int[]) entry;
                View separator = new View(context);
                separator.setBackgroundColor(0x33FFFFFF);
                // Line is 1 px high and full width less its margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(margins[0], margins[1], margins[2], margins[3]);
                mMenuView.addView(separator, params);
            }
        }
    }

    public View getMenuView() {
        return mMenuView;
    }

    public void setDismissListener(DismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Does nothing when the menu was never shown or is already closed.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Shows the menu under the anchor, moved by the offsets.
     */
    public void show(int xOffset, int yOffset) {
        // No margins around the menu.
        show(0, 0, 0, 0, xOffset, yOffset);
    }

    /**
     * Shows the menu under the anchor with the given margins around it, moved by the offsets.
     */
    public void show(int marginLeft, int marginTop, int marginRight, int marginBottom, int xOffset, int yOffset) {
        // A second show while open is ignored, so windows never stack.
        if (isShowing()) {
            return;
        }
        // The column must leave the previous show's container first, since adding a view that
        // already has a parent throws IllegalStateException.
        if (mMenuView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mMenuView.getParent()).removeView(mMenuView);
        }
        FrameLayout container = new FrameLayout(mContext);
        // Keeps any width or height a caller set through getMenuView; otherwise the menu wraps its
        // content.
        ViewGroup.LayoutParams menuParams = mMenuView.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                menuParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : menuParams.width,
                menuParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : menuParams.height);
        // The margins are set on the column inside the container, so they add transparent space
        // around the menu within the popup.
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        container.addView(mMenuView, params);
        // Passing true makes the window focusable, so it takes key events such as back.
        mPopupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The window is given a transparent, non-null background so that outside touches and back
        // can dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
            }
        });
        // Offsets are pixels from the anchor's bottom-left corner.
        mPopupWindow.showAsDropDown(mAnchor, xOffset, yOffset);
    }

    /**
     * Converts dp to pixels, truncating: at density 2, dp(4) is 8 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    public static class Builder {

        private final Context mContext;
        private final View mAnchor;
        private final List<Object> mEntries = new ArrayList<>();
        private DroppyClickCallbackInterface mCallback;
        /**
         * True unless turned off, so by default build takes over the anchor's click.
         */
        private boolean mTriggerOnAnchorClick = true;

        public Builder(Context context, View anchor) {
            mContext = context;
            mAnchor = anchor;
        }

        public Builder addMenuItem(DroppyMenuItem item) {
            mEntries.add(item);
            return this;
        }

        /**
         * A thin line between items, with these margins in pixels.
         */
        public Builder addSeparator(int left, int top, int right, int bottom) {
            // Stored as int[] so the constructor can tell separators from items by type.
            mEntries.add(new int[]{left, top, right, bottom});
            return this;
        }

        public Builder setOnClick(DroppyClickCallbackInterface callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Whether a tap on the anchor opens the menu.
         */
        public Builder triggerOnAnchorClick(boolean triggerOnAnchorClick) {
            mTriggerOnAnchorClick = triggerOnAnchorClick;
            return this;
        }

        public DroppyMenuPopup build() {
            final DroppyMenuPopup popup = new DroppyMenuPopup(mContext, mAnchor, mEntries, mCallback);
            // This replaces any click listener the anchor already had and shows the menu with zero
            // offsets; with no anchor, nothing is wired.
            if (mTriggerOnAnchorClick && mAnchor != null) {
                mAnchor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.show(0, 0);
                    }
                });
            }
            return popup;
        }
    }
}

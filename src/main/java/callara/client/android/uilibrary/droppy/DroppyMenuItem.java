/*
 * Holds the settings of one menu entry and builds its row view on demand. render makes a new
 * TextView on each call, so every popup gets views of its own. It pads the row and places the icon
 * to the left of the title.
 */
package callara.client.android.uilibrary.droppy;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One entry of a drop-down menu: its title with an optional icon on the left, text colour
 * ("#rrggbb") and text size in sp.
 */
public class DroppyMenuItem {

    private final String mTitle;
    private final int mIconResId;
    private final String mTextColor;
    private final int mTextSize;

    public DroppyMenuItem(String title, String textColor, int textSize) {
        // An icon resource id of 0 means no icon, since render only sets a drawable when the id is
        // non-zero.
        this(title, 0, textColor, textSize);
    }

    public DroppyMenuItem(String title, int iconResId, String textColor, int textSize) {
        mTitle = title;
        mIconResId = iconResId;
        mTextColor = textColor;
        mTextSize = textSize;
    }

    public String getTitle() {
        return mTitle;
    }

    View render(Context context) {
        TextView view = new TextView(context);
        // 12 dp in pixels, truncated by the cast, is used on all four sides; half of it is the gap
        // between icon and title.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setText(mTitle);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        // A null colour falls back to white; a string Color.parseColor cannot read throws
        // IllegalArgumentException here, at render time.
        view.setTextColor(mTextColor == null ? Color.WHITE : Color.parseColor(mTextColor));
        if (mIconResId != 0) {
            view.setCompoundDrawablesWithIntrinsicBounds(mIconResId, 0, 0, 0);
            view.setCompoundDrawablePadding(padding / 2);
        }
        view.setClickable(true);
        return view;
    }
}

/*
 * Builds one equal-width TextView for each entry of RADIUS_VALUES in a horizontal row, and keeps
 * them in mItems at the same indices, so a position always maps to RADIUS_VALUES[position]. A tap
 * highlights its item through select and then calls the callback. setValueAndSelect highlights an
 * item from a radius value without calling the callback.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;

/**
 * A row of the fence radii to choose from; the chosen one is highlighted and reported with its
 * position.
 */
public class FenceRadiusSelectLayout extends LinearLayout {

    /**
     * The index in this array is the position reported to the callback; each label is formatted
     * from fence_radius_value with the value.
     */
    public static final int[] RADIUS_VALUES = new int[]{10, 50, 100, 150, 200};

    private static final int COLOR_NORMAL = 0xff999999;
    private static final int COLOR_SELECTED = 0xff507daf;

    public interface OnItemClickCallback {
        void onItemClick(int position, int radius);
    }

    /**
     * Sized from RADIUS_VALUES, so the array and the row always have the same length.
     */
    private TextView[] mItems = new TextView[RADIUS_VALUES.length];
    private OnItemClickCallback mOnItemClickCallback;

    public FenceRadiusSelectLayout(Context context) {
        super(context);
        initView();
    }

    public FenceRadiusSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < RADIUS_VALUES.length; i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setText(String.format(PetStringUtil.getString(R.string.fence_radius_value), RADIUS_VALUES[i]));
            item.setTextColor(COLOR_NORMAL);
            item.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The item is highlighted before the callback runs, and a repeated tap on the
                    // same item calls the callback again.
                    select(position);
                    if (mOnItemClickCallback != null) {
                        mOnItemClickCallback.onItemClick(position, RADIUS_VALUES[position]);
                    }
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mItems[i] = item;
        }
    }

    /**
     * Highlights the given radius without reporting it; a radius not in the row selects nothing.
     */
    public void setValueAndSelect(int radius) {
        // -1 matches no index, so select clears every item; for example, 75 leaves the whole row
        // grey. The loop never breaks, so the last matching index is the one kept.
        int position = -1;
        for (int i = 0; i < RADIUS_VALUES.length; i++) {
            if (RADIUS_VALUES[i] == radius) {
                position = i;
            }
        }
        select(position);
    }

    public void setOnItemClickCallback(OnItemClickCallback callback) {
        mOnItemClickCallback = callback;
    }

    /**
     * Leaves exactly one item selected and coloured, or none when the position is outside
     * 0..length-1.
     */
    private void select(int position) {
        for (int i = 0; i < mItems.length; i++) {
            mItems[i].setSelected(i == position);
            mItems[i].setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}

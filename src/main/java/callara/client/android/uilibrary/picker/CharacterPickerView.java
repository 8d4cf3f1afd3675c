/*
 * Shows up to three NumberPicker wheels side by side, with wheels two and three filled from nested
 * lists indexed by the choices to their left. setPicker stores the lists and decides which wheels
 * show, and a null list hides its wheel. Whenever a wheel changes, the wheels to its right are
 * refilled and set to their first item, so an index never points past its list. Every wheel always
 * holds at least one text, an empty one when there are no options.
 */
package callara.client.android.uilibrary.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * One to three linked wheels of texts: the second wheel lists the options of the first wheel's
 * choice, the third those of the first two. getCurrentItems gives the three chosen indexes (0 for
 * wheels not in use).
 */
public class CharacterPickerView extends LinearLayout {

    private final NumberPicker[] mWheels = new NumberPicker[3];
    private List<String> mOptions1 = new ArrayList<>();
    private List<List<String>> mOptions2;
    private List<List<List<String>>> mOptions3;

    public CharacterPickerView(Context context) {
        this(context, null);
    }

    public CharacterPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < mWheels.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            // Keeps the wheel's inner text field from taking focus.
            wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            wheel.setWrapSelectorWheel(false);
            wheel.setVisibility(GONE);
            // Width 0 with weight 1 splits the row equally among visible wheels; gone wheels take
            // no space.
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            mWheels[i] = wheel;
        }
        mWheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new first choice refills both dependent wheels from index 0.
                updateWheel2(0);
                updateWheel3(0);
            }
        });
        mWheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateWheel3(0);
            }
        });
    }

    public void setPicker(List<String> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<String> options1, List<List<String>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<String> options1, List<List<String>> options2, List<List<List<String>>> options3) {
        // A null first list becomes empty, which shows one blank text.
        mOptions1 = options1 == null ? new ArrayList<String>() : options1;
        mOptions2 = options2;
        mOptions3 = options3;
        setValues(mWheels[0], mOptions1, 0);
        mWheels[0].setVisibility(VISIBLE);
        mWheels[1].setVisibility(mOptions2 == null ? GONE : VISIBLE);
        mWheels[2].setVisibility(mOptions3 == null ? GONE : VISIBLE);
        updateWheel2(0);
        updateWheel3(0);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        select(mWheels[0], option1);
        // Wheel one is set first because the texts of wheels two and three depend on it. Each
        // later index is clamped to its refilled wheel, e.g. 7 on a three-text wheel selects 2.
        updateWheel2(option2);
        updateWheel3(option3);
    }

    public int[] getCurrentItems() {
        int[] items = new int[3];
        for (int i = 0; i < mWheels.length; i++) {
            // A hidden wheel reports 0 rather than its stale value.
            items[i] = mWheels[i].getVisibility() == VISIBLE ? mWheels[i].getValue() : 0;
        }
        return items;
    }

    private void updateWheel2(int selection) {
        if (mOptions2 == null) {
            return;
        }
        int index1 = mWheels[0].getValue();
        // A first index past the end of the second-level list yields a blank wheel instead of
        // failing.
        setValues(mWheels[1], index1 < mOptions2.size() ? mOptions2.get(index1) : null, selection);
    }

    private void updateWheel3(int selection) {
        if (mOptions3 == null) {
            return;
        }
        int index1 = mWheels[0].getValue();
        int index2 = mWheels[1].getValue();
        List<String> values = null;
        // Each nesting level is checked for bounds and null, and any gap leaves the third wheel
        // blank.
        if (index1 < mOptions3.size() && mOptions3.get(index1) != null && index2 < mOptions3.get(index1).size()) {
            values = mOptions3.get(index1).get(index2);
        }
        setValues(mWheels[2], values, selection);
    }

    private static void setValues(NumberPicker wheel, List<String> values, int selection) {
        String[] displayed = values == null || values.isEmpty() ? new String[]{""} : values.toArray(new String[0]);
        // The range shrinks before the texts change, so the picker never holds fewer texts than
        // its range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(displayed.length - 1);
        wheel.setDisplayedValues(displayed);
        select(wheel, selection);
    }

    private static void select(NumberPicker wheel, int index) {
        // Clamps into the wheel's range, e.g. on 0..2, -3 gives 0 and 9 gives 2.
        wheel.setValue(Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(), index)));
    }
}

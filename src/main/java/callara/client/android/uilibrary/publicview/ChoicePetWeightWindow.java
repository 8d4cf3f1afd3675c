/*
 * Full-screen popup with a three-entry picker of pet weight categories, valued 1, 2 and 3. show
 * fills the picker and preselects the entry for the given value. done maps the picker's index back
 * into mData, reports that entry's value and label to the listener, then closes the window.
 * Tapping the root layout or cancel closes the window without reporting.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.R;

public class ChoicePetWeightWindow {
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;
    private OnChoiceWeightListener mOnChoiceWeightListener;
    /**
     * Entry order sets the index-to-value rule that show and done rely on: index i holds value i +
     * 1.
     */
    private final WeightBean[] mData = {new WeightBean(PetStringUtil.getString(R.string.pet_text_1236), 1),
            new WeightBean(PetStringUtil.getString(R.string.pet_text_389), 2),
            new WeightBean(PetStringUtil.getString(R.string.pet_text_270), 3)};

    /**
     * Creates the window and wires its buttons once, so the same instance can be shown again and
     * again.
     */
    public ChoicePetWeightWindow(Context context) {
        final View mContentView = LayoutInflater.from(context).inflate(R.layout.choice_pet_weight_window, null);
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);

        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        mContentView.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        mContentView.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // An index outside the three entries closes the window without calling the
                // listener.
                int index = mCommonPicker.getCurrentItems()[0];
                if (index < 0 || index >= mData.length) {
                    dismiss();
                    return;
                }
                WeightBean monthBean = mData[index];
                if (mOnChoiceWeightListener != null) {
                    mOnChoiceWeightListener.onChoice(ChoicePetWeightWindow.this, monthBean.weight, monthBean.weightName);
                }
                dismiss();
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null turns reporting off, but done still closes the
     * window.
     */
    public void setOnChoiceWeightListener(OnChoiceWeightListener choiceBirthMonthListener) {
        mOnChoiceWeightListener = choiceBirthMonthListener;
    }

    /**
     * Values 1 to 3 preselect index value - 1, so value 2 selects index 1. Any other value skips
     * the selection call and leaves the picker where setPicker put it.
     */
    public void show(View parent, int weight) {
        List<String> monthList = new ArrayList<String>(mData.length);
        for (WeightBean monthBean : mData) {
            monthList.add(monthBean.weightName);
        }
        mCommonPicker.setPicker(monthList);
        if (weight >= 1 && weight < 4) {
            mCommonPicker.setSelectOptions(weight - 1);
        }
        // Unlike dismiss, this call is not inside a try block, so an exception from showing
        // reaches the caller.
        mPopupWindow.showAsDropDown(parent);
    }

    /**
     * Does nothing when the window is not showing; any exception from closing is ignored.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * weightNum is the chosen entry's value, from 1 to 3, and weightText is its display label.
     */
    public interface OnChoiceWeightListener {
        public void onChoice(ChoicePetWeightWindow petAgeWindow, int weightNum, String weightText);
    }

    /**
     * Pairs a display label with the numeric value that is reported for it; toString yields the
     * label.
     */
    private static class WeightBean {
        public String weightName;
        public int weight;

        public WeightBean(String name, int weight) {
            this.weightName = name;
            this.weight = weight;
        }

        @Override
        public String toString() {
            return weightName;
        }
    }
}

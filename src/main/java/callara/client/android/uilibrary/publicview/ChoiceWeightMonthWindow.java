/*
 * Full-screen popup with a picker of month entries from 3 to 11, plus a last entry valued 1000. It
 * reports the chosen value and label to a listener. show rebuilds the picker from mData and
 * preselects by value. done reads the picker's current index, looks it up in mData, notifies the
 * listener and closes the window. Tapping the root layout or cancel closes the window without
 * notifying. It inflates the same layout as the pet age window but shows a shorter list.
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

public class ChoiceWeightMonthWindow {
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;
    private OnChoiceBirthMonthListener mOnChoiceBirthMonthListener;
    /**
     * For i from 0 to 8, index i holds month i + 3. The last index, 9, holds the value 1000, which
     * show matches by value rather than by arithmetic.
     */
    public final MonthBean[] mData = {
            new MonthBean(PetStringUtil.getString(R.string.pet_text_1020), 3),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_204), 4),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_921), 5),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_133), 6),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_832), 7),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_58), 8),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_725), 9),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_59), 10),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_726), 11),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_1180), 1000)
    };

    /**
     * Sets up the window and its click handlers once; show can then be called any number of times.
     */
    public ChoiceWeightMonthWindow(Context context) {
        final View mContentView = LayoutInflater.from(context).inflate(R.layout.choice_birth_month_window, null);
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
                // Only the first picker column is read. An index outside mData closes the window
                // with no callback.
                int index = mCommonPicker.getCurrentItems()[0];
                if (index < 0 || index >= mData.length) {
                    dismiss();
                    return;
                }
                MonthBean monthBean = mData[index];
                // The listener receives the entry's stored value, so choosing the last entry
                // passes 1000, not a month count.
                if (mOnChoiceBirthMonthListener != null) {
                    mOnChoiceBirthMonthListener.onChoice(ChoiceWeightMonthWindow.this, monthBean.month, monthBean.monthName);
                }
                dismiss();
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null turns the callback off, but done still closes
     * the window.
     */
    public void setOnChoiceCityListener(OnChoiceBirthMonthListener choiceBirthMonthListener) {
        mOnChoiceBirthMonthListener = choiceBirthMonthListener;
    }

    /**
     * Unlike the pet age window, a month of 0 is not remapped. It falls through both branches, so
     * nothing is preselected.
     */
    public void show(View parent, int month) {
        List<String> monthList = new ArrayList<String>(mData.length);
        for (MonthBean monthBean : mData) {
            monthList.add(monthBean.monthName);
        }
        mCommonPicker.setPicker(monthList);
        if (month >= 3 && month <= 12) {
            // Subtracting 3 lines up with the array's first value: month 3 selects index 0 and
            // month 7 selects index 4.
            mCommonPicker.setSelectOptions(month - 3);
        } else if (month == 1000) {
            // The 1000 entry is addressed as the last index, so it stays matched if entries are
            // added before it.
            mCommonPicker.setSelectOptions(mData.length - 1);
        }
        // An exception from showing is swallowed, so a failed show leaves the window hidden and
        // the caller gets no error.
        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
        }
    }

    /**
     * Closes the window only if it is showing; any exception from closing is ignored.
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
     * month is the entry's value (3 to 11, or 1000) and monthText is its display label.
     */
    public interface OnChoiceBirthMonthListener {
        public void onChoice(ChoiceWeightMonthWindow petAgeWindow, int month, String monthText);
    }

    /**
     * Pairs a display label with the value that is reported for it; toString yields the label.
     */
    private static class MonthBean {
        public String monthName;
        public int month;

        public MonthBean(String name, int month) {
            this.monthName = name;
            this.month = month;
        }

        @Override
        public String toString() {
            return monthName;
        }
    }
}

/*
 * Shows a full-screen popup with a one-column picker of pet ages and reports the chosen entry to a
 * listener. show fills the picker from mData and preselects the entry that matches a month count.
 * The done button maps the picker's current index back into mData and passes that entry's month
 * value and label to the listener. Tapping the root layout or cancel only closes the window. The
 * listener is read when done is tapped, so it must be set before then.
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

public class ChoicePetAgeWindow {
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;
    private OnChoiceBirthMonthListener mOnChoiceBirthMonthListener;
    /**
     * The picker's order follows this array. Indices 0 to 11 hold month values 1 to 12, and
     * indices 12 to 26 hold whole years from 24 to 192 months in steps of 12. The index arithmetic
     * in show relies on this layout.
     */
    public final MonthBean[] mData = {new MonthBean(PetStringUtil.getString(R.string.pet_text_1109), 1),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_296), 2),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_1020), 3),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_204), 4),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_921), 5),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_133), 6),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_832), 7),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_58), 8),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_725), 9),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_59), 10),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_726), 11),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_1457), 12),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_436), 24),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_459), 36),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_488), 48),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_513), 60),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_534), 72),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_546), 84),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_571), 96),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_590), 108),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_373), 120),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_393), 132),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_424), 144),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_443), 156),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_472), 168),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_497), 180),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_528), 192)

    };

    /**
     * Builds the window once. Each show call refills and reselects the picker but reuses the same
     * window and click handlers. Passing true as the last PopupWindow argument makes the window
     * focusable while it shows.
     */
    public ChoicePetAgeWindow(Context context) {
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
                // without notifying the listener.
                int index = mCommonPicker.getCurrentItems()[0];
                if (index < 0 || index >= mData.length) {
                    dismiss();
                    return;
                }
                MonthBean monthBean = mData[index];
                // With no listener set, the choice is dropped, but the window still closes.
                if (mOnChoiceBirthMonthListener != null) {
                    mOnChoiceBirthMonthListener.onChoice(ChoicePetAgeWindow.this, monthBean.month, monthBean.monthName);
                }
                dismiss();
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops the callback.
     */
    public void setOnChoiceCityListener(OnChoiceBirthMonthListener choiceBirthMonthListener) {
        mOnChoiceBirthMonthListener = choiceBirthMonthListener;
    }

    /**
     * Rebuilds the picker labels from mData on every call, preselects an entry, then shows the
     * window below parent.
     */
    public void show(View parent, int month) {
        // A month of 0 is treated as 1, so the first entry is preselected.
        if (month == 0) {
            month = 1;
        }
        List<String> monthList = new ArrayList<String>(mData.length);
        for (MonthBean monthBean : mData) {
            monthList.add(monthBean.monthName);
        }
        mCommonPicker.setPicker(monthList);
        // Months 1 to 12 map straight to indices 0 to 11; for example, month 5 selects index 4.
        if (month >= 1 && month <= 12) {
            mCommonPicker.setSelectOptions(month - 1);
        } else {
            // entries after the first year step by whole years, starting at index 12 for two years
            int year = month / 12;
            // year + 11 - 1 equals year + 10. Month 24 gives year 2 and index 12, and month 192
            // gives year 16 and index 26. Integer division floors, so month 30 also lands on index
            // 12.
            mCommonPicker.setSelectOptions(year + 11 - 1);
        }
        // An exception from showing is swallowed, so a failed show leaves the window hidden and
        // the caller gets no error.
        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
        }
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
     * Called on done with the chosen entry's month count (1 to 12, or a multiple of 12 from 24 to
     * 192) and its display label.
     */
    public interface OnChoiceBirthMonthListener {
        public void onChoice(ChoicePetAgeWindow petAgeWindow, int month, String monthText);
    }

    /**
     * Pairs a display label with the month count that is reported for it; toString yields the
     * label.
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

/*
 * Shows a full-screen popup with a single-column picker for a feeding duration: first counts of
 * months, then counts of years. show() builds the labels and selects the entry for a given month
 * count, and the done button turns the chosen row back into a month total for the listener.
 * Dismissal clears the dim right away and closes the popup 100 ms later.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.R;

public class ChoiceFeedMonthWindow {
    private static final int MIN_WEIGHT = 1;
    private static final int MAX_WEIGHT = 15;
    private PopupWindow mPopupWindow;
    private View mContentView;
    private CharacterPickerView mCommonPicker;
    private OnChoiceMothListener mOnChoiceFeedYearListener;

    public ChoiceFeedMonthWindow(Context context) {
        final Context mContext = context;

        mContentView = LayoutInflater.from(mContext).inflate(R.layout.choice_feed_month_window, null);
        mPopupWindow = new PopupWindow(mContentView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);//必须设置PopupWindow才能响应back键
        // 设置可触摸
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.popwindow);
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        //按钮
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

        // Confirming reports the value but leaves the popup open; closing it is up to the caller.
        mContentView.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                int[] optionsCurrentItems = mCommonPicker.getCurrentItems();
                // Rows 0 to 11 map to 1 to 12 months, so row 11, labelled as one year, gives 12.
                // Rows from 12 up give whole years in months: row 12 gives 24, and row 13 gives
                // 36.
                int position = optionsCurrentItems[0];

                if (mOnChoiceFeedYearListener != null) {
                    if (position < 12) {
                        mOnChoiceFeedYearListener.onChoiceMonth(position + 1);
                    } else {
                        mOnChoiceFeedYearListener.onChoiceMonth((position - 10) * 12);
                    }
                }
            }
        });
    }

    /**
     * Clears the dim first, then closes the popup 100 ms later on the content view's queue. Any
     * exception is swallowed.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
                mContentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPopupWindow.dismiss();
                    }
                }, 100);
            }
        } catch(Exception e) {
        }
    }

    /**
     * Allows up to the 99-year maximum.
     */
    public void show(View parent, int currentMonth) {
        show(parent, currentMonth, 99);
    }

    public void show(View parent, int currentMonth, int LastYear) {
        // Eleven month rows plus one row per year. The default of 99 gives 110 rows.
        int size = handleLastYear(LastYear) + 11;
        List<String> weight = new ArrayList<String>(size);

        for (int i = 0; i < size; i++) {
            // Rows 0 to 10 are formatted with month counts 1 to 11. Rows from 11 are formatted
            // with year counts starting at 1.
            if (i < 11) {
                weight.add(String.format(PetStringUtil.getString(R.string.pet_text_1127), i + 1));
            } else {
                weight.add(String.format(PetStringUtil.getString(R.string.pet_text_1189), i - 10));
            }
        }

        mCommonPicker.setPicker(weight);
        // Up to 12 months selects that month's row, so 12 selects row 11. Longer values select by
        // whole years and round down: 30 gives row 12. The result is capped at the last row.
        if (currentMonth <= 12) {
            mCommonPicker.setSelectOptions(currentMonth - 1);
        } else {
                int position = currentMonth / 12 + 10;
            mCommonPicker.setSelectOptions(Math.min(position, size - 1));
        }
        mContentView.setBackgroundColor(Color.TRANSPARENT);
        try {
            mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.setBackgroundColor(0x33000000);
                }
            }, 100);
        } catch(Exception e) {
        }
    }

    /**
     * Zero or a negative value means the maximum of 99 years, and larger values are also capped at
     * 99.
     */
    private int handleLastYear(int lastYear) {
        return lastYear > 0 ? Math.min(99, lastYear) : 99;
    }

    /**
     * The listener receives a total in months, never a count of years.
     */
    public void setChoiceWeightListener(OnChoiceMothListener onChoiceFeedYearListener) {
        this.mOnChoiceFeedYearListener = onChoiceFeedYearListener;
    }

    public interface OnChoiceMothListener {
        void onChoiceMonth(int month);
    }
}

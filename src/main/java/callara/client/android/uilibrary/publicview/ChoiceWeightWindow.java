/*
 * Full-screen popup with a picker of whole weights from 1 to 100 that reports the chosen number to
 * a listener. show builds the list, preselects the current weight and places the window at the
 * origin. It then turns on a dim backdrop after a short delay. done turns the picker index back
 * into a weight. Every close path resets the backdrop to transparent, so the next show starts
 * undimmed.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.R;

public class ChoiceWeightWindow {

    private PopupWindow mPopupWindow;
    private OnChoiceWeightListener mOnChoiceDayListener;
    /**
     * Inclusive bounds of the picker list. Because MIN_WEIGHT is 1, index i stands for weight i +
     * 1.
     */
    private static final int MAX_WEIGHT = 100;
    private static final int MIN_WEIGHT = 1;
    private CharacterPickerView mCommonPicker;
    /**
     * Kept as a field because show, dismiss and the dismiss listener all change its background
     * color.
     */
    private View mContentView;

    public ChoiceWeightWindow(Context context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.choice_weight_window, null);
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);
        // Clears the dim backdrop on any close, including closes that do not go through this
        // class's dismiss method.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mContentView.setBackgroundColor(0);
            }
        });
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
                int index = mCommonPicker.getCurrentItems()[0];
                // Picker index 0 is weight 1, so index 99 reports 100. No range check is made
                // here.
                int weight = index + 1;
                if (mOnChoiceDayListener != null) {
                    mOnChoiceDayListener.onChoiceWeight(ChoiceWeightWindow.this, weight);
                }
                dismiss();
            }
        });
    }

    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                // The backdrop is cleared before closing, so the dim layer is already gone when
                // the exit animation runs.
                mContentView.setBackgroundColor(0);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * currentWeight - 1 goes straight to the picker with no range check, so a weight of 30 selects
     * index 29.
     */
    public void show(View parentView, int currentWeight) {
        {
            List<String> weightList = new ArrayList<String>();
            for (int i = MIN_WEIGHT; i <= MAX_WEIGHT; i++) {
                weightList.add(String.valueOf(i));
            }
            mCommonPicker.setPicker(weightList);
            mCommonPicker.setSelectOptions(currentWeight - 1);
        }
        // The view starts transparent. 100 ms after showing it switches to 0x33000000, black at
        // alpha 0x33 out of 0xFF, so the dim appears after the window is on screen rather than
        // with it.
        mContentView.setBackgroundColor(0);
        try {
            // NO_GRAVITY with offsets 0, 0 places the full-screen window at the origin of
            // parentView's window. An exception from showing is swallowed.
            mPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.setBackgroundColor(0x33000000);
                }
            }, 100);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the callback, but done still closes the
     * window.
     */
    public void setChoiceWeightListener(OnChoiceWeightListener choiceWeightListener) {
        mOnChoiceDayListener = choiceWeightListener;
    }

    /**
     * weight is the chosen whole number, worked out as picker index + 1.
     */
    public interface OnChoiceWeightListener {
        public void onChoiceWeight(ChoiceWeightWindow choiceWeightWindow, int weight);
    }
}

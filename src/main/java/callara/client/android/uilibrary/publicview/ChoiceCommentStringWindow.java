/*
 * Offers a single-column picker of caller-supplied strings in a full-screen popup and reports the
 * chosen index and string. The array given to the constructor is kept by reference and wrapped
 * into the picker on every show, which also preselects a position. The done button checks the
 * picker's index against the array before calling the listener.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.Arrays;

import yourpet.client.android.R;

public class ChoiceCommentStringWindow {

    private PopupWindow mPopupWindow;

    private CharacterPickerView mCommonPicker;
    private OnChoiceWeightListener mOnChoiceWeightListener;
    /**
     * This is the same array the caller passed, not a copy, so the caller's later changes to it
     * appear at the next show and in the done lookup.
     */
    private String[] mData;

    public ChoiceCommentStringWindow(Context context, String[] stringArray) {

        mData = stringArray;

        View mContentView = LayoutInflater.from(context).inflate(R.layout.choice_common_string_window, null);

        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);

        // Tapping the root layout or cancel closes the window without reporting anything.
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
                int[] currentItems = mCommonPicker.getCurrentItems();
                // No clamping happens here, so a negative index counts as invalid. For example, -1
                // or an index equal to mData.length closes the window with no callback.
                int weightSelectIndex = currentItems[0];
                if (weightSelectIndex < 0 || weightSelectIndex >= mData.length) {
                    dismiss();
                    return;
                }

                String weight = mData[weightSelectIndex];

                if (mOnChoiceWeightListener != null) {
                    // The index is passed together with the string so the caller can store it and
                    // reuse it as defaultPosition on the next show.
                    mOnChoiceWeightListener.onChoice(ChoiceCommentStringWindow.this, weightSelectIndex, weight);
                }
                dismiss();
            }
        });
    }

    public void setOnChoiceWeightListener (OnChoiceWeightListener listener) {
        mOnChoiceWeightListener = listener;
    }

    public void show(View parentView, int defaultPosition) {
        // Arrays.asList wraps the array without copying, and the picker is rebuilt on every show.
        mCommonPicker.setPicker(Arrays.asList(mData));
        // defaultPosition is an index into the array.
        mCommonPicker.setSelectOptions(defaultPosition);

        try {
            mPopupWindow.showAsDropDown(parentView);
        } catch (Exception e) {

        }
    }

    /**
     * Exceptions from dismissing are swallowed. Unlike ChoiceCityWindow, nothing is cleared, so
     * this window can be shown again.
     */
    public void dismiss () {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
        } finally {
        }
    }

    /**
     * Fires only for a valid index, at most once per done tap, before the window is dismissed.
     */
    public interface OnChoiceWeightListener {
        void onChoice(ChoiceCommentStringWindow window, int position, String commentParams);
    }
}

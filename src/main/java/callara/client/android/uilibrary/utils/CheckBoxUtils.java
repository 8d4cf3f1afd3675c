/*
 * Turns an array of check boxes into a single-choice group. Checking one box unchecks the rest and
 * disables the checked box so a tap cannot uncheck it, while the others are re-enabled. Each box
 * gets its own listener, and all the listeners share the same array.
 */
package callara.client.android.uilibrary.utils;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CheckBoxUtils {

    private CheckBoxUtils() {}

    /**
     * 创建CheckBox多选功能
     * @param checkBoxs 多个CheckBox对象
     * @param defaultCheckPostion 默认选中第几个CheckBox
     */
    public static void makeCheckBoxGroup(CheckBox[] checkBoxs, int defaultCheckPostion) {

        // A negative default passes this check and leaves every box unchecked. A default equal to
        // or past the array length throws.
        if(checkBoxs == null || defaultCheckPostion >= checkBoxs.length) {
            throw new IllegalArgumentException();
        }

        for(CheckBox cb : checkBoxs) {
            if(cb != null) {
                cb.setOnCheckedChangeListener(new CustomOnCheckedChangeListener(checkBoxs));
            }
        }

        // The listeners are attached first, so this check runs the group logic and disables the
        // default box. The box at that position must not be null.
        if(defaultCheckPostion >= 0 && defaultCheckPostion < checkBoxs.length) {
            checkBoxs[defaultCheckPostion].setChecked(true);
        }
    }


    /**
     * CheckBox多选监听器（单一选择）
     */
    private static class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        /** CheckBox数组 */
        private CheckBox[] mCheckBoxs;

        /**
         * 构造函数
         * @param checkBoxs checkBox数组
         */
        public CustomOnCheckedChangeListener(CheckBox[] checkBoxs) {
            mCheckBoxs = checkBoxs;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked && mCheckBoxs != null) {

                for(CheckBox cb : mCheckBoxs) {
                    // Unchecking fires the other boxes' listeners with false, which they ignore,
                    // so this does not recurse.
                    if(cb != null && cb != buttonView) {
                        cb.setChecked(false);
                    }
                }

                for(CheckBox cb : mCheckBoxs) {
                    if(cb != null && cb != buttonView) {
                        cb.setEnabled(true);
                    }else if(cb != null) {
                        cb.setEnabled(false);
                    }
                }

            }
        }
    }

}

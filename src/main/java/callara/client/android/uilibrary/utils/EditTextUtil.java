/*
 * Measures and caps text length, optionally counting each non-ASCII char as 2 and each ASCII char
 * as 1, and enforces the cap on an EditText through a TextWatcher that trims input as it arrives.
 * The autoLimitLength overloads create the watcher, store it in the EditText's tag and register
 * it. clearLimitLengthListener removes whichever watcher the tag holds. On each edit the watcher
 * measures the text with calculateLength, trims a small overflow by sending delete key events and
 * a large one with limitString, then reports the remaining room to an optional listener.
 */
package callara.client.android.uilibrary.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextUtil {

    public static void autoLimitLength(EditText editText, int limitLength) {
        AutoLimitLengthTextWatcher autoLimitLengthTextWatcher = new AutoLimitLengthTextWatcher(editText, limitLength);
        // The tag keeps only the latest watcher, so clearLimitLengthListener can remove only that
        // one.
        editText.setTag(autoLimitLengthTextWatcher);
        editText.addTextChangedListener(autoLimitLengthTextWatcher);
    }

    public static void autoLimitLength(EditText editText, int limitLength, OnLimitLengthListener listener) {
        AutoLimitLengthTextWatcher autoLimitLengthTextWatcher = new AutoLimitLengthTextWatcher(editText, limitLength, listener);
        editText.setTag(autoLimitLengthTextWatcher);
        editText.addTextChangedListener(autoLimitLengthTextWatcher);
    }

    public static void autoLimitLength(EditText editText, int limitLength, boolean isDiff) {
        AutoLimitLengthTextWatcher autoLimitLengthTextWatcher = new AutoLimitLengthTextWatcher(editText, limitLength, isDiff);
        editText.setTag(autoLimitLengthTextWatcher);
        editText.addTextChangedListener(autoLimitLengthTextWatcher);
    }

    public static void autoLimitLength(EditText editText, int limitLength, boolean isDiff, OnLimitLengthListener listener) {
        AutoLimitLengthTextWatcher autoLimitLengthTextWatcher = new AutoLimitLengthTextWatcher(editText, limitLength, isDiff, listener);
        editText.setTag(autoLimitLengthTextWatcher);
        editText.addTextChangedListener(autoLimitLengthTextWatcher);
    }

    public static void clearLimitLengthListener(EditText editText) {
        // The tag is left in place, so the removed watcher is still referenced by the EditText.
        if(editText.getTag() != null && editText.getTag() instanceof AutoLimitLengthTextWatcher) {
            editText.removeTextChangedListener((AutoLimitLengthTextWatcher) editText.getTag());
        }
    }

    /**
     * With isDiff each char counts 1 if it is ASCII and 2 otherwise. Without isDiff the result is
     * the plain char count. Example: "ab中" counts 4 with isDiff and 3 without. A character outside
     * the Basic Multilingual Plane is two chars, so it counts 4 with isDiff. Null or empty input
     * gives 0.
     */
    public static int calculateLength(String value, boolean isDiff) {
        int valueLength = 0;
        if(TextUtils.isEmpty(value)) {
            valueLength = 0;
        }else if(isDiff) {
            for (int i = 0; i < value.length(); i++) {
                String temp = value.substring(i, i+1);
                if(temp.length() == 1) {
                    char c = temp.charAt(0);
                    if(isASCII(c)) {
                        valueLength++;
                    } else {
                        valueLength += 2;
                    }
                } else {
                    valueLength += 2;
                }
            }
        } else {
            valueLength = value.length();
        }
        return valueLength;
    }

    /**
     * Keeps the longest prefix whose weight fits within limitLength. Example with isDiff and a
     * limit of 3: "ab中" runs 1, 2, 4, so it stops before 中 and returns "ab". Null or empty input
     * returns "".
     */
    public static String limitString(String value, int limitLength, boolean isDiff) {
        if(TextUtils.isEmpty(value)) {
            return "";
        }
        if(isDiff) {
            StringBuilder stringBuilder = new StringBuilder();
            int valueLength = 0;
            for (int i = 0; i < value.length(); i++) {
                String temp = value.substring(i, i+1);
                if(temp.length() == 1) {
                    char c = temp.charAt(0);
                    if(isASCII(c)) {
                        valueLength++;
                    } else {
                        valueLength += 2;
                    }
                } else {
                    valueLength += 2;
                }
                // The check comes after adding the char's weight, so a 2-weight char that would
                // overshoot by one is dropped whole.
                if(valueLength > limitLength) {
                    break;
                }
                stringBuilder.append(temp);
            }
            return stringBuilder.toString();
        } else {
            return value.substring(0, Math.min(value.length(), limitLength));
        }
    }

    /**
     * 判断是否是ASCII码
     */
    public static boolean isASCII(char character) {
        // Clearing the low seven bits leaves 0 only for values 0 to 127.
        return (character & ~0x7f) == 0;
    }

    /**
     * 自动限制输入
     */
    public static class AutoLimitLengthTextWatcher implements TextWatcher {

        private EditText mEditText;
        private int mLimitLength;
        /**
         * Defaults to the weighted count when the constructor does not pass isDiff.
         */
        private boolean isDiff = true;
        private OnLimitLengthListener mOnLimitLengthListener;

        public AutoLimitLengthTextWatcher(EditText editText, int limitLength, OnLimitLengthListener listener) {
            if(editText == null) {
                throw new IllegalArgumentException("EditText is null!");
            }
            // A limit below 1 is rejected, so every limited field allows at least one unit.
            if(limitLength < 1) {
                throw new IllegalArgumentException("limitLength must be >= 1 !");
            }
            this.mEditText = editText;
            this.mLimitLength = limitLength;
            this.mOnLimitLengthListener = listener;
        }

        public AutoLimitLengthTextWatcher(EditText editText, int limitLength, boolean isDiff, OnLimitLengthListener listener) {
            if(editText == null) {
                throw new IllegalArgumentException("EditText is null!");
            }
            if(limitLength < 1) {
                throw new IllegalArgumentException("limitLength must be >= 1 !");
            }
            this.mEditText = editText;
            this.mLimitLength = limitLength;
            this.mOnLimitLengthListener = listener;
            this.isDiff = isDiff;
        }

        public AutoLimitLengthTextWatcher(EditText editText, int limitLength) {
            this(editText, limitLength, null);
        }

        public AutoLimitLengthTextWatcher(EditText editText, int limitLength, boolean isDiff) {
            // Runs the null and limit checks with a null listener, then overrides the default
            // isDiff.
            this(editText, limitLength, null);
            this.isDiff = isDiff;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher is detached while it edits the text, so its own delete and setText calls
            // do not re-enter this method. It is re-attached below.
            mEditText.removeTextChangedListener(this);
            String content = s.toString();
            int overflowLength = Math.max(0, calculateLength(content,isDiff) - mLimitLength);
            if(overflowLength > 0) {
                // A small overflow, such as a typed char, is removed one delete key at a time,
                // which deletes before the cursor rather than at the end. Example: with a limit of
                // 10 and isDiff, "abcdefghi中" weighs 11, the overflow is 1, and one delete is
                // sent.
                if(overflowLength <= 10) {
                    // A delete that does not shorten the text falls back to truncation.
                    while (calculateLength(s.toString(), isDiff) > mLimitLength) {
                        int lengthBefore = s.length();
                        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                        if (s.length() == lengthBefore) {
                            String str = limitString(s.toString(), mLimitLength, isDiff);
                            mEditText.setText(str);
                            mEditText.setSelection(str.length());
                            break;
                        }
                    }
                    mEditText.setSelection(mEditText.getSelectionEnd());
                } else {
                    // A larger overflow, such as a paste, keeps the leading prefix that fits and
                    // moves the cursor to its end.
                    String str = limitString(content, mLimitLength, isDiff);
                    mEditText.setText(str);
                    mEditText.setSelection(str.length());
                }
            }
            mEditText.addTextChangedListener(this);
            if(mOnLimitLengthListener != null) {
                // Runs after every edit, trimmed or not, and reports the weight actually left in
                // the field.
                mOnLimitLengthListener.limit(mLimitLength, mLimitLength - getInputCount());
            }
        }

        /**
         * 获取已经输入的字符数
         */
        private int getInputCount() {
            return calculateLength(mEditText.getText().toString(), isDiff);
        }
    }

    public interface OnLimitLengthListener {

        /**
         * EditText输入结束时回调
         *
         * @param limitLength  长度限制
         * @param remainLength 剩余长度（如果超过limitLength，则返回负数）
         */
        void limit(long limitLength, long remainLength);
    }
}

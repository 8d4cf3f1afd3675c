/*
 * After each edit, strips spaces from the text, reinserts them before the fourth and eighth
 * characters, and moves the cursor so the same number of characters lie before it. Only
 * afterTextChanged does work; it reads and sets the selection of the EditText given to the
 * constructor, so the watcher belongs on that same view.
 */
package callara.client.android.uilibrary.publicview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a mobile number while it is typed as 3-4-4 digits separated by spaces
 * (138 1234 5678), keeping the cursor after the same digit.
 */
public class MobileTextWatcher implements TextWatcher {

    private final EditText mEditText;
    /**
     * True while this watcher rewrites the text, because s.replace fires afterTextChanged again.
     */
    private boolean mFormatting;

    public MobileTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting) {
            return;
        }
        String text = s.toString();
        int cursor = mEditText.getSelectionEnd();
        int digitsBeforeCursor = 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ' ') {
                digits.append(c);
                if (i < cursor) {
                    digitsBeforeCursor++;
                }
            }
        }
        StringBuilder formatted = new StringBuilder();
        int newCursor = 0;
        for (int i = 0; i < digits.length(); i++) {
            // Example: "13812345" with the cursor at the end counts 8 characters and becomes "138
            // 1234 5" with the cursor at 10.
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
            if (i < digitsBeforeCursor) {
                newCursor = formatted.length();
            }
        }
        // Stops when the text is already formatted, ending the edit cycle.
        if (formatted.toString().equals(text)) {
            return;
        }
        mFormatting = true;
        s.replace(0, s.length(), formatted);
        mFormatting = false;
        mEditText.setSelection(Math.min(newCursor, mEditText.length()));
    }
}

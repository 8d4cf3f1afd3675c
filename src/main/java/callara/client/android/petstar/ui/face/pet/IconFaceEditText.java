/*
 * Turns face codes in an editable field into inline images. A text watcher re-runs
 * IconFaceItem.addFaceSpans over the whole text after every edit, and init runs it once more for
 * text already present when the view is built.
 */
package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that shows the face codes typed or put into it as images as large as its text.
 */
public class IconFaceEditText extends EditText {

    public IconFaceEditText(Context context) {
        super(context);
        init();
    }

    public IconFaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconFaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor, so each way of building the view gets the watcher.
     */
    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text is re-spanned, so a code is picked up even when its closing
                // bracket is typed last. Setting spans does not change the characters, so the
                // watcher is not called again.
                IconFaceItem.addFaceSpans(getContext(), s, (int) getTextSize());
            }
        });
        // Covers text that was set before the watcher existed, such as text from the layout. Spans
        // use the text size at this moment and are only resized on the next edit.
        IconFaceItem.addFaceSpans(getContext(), getText(), (int) getTextSize());
    }
}

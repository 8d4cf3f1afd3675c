/*
 * Draws the face codes in its text as images. Every setText call copies the text into a
 * SpannableStringBuilder and adds face spans at mIconSize, or at the text size when mIconSize is
 * 0. setIconSize sets the text again so that the spans are rebuilt at the new size.
 */
package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows the face codes of its text as images, as large as the text unless
 * setIconSize gives another size.
 */
public class IconFaceTextView extends TextView {

    /**
     * 0 until setIconSize is called with a positive value, meaning the text size is used.
     */
    private int mIconSize;

    public IconFaceTextView(Context context) {
        super(context);
    }

    public IconFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIconSize(int iconSize) {
        mIconSize = iconSize;
        // Setting the same text again sends it back through setText, so the faces are redrawn at
        // the new size.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null and empty text are passed on untouched.
        if (text != null && text.length() > 0) {
            // Spans are added to a copy, so the caller's CharSequence is left unchanged.
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int size = mIconSize > 0 ? mIconSize : (int) getTextSize();
            IconFaceItem.addFaceSpans(getContext(), builder, size);
            text = builder;
        }
        super.setText(text, type);
    }
}

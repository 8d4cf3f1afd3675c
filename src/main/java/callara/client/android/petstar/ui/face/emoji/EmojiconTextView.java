/*
 * Adds nothing to IconFaceTextView. Its three constructors forward to the parent, so picker cells
 * get the same face image spans and the same setIconSize handling.
 */
package callara.client.android.petstar.ui.face.emoji;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.petstar.ui.face.pet.IconFaceTextView;

/**
 * Text cell of the emoji and face pickers: emoji are drawn by the font, face codes as their images
 * at the size set by setIconSize.
 */
public class EmojiconTextView extends IconFaceTextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes defStyle straight through to the parent. No extra setup happens here.
     */
    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

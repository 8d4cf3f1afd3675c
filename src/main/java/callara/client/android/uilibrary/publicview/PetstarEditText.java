/*
 * Adds no behavior over IconFaceEditText and only forwards the three standard View constructors,
 * so the class can be built in code or inflated from XML with or without a default style.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.petstar.ui.face.pet.IconFaceEditText;

public class PetstarEditText extends IconFaceEditText {

    public PetstarEditText(Context context) {
        super(context);
    }

    public PetstarEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PetstarEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

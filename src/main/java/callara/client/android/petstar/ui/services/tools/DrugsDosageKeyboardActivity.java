/*
 * Subclasses the platform KeyboardView without adding behavior; its constructors only pass the
 * context, the XML attributes and the default style on to the superclass, so the view can be
 * inflated from a layout.
 */
package callara.client.android.petstar.ui.services.tools;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The on-screen keyboard of the drug dosage screen (digits, point, delete, the two unit keys and
 * confirm), found in its layout as keyboard_view; the screen sets its keys from
 * R.xml.drugs_dosage_keyboard.
 */
public class DrugsDosageKeyboardActivity extends KeyboardView {

    public DrugsDosageKeyboardActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This form also forwards defStyleAttr, the theme attribute that supplies the default styling.
     */
    public DrugsDosageKeyboardActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

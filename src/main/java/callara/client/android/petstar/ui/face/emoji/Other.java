/*
 * Holds the single backspace-key entry, a delete drawable marked with value -1.
 */
package callara.client.android.petstar.ui.face.emoji;

import callara.client.android.petstar.R;

public class Other {
    public static final Emojicon[] DATA = new Emojicon[]{
            Emojicon.fromResource(R.drawable.sym_keyboard_delete_holo_dark, -1),
    };
}

/*
 * Passes height in pixels and colour straight to CommDividerDecoration and adds no behaviour of
 * its own.
 */
package callara.client.android.uilibrary.decoration;

import android.content.Context;

import callara.client.android.uilibrary.widget.CommDividerDecoration;

/**
 * The divider of CommDividerDecoration (height in px, colour, optional head) under the name the
 * news screens use.
 */
public class DividerDecoration2 extends CommDividerDecoration {

    public DividerDecoration2(Context context, int h, int color) {
        super(context, h, color);
    }
}

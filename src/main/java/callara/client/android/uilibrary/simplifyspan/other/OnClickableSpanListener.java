/*
 * Receives taps from CustomClickableSpan. tv is null when the tapped widget is not a TextView.
 */
package callara.client.android.uilibrary.simplifyspan.other;

import android.widget.TextView;

/**
 * Called when the text of a clickable unit is tapped, with the TextView and the unit's text.
 */
public interface OnClickableSpanListener {

    void onClick(TextView tv, String clickText);
}

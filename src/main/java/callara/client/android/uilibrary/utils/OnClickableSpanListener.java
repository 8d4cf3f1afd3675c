/*
 * Span click adapter that runs onSafeClickNotFast inside a catch of every Throwable. Each
 * Throwable is reported through BuglyLogUtils and its stack trace printed instead of escaping the
 * click. Because onClick is final, subclasses put their handling in the abstract method.
 */
package callara.client.android.uilibrary.utils;

import android.widget.TextView;

import callara.client.android.utils.BuglyLogUtils;

public abstract class OnClickableSpanListener implements callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener {

    @Override
    public final void onClick(TextView tv, String clickText) {
        try {
            onSafeClickNotFast(tv, clickText);
        } catch (Throwable e) {
            BuglyLogUtils.postCatchedException(e);
            e.printStackTrace();
        }
    }

    public abstract void onSafeClickNotFast(TextView tv, String clickText);
}

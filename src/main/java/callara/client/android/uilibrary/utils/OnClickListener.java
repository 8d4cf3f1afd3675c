/*
 * Click listener base whose final onClick runs onSafeClick and catches any Throwable. It reports
 * the Throwable through BuglyLogUtils and prints the stack trace, so a failing handler does not
 * propagate out of the click.
 */
package callara.client.android.uilibrary.utils;

import android.view.View;

import callara.client.android.utils.BuglyLogUtils;

public abstract class OnClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        try {
            onSafeClick(v);
        } catch (Throwable e) {
            BuglyLogUtils.postCatchedException(e);
            e.printStackTrace();
        }
    }

    public abstract void onSafeClick(View v);
}

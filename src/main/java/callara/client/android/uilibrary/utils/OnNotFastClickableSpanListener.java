/*
 * Debounces taps on clickable text spans: onClick passes the TextView and tapped text to
 * onSafeClickNotFast only when 666 ms or more have passed since the last accepted tap, reporting
 * any Throwable to BuglyLogUtils and printing it instead of rethrowing.
 */
package callara.client.android.uilibrary.utils;

import android.widget.TextView;

import callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener;
import callara.client.android.utils.BuglyLogUtils;

public abstract class OnNotFastClickableSpanListener implements OnClickableSpanListener {

    private long lastClickTime;

    @Override
    public final void onClick(TextView tv, String clickText) {
        if (!isFastDoubleClick(666)) {
            try{
                onSafeClickNotFast(tv, clickText);
            }catch(Throwable throwable){
                BuglyLogUtils.postCatchedException(throwable);
                throwable.printStackTrace();
            }
        }
    }

    public abstract void onSafeClickNotFast(TextView tv, String clickText);

    /**
     * Public, but each call that returns false records the current time, so calling it from
     * outside also blocks the next real tap for deltaTime ms.
     */
    public boolean isFastDoubleClick(int deltaTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < deltaTime) {
            return true;
        } else if(timeD < 0){
            lastClickTime = time;
            return false;
        } else {
            lastClickTime = time;
            return false;
        }
    }
}

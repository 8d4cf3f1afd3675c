/*
 * Debounces view clicks: onClick runs the subclass's onSafeClickNotFast only when the click is not
 * within 666 ms of the last accepted one, and any Throwable it throws is reported through both
 * Bugly reporters and printed rather than rethrown.
 */
package callara.client.android.uilibrary.utils;

import android.view.View;

import com.tencent.bugly.crashreport.CrashReport;

import callara.client.android.utils.BuglyLogUtils;

public abstract class OnNotFastClickListener implements View.OnClickListener {

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        if (!isFastDoubleClick(666)) {
            try{
                onSafeClickNotFast(v);
            }catch (Throwable throwable){
                BuglyLogUtils.postCatchedException(throwable);
                CrashReport.postCatchedException(throwable);
                throwable.printStackTrace();
            }
        }
    }

    public abstract void onSafeClickNotFast(View v);

    /**
     * Only accepted clicks move lastClickTime, so clicks at t, t+400 and t+700 ms run the handler
     * at t and t+700; a gap of exactly 0 counts as accepted, and the first click always passes.
     */
    private boolean isFastDoubleClick(int deltaTime) {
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

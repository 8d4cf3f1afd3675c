/*
 * Forwards a click to onClickNotFast unless it comes within 666 ms of the last accepted one;
 * lastClickTime is static, so every instance shares that window.
 */
package callara.client.android.uilibrary.publicview;

import android.view.View;

public abstract class OnNotFastCommonClickListener implements View.OnClickListener {
    private static long lastClickTime;

    @Override
    public void onClick(View v) {
        if (!isFastDoubleClick(666)) {
            onClickNotFast(v);
        }
    }

    public boolean isFastDoubleClick(int ms) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean isFast = false;
        if (0 < timeD && timeD < ms) {
            isFast = true;
        } else {
            lastClickTime = time;
        }
        return isFast;
    }

    public abstract void onClickNotFast(View v);
}

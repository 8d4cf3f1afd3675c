/*
 * Shows a full-screen explanatory popup whose only control is a close button. Tapping that button
 * records a statistics event and then dismisses the window. show anchors the popup below the given
 * view and ignores any exception from attaching it.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import yourpet.client.android.R;

/*
*   魅力值说明页面
*/
public class CharmInfoWindow {

    private PopupWindow mPopupWindow;

    public CharmInfoWindow(final Activity activity) {

        View mContentView = LayoutInflater.from(activity).inflate(R.layout.charm_info_view, null);

        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        // This button is the only in-layout way to close the window, because outside touches are
        // turned off; the back key is the other way out.
        mContentView.findViewById(R.id.close).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The event is sent before dismiss, so it is logged for each close tap.
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.INVITE_CODE_WINDOW_CLOSE));

                dismiss();
            }
        });
    }

    public void show (View parentView) {

        try {
            mPopupWindow.showAsDropDown(parentView);
        } catch (Exception e) {

        }
    }

    public void dismiss () {
        // Does nothing unless the popup is showing, so calling it twice is harmless.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
            } finally {
            }
        }
    }
}

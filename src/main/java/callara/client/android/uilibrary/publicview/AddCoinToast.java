/*
 * Shows a short, centered custom toast over the top activity, pairing a message with a signed coin
 * count; if no activity is on top, nothing is shown.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import callara.client.android.utils.ActivitiesHelper;

import yourpet.client.android.R;

public class AddCoinToast {
    
    public void show(String content, int count) {
        // Any Throwable from inflating or showing the toast is swallowed, so a failed toast never
        // reaches the caller.
        try {
            Activity mActivity = ActivitiesHelper.getInstance().getTopActivity();
            if(mActivity != null) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_add_coin_toast, null);
                TextView mContentView = (TextView) view.findViewById(R.id.content);
                TextView mCountView = (TextView) view.findViewById(R.id.count);
                mContentView.setText(content);
                // Zero and positive counts get an explicit plus sign, so 5 reads "+5" and 0 reads
                // "+0"; negatives already carry their minus, so -3 stays "-3".
                if (count >= 0) {
                    mCountView.setText("+" + count);
                } else {
                    mCountView.setText("" + count);
                }

                Toast toast = new Toast(mActivity);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
            }
        } catch (Throwable e) {

        }
    }
}

/*
 * Opens a screen whose only job is to show the activity_exception_network layout. launch starts it
 * from the given activity and skips the start when that activity is null.
 */
package callara.client.android.petstar.ui.exception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

public class NetWorkExceptionActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, NetWorkExceptionActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_network);
    }
}

/*
 * Shows a version guide screen whose enter button fades in after a delay. Pressing the button
 * closes the screen, and for an account that is not a visitor it opens the main screen first.
 */
package callara.client.android.petstar.ui.guide;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class GuideVersionActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, GuideVersionActivity.class);
            activity.startActivity(intent);
            // The cross-fade transition must be set right after startActivity to apply to this
            // launch.
            activity.overridePendingTransition(R.anim.alpha_activityin, R.anim.alpha_activityout);
        }
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_version_guide);
        View mEnterView = findViewById(R.id.enter_button);
        // The zero-to-zero animator hides the button at once, since the fade-in below starts only
        // after 1500 ms and ends fully visible at 2500 ms.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mEnterView,"alpha",0.0f,0.0f);
        alphaAnim.start();

        ObjectAnimator enterAnim = ObjectAnimator.ofFloat(mEnterView,"alpha",0.0f,1.0f).setDuration(1000);
        enterAnim.setStartDelay(1500);
        enterAnim.start();

        mEnterView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (getLoginAccount().isVistor()) {
                    finish();
                } else {
                    MainActivity.launchToShow(getActivity());
                    finish();
                }
            }
        });
    }
}

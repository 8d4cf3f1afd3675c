/*
 * Illustration screen shown before binding. It records a statistics event when created and another
 * when the bind button is tapped, and the tap opens CaptureActivity in hardware-bind mode with the
 * pet id. When a result with request code 8213 and RESULT_OK comes back, it passes the data
 * unchanged to its own caller and finishes. launch starts it for a result under
 * HardwareMainActivity.REQUEST_CODE_LAUNCH_TYPE_BIND.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.qrcode.CaptureActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class HardwareBindIllustrationActivity extends PetstarActivity {

    private long mPetId;

    public static void launch(Activity activity, long petId) {
        activity.startActivityForResult(new Intent(activity, HardwareBindIllustrationActivity.class).putExtra("petId", petId), HardwareMainActivity.REQUEST_CODE_LAUNCH_TYPE_BIND);
    }

    @Override
    protected void onSafeCreate(Bundle saveInstanceState) {
        super.onSafeCreate(saveInstanceState);

        setContentView(R.layout.activity_hard_ware_bind_illustration);

        // Falls back to -1 when the extra is absent, unlike HardwareBindActivity, which uses 0.
        mPetId = getIntent().getLongExtra("petId", -1);

        initTitleBar();

        View bindButton = findViewById(R.id.bind_button);

        bindButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_BINDINGS_CODE_CAPTURE);
                CaptureActivity.launchForHardWareBind(getActivity(), mPetId);
            }
        });

        // Recorded once per creation of the screen, separately from the tap event.
        HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_BIND_ILLUSTRATION);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1537));
        titleBar.setLeftViewOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        finish();
                    }
                });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Other request codes, or a cancelled result, leave this screen open so the user can try
        // again.
        if (requestCode == 8213 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

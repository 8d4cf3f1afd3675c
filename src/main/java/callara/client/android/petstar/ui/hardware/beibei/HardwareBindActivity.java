/*
 * Screen where the user enters a device identifier and a bind number to bind a device to a pet,
 * whose id comes from the launch extra. The bind button checks that both fields are non-blank and
 * then calls HardwareController.deviceBind. On success it returns the DeviceInfoBean and the pet
 * id with RESULT_OK and finishes. On error it shows the message and stays open. launch starts it
 * for a result with request code 0.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.ClearEditText;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class HardwareBindActivity extends PetstarActivity {
    /**
     * Extra key for the pet id. The same string also returns the id in the result intent.
     */
    public static final String PET_ID = "pet_id";
    private long mPetId;
    private ClearEditText mPetImieText;
    private ClearEditText mPetBindNumber;

    public static void launch(Activity activity, long petId) {
        Intent intent = new Intent(activity, HardwareBindActivity.class);
        intent.putExtra(PET_ID, petId);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onSafeCreate(Bundle saveInstanceState) {
        super.onSafeCreate(saveInstanceState);
        setContentView(R.layout.activity_hardware_bind);
        // Falls back to 0 when the extra is absent.
        mPetId = getIntent().getLongExtra(PET_ID, 0);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_89));
        titleBar.setLeftViewOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        finish();
                    }
                });
    }

    public void initView() {
        mPetImieText = (ClearEditText) findViewById(R.id.pet_imie);
        mPetBindNumber = (ClearEditText) findViewById(R.id.bind_number);
        final Button bindButton = (Button) findViewById(R.id.bind);
        bindButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // The identifier is checked only after trimming but is sent untrimmed, while the
                // bind number is trimmed before both the check and the send. Example: " 123 "
                // passes the check and is sent as " 123 ".
                final String imie = mPetImieText.getText().toString();
                final String number = mPetBindNumber.getText().toString().trim();
                // Only one toast is shown per tap: an empty identifier is reported before an empty
                // bind number is checked.
                if (TextUtils.isEmpty(imie.trim())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_158));
                } else if (TextUtils.isEmpty(number.trim())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1126));
                } else {
                    HardwareController.getInstance().deviceBind(getLoginAccount(), imie, number, 1, mPetId, new Listener<DeviceInfoBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            super.onStart(controller);
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_698), true);
                        }

                        @Override
                        public void onNext(Controller controller, DeviceInfoBean result) {
                            super.onNext(controller, result);
                            getDialogModule().dismissDialog();
                            // Reuses the launching intent, so its original extras go back to the
                            // caller along with deviceInfo and the overwritten pet_id.
                            Intent intent = getIntent();
                            intent.putExtra("deviceInfo", result);
                            intent.putExtra("pet_id", mPetId);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onError(Controller controller, ClientException cause) {
                            super.onError(controller, cause);
                            getDialogModule().dismissDialog();
                            // The screen stays open after an error, so the user can correct the
                            // input and tap again.
                            ToastUtils.show(getContext(), cause.getDetail());
                        }
                    });
                }
            }
        });
    }
}

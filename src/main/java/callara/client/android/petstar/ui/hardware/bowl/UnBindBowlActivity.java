/*
 * Shows the pet whose bowl is bound and lets the user remove the binding. The PetBean arrives as a
 * serializable extra, and its name, bowl id and icon fill the screen. The unbind button shows a
 * progress dialog and calls cancelBind. On a true result the screen closes, the pet's bowl status
 * is changed and a BowlBindStatusChangeEvent carrying the pet is posted on the common event bus.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.bowl.BowlBindStatusChangeEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class UnBindBowlActivity extends PetstarActivity {
    
    private PetBean mBindPet;
    /**
     * Handle of the pending unbind request, cancelled before a new one starts.
     */
    private Controller mController;

    public static void launch(Activity context, PetBean pet) {
        if (context != null) {
            Intent intent = new Intent(context, UnBindBowlActivity.class);
            intent.putExtra("petBean", pet);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Without the extra, the activity finishes before any layout or view access, so initView
        // never reads a null mBindPet.
        mBindPet = (PetBean) getIntent().getSerializableExtra("petBean");
        if (mBindPet == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_unbind_bowl);
        initView();
    }

    private void initView() {
        initTitleBar();

        PetstarTextView mTvPetName = (PetstarTextView)findViewById(R.id.name);
        TextView mTvDeviceNum = (TextView)findViewById(R.id.tv_device_num);
        FrescoImageView mPetIcon = (FrescoImageView) findViewById(R.id.pet_icon);
        findViewById(R.id.btn_unbind).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The progress dialog stays up until one of the request callbacks or onSafeRelease
                // dismisses it.
                getDialogModule().showProgressDialog(UnBindBowlActivity.this.getString(R.string.data_requesting), true);
                unbindRequest();
            }
        });
        mTvPetName.setText(mBindPet.name);
        mTvDeviceNum.setText(mBindPet.bowlInfo.id);
        mPetIcon.setImageURI(mBindPet.getBigIconUri());
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(getString(R.string.device_setting));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    private void unbindRequest() {
        // Any earlier request is cancelled first, so repeated taps replace the pending request
        // instead of adding another.
        cancelController(mController);
        mController = BowlController.getInstance().cancelBind(getLoginAccount(), mBindPet.id, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), e.getDetail());
            }

            @Override
            public void onNext(Controller controller, Boolean isSuccess) {
                super.onNext(controller, isSuccess);
                getDialogModule().dismissDialog();
                // A null or false result only dismisses the dialog: no toast is shown, and the
                // screen stays open.
                if (isSuccess != null && isSuccess) {
                    ToastUtils.show(UnBindBowlActivity.this, getString(R.string.unbind_success));
                    finish();
                    // The status is changed on the same bean and bowlInfo that the event carries.
                    // finish() only schedules the close, so these lines still run after it.
                    mBindPet.bowlInfo.onlineStatus = 3;
                    EventBusUtil.getInstance().getCommonEventBus()
                            .post(new BowlBindStatusChangeEvent(mBindPet, mBindPet.bowlInfo));
                }
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Dismissing here covers the activity closing while a request is still pending.
        getDialogModule().dismissDialog();
    }
}

/*
 * Confirms binding one scanned bowl to one pet: it shows which bowl goes to which pet, and on
 * confirm asks the server to bind them through BowlController. After the server reports success,
 * it runs BindSyncRunnable against the bowl over Bluetooth. When that sync completes, fails or
 * hits a Bluetooth error, or when no adapter exists, it closes with RESULT_CODE_BIND_SUCCESS and
 * posts a BowlBindStatusChangeEvent. The progress dialog opened at request start stays up until
 * the sync ends or the server returns an error.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BowlInfo;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.bowl.BowlBindStatusChangeEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.StringUtils;

public class BindBowlDeatilActivity extends PetstarActivity {

    private BowlInfo mBowlInfo;
    private PetBean mPetBean;
    /**
     * Bluetooth sync started after the server bind. It is stopped and released when the screen is
     * released.
     */
    private BindSyncRunnable mBindSyncRunnable;
    /**
     * Server request in flight. bindRequest cancels it before starting another, so repeated taps
     * do not run two requests.
     */
    private Controller mController;

    /**
     * The caller receives this screen's result under requestCode.
     */
    public static void launchForResult(Activity activity,PetBean petBean,BowlInfo bowlInfo,int requestCode){
        if(activity != null){
            Intent intent = new Intent(activity, BindBowlDeatilActivity.class);
            intent.putExtra("petBean", petBean);
            intent.putExtra("bowlInfo", bowlInfo);
            activity.startActivityForResult(intent,requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mPetBean = (PetBean) getIntent().getSerializableExtra("petBean");
        mBowlInfo = (BowlInfo) getIntent().getSerializableExtra("bowlInfo");
        // Both extras are required; the screen closes before any layout is set without them.
        if(mPetBean == null || mBowlInfo == null){
            finish();
            return;
        }
        setContentView(R.layout.activity_bind_bowl_deatil);
        initTitleBar();
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_sure).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                bindRequest();
            }
        });

        // Falls back to the bowl id when the bowl has no name.
        String name  = StringUtils.isEmpty(mBowlInfo.name) ? mBowlInfo.id : mBowlInfo.name;
        String illustration = String.format(getString(R.string.bind_device_illustration),name,mPetBean.name);
        TextView tv = (TextView) findViewById(R.id.tv_bind_illustration);
        tv.setText(illustration);

    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.sure_bind));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * On a server error, the dialog is dismissed and the error detail shown, and the screen stays
     * open for another try. On success, the dialog stays up while the Bluetooth sync runs.
     */
    private void bindRequest() {
        cancelController(mController);
        mController = BowlController.getInstance().deviceBind(getLoginAccount(),
                mBowlInfo.id, mPetBean.id, new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(getString(R.string.data_requesting),true);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(),error.getDetail());
                    }

                    @Override
                    public void onNext(Controller controller, Boolean aBoolean) {
                        bindSyncData();
                    }

                });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The dialog is dismissed here as well, so it does not outlive the screen.
        if(mBindSyncRunnable != null){
            mBindSyncRunnable.stopAndRelease();
        }
        getDialogModule().dismissDialog();
    }

    private void bindSyncData() {
        BowlHardware bowlHardware = new BowlHardware(mBowlInfo.id);
        BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(getContext());
        // Without a Bluetooth adapter the sync is skipped, and the screen still exits as bound.
        if(bluetoothAdapter == null){
            exit();
            return;
        }
        mBindSyncRunnable = new BindSyncRunnable(getContext(),bluetoothAdapter,bowlHardware);
        mBindSyncRunnable.setSyncDataListener(new BindSyncRunnable.SyncDataListener() {
            // Progress callbacks are ignored. Only the end of the sync, a failure or a Bluetooth
            // error matters, and each of those calls exit.
            @Override
            public void onStartAll() {

            }

            @Override
            public void onStart(BowlHardware hardware) {

            }

            @Override
            public void onSuccess(BowlHardware hardware, int total) {

            }

            @Override
            public void onFail(BowlHardware hardware, boolean isConnectFailed) {
                exit();
            }

            @Override
            public void onCompleteAll(int total) {
                exit();
            }

            @Override
            public void onBluetoothException(ClientException exception) {
                exit();
            }
        });
        mBindSyncRunnable.start();
    }

    /**
     * Reached on every sync outcome, including failure, so the success toast, result and event
     * follow any successful server bind. finish only schedules closing, so the lines after it
     * still run. The pet's bowlInfo becomes this bowl, named after the pet, with onlineStatus 2,
     * which matches the check BindBowlActivity uses to hide bound bowls.
     */
    private void exit() {
        getDialogModule().dismissDialog();
        ToastUtils.show(getContext(), getString(R.string.bind_success));
        setResult(BowlUtils.RESULT_CODE_BIND_SUCCESS);
        finish();
        mPetBean.bowlInfo = mBowlInfo;
        mPetBean.bowlInfo.name = mPetBean.name;
        mPetBean.bowlInfo.onlineStatus = 2;
        EventBusUtil.getInstance().getCommonEventBus().post(new BowlBindStatusChangeEvent(mPetBean, mBowlInfo));
    }

}

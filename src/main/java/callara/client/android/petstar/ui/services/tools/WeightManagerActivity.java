/*
 * Collects a pet's breed, age in months, gender and weight, validates them and submits a weight
 * test through ServicesController, opening WeightManagerResultActivity with the reply. Breed and
 * gender come back from other activities through onSafeActivityResult, the month from a
 * ChoiceWeightMonthWindow popup and the weight from a CalibrationSeekBar, and each handler just
 * stores its field and updates its label. done() then reads those fields in a fixed order of
 * checks and sends the request only when every check passes. It keeps the running Controller so
 * that dismissing the progress dialog can cancel the request.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceThreeActivity;
import callara.client.android.uilibrary.publicview.ChoiceWeightMonthWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.CalibrationSeekBar;

public class WeightManagerActivity extends PetstarActivity {

    /**
     * These request codes let onSafeActivityResult tell the breed picker's reply apart from the
     * gender picker's.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 0x1002;
    private static final int REQUEST_CODE_CHOICE_GENDER = 0x0801;
    private TextView mBreedTextView;
    private TextView mBrithMonthTextView;
    private TextView mWeightTextView;
    private TextView mGenderView;
    private TitleBar mTitleBar;

    /**
     * The starting values mean nothing has been chosen yet: done() rejects a null breed, a gender
     * of 0 and a weight of 0 or less, and a month of -1 falls outside the accepted range.
     */
    private float mWeight = 0;
    private int mGender;
    private PetBreedBean mDefaultPetBreedBean;
    private int mDefaultMonth = -1;
    /**
     * Holds the controller of the request in flight so that the progress dialog's dismiss listener
     * can cancel it; it is cleared once a result or an error arrives.
     */
    private Controller mLastController;

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity from) {
        if (from != null) {
            from.startActivity(new Intent(from, WeightManagerActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_manager);
        initTitleBar();
        mBreedTextView = (TextView) findViewById(R.id.breed_txt);
        getUIModule().setViewInertOnClickListener(R.id.breed_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PetBreedChoiceThreeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED, 1, PetStringUtil.getString(R.string.pet_text_515), false, false);
            }
        });
        mBrithMonthTextView = (TextView) findViewById(R.id.brith_month_txt);
        getUIModule().setViewInertOnClickListener(R.id.age_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // A new window is built on every tap, and the last chosen month (initially -1) is
                // passed to show together with the title bar.
                ChoiceWeightMonthWindow choiceWeightMonthWindow = new ChoiceWeightMonthWindow(getActivity());
                choiceWeightMonthWindow.setOnChoiceCityListener(new ChoiceWeightMonthWindow.OnChoiceBirthMonthListener() {
                    @Override
                    public void onChoice(ChoiceWeightMonthWindow choiceAdressWindow, int month, String monthStr) {
                        mBrithMonthTextView.setText(monthStr);
                        mDefaultMonth = month;
                    }
                });
                choiceWeightMonthWindow.show(mTitleBar, mDefaultMonth);
            }
        });
        mWeightTextView = (TextView) findViewById(R.id.weight);
        // The label starts at "0.0kg" to match mWeight, which stays 0 until the seek bar reports a
        // value.
        mWeightTextView.setText("0.0kg");
        CalibrationSeekBar mCalibrationSeekBar = (CalibrationSeekBar) findViewById(R.id.calibrationSeekBar);
        mCalibrationSeekBar.setOnValueChangeListener(new CalibrationSeekBar.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                mWeight = value;
                // The value is in kilograms and is shown as is, so 2.5 appears as "2.5kg"; done()
                // reads it from mWeight.
                mWeightTextView.setText(value + "kg");
            }
        });
        mGenderView = (TextView) findViewById(R.id.gender);
        getUIModule().setViewInertOnClickListener(R.id.sex_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The current gender (0 if none has been chosen) goes to the picker, and its reply
                // arrives under REQUEST_CODE_CHOICE_GENDER.
                ChoiceGenderActivity.launch(getActivity(), mGender, REQUEST_CODE_CHOICE_GENDER, true);
            }
        });
        Button mDoneButton = (Button) findViewById(R.id.done);
        mDoneButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                done();
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_6));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * The checks run in order (breed, gender, month, weight), and only the first one that fails
     * shows a toast. The month passes when it is exactly 1000 or between 3 and 11, so the initial
     * -1 fails, 12 fails and 5 passes. The weight is cast to grams by truncation, so 2.5 kg is
     * sent as 2500.
     */
    private void done() {
        if (mDefaultPetBreedBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1394));
        } else if (mGender == 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_184));
        } else if (mDefaultMonth != 1000 && (mDefaultMonth < 3 || mDefaultMonth > 11)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_63));
        } else if (mWeight <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1324));
        } else {
            // weight is sent in grams
            ServicesController.getInstance().weightTest(getLoginAccount(), 1, mDefaultPetBreedBean.id, mGender, mDefaultMonth, (int) (mWeight * 1000f),
                    new Listener<WeightTestBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // The controller is stored before the dialog is shown, so the dismiss
                            // listener can cancel this request if the user closes the dialog.
                            mLastController = controller;
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    cancelController(mLastController);
                                }
                            });
                        }

                        @Override
                        public void onNext(Controller controller, WeightTestBean result) {
                            // The field is cleared before dismissDialog so that, if dismissing
                            // triggers the onDismiss listener, cancelController receives null
                            // rather than the request that has just finished.
                            mLastController = null;
                            getDialogModule().dismissDialog();
                            // The result screen gets the weight in kilograms as shown on screen,
                            // not the gram value that was sent.
                            WeightManagerResultActivity.launch(getActivity(), mWeight, result);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            // The field is cleared before dismissing for the same reason as in
                            // onNext, and the error's detail text is then shown as a toast.
                            mLastController = null;
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply that carries data changes anything, so a cancelled picker leaves
        // the earlier choice in place.
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK && data != null) {
            PetBreedBean petBreedBean = (PetBreedBean) data.getSerializableExtra("result");
            // A missing "result" extra leaves the previous breed and its label unchanged.
            if (petBreedBean != null) {
                mDefaultPetBreedBean = petBreedBean;
                mBreedTextView.setText(mDefaultPetBreedBean.name);
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_GENDER && resultCode == RESULT_OK && data != null) {
            // A missing extra yields 0, which done() treats as no gender chosen. Only 1 and 2
            // change the label, so any other value keeps the old text.
            mGender = data.getIntExtra("result_gender", 0);
            if (mGender == 1) {
                mGenderView.setText("GG");
            } else if (mGender == 2) {
                mGenderView.setText("MM");
            }
        }
    }
}

/*
 * Lets the user pick dog or cat, choose a weight (dogs only) and an age in months through popup
 * windows, then asks ServicesController for an age conversion and opens AgeConvertResultActivity
 * with the result. Each popup writes its choice into a field and into the matching label. The done
 * button reads those fields back, using zero to mean "not chosen yet". While the request runs, a
 * progress dialog is shown; dismissing that dialog cancels the request.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.ChoicePetAgeWindow;
import callara.client.android.uilibrary.publicview.ChoicePetWeightWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class AgeConvertActivity extends PetstarActivity {

    /**
     * Pet type codes sent to the age conversion request and read back by AgeConvertResultActivity
     * to pick its layout.
     */
    public static final int PET_TYPE_DOG = 1;
    public static final int PET_TYPE_CAT = 2;

    private TitleBar mTitleBar;
    private TextView mDogChoiceView;
    private TextView mCatChoiceView;
    private TextView mDogWeightTextView;
    private TextView mDogAgeTextView;
    private TextView mCatAgeTextView;

    /**
     * Month values chosen in the age windows; zero means nothing has been picked, which the done
     * button rejects with a toast.
     */
    private int mDefaultDogMonth;
    private int mDefaultCatMonth;

    /**
     * Weight value from the weight window; zero means unset and blocks a dog conversion.
     */
    private int mDefaultDogWeight;

    /**
     * Starts as dog, matching the first tab; the two choice labels switch it.
     */
    private int mPetType = PET_TYPE_DOG;
    /**
     * Controller of the running conversion request, stored in onStart so the progress dialog's
     * dismiss listener can cancel it.
     */
    private Controller mLastController;

    /**
     * Does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AgeConvertActivity.class));
        }
    }

    /**
     * Binds the views, then wires the tab labels, the three picker rows and the done button;
     * initTitleBar runs first so mTitleBar exists before any popup uses it as its anchor.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_age_convert);
        initTitleBar();
        mDogChoiceView = (TextView) findViewById(R.id.dog);
        mCatChoiceView = (TextView) findViewById(R.id.cat);
        mDogWeightTextView = (TextView) findViewById(R.id.dog_weight_txt);
        mDogAgeTextView = (TextView) findViewById(R.id.dog_age_txt);
        mCatAgeTextView = (TextView) findViewById(R.id.cat_age_txt);
        Button mDoneButton = (Button) findViewById(R.id.done);

        // Dog and cat tabs each show their own content block, hide the other, and highlight their
        // own label with color vi while the other turns black.
        mDogChoiceView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPetType = PET_TYPE_DOG;
                findViewById(R.id.dog_content).setVisibility(View.VISIBLE);
                findViewById(R.id.cat_content).setVisibility(View.GONE);
                mDogChoiceView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mCatChoiceView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
            }
        });
        mCatChoiceView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPetType = PET_TYPE_CAT;
                findViewById(R.id.dog_content).setVisibility(View.GONE);
                findViewById(R.id.cat_content).setVisibility(View.VISIBLE);
                mDogChoiceView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
                mCatChoiceView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            }
        });
        // A new weight window is made on every tap; it opens anchored to the title bar and
        // preselects the last chosen weight.
        getUIModule().setViewInertOnClickListener(R.id.dog_weight_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoicePetWeightWindow choicePetWeightWindow = new ChoicePetWeightWindow(getActivity());
                choicePetWeightWindow.setOnChoiceWeightListener(new ChoicePetWeightWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoicePetWeightWindow window, int weight, String weightName) {
                        mDefaultDogWeight = weight;
                        mDogWeightTextView.setText(weightName);
                    }
                });
                choicePetWeightWindow.show(mTitleBar, mDefaultDogWeight);
            }
        });
        // Dog and cat age rows keep separate month fields, so switching tabs does not lose the
        // other pet's choice.
        getUIModule().setViewInertOnClickListener(R.id.dog_age_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoicePetAgeWindow choiceAgeWindow = new ChoicePetAgeWindow(getActivity());
                choiceAgeWindow.setOnChoiceCityListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
                    @Override
                    public void onChoice(ChoicePetAgeWindow window, int month, String monthName) {
                        mDogAgeTextView.setText(monthName);
                        mDefaultDogMonth = month;
                    }
                });
                choiceAgeWindow.show(mTitleBar, mDefaultDogMonth);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.cat_age_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoicePetAgeWindow choiceAgeWindow = new ChoicePetAgeWindow(getActivity());
                choiceAgeWindow.setOnChoiceCityListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
                    @Override
                    public void onChoice(ChoicePetAgeWindow window, int month, String monthName) {
                        mCatAgeTextView.setText(monthName);
                        mDefaultCatMonth = month;
                    }
                });
                choiceAgeWindow.show(mTitleBar, mDefaultCatMonth);
            }
        });
        // Checks run in order: for a dog, weight before month, then month alone for a cat; the
        // first missing value shows its toast and returns without a request.
        mDoneButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mPetType == PET_TYPE_DOG) {
                    if (mDefaultDogWeight == 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_976));
                        return;
                    }
                    if (mDefaultDogMonth == 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_63));
                        return;
                    }
                } else if (mPetType == PET_TYPE_CAT) {
                    if (mDefaultCatMonth == 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_484));
                        return;
                    }
                }
                // Picks the dog or cat month by type; the weight argument is always
                // mDefaultDogWeight.
                ServicesController.getInstance().ageConvert(getLoginAccount(), mPetType, mDefaultDogWeight
                        , mPetType == PET_TYPE_DOG ? mDefaultDogMonth:mDefaultCatMonth, new Listener<AgeConvertBean>() {

                            @Override
                            public void onStart(Controller controller) {
                                mLastController = controller;
                                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        cancelController(mLastController);
                                    }
                                });
                            }

                            // Closes the progress dialog and passes the label texts, not the
                            // numeric values, so the result page can show the same wording the
                            // user saw; only the dog launch carries the weight text.
                            @Override
                            public void onNext(Controller controller, AgeConvertBean result) {
                                getDialogModule().dismissDialog();
                                if (mPetType == PET_TYPE_DOG) {
                                    AgeConvertResultActivity.launch(getActivity(), mPetType, mDogAgeTextView.getText()
                                            .toString(), mDogWeightTextView.getText()
                                                    .toString(), result);
                                } else if (mPetType == PET_TYPE_CAT) {
                                    AgeConvertResultActivity.launch(getActivity(), mPetType, mCatAgeTextView.getText()
                                            .toString(), result);
                                }
                            }

                            // Closes the progress dialog and shows the error's detail text in a
                            // toast; the user stays on this screen to try again.
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }
                );
            }
        });
    }

    /**
     * The back arrow just finishes the activity, and the right-hand view is hidden.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_60));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}

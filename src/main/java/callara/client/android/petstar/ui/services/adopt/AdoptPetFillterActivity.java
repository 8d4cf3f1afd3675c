/*
 * A filter screen for the adoption list that gets the caller's current location, breed, gender and
 * sort type as extras and lets the user change each one. City and breed are picked in separate
 * activities whose results come back through onSafeActivityResult under their own request codes.
 * Gender is a three-way exclusive choice and sort is time or distance, shown through the selected
 * state of text views. Switching to distance requires GPS to be on. The title bar's right button
 * returns the four values with RESULT_OK. The left button closes the screen without a result.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.EditLocationActivity;
import callara.client.android.petstar.ui.shares.NearPetFilterChoiceRaceActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;

public class AdoptPetFillterActivity extends PetstarActivity {


    /**
     * The same keys are used for the launch extras and for the result intent, so the caller reads
     * the result back under the keys it sent.
     */
    public static final String PET_GENDER = "petGender";
    public static final String PET_BREED = "petBreed";
    public static final String SORT_TYPE = "sortType";
    public static final String LOCATION_CLIENT = "locationClient";

    /**
     * The two values work out to 12289 and 12290; they only need to differ from each other, since
     * both results return to this activity.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 3*0x1000 + 1;
    private static final int REQUEST_CODE_CHOICE_BREED = 3*0x1000 + 2;

    /**
     * Gender codes passed in and out through PET_GENDER; 0 is also what initData uses when the
     * extra is missing.
     */
    private static final int GANDER_BOY = 1;
    private static final int GANDER_GIRL = 2;
    private static final int GANDER_OTHER = 0;

    private static final int SORT_TIME = 1;
    private static final int SORT_DISTANCE = 2;

    private TextView mCityTextView;
    private TextView mBreedTextView;
    private TextView mDistanceTextView;
    private TextView mTimeTextView;
    private TextView mSexboyView;
    private TextView mSexGrilView;
    private TextView mSexOtherView;

    private ClientLocation mCurrentLocation;
    private PetBreedBean mPetBreedBean;
    /**
     * Defaults that apply until initData reads the launch extras.
     */
    private int mGender = GANDER_OTHER;
    private int mSortType = SORT_TIME;

    /**
     * Uses startActivityForResult, so the chosen filter reaches the caller's onActivityResult
     * under requestCode. A null activity is ignored. gender and sortType are expected to be one of
     * the codes above.
     */
    public static void launch(Activity activity, int requestCode, ClientLocation clientLocation, PetBreedBean petBreedBean, int gender, int sortType) {
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPetFillterActivity.class);
            intent.putExtra(LOCATION_CLIENT,clientLocation);
            intent.putExtra(PET_BREED, petBreedBean);
            intent.putExtra(PET_GENDER, gender);
            intent.putExtra(SORT_TYPE, sortType);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_adopt_pet_fillter);
        initTitleBar();
        initView();
    }

    /**
     * initData runs here, after initView in onSafeCreate has looked up the text views it writes
     * to.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_0));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_136));
        // Returns the current filter values; breed and location may be null when none was chosen
        // or passed in.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                Intent intent = new Intent();
                intent.putExtra(PET_BREED, mPetBreedBean);
                intent.putExtra(PET_GENDER, mGender);
                intent.putExtra(SORT_TYPE, mSortType);
                intent.putExtra(LOCATION_CLIENT,mCurrentLocation);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Finishing without setResult means the caller receives the activity default,
        // RESULT_CANCELED, and keeps its old filter.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mCityTextView = (TextView) findViewById(R.id.tv_city);
        mBreedTextView = (TextView) findViewById(R.id.tv_breed);
        mDistanceTextView = (TextView) findViewById(R.id.tv_distance);
        mTimeTextView = (TextView) findViewById(R.id.tv_time);
        mSexboyView = (TextView) findViewById(R.id.sex_boy);
        mSexGrilView = (TextView) findViewById(R.id.sex_girl);
        mSexOtherView = (TextView) findViewById(R.id.sex_other);
        findViewById(R.id.city_ly).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // The chosen city comes back in onSafeActivityResult under
                // REQUEST_CODE_CHOICE_CITY.
                EditLocationActivity.launch(getActivity(),mCurrentLocation,false, REQUEST_CODE_CHOICE_CITY);
            }
        });
        findViewById(R.id.breed_ly).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                NearPetFilterChoiceRaceActivity.launch(getActivity(),REQUEST_CODE_CHOICE_BREED);
            }
        });
        mSexboyView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Tapping the option that is already selected does nothing; otherwise this view is
                // selected and the other two gender views are cleared.
                if (mGender != 1) {
                    mGender = GANDER_BOY;
                    setViewSelChange(mSexboyView, mSexGrilView, mSexOtherView);
                }
            }
        });
        mSexGrilView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (mGender != 2) {
                    mGender = GANDER_GIRL;
                    setViewSelChange(mSexGrilView, mSexOtherView, mSexboyView);
                }
            }
        });
        mSexOtherView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (mGender != 0) {
                    mGender = GANDER_OTHER;
                    setViewSelChange(mSexOtherView, mSexboyView, mSexGrilView);
                }
            }
        });
        mTimeTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Only two sort views exist, so the third argument to setViewSelChange is null.
                if (mSortType != SORT_TIME) {
                    mSortType = SORT_TIME;
                    setViewSelChange(mTimeTextView, mDistanceTextView, null);
                    mTimeTextView.setSelected(true);
                }
            }
        });

        mDistanceTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (mSortType != SORT_DISTANCE) {
                    // While GPS is off, the sort type stays unchanged and a dialog offers to open
                    // the GPS settings; after turning GPS on, the user has to tap distance again.
                    // If no activity can handle the settings intent, the dialog is closed and a
                    // long toast is shown.
                    if (!DeviceUtils.isOpenGPS(getContext())) {
                        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_168),
                                PetStringUtil.getString(R.string.pet_text_925), PetStringUtil.getString(R.string.pet_text_802),
                                false, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        Intent GPSIntent = IntentUtils.openGPS();
                                        if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                            startActivity(GPSIntent);
                                        } else {
                                            getDialogModule().dismissDialog();
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                                        }
                                    }
                                }, null);
                    } else {
                        mSortType = SORT_DISTANCE;
                        setViewSelChange(mDistanceTextView, mTimeTextView, null);
                    }
                }
            }
        });

    }

    /**
     * viewOther2 may be null for groups with only two options.
     */
    private void setViewSelChange(TextView viewClick, TextView viewOther1, TextView viewOther2) {
        viewClick.setSelected(true);
        viewOther1.setSelected(false);
        if (viewOther2 != null) {
            viewOther2.setSelected(false);
        }
    }

    /**
     * A missing gender extra becomes 0 and a missing sort extra becomes time. A gender outside 0
     * to 2, such as 5, leaves all three gender views unselected while mGender stays 5 and is
     * returned unchanged.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mGender = intent.getIntExtra(PET_GENDER, 0);
            mSortType = intent.getIntExtra(SORT_TYPE, SORT_TIME);
            mCurrentLocation = (ClientLocation) intent.getSerializableExtra(LOCATION_CLIENT);
            mPetBreedBean = (PetBreedBean) intent.getSerializableExtra(PET_BREED);
            if (mPetBreedBean != null) {
                mBreedTextView.setText(mPetBreedBean.name);
            } else {
                mBreedTextView.setText(PetStringUtil.getString(R.string.pet_text_304));
            }
            if(mCurrentLocation!=null){
                // Shown as province and city joined by a single space.
                mCityTextView.setText(mCurrentLocation.provinceName+" "+mCurrentLocation.cityName);
            }else{
                mCityTextView.setText(PetStringUtil.getString(R.string.pet_text_304));
            }
            mSexboyView.setSelected(mGender == GANDER_BOY);
            mSexGrilView.setSelected(mGender == GANDER_GIRL);
            mSexOtherView.setSelected(mGender == GANDER_OTHER);
            mTimeTextView.setSelected(mSortType == SORT_TIME);
            mDistanceTextView.setSelected(mSortType == SORT_DISTANCE);
        }
    }

    /**
     * Results that are not RESULT_OK are ignored, so the earlier breed or location stays in place.
     * The breed arrives under the key "result" and the location under "clientLocation".
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onSafeActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK) {
            mPetBreedBean = (PetBreedBean) intent.getSerializableExtra("result");
            mBreedTextView.setText(mPetBreedBean.name);
        }else if(requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK){
            ClientLocation location = (ClientLocation)intent.getSerializableExtra("clientLocation");
            if(location!=null){
                mCurrentLocation = location;
                mCityTextView.setText(location.provinceName+" "+location.cityName);
            }else{
                mCityTextView.setText(PetStringUtil.getString(R.string.pet_text_304));
            }
        }
    }

}

/*
 * Collects find-friends filter choices (pet gender, owner gender, pet breed and city) and hands
 * them back to the activity that opened it. launch starts this screen for a result, with the
 * current values as extras. onSafeCreate builds the views with the "other" and "no limit" options
 * preselected, and onSafePostCreate then overwrites that selection from the intent. Click handlers
 * keep mGender and mUserGender in step with the views, while breed and city open picker screens
 * whose answers come back through onSafeActivityResult. The title bar's right button returns all
 * four values under the same keys with RESULT_OK; back only finishes, leaving the default
 * cancelled result.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.EditLocationActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class FindFriendsFilterActivity extends PetstarActivity {

    /**
     * These keys are used both for the launch extras and for the result intent, so a caller reads
     * the result with the same constants it sent.
     */
    public static final String GENDER_TYPE = "gender_type";
    public static final String USER_GENDER_TYPE = "user_gender_type";
    public static final String PET_BREED = "petBreed";
    public static final String LOCATION_CLIENT = "locationClient";

    /**
     * Code 0 is also the default for a missing gender extra in initIntentData, so an absent value
     * shows the "other" or "no limit" option.
     */
    private static final int GANDER_OTHER = 0;
    private static final int GANDER_BOY = 1;
    private static final int GANDER_GIRL = 2;


    /**
     * These codes let onSafeActivityResult tell a city-picker answer from a breed-picker answer.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 0x3001;
    private static final int REQUEST_CODE_CHOICE_BREED = 0x3002;

    private PetBreedBean mPetBreedBean;
    private TextView mSexboyView;
    private TextView mSexGrilView;
    private TextView mSexOtherView;
    private TextView mBreedNameView;
    private TextView mTvUserGenderBoy;
    private TextView mTvUserGenderGirl;
    private TextView mTvUserGenderNoLimit;
    private TextView mTvCity;

    /**
     * Null means no city restriction; it is set back to null when the picker reports that the city
     * was cleared.
     */
    private ClientLocation mCurrentLocation;

    /**
     * Both start at 0 so they agree with the views initView preselects, even before any intent
     * data is applied.
     */
    private int mGender = GANDER_OTHER;
    private int mUserGender = GANDER_OTHER;


    /**
     * A null activity does nothing; otherwise the caller receives the chosen filters in its own
     * result callback under requestCode.
     */
    public static void launch(Activity activity, int requestCode, int genderType, int userGenderType, ClientLocation location, PetBreedBean petBreedBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, FindFriendsFilterActivity.class);
            intent.putExtra(PET_BREED, petBreedBean);
            intent.putExtra(GENDER_TYPE, genderType);
            intent.putExtra(USER_GENDER_TYPE, userGenderType);
            intent.putExtra(LOCATION_CLIENT, location);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends_fillter);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Intent data is applied here, after onSafeCreate, because initIntentData writes into
        // views that initView looks up; running it first would hit unset fields.
        initIntentData();
    }

    private void initView() {
        mSexboyView = (TextView) findViewById(R.id.sex_boy);
        mSexGrilView = (TextView) findViewById(R.id.sex_girl);
        mSexOtherView = (TextView) findViewById(R.id.sex_other);
        mBreedNameView = (TextView) findViewById(R.id.breed_name);
        mTvUserGenderBoy = (TextView) findViewById(R.id.tv_boy);
        mTvUserGenderGirl = (TextView) findViewById(R.id.tv_girl);
        mTvUserGenderNoLimit = (TextView) findViewById(R.id.tv_no_limit);
        mTvCity = (TextView) findViewById(R.id.tv_city);

        // These defaults mirror the initial value 0 of mGender and mUserGender.
        mTvUserGenderNoLimit.setSelected(true);
        mSexOtherView.setSelected(true);


        mBreedNameView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NearPetFilterChoiceRaceActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED);
            }
        });
        mSexboyView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The guard skips clicks on the option that is already chosen; otherwise the
                // helper selects this view and clears the other two.
                if (mGender != GANDER_BOY) {
                    mGender = GANDER_BOY;
                    setViewSelChange(mSexboyView, mSexGrilView, mSexOtherView);

                }
            }
        });
        mSexGrilView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mGender != GANDER_GIRL) {
                    mGender = GANDER_GIRL;
                    setViewSelChange(mSexGrilView, mSexOtherView, mSexboyView);
                }
            }
        });

        mSexOtherView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mGender != GANDER_OTHER) {
                    mGender = GANDER_OTHER;
                    setViewSelChange(mSexOtherView, mSexboyView, mSexGrilView);
                }


            }
        });

        // --- --- 用户性别
        mTvUserGenderBoy.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mUserGender != GANDER_BOY) {
                    mUserGender = GANDER_BOY;
                    setViewSelChange(mTvUserGenderBoy, mTvUserGenderGirl, mTvUserGenderNoLimit);

                }
            }
        });
        mTvUserGenderGirl.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mUserGender != GANDER_GIRL) {
                    mUserGender = GANDER_GIRL;
                    setViewSelChange(mTvUserGenderGirl, mTvUserGenderBoy, mTvUserGenderNoLimit);
                }


            }
        });

        mTvUserGenderNoLimit.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mUserGender != GANDER_OTHER) {
                    mUserGender = GANDER_OTHER;
                    setViewSelChange(mTvUserGenderNoLimit, mTvUserGenderBoy, mTvUserGenderGirl);
                }


            }
        });

        // -----------  城市
        mTvCity.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The current location is passed so the picker can start from it; its answer
                // returns under REQUEST_CODE_CHOICE_CITY.
                EditLocationActivity.launch(getActivity(), mCurrentLocation, true, REQUEST_CODE_CHOICE_CITY);

            }
        });

    }

    private void initIntentData() {
        Intent data = getIntent();
        if (data != null) {
            // A missing extra reads as 0, the "other" code. A value outside 0 to 2 leaves all
            // three views unselected but is kept in mGender and returned unchanged on confirm.
            mGender = data.getIntExtra(GENDER_TYPE, 0);
            mUserGender = data.getIntExtra(USER_GENDER_TYPE, 0);
            mCurrentLocation = (ClientLocation) data.getSerializableExtra(LOCATION_CLIENT);
            mPetBreedBean = (PetBreedBean) data.getSerializableExtra(PET_BREED);
            // A null breed or location leaves the text that the layout supplies.
            if (mPetBreedBean != null) {
                mBreedNameView.setText(mPetBreedBean.name);
            }
            if (mCurrentLocation != null) {
                mTvCity.setText(mCurrentLocation.cityName);
            }
            initPetGender(mGender);
            initUserGender(mUserGender);
        }
    }

    /**
     * Each view is selected by equality, so for 0, 1 or 2 exactly one of the three is selected.
     */
    private void initPetGender(int gender) {
        mSexboyView.setSelected(gender == GANDER_BOY);
        mSexGrilView.setSelected(gender == GANDER_GIRL);
        mSexOtherView.setSelected(gender == GANDER_OTHER);
    }


    private void initUserGender(int gender) {
        mTvUserGenderBoy.setSelected(gender == GANDER_BOY);
        mTvUserGenderGirl.setSelected(gender == GANDER_GIRL);
        mTvUserGenderNoLimit.setSelected(gender == GANDER_OTHER);
    }

    /**
     * Only the first argument ends up selected; the order of the other two does not matter.
     */
    private void setViewSelChange(TextView viewClick, TextView viewOther1, TextView viewOther2) {
        viewClick.setSelected(true);
        viewOther1.setSelected(false);
        viewOther2.setSelected(false);
    }


    private void initTitleBar() {
        final TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_0));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_136));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The current state is returned even if nothing changed; a null breed or location
                // goes out as a null extra.
                Intent intent = new Intent();
                intent.putExtra(PET_BREED, mPetBreedBean);
                intent.putExtra(GENDER_TYPE, mGender);
                intent.putExtra(USER_GENDER_TYPE, mUserGender);
                intent.putExtra(LOCATION_CLIENT, mCurrentLocation);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The breed arrives under the key "result", and its name is read without a null check, so
        // this branch relies on the picker returning a bean.
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == Activity.RESULT_OK) {
            mPetBreedBean = (PetBreedBean) data.getSerializableExtra("result");
            mBreedNameView.setText(mPetBreedBean.name);

        } else if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
            // A null location in an OK result shows the same placeholder text as the cleared-city
            // branch below.
            mCurrentLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            if (mCurrentLocation != null) {
                mTvCity.setText(mCurrentLocation.cityName);
            } else {
                mTvCity.setText(PetStringUtil.getString(R.string.pet_text_304));
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == EditLocationActivity.RESULT_UNLIMT) {
            // the location picker reports that the city restriction was cleared
            mTvCity.setText(PetStringUtil.getString(R.string.pet_text_304));
            // Clearing the field means a confirm returns no location. Any other result code, such
            // as a cancel, leaves the state untouched.
            mCurrentLocation = null;
        }


    }
}

/*
 * Screen that edits the gender and sterilization of a PetBean passed in the launch intent, then
 * sends both to PetController when the title bar's right button is pressed. Clicks on the gender
 * and sterilization rows change the bean's fields in memory and repaint the check marks. Nothing
 * is sent until save runs, and the back button leaves without calling it. onSafeCreate finds the
 * views before onSafePostCreate paints the initial state from the bean.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class EditPetGenderActivity extends PetstarActivity {

    private PetBean mPetBean;

    private ImageView mBoyCheckBox;
    private ImageView mGirlCheckBox;

    private ImageView mSterilizationCheckBox;
    private ImageView mUnSterilizationCheckBox;

    /**
     * Does nothing when activity is null; the bean travels as a Serializable extra under the key
     * "pet", which onSafeCreate reads back.
     */
    public static void launch(Activity activity, PetBean petBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditPetGenderActivity.class)
                    .putExtra("pet", petBean));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_pet_gender);

        mPetBean = (PetBean) getIntent().getSerializableExtra("pet");
        // Without a pet, the screen finishes instead of setting up its views and listeners.
        if (mPetBean != null) {
            mBoyCheckBox = (ImageView) findViewById(R.id.gender_boy_cb);
            mGirlCheckBox = (ImageView) findViewById(R.id.gender_girl_cb);
            mSterilizationCheckBox = (ImageView) findViewById(R.id.sterilization_cb);
            mUnSterilizationCheckBox = (ImageView) findViewById(R.id.un_sterilization_cb);

            View mSterilizationLayout = findViewById(R.id.sterilization);
            View mSterilizationText = findViewById(R.id.sterilization_title);

            getUIModule().setViewInertOnClickListener(R.id.boy_layout, new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    refreshPetInfo(true);
                }
            });
            getUIModule().setViewInertOnClickListener(R.id.girl_layout, new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    refreshPetInfo(false);
                }
            });
            getUIModule().setViewInertOnClickListener(R.id.sterilization_layout, new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    // This row stores 2 and the row below stores 1; refreshPetSterilizationInfo
                    // then repaints from the bean's value rather than from which row was clicked.
                    mPetBean.sterilization = 2;
                    refreshPetSterilizationInfo();
                }
            });
            getUIModule().setViewInertOnClickListener(R.id.un_sterilization_layout, new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    mPetBean.sterilization = 1;
                    refreshPetSterilizationInfo();
                }
            });

            // A pet without a breed hides the sterilization rows.
            final boolean hasSterilization = mPetBean.breed != null && mPetBean.breed.hasSterilization();
            // Both the row block and its heading follow the same flag, so they show or hide
            // together.
            mSterilizationLayout.setVisibility(hasSterilization ? View.VISIBLE : View.GONE);
            mSterilizationText.setVisibility(hasSterilization ? View.VISIBLE : View.GONE);

            initTitleBar();
        } else {
            finish();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The initial state comes from the bean: isBoy picks the gender row, and refreshPetInfo
        // then rewrites gender to 1 or 2 even before any click.
        refreshPetInfo(mPetBean.isBoy());
        refreshPetSterilizationInfo();
    }

    /**
     * Writes gender as 1 for boy and 2 otherwise, then lights one of the two check boxes and
     * clears the other with resource 0.
     */
    private void refreshPetInfo(boolean isBoy) {

        if (isBoy) {
            mPetBean.gender = 1;
            mBoyCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
            mGirlCheckBox.setBackgroundResource(0);
        } else {
            mPetBean.gender = 2;
            mBoyCheckBox.setBackgroundResource(0);
            mGirlCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
        }
    }

    /**
     * Three-way paint: when isNoSterilization holds, both marks are cleared; when isSterilization
     * holds, only the first is lit; in any other case only the second is lit.
     */
    private void refreshPetSterilizationInfo() {
        if (mPetBean.isNoSterilization()) {
            mSterilizationCheckBox.setBackgroundResource(0);
            mUnSterilizationCheckBox.setBackgroundResource(0);
        } else if(mPetBean.isSterilization()) {
            mSterilizationCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
            mUnSterilizationCheckBox.setBackgroundResource(0);
        } else {
            mSterilizationCheckBox.setBackgroundResource(0);
            mUnSterilizationCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
        }

    }

    /**
     * Sends the id, gender and sterilization to updatePetGender with no listener and finishes at
     * once, so the screen neither waits for nor reports the result.
     */
    private void save() {

        PetController.getInstance().updatePetGender(getLoginAccount(), mPetBean.id, mPetBean.gender, mPetBean.sterilization, null);
        finish();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_30));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                save();
            }
        });
    }
}

/*
 * Lets the user build a nearby-pet filter from a gender and a breed, and returns both to the
 * calling activity. The three gender views act as one exclusive selector: sexViewOnClick
 * highlights one, resets the other two and records the choice in mGender. The breed row opens
 * NearPetFilterChoiceRaceActivity for a result, and onSafeActivityResult copies the returned
 * PetBreedBean into the breed fields. The title bar's right button packs every field into a
 * RESULT_OK intent and finishes; the left button finishes without setting a result.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class NearPetFilterActivity extends PetstarActivity {
    /**
     * Extra keys for the result intent built in initTitleBar; the caller reads the filter back
     * under these names.
     */
    public static final String BREED_ID      = "breed_id";
    public static final String BREED_NAME    ="breed_name";
    public static final String RACE_ID       ="race_id";
    public static final String GENDER_TYPE   ="gender_type";
    private TextView           mSexboyView;
    private TextView           mSexGrilView;
    private TextView           mSexOtherView;
    /**
     * Stays -1 until a gender view is tapped, and -1 is what gets returned under GENDER_TYPE if
     * the user never picks one.
     */
    private int                mGender       = -1;
    private TextView           mBreedNameView;
    private String             mBreedName;
    /**
     * Gender codes stored in mGender and sent back under GENDER_TYPE.
     */
    private static final int   GANDER_OTHER  =0;
    private static final int   GANDER_BOY    =1;
    private static final int   GANDER_GIRL   =2;
    /**
     * These stay 0, and mBreedName stays null, until a breed result arrives in
     * onSafeActivityResult.
     */
    private long               mRaceId;
    private long               mBreedId;

    private static final int REQUEST_CODE_CHOICE_BREED = 12290;

    /**
     * Started for a result so the confirm button's intent reaches the caller's onActivityResult; a
     * null activity is ignored.
     */
    public static void launch(Activity activity,int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity,NearPetFilterActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_square_near_pet_fillter);
        initView();
    }

    private void initView() {
        initTitleBar();
        mSexboyView = (TextView) findViewById(R.id.sex_boy);
        mSexGrilView = (TextView) findViewById(R.id.sex_girl);
        mSexOtherView = (TextView) findViewById(R.id.sex_other);
        mBreedNameView = (TextView) findViewById(R.id.breed_name);
        getUIModule().setViewInertOnClickListener(R.id.breed_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The race picker's result comes back to onSafeActivityResult under
                // REQUEST_CODE_CHOICE_BREED.
                NearPetFilterChoiceRaceActivity.launch(getActivity(),REQUEST_CODE_CHOICE_BREED);
            }
        });
        mSexboyView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The tapped view always goes first, since sexViewOnClick highlights its first
                // argument and resets the other two.
                sexViewOnClick(mSexboyView,mSexGrilView,mSexOtherView,GANDER_BOY);
            }
        });
        mSexGrilView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sexViewOnClick(mSexGrilView,mSexOtherView,mSexboyView,GANDER_GIRL);
            }
        });
        mSexOtherView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sexViewOnClick(mSexOtherView,mSexboyView,mSexGrilView,GANDER_OTHER);
            }
        });
    }

    /**
     * Tapping the already-selected gender changes nothing, so a gender can be switched but never
     * cleared back to -1. Example: tapping girl sets mGender to 2 and gives girl white text on the
     * 507daf background, while other and boy get black text on white.
     */
    private void sexViewOnClick(TextView viewClick,TextView viewOther1,TextView viewOther2,int gander){
        if(mGender!=gander){
            mGender=gander;
            viewClick.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.white));
            viewClick.setBackgroundResource(R.drawable.corners_507daf_bg);
            viewOther1.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.black));
            viewOther1.setBackgroundResource(R.drawable.corners_white_background);

            viewOther2.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.black));
            viewOther2.setBackgroundResource(R.drawable.corners_white_background);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_0));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_136));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Every field goes out even when unset, so the caller may receive -1 for gender, 0
                // ids and a null name.
                Intent intent=new Intent();
                intent.putExtra(BREED_NAME,mBreedName);
                intent.putExtra(BREED_ID,mBreedId);
                intent.putExtra(RACE_ID,mRaceId);
                intent.putExtra(GENDER_TYPE,mGender);

                setResult(RESULT_OK,intent);
                finish();
            }
        });
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // With no setResult call, the caller gets the default canceled result and keeps
                // its old filter.
                finish();
            }
        });
    }



    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK) {
            // The picker puts the chosen breed under "result" as a serializable PetBreedBean. Race
            // and breed ids come from that bean, not from any separate extra.
            PetBreedBean breedBean = (PetBreedBean) data.getSerializableExtra("result");
            mBreedNameView.setText(breedBean.name);
            mBreedId=breedBean.id;
            mRaceId=breedBean.raceId;
            mBreedName=breedBean.name;
        }
    }
}

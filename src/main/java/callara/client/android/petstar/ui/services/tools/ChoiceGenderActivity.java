/*
 * Lets the user pick a gender and returns it to the caller as an activity result under
 * RESULT_GENDER. The current value comes in the "gender" extra. Tapping a row stores 1 or 2 in
 * mGender, highlights that row's check box, then saves and finishes at once. The back arrow and
 * the back key also call save, so leaving that way returns RESULT_OK with mGender unchanged if
 * nothing was tapped.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class ChoiceGenderActivity extends PetstarActivity {
    /**
     * Extra key under which the chosen gender int is returned.
     */
    public static final String RESULT_GENDER = "result_gender";

    private ImageView mBoyCheckBox;
    private ImageView mGirlCheckBox;

    /**
     * 0 means unset; refreshAccountInfo then highlights neither box.
     */
    private int mGender = 0;

    /**
     * The caller reads the result in onActivityResult using requestCode; isPet only changes the
     * row labels.
     */
    public static void launch(Activity activity, int gender, int requestCode, boolean isPet) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ChoiceGenderActivity.class)
                    .putExtra("gender", gender).putExtra("isPet", isPet), requestCode);
        }
    }

    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gender);

        // With no "gender" extra the value is 0, so neither box starts highlighted.
        mGender = getIntent().getIntExtra("gender", 0);
        boolean isPet = getIntent().getBooleanExtra("isPet", false);
        mBoyCheckBox = (ImageView) findViewById(R.id.gender_boy_cb);
        mGirlCheckBox = (ImageView) findViewById(R.id.gender_girl_cb);
        TextView mBoyStrView = (TextView) findViewById(R.id.boy_str);
        TextView mGirlStrView = (TextView) findViewById(R.id.girl_str);

        initTitleBar();
        // For pets the two row labels are replaced with fixed short strings in place of the
        // layout's text.
        if (isPet) {
            mBoyStrView.setText("GG");
            mGirlStrView.setText("MM");
        }
        getUIModule().setViewInertOnClickListener(R.id.boy_layout, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                mGender = 1;
                refreshAccountInfo(mGender);
                save();
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.girl_layout, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                mGender = 2;
                refreshAccountInfo(mGender);
                save();
            }
        });

        // Highlights the incoming value before any tap.
        refreshAccountInfo(mGender);
    }

    /**
     * Sets RESULT_OK with mGender before finishing, so the caller gets the value current at that
     * moment.
     */
    private void save() {
        Intent data = new Intent();
        data.putExtra(RESULT_GENDER, mGender);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1280));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
    }

    // 1 = male, 2 = female, anything else = unset
    private void refreshAccountInfo(int gender) {
        if (gender == 1) {
            mBoyCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
            mGirlCheckBox.setBackgroundResource(0);
        } else if (gender == 2) {
            mBoyCheckBox.setBackgroundResource(0);
            mGirlCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
        } else {
            mBoyCheckBox.setBackgroundResource(0);
            mGirlCheckBox.setBackgroundResource(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) saves; save already calls finish, and the
        // event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            save();
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Lets the logged-in user choose boy or girl by tapping one of two rows. The chosen row gets a
 * highlight drawable, and the choice is sent through UserController.updateGender before the screen
 * closes. mGender carries the choice between the click handler, refreshAccountInfo and save. The
 * back key, the title-bar back button and each row tap all end in save, which sends only a tapped
 * choice.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class EditGenderActivity extends PetstarActivity {
    // 0: undefined, 1: boy, 2: girl
    private int mGender = 0;
    private ImageView mBoyCheckBox;
    private ImageView mGirlCheckBox;
    /**
     * One listener serves both rows and tells them apart by view id; any other id does nothing.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.boy_layout) {
                mGender = 1;
                // refreshAccountInfo writes the same code into mGender again; save then sends it
                // and closes the screen.
                refreshAccountInfo(true);
                save();
            } else if (v.getId() == R.id.girl_layout) {
                mGender = 2;
                refreshAccountInfo(false);
                save();
            }
        }
    };

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditGenderActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gender);
        mBoyCheckBox = (ImageView) findViewById(R.id.gender_boy_cb);
        mGirlCheckBox = (ImageView) findViewById(R.id.gender_girl_cb);
        initTitleBar();
        getUIModule().setViewInertOnClickListener(R.id.boy_layout, mOnClickListener);
        getUIModule().setViewInertOnClickListener(R.id.girl_layout, mOnClickListener);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Any account whose isBoy is false, including an undefined gender, starts with "girl"
        // checked; mGender is reset to 0 so that only a tapped choice is saved.
        refreshAccountInfo(getLoginAccount().isBoy());
        mGender = 0;
    }

    private void save() {
        // A value of 0 means no row was tapped since the first render, so only finish runs. The
        // update gets no listener, so this screen does not react to its outcome.
        if (mGender != 0) {
            UserController.getInstance().updateGender(getLoginAccount(), mGender, null);
        }
        finish();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1280));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
    }

    /**
     * Besides moving the highlight drawable between the two images (resource 0 clears a
     * background), this also writes the matching code into mGender as a side effect.
     */
    private void refreshAccountInfo(boolean isBoy) {
        if (isBoy) {
            mGender = 1;
            mBoyCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
            mGirlCheckBox.setBackgroundResource(0);
        } else {
            mGender = 2;
            mBoyCheckBox.setBackgroundResource(0);
            mGirlCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event triggers save, so holding the key does not resend; the
        // event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            save();
        }
        return super.onKeyDown(keyCode, event);
    }
}

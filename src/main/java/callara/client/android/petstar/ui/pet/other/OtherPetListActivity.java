/*
 * Shows the pets of one user, given by user id, in a titled screen. launch puts the id and
 * nickname into the intent, and creation reads them back. A missing or non-positive id closes the
 * screen at once. Otherwise the layout and title bar are set up, and the post-create step places a
 * list fragment built for that id into the container.
 */
package callara.client.android.petstar.ui.pet.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class OtherPetListActivity extends PetstarActivity {
    private long mUid;
    private String mNickName = null;

    /**
     * Does nothing when the activity is null, so callers may pass a caller that has already gone.
     */
    public static void launch(Activity activity, long userId, String nickName) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, OtherPetListActivity.class).putExtra("uid", userId).putExtra("nickName", nickName));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing "uid" extra reads as 0, which the check below treats like any non-positive id
        // and closes the screen.
        mUid = getIntent().getLongExtra("uid", 0);
        mNickName = getIntent().getStringExtra("nickName");
        if (mUid <= 0) {
            finish();
            // Returning here skips the layout and title bar, because a finished screen has nothing
            // to show.
            return;
        }
        setContentView(R.layout.activity_other_pets);
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Adds a fragment unless one was already restored into the container; runs after the
        // layout that provides pets_framelayout is set.
        if (getSupportFragmentManager().findFragmentById(R.id.pets_framelayout) == null) {
            OtherPetListFragment petListFragment = OtherPetListFragment.newUserPetsInstance(mUid);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pets_framelayout, petListFragment).commitAllowingStateLoss();
        }
    }

    private void initTitleBar() {
        final TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // A null or empty nickname gives a fixed title string; otherwise the title is the nickname
        // followed by a suffix string.
        titleBar.setTitleView(TextUtils.isEmpty(mNickName)? PetStringUtil.getString(R.string.pet_text_1273):mNickName+ PetStringUtil.getString(R.string.pet_text_1387));
        titleBar.setRightViewIsGone();
        // The back button only finishes this screen; the fast-click listener type filters rapid
        // repeated taps.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }
}

/*
 * Opens a track screen for a list of pets by hosting one map fragment. The pet list travels in the
 * launch intent, is copied into the activity, then is handed to the fragment in a bundle under the
 * same PETS key. The activity closes at once if the list is missing or empty, and forwards
 * activity results to the fragment.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HardwareTrackActivity extends PetstarActivity {

    /**
     * Intent-extra and bundle key for the pet list.
     */
    public static final String PETS = "pets";

    public static final int REQUEST_CALENDAR = 1;

    private final List<PetBean> mAllPetList = new ArrayList<>();

    private Bundle mBundle;
    private HardwareTrackAMapFragment mAmapFragment;

    /**
     * The list is cast to Serializable, so it must be a serializable List implementation, or the
     * cast throws ClassCastException. A null activity is silently ignored.
     */
    public static void launch(Activity activity, List<PetBean> pets) {
        if (null != activity) {
            activity.startActivity(new Intent(activity,HardwareTrackActivity.class)
                    .putExtra(PETS, (Serializable) pets));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        List<PetBean> petList = (List<PetBean>) getIntent().getSerializableExtra(PETS);
        if (petList != null && !petList.isEmpty()) {
            mAllPetList.addAll(petList);
        } else {
            finish();
            return;
        }
        init();
    }

    private void init(){
        mBundle = new Bundle();
        mBundle.putSerializable(PETS, (Serializable) mAllPetList);
        initFragment();
    }

    private void initFragment(){
        mAmapFragment = HardwareTrackAMapFragment.newInstance();
        mAmapFragment.setArguments(mBundle);
        // The fragment replaces content_view, and the commit proceeds even if the activity state
        // was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, mAmapFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when the fragment exists, which it does not when onSafeCreate
        // finished early for an empty list.
        if(mAmapFragment != null){
            mAmapFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

}

/*
 * Opens a map screen for a non-empty list of pets. launch puts the list in the intent.
 * onSafeCreate copies it into mAllPetList and registers LocationModule, then places a
 * HardwareLocationAMapFragment in content_view with the list as its arguments. A missing or empty
 * list closes the screen. A back press reaches the fragment before the activity closes.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HardwareLocationActivity extends PetstarActivity {

    public static final String PETS = "pets";

    /**
     * Any non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. The cast throws
     * unless the list is Serializable.
     */
    public static void launch(Context context, List<PetBean> pets) {
        if (context != null) {
            Intent intent = new Intent(context, HardwareLocationActivity.class);
            intent.putExtra(PETS, (Serializable) pets);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Calls with an Activity resolve to this overload, which never needs the new-task flag.
     */
    public static void launch(Activity activity, List<PetBean> pets) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, HardwareLocationActivity.class).putExtra(PETS, (Serializable) pets));
        }
    }

    private HardwareLocationAMapFragment mAmapFragment;
    private final List<PetBean> mAllPetList = new ArrayList<>();
    private Bundle mBundle;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(LocationModule.class);

        setContentView(R.layout.activity_location_pet);
        List<PetBean> petList = (List<PetBean>) getIntent().getSerializableExtra(PETS);
        if (petList != null && !petList.isEmpty()) {
            mAllPetList.addAll(petList);
            init();
        } else {
            finish();
        }
    }

    private void init() {
        mBundle = new Bundle();
        // The fragment gets mAllPetList, this activity's own copy, rather than the list read from
        // the intent.
        mBundle.putSerializable(PETS, (Serializable) mAllPetList);
        initFragment();
    }

    private void initFragment() {
        mAmapFragment = HardwareLocationAMapFragment.newInstance();
        mAmapFragment.setArguments(mBundle);
        // commitAllowingStateLoss lets the transaction go through even when state has already been
        // saved, rather than throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, mAmapFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (mAmapFragment != null) {
            mAmapFragment.onBackPressed();
        }
        // super still runs after the fragment is told, so back always closes this screen.
        super.onBackPressed();
    }
}

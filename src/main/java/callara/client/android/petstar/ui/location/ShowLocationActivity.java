/*
 * Shows a location passed in by intent. `launch` packs a `LocationBean` as the "location" extra,
 * and `onSafeCreate` reads it back, closing the screen at once if it is absent. Otherwise it
 * registers `LocationModule`, inflates the layout and places one map fragment into `content_view`.
 * That fragment gets the same bean in its arguments bundle under the same key.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.location.utils.MapUtils;

public class ShowLocationActivity extends PetstarActivity {

	private Bundle mBundle;
	private LocationBean mLocationBean;
	private double latitude = 0;
	private double longitude = 0;

	/**
	 * Does nothing when activity is null, so callers need no null check.
	 */
	public static void launch(Activity activity, LocationBean locationBean) {
		if (activity != null) {
			activity.startActivity(new Intent(activity, ShowLocationActivity.class).putExtra("location", locationBean));
		}
	}

	@Override
	public void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		// The key must match the one `launch` writes, or the bean comes back null and the screen
		// finishes.
		mLocationBean = (LocationBean) getIntent().getSerializableExtra("location");
		if (mLocationBean == null) {
			finish();
		} else {
			registerModule(LocationModule.class);
			setContentView(R.layout.activity_show_location);
			init();
		}
	}

	private void init() {
		mBundle = new Bundle();
		mBundle.putSerializable("location", mLocationBean);
		initFragment();
	}
	
	private void initFragment() {
		// With no stored position, latitude and longitude stay 0, so the map choice is made for
		// coordinates 0,0.
		ClientLatLng lastcClientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
		if (lastcClientLatLng != null) {
			latitude = lastcClientLatLng.latitude;
			longitude = lastcClientLatLng.longitude;
		}

		// The user's last known position decides between the Google map and the AMap fragment
		if (MapUtils.isShouldLoadGoogleMap(getContext(), latitude, longitude)) {
			ShowLocationGMapFragment mGmapFragment = ShowLocationGMapFragment.newInstance();
			mGmapFragment.setArguments(mBundle);
			// `commitAllowingStateLoss` does not throw if the activity state was already saved,
			// but the replacement may then be lost on restore.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_view, mGmapFragment).commitAllowingStateLoss();
		}else{
			ShowLocationAMapFragment mAmapFragment = ShowLocationAMapFragment.newInstance();
			mAmapFragment.setArguments(mBundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_view, mAmapFragment).commitAllowingStateLoss();
		}
	}

}

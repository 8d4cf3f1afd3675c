/*
 * Reads a LocationBean from the "location" argument, writes its address under the title bar, and
 * centres an AMap MapView on its coordinates at zoom 16 with a marker. The MapView needs its
 * lifecycle forwarded: onCreate here with the saved state, then onResume, onPause,
 * onSaveInstanceState and onDestroy from the matching fragment callbacks.
 */
package callara.client.android.petstar.ui.location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Shows the "location" argument on an AMap map, with a marker on it and its address below.
 */
public class ShowLocationAMapFragment extends PetstarFragment {

    private MapView mMapView;

    public static ShowLocationAMapFragment newInstance() {
        return new ShowLocationAMapFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_location_amap, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // The caller must put a LocationBean under "location"; its address and coordinates are
        // read from it directly.
        LocationBean location = (LocationBean) getArguments().getSerializable("location");

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.show_location_title));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Back finishes the host activity instead of popping the fragment.
                getActivity().finish();
            }
        });

        TextView addressView = (TextView) view.findViewById(R.id.address);
        addressView.setText(location.address);

        mMapView = (MapView) view.findViewById(R.id.mapview);
        // onCreate must come before getMap and the other MapView calls; it restores any saved map
        // state.
        mMapView.onCreate(savedInstanceState);
        AMap aMap = mMapView.getMap();
        // If no map is available, only the address is shown.
        if (aMap != null) {
            // The zoom buttons are hidden; the camera position is set in code below.
            aMap.getUiSettings().setZoomControlsEnabled(false);
            LatLng latLng = new LatLng(location.getLat(), location.getLng());
            aMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.show_location_marker)));
            // Jumps without animation to the point at zoom level 16.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Relies on mMapView having been set in onSafeViewCreated.
        mMapView.onResume();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Checked for null because the state can be saved before the view has been created.
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Forwarded so the map can release its resources.
        mMapView.onDestroy();
    }
}

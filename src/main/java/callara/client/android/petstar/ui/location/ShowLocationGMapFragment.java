/*
 * Reads a LocationBean from the "location" argument and shows its address and its coordinates to
 * six decimals as text. The open_map button builds a geo: URI for those coordinates and starts it
 * with ACTION_VIEW when IntentUtils finds an app to handle it; otherwise it shows the
 * navigation_no_map_app toast.
 */
package callara.client.android.petstar.ui.location;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;

import java.util.Locale;

/**
 * Stand-in for the Google map view (its SDK is not served on Maven Central): shows the
 * "location" argument's address and coordinates, and opens the place in the device's map app.
 */
public class ShowLocationGMapFragment extends PetstarFragment {

    public static ShowLocationGMapFragment newInstance() {
        return new ShowLocationGMapFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_location_gmap, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Final so the click listener below can read it.
        final LocationBean location = (LocationBean) getArguments().getSerializable("location");

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.show_location_title));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Back finishes the host activity.
                getActivity().finish();
            }
        });

        ((TextView) view.findViewById(R.id.address)).setText(location.address);
        ((TextView) view.findViewById(R.id.coordinate)).setText(String.format(Locale.ENGLISH, "%.6f, %.6f", location.getLat(), location.getLng()));
        view.findViewById(R.id.open_map).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // A URI-encoded address in brackets is appended after the query point as its
                // label; a null address gives no label.
                String label = location.address == null ? "" : "(" + Uri.encode(location.address) + ")";
                // Locale.ENGLISH keeps dots as decimal separators, which matter inside the URI;
                // for example, 31.5 and 121.25 with the label (Home) give
                // geo:31.500000,121.250000?q=31.500000,121.250000(Home).
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f%s",
                        location.getLat(), location.getLng(), location.getLat(), location.getLng(), label)));
                // Checking first means the intent is started only when some app can handle it.
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.navigation_no_map_app));
                }
            }
        });
    }
}

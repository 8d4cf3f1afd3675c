/*
 * Starts a location fix through LocationModule in onSafeCreate. The first fix to arrive, as a
 * ClientLocation or a ClientLatLng, becomes list row 0, and its coordinates drive one listPOI
 * request whose places are added after it. mChoicePosition, shared with every row item, marks the
 * chosen row and starts at 0, so the send button returns the own position unless another row is
 * tapped. A result from SearchLocationActivity skips the list and is returned at once. Both paths
 * leave through returnPlace, which sets RESULT_OK and finishes.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.POIBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Location;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.location.adapteritem.LocationItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

/**
 * Chooses a place to send: the user's own position first, then the places around it, or one found
 * by search. The choice goes back to the caller as a Location under "data".
 */
public class ChoiceLocationActivity extends PetstarActivity {

    /**
     * Tells the search result apart in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_SEARCH = 0xfb02;
    /**
     * Only page 1 of PAGE_SIZE places is requested; no later page is loaded.
     */
    private static final int PAGE_SIZE = 20;

    private LoadingView mLoadingView;
    private PlacesAdapter mPlacesAdapter;
    private Controller mListController;
    private int mChoicePosition = 0;
    /**
     * Set by the first fix of either kind, so repeated fixes or both callbacks add only one
     * own-position row and send only one request.
     */
    private boolean isLocated;

    public static void launch(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ChoiceLocationActivity.class), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_choice_location);
        initTitleBar();

        findViewById(R.id.search_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                SearchLocationActivity.launchForResult(getActivity(), REQUEST_CODE_SEARCH);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.location_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc));
        mPlacesAdapter = new PlacesAdapter();
        recyclerView.setAdapter(mPlacesAdapter);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));

        // The loading view stays visible until the place request answers or the location fails.
        getLocationModule().getClientLocation(true, true, true);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.choice_location_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.choice_location_send));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Before any fix the list is empty, so the send button does nothing.
                if (mChoicePosition < mPlacesAdapter.getDataCount()) {
                    returnPlace(mPlacesAdapter.getData().get(mChoicePosition));
                }
            }
        });
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean change) {
        super.onGetClientLocation(clientLocation, change);
        if (clientLocation == null || isLocated) {
            return;
        }
        isLocated = true;
        POIBean me = new POIBean();
        // When the fix has no address, the name falls back to the choice_location_me text.
        me.name = !TextUtils.isEmpty(clientLocation.addr) ? clientLocation.addr : PetStringUtil.getString(R.string.choice_location_me);
        me.address = clientLocation.addr;
        me.lat = clientLocation.getLat();
        me.lng = clientLocation.getLng();
        mPlacesAdapter.addData(me);
        loadPlaces(me.lat, me.lng);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean change) {
        super.onGetClientLocation(clientLatLng, change);
        if (clientLatLng == null || isLocated) {
            return;
        }
        isLocated = true;
        POIBean me = new POIBean();
        me.name = PetStringUtil.getString(R.string.choice_location_me);
        // Degrees are scaled by 1E6 and truncated to long; for example, 31.2345678 becomes
        // 31234567.
        me.lat = (long) (clientLatLng.latitude * 1E6);
        me.lng = (long) (clientLatLng.longitude * 1E6);
        mPlacesAdapter.addData(me);
        loadPlaces(me.lat, me.lng);
    }

    @Override
    public void onGetClientLocationError(ClientException exception) {
        super.onGetClientLocationError(exception);
        mLoadingView.setVisibility(View.GONE);
        ToastUtils.show(getContext(), exception.getDetail());
    }

    private void loadPlaces(long lat, long lng) {
        // Any earlier request is cancelled first, so only one place request is active.
        cancelController(mListController);
        mListController = ChatController.getInstance().listPOI(getLoginAccount(), lat, lng, 1, PAGE_SIZE, new Listener<GetPOIListBean>() {
            @Override
            public void onNext(Controller controller, GetPOIListBean result) {
                // Hidden on success and on error alike; a null result or list adds nothing, which
                // leaves only the own-position row.
                mLoadingView.setVisibility(View.GONE);
                if (result != null && result.placeList != null) {
                    mPlacesAdapter.addDatas(result.placeList);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mLoadingView.setVisibility(View.GONE);
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void returnPlace(POIBean place) {
        Location location = new Location();
        // The address falls back to the name, so an own position without an address sends the
        // choice_location_me text.
        location.address = TextUtils.isEmpty(place.address) ? place.name : place.address;
        location.lat = place.lat;
        location.lng = place.lng;
        // The caller reads the chosen Location under the "data" key.
        setResult(RESULT_OK, new Intent().putExtra("data", location));
        finish();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK && data != null) {
            // The search screen returns a POIBean under "data"; a cancel or a missing extra leaves
            // this screen open.
            POIBean place = (POIBean) data.getSerializableExtra("data");
            if (place != null) {
                returnPlace(place);
            }
        }
    }

    /**
     * Rows hold POIBean items; each row item reads mChoicePosition to decide whether it is marked
     * as the choice.
     */
    private class PlacesAdapter extends CommonRcvAdapter<POIBean> {

        PlacesAdapter() {
            super(null);
        }

        @Override
        public AdapterItem<POIBean> onCreateItem(int viewType) {
            return new LocationItem() {
                @Override
                public int getChoicePosition() {
                    return mChoicePosition;
                }

                @Override
                public void onClickItem(POIBean model, int position) {
                    // notifyDataSetChanged rebinds every row, so the previously chosen row loses
                    // its mark.
                    mChoicePosition = position;
                    notifyDataSetChanged();
                }
            };
        }
    }
}

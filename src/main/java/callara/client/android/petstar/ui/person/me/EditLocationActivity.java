/*
 * Lets the user pick a province and city, or take the device's current location, and hands the
 * choice back to the caller as an activity result. Callers start it through launch, passing the
 * current location, whether an unlimited row is offered and an optional title as extras. After
 * creation it asks the location module for a position to fill the GPS header, and it loads all
 * provinces, moving the default province and city to the front. Tapping a province opens
 * ChoiceCityActivity, and the city it returns is passed on as RESULT_OK with a "clientLocation"
 * extra. The unlimited row instead ends the screen with RESULT_UNLIMT and no data.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EditLocationActivity extends PetstarActivity {
    /**
     * The adapter reads mProvinceBeans, mDefaultClientLocation and hasUnLimit directly, so a
     * change to any of them shows on the next notifyDataSetChanged or redraw.
     */
    private final ProvincesRecyclerAdapter mProvincesRecyclerAdapter = new ProvincesRecyclerAdapter();
    private LayoutInflater mLayoutInflater;
    /**
     * Result code for the unlimited row; it is set without an intent, so the caller gets no
     * location data with it.
     */
    public static final int RESULT_UNLIMT = 10001;
    /**
     * 1024 * 20 = 20480; onSafeActivityResult uses it to recognise the city picker's result.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 1024 * 20;
    /**
     * Latest location delivered by the location module; once it is set, tapping the header returns
     * it.
     */
    private ClientLocation mClientLocation;
    /**
     * The location passed in by the caller. It is set to null when its province is not in the
     * loaded list, which switches the adapter to the layout without a default row.
     */
    private ClientLocation mDefaultClientLocation;
    private String mTitle;
    private TextView mGpsLocation;
    /**
     * When true the adapter adds one extra row whose item is null.
     */
    private boolean hasUnLimit;

    /**
     * Backing list for the adapter; its contents are replaced as a whole in onNext.
     */
    private final List<ProvinceBean> mProvinceBeans = new ArrayList<>();

    /**
     * Overload without an unlimited row or a title.
     */
    public static void launch(Activity act, ClientLocation clientLocation, int code) {
        launch(act, clientLocation, false, code);
    }

    /**
     * Does nothing when act is null; the extra keys here must match the ones read in onSafeCreate.
     */
    public static void launch(Activity act, ClientLocation clientLocation, boolean hasUnLimit, int code) {
        if (act != null) {
            act.startActivityForResult(new Intent(act, EditLocationActivity.class)
                    .putExtra("defaultClientLocation", clientLocation)
                    .putExtra("hasUnLimit", hasUnLimit), code);
        }
    }

    /**
     * A non-empty title also replaces the title bar text and makes province taps pass the fixed
     * title pet_text_114 to the city picker.
     */
    public static void launch(Activity act, ClientLocation clientLocation, boolean hasUnLimit, int code, String title) {
        if (act != null) {
            act.startActivityForResult(new Intent(act, EditLocationActivity.class)
                    .putExtra("defaultClientLocation", clientLocation)
                    .putExtra("hasUnLimit", hasUnLimit)
                    .putExtra("title", title), code);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_edit_location);
        // Extras are read before initTitleBar because the title bar uses mTitle.
        hasUnLimit = getIntent().getBooleanExtra("hasUnLimit", false);
        mDefaultClientLocation = (ClientLocation) getIntent().getSerializableExtra("defaultClientLocation");
        mTitle = getIntent().getStringExtra("title");
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        ListView mListView = (ListView) findViewById(R.id.cities_recycler_view);
        // parent.getAdapter() in the click handler below is the ListView's wrapper around this
        // header, so it maps positions past the header onto the adapter's own positions.
        View headView = mLayoutInflater.inflate(R.layout.space_edit_location_list_head, null);
        mGpsLocation = (TextView) headView.findViewById(R.id.gps_location);
        mGpsLocation.setText(PetStringUtil.getString(R.string.pet_text_1157));
        // Until a location arrives, tapping the header asks for one again; refreshLocation then
        // replaces this listener.
        mGpsLocation.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mGpsLocation.setText(PetStringUtil.getString(R.string.pet_text_1157));
                getLocationModule().getClientLocation(false, true, true);
            }
        });
        mListView.addHeaderView(headView);
        mListView.setAdapter(mProvincesRecyclerAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item marks the unlimited row.
                ProvinceBean provinceBean = (ProvinceBean) parent.getAdapter().getItem(position);
                if (provinceBean != null) {
                    if (TextUtils.isEmpty(mTitle)) {
                        ChoiceCityActivity.launch(getActivity(), mDefaultClientLocation, provinceBean, REQUEST_CODE_CHOICE_CITY);
                    } else {
                        ChoiceCityActivity.launch(getActivity(), mDefaultClientLocation, provinceBean, REQUEST_CODE_CHOICE_CITY, PetStringUtil.getString(R.string.pet_text_114));
                    }
                } else {
                    // Unlimited choice: the caller gets RESULT_UNLIMT and the screen closes.
                    setResult(RESULT_UNLIMT);
                    EditLocationActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean cache) {
        // The cache flag is ignored; cached and fresh locations both update the header.
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException error) {
        // A toast is shown only when no earlier location is stored; otherwise the error passes
        // silently and the header keeps its loading text.
        ClientLocation location = ClientLocationStore.getInstance().getLastClientLocation();
        if (location == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Requests a location as soon as the screen is up, with the same arguments as a header
        // tap, so the header fills without user action.
        getLocationModule().getClientLocation(false, true, true);
        ProvinceController.getInstance().getAllProvinces(getLoginAccount(), new Listener<LinkedList<ProvinceBean>>() {
            @Override
            public void onNext(Controller controller, LinkedList<ProvinceBean> list) {
                // Reordering happens only when the caller passed a default location.
                if (mDefaultClientLocation != null) {
                    ProvinceBean selectProvinceBean = null;
                    CityBean selectCityBean = null;
                    Iterator<ProvinceBean> iterator = list.iterator();
                    Iterator<CityBean> iteratorCity;
                    ProvinceBean provinceBean;
                    CityBean cityBean;
                    while (iterator.hasNext()) {
                        provinceBean = iterator.next();
                        // Only the first province with an equal name matches. It is removed here
                        // and re-added at the front below, so it is moved, not duplicated: [A, B,
                        // C] with default B becomes [B, A, C].
                        if (provinceBean.provinceName.equals(mDefaultClientLocation.provinceName)) {
                            iterator.remove();
                            selectProvinceBean = provinceBean;
                            iteratorCity = provinceBean.citys.iterator();
                            while (iteratorCity.hasNext()) {
                                cityBean = iteratorCity.next();
                                // Cities are searched only inside the matched province. The outer
                                // break stops the scan after that province, whether or not the
                                // city was found.
                                if (cityBean.name.equals(mDefaultClientLocation.cityName)) {
                                    iteratorCity.remove();
                                    selectCityBean = cityBean;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // The matched province is moved to the front; its city is moved first only when
                    // found. If the province is not in the list, no row stands for the default
                    // location, so the default layout is not used.
                    if (selectProvinceBean != null) {
                        if (selectCityBean != null) {
                            selectProvinceBean.citys.addFirst(selectCityBean);
                        }
                        list.addFirst(selectProvinceBean);
                    } else {
                        mDefaultClientLocation = null;
                    }
                }
                // The list is refilled instead of reassigned because the adapter reads this same
                // list object.
                mProvinceBeans.clear();
                mProvinceBeans.addAll(list);
                mProvincesRecyclerAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mProvinceBeans.clear();
    }

    /**
     * A null location is ignored, so the header keeps its previous text and listener.
     */
    private void refreshLocation(ClientLocation clientLocation) {
        if (clientLocation != null) {
            mClientLocation = clientLocation;
            // Missing parts become empty strings, e.g. province "X" with no city shows "X ".
            mGpsLocation.setText((TextUtils.isEmpty(mClientLocation.provinceName) ? "" : mClientLocation.provinceName) + " " + (TextUtils.isEmpty(mClientLocation.cityName) ? "" : mClientLocation.cityName));
            // From now on a header tap returns this location instead of asking for a new one.
            mGpsLocation.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    save(mClientLocation);
                }
            });
        }
    }

    /**
     * Shared by the header tap and the city picker's result: the location goes back under
     * "clientLocation" with RESULT_OK.
     */
    private void save(ClientLocation location) {
        Intent intent = new Intent();
        intent.putExtra("clientLocation", location);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        // Falls back to pet_text_14 when no title was passed.
        mTitleBar.setTitleView(TextUtils.isEmpty(mTitle) ? PetStringUtil.getString(R.string.pet_text_14) : mTitle);
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                EditLocationActivity.this.finish();
            }
        });
    }

    /**
     * Rows map onto mProvinceBeans in one of four layouts, chosen by whether a default location is
     * set and whether the unlimited row is shown.
     */
    private class ProvincesRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero while provinces are not loaded, even with hasUnLimit, so the unlimited row
            // appears only together with the list; 3 provinces plus the unlimited row give 4.
            return mProvinceBeans.isEmpty() ? 0 : mProvinceBeans.size() + (hasUnLimit ? 1 : 0);
        }

        /**
         * With a default location and hasUnLimit, list [P0, P1, P2] maps as 0→P0 (the default
         * province), 1→null (unlimited), 2→P1, 3→P2. Without a default location, row 0 is the null
         * unlimited row and row n is P(n-1).
         */
        @Override
        public ProvinceBean getItem(int position) {
            ProvinceBean provinceBean = null;
            if (mDefaultClientLocation == null) {
                if (hasUnLimit) {
                    if (position != 0) {
                        provinceBean = mProvinceBeans.get(position - 1);
                    }
                } else {
                    provinceBean = mProvinceBeans.get(position);
                }
            } else {
                if (hasUnLimit) {
                    if (position == 0) {
                        // onNext moved the default province to index 0, so the default row opens
                        // that province's cities, with the default city first when it was found.
                        provinceBean = mProvinceBeans.get(0);
                    } else if (position != 1) {
                        provinceBean = mProvinceBeans.get(position - 1);
                    }
                } else {
                    provinceBean = mProvinceBeans.get(position);
                }
            }
            return provinceBean;
        }

        @Override
        public long getItemId(int i) {
            // Item ids are not used; every row returns 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CityViewHolder holder;
            // Rows are reused: a new row is inflated and given a holder only when no recycled view
            // is passed in.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.space_edit_location_list_item, null);
                holder = new CityViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (CityViewHolder) view.getTag();
            }
            ProvinceBean provinceBean = getItem(i);
            // Row texts follow the getItem mapping: rows with a null item show pet_text_304, and
            // the default row shows the default province and city with the pet_text_806 label.
            if (mDefaultClientLocation == null) {
                if (hasUnLimit) {
                    if (i == 0) {
                        holder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                        holder.point.setText("");
                    } else {
                        holder.name.setText(provinceBean.provinceName);
                        holder.point.setText("");
                    }
                } else {
                    holder.name.setText(provinceBean.provinceName);
                    holder.point.setText("");
                }
            } else {
                if (hasUnLimit) {
                    if (i == 0) {
                        holder.name.setText(mDefaultClientLocation.provinceName + " " + mDefaultClientLocation.cityName);
                        holder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                    } else if (i == 1) {
                        holder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                        holder.point.setText("");
                    } else {
                        holder.name.setText(provinceBean.provinceName);
                        holder.point.setText("");
                    }
                } else {
                    if (i == 0) {
                        // Only this layout sets the divider: it is hidden on the default row and
                        // shown on every other row.
                        holder.divider.setVisibility(View.GONE);
                        holder.name.setText(mDefaultClientLocation.provinceName + " " + mDefaultClientLocation.cityName);
                        holder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.name.setText(provinceBean.provinceName);
                        holder.point.setText("");
                    }
                }
            }
            return view;
        }
    }

    /**
     * Kept in the row's tag, so the three findViewById lookups run once per inflated row.
     */
    private class CityViewHolder {
        public TextView name;
        public TextView point;
        public View divider;

        public CityViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            point = (TextView) view.findViewById(R.id.point);
            divider = view.findViewById(R.id.divider);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only the city picker's RESULT_OK is forwarded; any other result leaves this screen open.
        if (requestCode == REQUEST_CODE_CHOICE_CITY) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the returned intent is read directly, so the city picker must
                // supply one with a "clientLocation" extra.
                ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
                save(clientLocation);
            }
        }
    }
}

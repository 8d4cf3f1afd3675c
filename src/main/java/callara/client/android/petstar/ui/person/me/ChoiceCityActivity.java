/*
 * Lets the user pick a city from the province passed in and returns it to the caller as a
 * ClientLocation. The province, an optional current location and an optional title arrive as
 * intent extras. Without a province or its city list, the screen closes at once. onSafePostCreate
 * copies the cities into mCityBeans, which the list adapter reads, marking the row whose name
 * matches the current city. Tapping a row builds a ClientLocation from the province and city ids
 * and names, returns it with RESULT_OK under "clientLocation" and finishes.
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

import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChoiceCityActivity extends PetstarActivity {
    private LayoutInflater mLayoutInflater;
    private ProvinceBean mProvince;
    private ClientLocation mDefaultClientLocation;
    private ListView mRecyclerView;
    private String mTitle;
    private final List<CityBean> mCityBeans = new ArrayList<>();

    /**
     * Started for a result, so the chosen location reaches the caller's onActivityResult under the
     * given requestCode. This overload passes no title, so the default title is used.
     */
    public static void launch(Activity activity, ClientLocation defaultClientLocation, ProvinceBean provinceBean, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, ChoiceCityActivity.class)
                    .putExtra("province", provinceBean)
                    .putExtra("defaultClientLocation", defaultClientLocation);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as the other overload but also passes a title; a null or empty title still falls back
     * to the default.
     */
    public static void launch(Activity activity, ClientLocation defaultClientLocation, ProvinceBean provinceBean, int requestCode,String title) {
        if (activity != null) {
            Intent intent = new Intent(activity, ChoiceCityActivity.class)
                    .putExtra("province", provinceBean)
                    .putExtra("defaultClientLocation", defaultClientLocation)
                    .putExtra("title", title);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_city);
        // The extra keys must match those written by launch. Either location extra may be null.
        mDefaultClientLocation = (ClientLocation) getIntent().getSerializableExtra("defaultClientLocation");
        mProvince = (ProvinceBean) getIntent().getSerializableExtra("province");
        mTitle  = getIntent().getStringExtra("title");
        // A province with no city list has nothing to show, so the screen closes before any view
        // setup.
        if (mProvince == null || mProvince.citys == null) {
            finish();
            return;
        }

        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        mRecyclerView = (ListView) findViewById(R.id.cities_recycler_view);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the city from the adapter rather than from mCityBeans by index.
                CityBean city = (CityBean) parent.getAdapter().getItem(position);
                if (city != null) {
                    ClientLocation clientLocation = new ClientLocation();
                    // Province fields come from the province passed in, and city fields from the
                    // tapped row.
                    clientLocation.provinceId = mProvince.provinceID;
                    clientLocation.provinceName = mProvince.provinceName;
                    clientLocation.cityId = city.cityID;
                    clientLocation.cityName = city.name;

                    Intent data = new Intent();
                    data.putExtra("clientLocation", clientLocation);
                    // The result intent carries the location under "clientLocation", which the
                    // caller reads back.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Cleared before copying so that a repeated call does not add the cities twice.
        mCityBeans.clear();
        mCityBeans.addAll(mProvince.citys);
        CitiessRecyclerAdapter mCitiesRecyclerAdapter = new CitiessRecyclerAdapter();
        mRecyclerView.setAdapter(mCitiesRecyclerAdapter);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mCityBeans.clear();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        // Uses the title extra when present and the default string otherwise.
        mTitleBar.setTitleView(TextUtils.isEmpty(mTitle)? PetStringUtil.getString(R.string.pet_text_1471):mTitle);
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    private class CitiessRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCityBeans.size();
        }

        @Override
        public CityBean getItem(int position) {
            return mCityBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder viewHolder;
            if (convertView == null) {
                // Rows are recycled: a view is inflated only when none is given, and its holder is
                // kept in the tag.
                convertView = mLayoutInflater.inflate(R.layout.space_edit_location_list_item, null);
                viewHolder = new CityViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CityViewHolder) convertView.getTag();
            }
            CityBean cityBean = getItem(position);
            // Without a current location, only the name is set. With one, cities are matched by
            // name, not id. The matching row gets a marker label, and every other row has its
            // label cleared, because a recycled view may still carry the marker.
            if (mDefaultClientLocation == null) {
                viewHolder.name.setText(cityBean.name);
            } else {
                // Calls equals on the city's own name, so each CityBean is expected to have a
                // non-null name.
                if (cityBean.name.equals(mDefaultClientLocation.cityName)) {
                    viewHolder.name.setText(mDefaultClientLocation.cityName);
                    viewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                } else {
                    viewHolder.name.setText(cityBean.name);
                    viewHolder.point.setText("");
                }
            }
            // Clears any compound drawables on the label for every row.
            viewHolder.point.setCompoundDrawables(null, null, null, null);
            return convertView;
        }
    }

    private class CityViewHolder {
        public TextView name;
        public TextView point;

        public CityViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            point = (TextView) view.findViewById(R.id.point);
        }
    }
}

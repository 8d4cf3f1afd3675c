/*
 * Lets the user pick a province, city and county in a three-column picker inside a full-screen
 * popup. show asks ProvinceController for all provinces and displays the popup. When data arrives,
 * the listener copies it into mData, builds three parallel name lists for the picker columns and
 * optionally preselects positions from a ClientLocation. Tapping done maps the picker's indices
 * back through mData to the chosen beans and passes their IDs, positions and names to
 * OnChoiceCityListener.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.CountyBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.R;

public class ChoiceCityWindow {

    private PopupWindow mPopupWindow;

    private TextView mLoadingTv;
    private CharacterPickerView mCommonPicker;
    private OnChoiceCityListener mOnChoiceCityListener;

    /**
     * Source beans for the picker. A position in the province column, and the nested positions in
     * the other columns, index this list and its citys and counties.
     */
    private List<ProvinceBean> mData = new ArrayList<>();
    private List<String> mProvinceItems = new ArrayList<>();
    /**
     * City names per province: mCityItems.get(p) lists the cities of province p in the order of
     * mData.get(p).citys.
     */
    private List<List<String>> mCityItems = new ArrayList<>();
    /**
     * County names per city: mCountyItems.get(p).get(c) lists the counties of city c in province
     * p.
     */
    private List<List<List<String>>> mCountyItems = new ArrayList<>();

    public ChoiceCityWindow(Context context) {

        View mContentView = LayoutInflater.from(context).inflate(R.layout.choice_city_window, null);

        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);
        mLoadingTv = (TextView) mContentView.findViewById(R.id.loading_txt);

        // Tapping the root layout closes the window without reporting a choice, the same as
        // cancel.
        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        mContentView.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        mContentView.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Holds one index per column: province, city, county.
                int[] currentItems = mCommonPicker.getCurrentItems();

                // A negative index is clamped to 0. For example, items {-1, 2, 0} select province
                // 0, its city 2 and that city's county 0, as long as each exists.
                int selectProvinceIndex = Math.max(0, currentItems[0]);
                // An index beyond the loaded data, including when no provinces have loaded, closes
                // the window without calling the listener.
                if (selectProvinceIndex < 0 || selectProvinceIndex >= mData.size()) {
                    dismiss();
                    return;
                }

                ProvinceBean provinceBean = mData.get(selectProvinceIndex);

                int selectCityIndex = Math.max(0, currentItems[1]);
                // The same check runs at each level, so a province with no cities or a city with
                // no counties also ends in a silent dismiss.
                if (selectCityIndex < 0 || selectCityIndex >= provinceBean.citys.size()) {
                    dismiss();
                    return;
                }

                CityBean cityBean = provinceBean.citys.get(selectCityIndex);

                int selectCountryIndex = Math.max(0, currentItems[2]);
                if (selectCountryIndex < 0 || selectCountryIndex >= cityBean.counties.size()) {
                    dismiss();
                    return;
                }

                CountyBean countyBean = cityBean.counties.get(selectCountryIndex);

                // The listener receives IDs, positions within each picker column and display names
                // for all three levels.
                if (mOnChoiceCityListener != null) {
                    mOnChoiceCityListener.onChoice(ChoiceCityWindow.this, provinceBean.provinceID, selectProvinceIndex, provinceBean.provinceName,
                            cityBean.cityID, selectCityIndex, cityBean.name, countyBean.countyID, selectCountryIndex, countyBean.name);
                }
                // Dismiss runs after the callback, whether or not a listener is set.
                dismiss();
            }
        });
    }

    public void setOnChoiceCityListener(OnChoiceCityListener listener) {
        mOnChoiceCityListener = listener;
    }

    public void show(View parentView, final ClientLocation clientLocation) {
        Account loginAccount = AccountManager.getInstance().getLoginAccount();
        // The request is issued before the popup is shown; results reach the already-built views
        // through the callbacks below.
        ProvinceController.getInstance().getAllProvinces(loginAccount, new Listener<LinkedList<ProvinceBean>>() {
            @Override
            public void onStart(Controller controller) {
                // The loading text stays visible until data arrives; an error leaves it visible
                // with a failure message instead.
                mLoadingTv.setVisibility(View.VISIBLE);
                mLoadingTv.setText(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, LinkedList<ProvinceBean> provinceBeans) {
                // The lists are null once the window has been dismissed, so a result arriving
                // after that is dropped instead of throwing.
                if (mData == null) {
                    return;
                }
                mLoadingTv.setVisibility(View.GONE);

                // The contents are replaced rather than appended to, so a repeated result does not
                // duplicate rows.
                mData.clear();
                mData.addAll(provinceBeans);

                mProvinceItems.clear();
                mCityItems.clear();
                mCountyItems.clear();

                for (ProvinceBean provinceBean : mData) {
                    mProvinceItems.add(provinceBean.provinceName);

                    List<String> cityItem = new ArrayList<>();
                    List<List<String>> countyItem = new ArrayList<>();

                    for (CityBean cityBean : provinceBean.citys) {
                        cityItem.add(cityBean.name);

                        List<String> county = new ArrayList<>();
                        for (CountyBean countyBean : cityBean.counties) {
                            county.add(countyBean.name);
                        }
                        countyItem.add(county);
                    }
                    mCityItems.add(cityItem);
                    mCountyItems.add(countyItem);
                }

                // The picker gets new outer lists, so the later clears of these fields do not
                // empty the columns it shows; the inner lists are still shared.
                mCommonPicker.setPicker(new ArrayList(mProvinceItems), new ArrayList(mCityItems), new ArrayList(mCountyItems));

                if (clientLocation != null) {
                    // These positions are indices into the province, city and county columns, not
                    // IDs.
                    mCommonPicker.setSelectOptions(clientLocation.provincePosition, clientLocation.cityPosition, clientLocation.countyPosition);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mLoadingTv.setText(PetStringUtil.getString(R.string.load_province_fail));
            }
        });

        // The popup appears whether or not the data has arrived yet; an exception while attaching
        // it is ignored.
        try {
            mPopupWindow.showAsDropDown(parentView);
        } catch (Exception e) {

        }
    }

    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
        } finally {
            // The lists are nulled after any dismiss, and a load that answers later is dropped. A
            // later show() on this instance fills nothing and a done tap would hit a
            // NullPointerException, so a new window is needed for each use.
            mData.clear();
            mProvinceItems.clear();
            mCityItems.clear();
            mCountyItems.clear();

            mData = null;
            mProvinceItems = null;
            mCityItems = null;
            mCountyItems = null;
        }
    }

    /**
     * Each level is reported as an ID, its position in the picker column and its name.
     */
    public interface OnChoiceCityListener  {
        void onChoice(ChoiceCityWindow window, int provinceID, int provincePosition, String provinceName,
                      int cityID, int cityPosition, String cityName,
                      int countyID, int countyPosition, String countyName);
    }
}

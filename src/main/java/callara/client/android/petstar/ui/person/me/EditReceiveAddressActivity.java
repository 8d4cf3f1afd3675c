/*
 * Lets the user create or edit one delivery address: a name, an 11-digit mobile number, a street
 * address and a province/city/county area picked from a popup. After creation the form is filled
 * from a passed bean, fetched from the server, or left blank when adding. Save validates the
 * fields and sends `updateDeliveryAddress`. When the default switch is on, it then sends
 * `setDefaultDeliveryAddress` before posting the success events and finishing. Leaving with
 * unsaved edits, by the back key or the title-bar back button, first asks for confirmation.
 * Requests tracked in `mLastController` and `mLastUpdateController` are cancelled on release.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.EditAddressSuccessEvent;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.ChoiceCityWindow;
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;

public class EditReceiveAddressActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private ScrollView mScrollView;
    private EditText mNameEditView;
    private EditText mPhoneEditView;
    private EditText mAddrEditView;
    private TextView mCityView;
    /**
     * True only when launched with isAdd set. It stops `onSafePostCreate` from filling or fetching
     * the form, and it is passed along in `EditAddressSuccessEvent`.
     */
    private boolean mIsAdd;
    private DeliveryAddressBean mDeliveryAddressBean;
    private SwitchButton mSetDefaultAddressCheckBox;
    /**
     * Stays 0 unless `refreshAddress` copies an id from a bean. The save response code treats a
     * value above 0 as an existing address and otherwise takes the id the server returns.
     */
    private long mAddressId;
    /**
     * Null until the first choice in the city popup. After that it is passed back into
     * `ChoiceCityWindow.show` each time the popup is opened.
     */
    private ClientLocation mCurrentLocation;
    /**
     * The initial values form a snapshot of the loaded address, and `isChange` compares the form
     * against it. They stay null when nothing is loaded, so any typed text then counts as a
     * change.
     */
    private String mInitName;
    private String mInitMobile;
    private String mInitAddress;
    private String mInitArea;

    private Controller mLastController;
    private Controller mLastUpdateController;
    /**
     * When true, the default switch is forced on and disabled, so the first address is always
     * saved as default.
     */
    private boolean mIsFirstAddress;
    private boolean mIsLaunchFromExchangeOrder;
    /**
     * 0 means no city id is known yet. It is set by a popup choice, by a loaded bean, or by a
     * lookup from the area name in `refreshAddress`.
     */
    private int mCityId;

    /**
     * Opens the screen on a given address. isAdd reads as false, so `onSafePostCreate` fills the
     * form from the bean. A null bean makes it fetch from the server instead.
     */
    public static void launch(Activity activity, DeliveryAddressBean deliveryAddressBean, boolean launchFromExchangeOrder) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditReceiveAddressActivity.class).putExtra("address", deliveryAddressBean).putExtra("launchFromExchangeOrder", launchFromExchangeOrder));
        }
    }

    /**
     * With isAdd false and no bean, `onSafePostCreate` falls through to `getAddress` and loads the
     * address from the server.
     */
    public static void launch(Activity activity, boolean isAdd, boolean isFirstAddress, boolean launchFromExchangeOrder) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditReceiveAddressActivity.class).putExtra("isAdd", isAdd).putExtra("isFirstAddress", isFirstAddress).putExtra("launchFromExchangeOrder", launchFromExchangeOrder));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_receive_address);
        mDeliveryAddressBean = (DeliveryAddressBean) getIntent().getSerializableExtra("address");
        mIsAdd = getIntent().getBooleanExtra("isAdd", false);
        mIsFirstAddress = getIntent().getBooleanExtra("isFirstAddress", false);
        mIsLaunchFromExchangeOrder = getIntent().getBooleanExtra("launchFromExchangeOrder", false);
        mNameEditView = (EditText) findViewById(R.id.name_edit);
        mPhoneEditView = (EditText) findViewById(R.id.mobile_edit);
        mAddrEditView = (EditText) findViewById(R.id.address_edit);
        mCityView = (TextView) findViewById(R.id.city_edit);
        mScrollView = (ScrollView) findViewById(R.id.scroll);
        mSetDefaultAddressCheckBox = (SwitchButton) findViewById(R.id.set_default_address_cb);

        if (mIsFirstAddress) {
            mSetDefaultAddressCheckBox.setChecked(true);
            mSetDefaultAddressCheckBox.setEnabled(false);
        }

        // The soft keyboard is hidden before the popup is built and shown from the title bar.
        mCityView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                KeyBoardUtils.hideSoftInput(getActivity());
                ChoiceCityWindow choiceCityWindow = new ChoiceCityWindow(EditReceiveAddressActivity.this);
                choiceCityWindow.setOnChoiceCityListener(new ChoiceCityWindow.OnChoiceCityListener() {

                    private void setClientLocation(int provinceId, int provincePosition, String provinceName, int cityId, int cityPosition, String cityName, int countyId, int countyPosition, String countyName) {
                        mCurrentLocation = new ClientLocation();
                        mCurrentLocation.provinceName = provinceName;
                        mCurrentLocation.provinceId = provinceId;
                        mCurrentLocation.provincePosition = provincePosition;

                        mCurrentLocation.cityName = cityName;
                        mCurrentLocation.cityId = cityId;
                        mCurrentLocation.cityPosition = cityPosition;

                        // -1 means no county was chosen
                        if (countyId == -1) {
                            // With no county, the label built in `onChoice` ends with a trailing
                            // space, for example "P C ". `save` and `isChange` trim it off, giving
                            // "P C".
                            mCurrentLocation.countyName = "";
                            mCurrentLocation.countyId = 0;
                            mCurrentLocation.countyPosition = 0;
                            return;
                        }

                        mCurrentLocation.countyName = countyName;
                        mCurrentLocation.countyId = countyId;
                        mCurrentLocation.countyPosition = countyPosition;
                    }

                    @Override
                    public void onChoice(ChoiceCityWindow choiceCityWindow, int provinceId, int provincePosition, String provinceName, int cityId, int cityPosition, String cityName, int countyId, int countyPosition, String countyName) {
                        setClientLocation(provinceId, provincePosition, provinceName, cityId, cityPosition, cityName, countyId, countyPosition, countyName);
                        mCityView.setText(mCurrentLocation.provinceName + " " + mCurrentLocation.cityName + " " + mCurrentLocation.countyName);
                        // A city picked here replaces any id that came from a loaded bean or a
                        // name lookup.
                        mCityId = cityId;
                    }
                });
                // `mTitleBar` is assigned in `initTitleBar`, which runs later in `onSafeCreate`
                // but before any click can arrive.
                choiceCityWindow.show(mTitleBar, mCurrentLocation);
            }
        });

        mPhoneEditView.addTextChangedListener(new MobileTextWatcher(mPhoneEditView));
        initTitleBar();

        // The scroll view is resized so it fits above the keyboard. The height is screen height
        // minus keyboard height minus the title bar's bottom edge: with a screen of 1920, a
        // keyboard of 800 and a bar bottom of 150, that gives 970. When the keyboard hides, the
        // height goes back to the full screen height.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int keyBoardHeight) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                layoutParams.height = ScreenUtils.getScreenHeight(EditReceiveAddressActivity.this) - keyBoardHeight - mTitleBar.getBottom();
                mScrollView.setLayoutParams(layoutParams);
            }

            @Override
            public void onKeyBoardHide() {
                ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams.height = ScreenUtils.getScreenHeight(EditReceiveAddressActivity.this);
                scrollView.setLayoutParams(layoutParams);
            }
        });
    }


    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // There are three cases. Adding leaves the form empty. Editing without a bean fetches the
        // address, and editing with a bean fills the form directly.
        if (!mIsAdd) {
            if (mDeliveryAddressBean == null) {
                getAddress();
            } else {
                refreshAddress();
            }

        }
    }

    /**
     * Any earlier fetch is cancelled first. `onStart` records the controller and shows a progress
     * dialog whose dismissal cancels that controller. A null result leaves the form empty.
     */
    private void getAddress() {
        cancelController(mLastController);
        UserController.getInstance().getDeliveryAddress(getLoginAccount(), new Listener<DeliveryAddressBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_256), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, DeliveryAddressBean result) {
                // The field is cleared before the dialog is dismissed, so the dismiss listener no
                // longer refers to the finished request. The same applies in `onError`.
                mLastController = null;
                getDialogModule().dismissDialog();
                if (result != null) {
                    mDeliveryAddressBean = result;
                    refreshAddress();
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mLastController = null;
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
    }

    private void refreshAddress() {
        if (mDeliveryAddressBean != null) {
            // An address that is already default has its switch row hidden but stays checked.
            // Saving it therefore still goes through `setDefaultAddress`.
            if (mDeliveryAddressBean.isDefaultAddress()) {
                findViewById(R.id.set_default_address_cb_layout).setVisibility(View.GONE);
            }
            mSetDefaultAddressCheckBox.setChecked(mDeliveryAddressBean.isDefaultAddress());
            mAddressId = mDeliveryAddressBean.id;
            mNameEditView.setText(mDeliveryAddressBean.name);
            mNameEditView.setSelection(mNameEditView.getText().length());
            mPhoneEditView.setText(mDeliveryAddressBean.mobile);
            mAddrEditView.setText(mDeliveryAddressBean.address);
            mCityView.setText(mDeliveryAddressBean.area);
            // These snapshot values are what `isChange` compares against to decide whether leaving
            // needs confirmation.
            mInitName = mDeliveryAddressBean.name;
            mInitMobile = mDeliveryAddressBean.mobile;
            mInitAddress = mDeliveryAddressBean.address;
            String post = mDeliveryAddressBean.post;
            mInitArea = mDeliveryAddressBean.area;
            mCityId = mDeliveryAddressBean.cityId;
            // When the bean has no city id, the id is looked up asynchronously from the area text.
            // The result is applied only if `mCityId` is still 0, so a city picked meanwhile in
            // the popup is not overwritten.
            if (mCityId == 0) {
                ProvinceController.getInstance().getCityByName(getLoginAccount(), mDeliveryAddressBean.area, new Listener<CityBean>() {
                    @Override
                    public void onNext(Controller controller, CityBean result) {
                        if (mCityId == 0) {
                            mDeliveryAddressBean.cityId = result.cityID;
                            mCityId = result.cityID;
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Both tracked requests are cancelled so that their callbacks do not touch this released
        // screen.
        cancelController(mLastController);
        cancelController(mLastUpdateController);
    }


    /**
     * Fields are checked in order, and the first failure shows its toast and stops the save.
     * Spaces are removed from the mobile number before the checks: "123 4567 8901" becomes
     * "12345678901", which has 11 characters, starts with "1" and passes.
     */
    private void save() {
        final String name = mNameEditView.getText().toString().trim();
        final String mobile = mPhoneEditView.getText().toString().trim().replaceAll(" ", "");
        final String address = mAddrEditView.getText().toString().trim();
        final String area = mCityView.getText().toString().trim();
        if (ValidationUtils.isEmptyOrNull(name)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1305));
        } else if (ValidationUtils.isEmptyOrNull(mobile)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_17));
        } else if (ValidationUtils.isEmptyOrNull(address)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_68));
        } else if (ValidationUtils.isEmptyOrNull(area)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_45));
        } else if (mobile.length() != 11) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1299));
        } else if (!mobile.startsWith("1")) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_526));
        } else {
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE_SAVE_ADDRESS));
            // A save still in flight is cancelled before the new request replaces it in
            // `mLastUpdateController`.
            cancelController(mLastUpdateController);
            // `mAddressId` is 0 for a new address. The city id is whatever `mCityId` holds at this
            // moment, and an empty string is passed as the second-to-last argument.
            mLastUpdateController = UserController.getInstance().updateDeliveryAddress(getLoginAccount(), mAddressId, name, mobile, area, mCityId, address, "", new Listener<IdBean>() {
                @Override
                public void onStart(Controller controller) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
                }

                @Override
                public void onNext(Controller controller, final IdBean result) {
                    DeliveryAddressBean deliveryAddressBean = new DeliveryAddressBean();
                    deliveryAddressBean.id = mAddressId > 0 ? mAddressId : result.id;
                    deliveryAddressBean.address = address;
                    deliveryAddressBean.area = area;
                    deliveryAddressBean.mobile = mobile;
                    deliveryAddressBean.name = name;
                    deliveryAddressBean.cityId = mCityId;
                    deliveryAddressBean.setDefaultAddress(mSetDefaultAddressCheckBox.isChecked());

                    // When the switch is on, the progress dialog stays up. `setDefaultAddress`
                    // then dismisses it, posts the same events and finishes, so both paths end the
                    // same way.
                    if (mSetDefaultAddressCheckBox.isChecked()) {
                        setDefaultAddress(deliveryAddressBean);
                    } else {
                        getDialogModule().dismissDialog();
                        EventBusUtil.getInstance().getCommonEventBus().post(new EditAddressSuccessEvent(deliveryAddressBean, mIsAdd));
                        if (mIsLaunchFromExchangeOrder) {
                            // The address list screen is closed before the chosen address is
                            // posted to the exchange-order flow.
                            ActivitiesHelper.getInstance().closeTarget(MyAddressListActivity.class);
                            EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(deliveryAddressBean));
                        }
                        finish();
                    }
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    // On failure the screen stays open with the user's input intact, so saving can
                    // be retried.
                    getDialogModule().dismissDialog();
                    ToastUtils.show(EditReceiveAddressActivity.this, e.getDetail());
                }
            });
        }
    }

    /**
     * Sends a second request that marks the saved address as default by its id. If it fails, only
     * a toast is shown and the screen stays open, although the address itself was already saved.
     */
    private void setDefaultAddress(final DeliveryAddressBean deliveryAddressBean) {
        UserController.getInstance().setDefaultDeliveryAddress(getLoginAccount(), deliveryAddressBean.id, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                super.onNext(controller, result);
                getDialogModule().dismissDialog();
                EventBusUtil.getInstance().getCommonEventBus().post(new EditAddressSuccessEvent(deliveryAddressBean, mIsAdd));
                if (mIsLaunchFromExchangeOrder) {
                    ActivitiesHelper.getInstance().closeTarget(MyAddressListActivity.class);
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(deliveryAddressBean));
                }
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.me_my_address_set_default_fail));
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1429));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Unsaved edits trigger the confirmation dialog; otherwise the screen closes at
                // once.
                if (isChange()) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
    }

    /**
     * Returns false when all four trimmed fields are empty, or when each one equals its snapshot;
     * otherwise it returns true. For example, when adding, a name "A" with the other fields empty
     * fails the first test, and "A".equals(null) is false, so the result is true.
     */
    private boolean isChange() {
        String name = mNameEditView.getText().toString().trim();
        String mobile = mPhoneEditView.getText().toString().trim().replaceAll(" ", "");
        String address = mAddrEditView.getText().toString().trim();
        String area = mCityView.getText().toString().trim();
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(mobile) && TextUtils.isEmpty(address) && TextUtils.isEmpty(area)) {
            return false;
        } else if (name.equals(mInitName) && mobile.equals(mInitMobile) && address.equals(mInitAddress) && area.equals(mInitArea)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 显示离开该页面dialog
     */
    private void showDialog() {
        // Only the confirm callback is given, and it closes the screen.
        getDialogModule().showTwoButtonDialog(
                PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_136),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }, null);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With changes, the back key shows the dialog and returns true to consume the event.
        // Without changes, it finishes the screen and still falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChange()) {
                showDialog();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

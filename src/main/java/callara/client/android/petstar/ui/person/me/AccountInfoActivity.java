/*
 * Shows the logged-in user's profile on one editable screen and sends each row tap to an edit
 * screen, photo picker, popup window or web page. Creation binds the views and click handlers.
 * Post-create registers on the common event bus, fills the views from the Account, resolves the
 * city and province, and loads the auth info. Account-change events redraw every field, and
 * completeness events redraw only the progress block. The auth and avatar requests share
 * mLastController, so closing a progress dialog can cancel the request in flight. A picked avatar
 * goes through an upload and then an avatar update, and a chosen city comes back as an activity
 * result.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AccountInfoCompletenessEvent;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.WantPetBreedActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.petstar.ui.webview.AuthConditionWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.ChoiceFeedMonthWindow;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.LongToShortView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import callara.client.android.library.exception.HttpExceptionFilter;

public class AccountInfoActivity extends PetstarActivity {

    /**
     * Request code passed to EditLocationActivity and matched in onSafeActivityResult; it is the
     * only result this activity handles itself, as the other edit screens are started without a
     * code.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 0x3001;

    /**
     * Controller of the latest request that records itself here: the auth info load, the avatar
     * upload and the avatar update. It is set in onStart and cleared on finish, so
     * cancelController targets whichever request is current. A newer request overwrites it, after
     * which the older one can no longer be cancelled through this field.
     */
    private Controller mLastController;

    private TitleBar mTitleBar;
    private View mProgressLayout;
    private FrescoImageView mIconImageView;
    private TextView mNickNameView;
    private TextView mUidView;
    private TextView mGenderView;
    private TextView mLocationView;
    private TextView mSignView;
    private TextView mAffectiveView;
    private TextView mHoroscopeView;
    private TextView mOccupationView;
    private TextView mAgeView;

    private LevelView mLevelView;

    private ProgressBar mInfoCompleteProgress;
    private TextView mInfoCompleteProgressText;
    private TextView mInfoCompleteProgressGold;

    private TextView mHauntText;
    private TextView mInterestText;
    private TextView mPetFeedYearsText;
    private TextView mWantBreedsText;

    /**
     * Cached location, filled either by the lookup in refreshCityView or by the result from
     * EditLocationActivity, and passed back to that editor as its starting selection; it stays
     * null until one of them completes.
     */
    private ClientLocation mCurrentLocation;

    private TextView mAuthenticationView;

    /**
     * Auth info from the last successful load in initAuthInfo; while it is null, gotoEditAuthInfo
     * fetches it again behind a progress dialog.
     */
    public AuthInfoBean mAuthInfoBean;
    private ChoiceFeedMonthWindow mFeedMonthWindow;

    /**
     * Opens the screen with no extras; a null activity is ignored.
     */
    public static void launch(Activity activity) {
        if(null != activity){
            activity.startActivity(new Intent(activity, AccountInfoActivity.class));
        }
    }

    /**
     * Same as launch but started for a result, with the boolean extra "completeTask" set to true;
     * requestCode is handed straight to startActivityForResult.
     */
    public static void launchCompleteTask(Activity activity,int requestCode) {
        if(null != activity){
            activity.startActivityForResult(new Intent(activity, AccountInfoActivity.class).putExtra("completeTask",true),requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A visitor account finishes at once, before any layout is set or views are bound.
        if(getLoginAccount().isVistor()){
            //未登陆用户过来
            finish();
        }else {
            setContentView(R.layout.activity_me_info);

            LongToShortView longToShortView = (LongToShortView) findViewById(R.id.long_to_short_layout);
            // The minimum width is 54dp converted to pixels for the current screen density.
            longToShortView.setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 54));

            mProgressLayout = findViewById(R.id.progress_layout);
            mIconImageView = (FrescoImageView) findViewById(R.id.icon);
            mNickNameView = (TextView) findViewById(R.id.nickname);
            mUidView = (TextView) findViewById(R.id.uid);
            mLevelView = (LevelView) findViewById(R.id.level);
            mGenderView = (TextView) findViewById(R.id.gender);
            mLocationView = (TextView) findViewById(R.id.location);
            mSignView = (TextView) findViewById(R.id.sign);
            // Caps the signature text at the screen width minus 120dp; on a 360dp-wide screen that
            // leaves at most 240dp. The authentication text below uses the same cap.
            mSignView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
            mAgeView = (TextView) findViewById(R.id.age);
            mAuthenticationView = (TextView) findViewById(R.id.authentication);
            mAuthenticationView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
            mAffectiveView = (TextView) findViewById(R.id.affective);
            mOccupationView = (TextView) findViewById(R.id.occupation);
            mHoroscopeView = (TextView) findViewById(R.id.horoscope);

            initTitleBar();

            View iconLayout = findViewById(R.id.icon_layout);
            View nickNameLayout = findViewById(R.id.name_layout);
            View genderLayout = findViewById(R.id.gender_layout);
            View signLayout = findViewById(R.id.sign_layout);
            View receiveAddressLayout = findViewById(R.id.address_layout);
            View locationLayout = findViewById(R.id.city_layout);
            View qrcodeLayout = findViewById(R.id.qrcode_layout);
            View hauntLayout = findViewById(R.id.haunt_layout);

            mInfoCompleteProgress = (ProgressBar) findViewById(R.id.info_complete_progress);
            mInfoCompleteProgressText = (TextView) findViewById(R.id.info_complete_progress_text);
            mInfoCompleteProgressGold = (TextView) findViewById(R.id.info_complete_progress_gold);

            mHauntText = (TextView) findViewById(R.id.haunt_text);
            mInterestText = (TextView) findViewById(R.id.my_interest_text);
            mPetFeedYearsText = (TextView) findViewById(R.id.pet_feed_year_text);
            mWantBreedsText = (TextView) findViewById(R.id.my_want_pet_text);

            View authenticationLayout = findViewById(R.id.authentication_layout);
            View affectiveLayout = findViewById(R.id.affective_layout);
            View occupationLayout = findViewById(R.id.occupation_layout);
            View ageLayout = findViewById(R.id.age_layout);
            View horoscopeLayout = findViewById(R.id.horoscope_layout);
            View myInterestLayout = findViewById(R.id.my_interest_layout);
            View myWantPetLayout = findViewById(R.id.my_want_pet_layout);
            View petFeedYearLayout = findViewById(R.id.pet_feed_year_layout);

            // The level row is wired through the UI module by id instead of a direct
            // setOnClickListener, but it still lands in the shared listener under
            // R.id.level_layout.
            getUIModule().setViewInertOnClickListener(R.id.level_layout, mOnClickListener);

            // Every row shares one listener that switches on the view id. The icon row and the
            // icon image are separate cases: the row opens the photo-source sheet and the image
            // opens the full-size avatar.
            iconLayout.setOnClickListener(mOnClickListener);
            nickNameLayout.setOnClickListener(mOnClickListener);
            genderLayout.setOnClickListener(mOnClickListener);
            signLayout.setOnClickListener(mOnClickListener);
            receiveAddressLayout.setOnClickListener(mOnClickListener);
            locationLayout.setOnClickListener(mOnClickListener);
            qrcodeLayout.setOnClickListener(mOnClickListener);
            mIconImageView.setOnClickListener(mOnClickListener);

            authenticationLayout.setOnClickListener(mOnClickListener);
            affectiveLayout.setOnClickListener(mOnClickListener);
            occupationLayout.setOnClickListener(mOnClickListener);
            ageLayout.setOnClickListener(mOnClickListener);
            horoscopeLayout.setOnClickListener(mOnClickListener);

            petFeedYearLayout.setOnClickListener(mOnClickListener);
            myWantPetLayout.setOnClickListener(mOnClickListener);
            myInterestLayout.setOnClickListener(mOnClickListener);

            hauntLayout.setOnClickListener(mOnClickListener);

            // Popup for choosing how long the user has kept pets; it is created once here and
            // reused on every tap of the feed-year row.
            mFeedMonthWindow = new ChoiceFeedMonthWindow(this.getContext());
            mFeedMonthWindow.setChoiceWeightListener(new ChoiceFeedMonthWindow.OnChoiceMothListener() {
                @Override
                public void onChoiceMonth(int month) {
                    // The window closes before the request starts. Success is not handled here;
                    // the visible text is written only by refreshAccountInfo, for example when an
                    // AccountInfoChangeEvent arrives. Failures show the server's detail message.
                    mFeedMonthWindow.dismiss();
                    UserController.getInstance().updatePetLife(getLoginAccount(), month, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(),error.getDetail());
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so the two @Subscribe handlers
        // receive events only between those points.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        refreshAccountInfo();

        refreshCityView();

        initAuthInfo();
    }

    /**
     * Cancels whatever mLastController holds, then loads auth info with no progress dialog. On
     * success it caches the bean and replaces the authentication text only when authExplain is
     * non-empty; otherwise the account's own text from refreshAccountInfo stays. Errors fall
     * through to the Listener defaults.
     */
    private void initAuthInfo() {
        cancelController(mLastController);

        UserController.getInstance().getAuthInfo(getLoginAccount(), new Listener<AuthInfoBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
            }

            @Override
            public void onNext(Controller controller, AuthInfoBean result) {
                mAuthInfoBean = result;
                if (mAuthInfoBean != null && !TextUtils.isEmpty(mAuthInfoBean.authExplain)) {
                    mAuthenticationView.setText(mAuthInfoBean.authExplain);
                }
            }
        });
    }


    /**
     * Chooses between the auth conditions web page and EditAuthenticationActivity. With a cached
     * bean the choice is immediate: if phone, realName, company and identityCard are all empty it
     * opens the conditions page, and if any one is set it opens the edit screen. Without a cache
     * it fetches first and applies the same rule to the result.
     */
    private void gotoEditAuthInfo() {
        if (mAuthInfoBean != null) {
            if (TextUtils.isEmpty(mAuthInfoBean.phone) && TextUtils.isEmpty(mAuthInfoBean.realName) && TextUtils.isEmpty(mAuthInfoBean.company) && TextUtils.isEmpty(mAuthInfoBean.identityCard)) {
                AuthConditionWebViewActivity.launch(getActivity());
            } else {
                EditAuthenticationActivity.launch(getActivity(), mAuthInfoBean);
            }
        } else {
            cancelController(mLastController);
            UserController.getInstance().getAuthInfo(getLoginAccount(), new Listener<AuthInfoBean>() {

                @Override
                public void onStart(Controller controller) {
                    mLastController = controller;
                    // Closing the dialog, for example with Back, cancels the fetch through
                    // mLastController. Both completion paths clear that field before calling
                    // dismissDialog, so if dismissing runs this listener it receives null rather
                    // than the finished controller.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_74), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelController(mLastController);
                        }
                    });
                }

                @Override
                public void onNext(Controller controller, AuthInfoBean result) {
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    // A null result, or one with all four fields empty, opens the conditions page.
                    // The fetched result is only used for this launch and is not stored in
                    // mAuthInfoBean.
                    if (result != null && (!TextUtils.isEmpty(result.phone) || !TextUtils.isEmpty(result.realName) || !TextUtils.isEmpty(result.company) || !TextUtils.isEmpty(result.identityCard))) {
                        EditAuthenticationActivity.launch(getActivity(), result);
                    } else {
                        AuthConditionWebViewActivity.launch(getActivity());
                    }

                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    // 6303: authentication is still pending review
                    if (error.getCode() == HttpExceptionFilter.USER_AUTH_IS_PENDING) {
                        // Instead of a toast, the pending case opens the edit screen in its
                        // pending mode with the server's detail text.
                        EditAuthenticationActivity.launchIsPanding(getActivity(), error.getDetail());
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            });

        }
    }

    private void gotoEditAddress() {
        // The statistics event is sent before the address list opens, once per tap.
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE_ADDRESS));
        MyAddressListActivity.launch(getActivity());
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // Back arrow on the left with a not-fast click handler that finishes the screen; the right
        // view is hidden.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_481));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

    }

    /**
     * Rewrites every profile view from getLoginAccount(). It runs once after creation and again on
     * each AccountInfoChangeEvent. All fields are set synchronously except occupation, whose name
     * arrives later through a callback.
     */
    private void refreshAccountInfo() {
        Account account = getLoginAccount();
        mIconImageView.setImageURI(account.getBigIconUri());
        mNickNameView.setText(account.getNickName());
        mUidView.setText(String.valueOf(account.getUid()));
        mLevelView.setLevel(account.getLevel());
        // Any account for which isBoy() is false shows the second gender label.
        mGenderView.setText(account.isBoy() ? PetStringUtil.getString(R.string.pet_text_938) : PetStringUtil.getString(R.string.pet_text_225));
        if (TextUtils.isEmpty(account.getSignText())) {
            mSignView.setText(PetStringUtil.getString(R.string.pet_text_467));
        } else {
            mSignView.setText(Helper.trimSpaceBetweenWrap(account.getSignText()));
        }
        // The city name is written only when cityId is positive; otherwise the view keeps whatever
        // text it already had.
        if (account.getCityId() > 0) {
            mLocationView.setText(account.getCityName());
        }

        // An age of zero or less, for example when there is no usable birthday, leaves the field
        // blank; a positive age is put into the format string, so 25 fills its placeholder with
        // 25.
        int age = PetTimeUtils.getUserAge(account.getBirthday());
        if (age > 0) {
            mAgeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
        } else {
            mAgeView.setText("");
        }

        if (TextUtils.isEmpty(account.getAuthExplain())) {
            mAuthenticationView.setText("");
        } else {
            mAuthenticationView.setText(account.getAuthExplain());
        }

        // Affective state is stored 1-based, so a value of 3 shows sAffectiveStr[2]. Zero,
        // negative or too-large values show blank text. Horoscope below follows the same rule.
        int position = account.getAffective() - 1;
        if (position >= 0 && position < EditAffectiveActivity.sAffectiveStr.length) {
            mAffectiveView.setText(EditAffectiveActivity.sAffectiveStr[position]);
        } else {
            mAffectiveView.setText("");
        }

        position = account.getHoroscope() - 1;
        if (position >= 0 && position < EditHoroscopeActivity.sHoroscopeStr.length) {
            mHoroscopeView.setText(EditHoroscopeActivity.sHoroscopeStr[position]);
        } else {
            mHoroscopeView.setText("");
        }

        refreshProgress();
        // The occupation name is looked up by id on each refresh and made into text by
        // LanguageUtil for the account; on error the field is cleared.
        OccupationController.getInstance().getOccupationById(getLoginAccount(), getLoginAccount().getOccupation(), new Listener<OccupationBean>() {
            @Override
            public void onNext(Controller controller, OccupationBean result) {
                super.onNext(controller, result);
                mOccupationView.setText(LanguageUtil.setNameByLanguage(getLoginAccount(), result));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mOccupationView.setText("");
            }
        });


        mInterestText.setText(account.getInterest());

        mHauntText.setText(account.getHaunts());

        // Joins the wanted breed names with "、", so a list of A, B, C shows "A、B、C". An empty list
        // writes an empty string, and a null list leaves the view unchanged.
        StringBuilder stringBuilder = new StringBuilder();
        if (account.getWantBreedIds() != null) {
            for (int i = 0; i < account.getWantBreedIds().size(); i++) {
                stringBuilder.append(account.getWantBreedIds().get(i).name);
                if (i < account.getWantBreedIds().size() -1) {
                    stringBuilder.append("、");
                }
            }
            mWantBreedsText.setText(stringBuilder);
        }

        // petLife counts months. Zero shows blank. From 12 up it shows whole years by integer
        // division, so 30 months shows 2 and the 6 extra months are dropped. Below 12 it shows
        // months, so 7 shows 7.
        int month = account.getPetLife();
        if (month == 0) {
            mPetFeedYearsText.setText("");
        } else {
        	String text;
            if (month >= 12) {
            	text = String.format(PetStringUtil.getString(R.string.pet_text_1189), month / 12);
            } else {
            	text = String.format(PetStringUtil.getString(R.string.pet_text_1127), month);
            }
            mPetFeedYearsText.setText(text);
        }
    }

    /**
     * Looks up the city only while mCurrentLocation is null. The callback caches the location but
     * does not write the view, so the "province city" text below appears only when a location was
     * already cached at call time. In this class that call happens once, after creation.
     */
    private void refreshCityView() {
        if (mCurrentLocation == null) {
            final Account loginAccount = getLoginAccount();
            ProvinceController.getInstance().getCityById(loginAccount, loginAccount.getCityId(), new Listener<CityBean>() {
                @Override
                public void onNext(Controller controller, CityBean city) {
                    super.onNext(controller, city);
                    // The province is resolved synchronously from the city id, and the province
                    // and city positions are looked up by name and stored with the location given
                    // to EditLocationActivity. If no province matches, nothing is cached, so the
                    // next call looks the city up again.
                    ProvinceBean bean = ProvinceController.getInstance().getProvinceByCityIdSync(city.cityID);
                    ClientLocation clientLocation = new ClientLocation();
                    if (bean != null) {
                        clientLocation.provinceName = bean.provinceName;
                        clientLocation.provinceId = bean.provinceID;
                        clientLocation.provincePosition = ProvinceController.getInstance().getProvincePositionByNameSync(clientLocation.provinceName);
                        clientLocation.cityName = city.name;
                        clientLocation.cityId = city.cityID;
                        clientLocation.cityPosition = ProvinceController.getInstance().getCityPositionByNameSync(clientLocation.cityName);
                        mCurrentLocation = clientLocation;
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                }
            });
        }

        if (mCurrentLocation != null) {
            // Shows the province and city names separated by one space, replacing the city-only
            // text from refreshAccountInfo.
            mLocationView.setText(mCurrentLocation.provinceName + " " + mCurrentLocation.cityName);
        }
    }

    /**
     * Delivered on the main thread because the handler writes to views; it redraws the whole
     * profile, progress block included.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event) {
        refreshAccountInfo();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoCompletenessEvent event) {
        refreshProgress();
    }

    /**
     * A completeness of exactly 100 hides the whole progress block. Any other value shows the
     * percentage text, the coin reward and the bar set to that same number, so 60 shows 60 in the
     * text and puts the bar at 60.
     */
    private void refreshProgress() {
        Account account = getLoginAccount();
        if (account.getcompleteness() == 100) {
            mProgressLayout.setVisibility(View.GONE);
        } else {
            mProgressLayout.setVisibility(View.VISIBLE);
            mInfoCompleteProgressText.setText(String.format(PetStringUtil.getString(R.string.pet_text_274), account.getcompleteness()));
            mInfoCompleteProgressGold.setText(String.valueOf(account.getCompletenessCoin()));
            mInfoCompleteProgress.setProgress(account.getcompleteness());
        }
    }

    /**
     * Not-fast click handling keeps a quick double tap from opening the same screen twice. Ids
     * that are not listed fall through the switch and do nothing.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.icon:
                    ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(getLoginAccount().getAvatar()));
                    break;
                case R.id.gender_layout:
                    EditGenderActivity.launch(getActivity());
                    break;
                case R.id.age_layout:
                    EditAgeActivity.launch(getActivity());
                    break;
                case R.id.icon_layout:
                    // Index 0 opens the system camera and index 1 the gallery picker, both for an
                    // avatar. The chosen image comes back through onPickerImage, and cancelling
                    // does nothing.
                    ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                            .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                            .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_108))
                            .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            if (index == 0) {
                                getPickerModule().launchSystemCameraToAvatarForResult();
                            } else if (index == 1) {
                                getPickerModule().launchPickerToAvatarForResult();
                            }
                        }
                    }).show();
                    break;
                case R.id.name_layout:
                	EditNickNameActivity.launch(getActivity());
                    break;
                case R.id.address_layout:
                    gotoEditAddress();
                    break;
                case R.id.level_layout:
                    Account account = getLoginAccount();
                    // The level page URL is built from the web icon, nickname, active days,
                    // today's activity and auth flag, and opened in the public web view with a
                    // fixed title.
                    String url = WebUrlConfig.getLevelUrl(account.getWebIconUri().toString(),account.getNickName(),account.getActiveDay(),account.getTodayActive(),account.isAuthFlag());
                    PublicWebViewActivity.launch(getActivity(), url, PetStringUtil.getString(R.string.pet_text_747));
                    break;
                case R.id.authentication_layout:
                    gotoEditAuthInfo();
                    break;
                case R.id.qrcode_layout:
                    QRcodeActivity.launch(getActivity());
                    break;
                case R.id.city_layout:
                    // Passes the cached location as the editor's start value, which is still null
                    // if the city lookup has not finished; the choice returns under
                    // REQUEST_CODE_CHOICE_CITY.
                    EditLocationActivity.launch(getActivity(), mCurrentLocation, REQUEST_CODE_CHOICE_CITY);
                    break;
                case R.id.sign_layout:
                    EditSignActivity.launch(getActivity());
                    break;
                case R.id.affective_layout:
                    EditAffectiveActivity.launch(getActivity());
                    break;
                case R.id.occupation_layout:
                    EditOccupationActivity.launch(getActivity());
                    break;
                case R.id.horoscope_layout:
                    EditHoroscopeActivity.launch(getActivity());
                    break;
                case R.id.haunt_layout:
                    EditHauntsActivity.launch(AccountInfoActivity.this);
                    break;
                case R.id.my_interest_layout:
                    EditInterestActivity.launch(AccountInfoActivity.this);
                    break;
                case R.id.my_want_pet_layout:
                    WantPetBreedActivity.launch(AccountInfoActivity.this);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE_WANT_BREED));
                    break;
                case R.id.pet_feed_year_layout:
                    // The feed-month window is shown under the title bar with the current petLife
                    // and the user's age as its starting state.
                    int age = PetTimeUtils.getUserAge(getLoginAccount().getBirthday());
                    mFeedMonthWindow.show(mTitleBar, getLoginAccount().getPetLife(), age);
                    break;
            }
        }
    };

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only the city request is handled here; everything else goes to super alone. On RESULT_OK
        // the location is cached at once and sent to the server, and only a failure is reported,
        // with a toast. The location text is not rewritten here.
        if (requestCode == REQUEST_CODE_CHOICE_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the "clientLocation" extra is expected to hold the chosen
                // ClientLocation.
                mCurrentLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
                UserController.getInstance().updateCity(getLoginAccount(), mCurrentLocation.cityId, new Listener<Boolean>(){
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(getContext(),error.getDetail());
                    }
                });
            }
        }
    }

    /**
     * Receives the image chosen from the camera or picker, and ignores a null Uri. It uploads the
     * file from the Uri's path, then passes the returned URL to updateAvatar. One progress dialog
     * spans both steps and is closed by whichever step finishes or fails. mLastController moves
     * from the upload to the update, so closing the dialog cancels whichever step is running.
     * Either failure shows the same toast.
     */
    @Override
    public void onPickerImage(final Uri photoUri) {
        if (photoUri != null) {
            UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, photoUri.getPath(), new Listener<UploadFileResultBean>() {
                @Override
                public void onStart(Controller controller) {
                    mLastController = controller;
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1116), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelController(mLastController);
                        }
                    });
                }

                @Override
                public void onNext(Controller controller, UploadFileResultBean result) {
                    // The avatar update's onStart replaces the upload controller in
                    // mLastController, so the dialog's dismiss listener now cancels this request
                    // instead.
                    UserController.getInstance().updateAvatar(getLoginAccount(), result.url, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            mLastController = controller;
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            mLastController = null;
                            getDialogModule().dismissDialog();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            mLastController = null;
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                        }
                    });
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                }
            });
        }
    }

}

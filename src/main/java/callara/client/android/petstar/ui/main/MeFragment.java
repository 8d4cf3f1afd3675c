/*
 * Shows the logged-in account's profile page: avatar, nickname, level, uid, up to four pet icons,
 * walk-index stars and temperature from a weather request, the current theme name, and an
 * unread-message badge, plus entries that open other screens and record statistics events.
 * onSafeCreateView reuses an existing root view and sets isNeedInitView, so onSafeViewCreated
 * binds views and skin handling only on a fresh inflate. onSafeCheckData then refreshes account
 * and pet views and asks for weather if none is held. Location callbacks start a new weather
 * request after cancelling the previous one. Weather results and the unread count are kept in
 * fields so later refreshes and resumes can apply them again.
 */
package callara.client.android.petstar.ui.main;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.HomeController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.GuideTipPreferencesStore;
import callara.client.android.library.store.local.sharepre.ThemePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinAccountActivity;
import callara.client.android.petstar.ui.event.SignFinishEvent;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.guide.GuideTipUtil;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.MyFavoritesActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.person.me.MyPosterListActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.SignTaskWebViewActivity;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.StarsView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends PetstarFragment {

    private ScrollView mScrollView;

    private LayoutInflater mLayoutInflater;

    private UserAvatarView mIconImageView;

    private TextView mNicknameSexTextView;

    private TextView mUidTextView;

    private TextView mPetsTipTextView;

    private StarsView mHeadStarsView;

    private TextView mHeadTemperatureView;

    private ViewGroup mPetListLayout;
    private TextView mUnReadMessageCountView;

    private LevelView mLevelTextView;

    /**
     * Last count given to setUnReadMessageCount, kept so onSafeResume can draw the badge even when
     * the count arrived before the badge view was bound.
     */
    private int mUnReadMessageCount;
    private TextView mTxtCurrThemeName;
    /**
     * Overlay made visible while the theme tip shows; any touch on it hides it again.
     */
    private View mTipImg;
    /**
     * Latest weather result, from cache or network; while it is null, onSafeCheckData starts a
     * request.
     */
    private WeatherInfoBean mWeatherInfoBean;
    /**
     * Handle of the newest weather request, passed to cancelController before another request
     * replaces it.
     */
    private Controller mLastWeatherController;
    /**
     * View that GuideTipUtil animates for the theme tip, separate from the mTipImg overlay.
     */
    private View mImgTip;
    /**
     * Tip animation, kept so onSafeRelease can cancel it.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * True only when onSafeCreateView inflated a new layout; onSafeViewCreated runs initView only
     * then, so a reused root view is not bound twice.
     */
    private boolean isNeedInitView = true;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    public MeFragment() {
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // A root view already exists, so it is returned as is and its bound views and listeners
        // stay valid.
        if (getRootView() != null) {
            isNeedInitView = false;
            return getRootView();
        }
        isNeedInitView = true;
        // Assumes the host activity is MainActivity; any other host fails this cast. The skin
        // module is told to record views before inflation, and onSafeViewCreated turns this off
        // after createSkinView.
        if (((MainActivity)getActivity()).getSkinModule() != null) {
            ((MainActivity)getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }
        // Inflated with a null parent, so the layout's root gets no layout params from a
        // container.
        return mLayoutInflater.inflate(R.layout.fragment_me, null);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Skipped for a reused root view, whose views were bound on the first creation.
        if (isNeedInitView) {
            initView();
            if (((MainActivity)getActivity()).getSkinModule() != null) {
                ((MainActivity)getActivity()).getSkinModule().createSkinView(view);
                ((MainActivity)getActivity()).getSkinModule().isNeedRecordChangeView = false;
            }
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        refreshAccountInfo();
        refreshPetInfo();

        // Weather is fetched here only once; later updates arrive through onGetClientLocation.
        if (mWeatherInfoBean == null) {
            getWeatherInfo(ClientLocationStore.getInstance().getLastClientLocation());
        }
    }

    /**
     * With a null location, both latitude and longitude are sent as 0. Cached and network results
     * take the same path: the field is replaced and refreshAccountInfo redraws the whole header,
     * so a cached value is shown first and overwritten when fresh data arrives. On error, only a
     * toast with the error detail is shown, and any earlier weather stays on screen.
     */
    private void getWeatherInfo(ClientLocation location) {
        this.cancelController(mLastWeatherController);
        mLastWeatherController = HomeController.getInstance().getWeather(getLoginAccount(), true,
                location != null ? location.getLat() : 0, location != null ? location.getLng() : 0,
                new Listener<WeatherInfoBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, WeatherInfoBean result) {
                        mWeatherInfoBean = result;
                        refreshAccountInfo();
                    }

                    @Override
                    public void onNext(Controller controller, WeatherInfoBean result) {
                        mWeatherInfoBean = result;
                        refreshAccountInfo();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        super.onGetClientLocation(clientLocation, isCache);
        // Skips the request when the fragment has no activity or no root view yet, because the
        // result handlers write into views.
        if (getActivity() != null && getRootView() != null) {
            getWeatherInfo(clientLocation);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The tip animator only exists if the tip was shown, hence the null check.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Applies the stored count again on every resume, so a count set while the fragment was
        // hidden is shown.
        if (mUnReadMessageCountView != null) {
            BadgeUtils.setCount(mUnReadMessageCountView, mUnReadMessageCount, 0, 0);
        }
    }

    /**
     * Scrolls to the top; does nothing before initView has found the scroll view.
     */
    public void setScrollViewTop(){
        if(mScrollView != null){
            mScrollView.scrollTo(0,0);
        }
    }

    public void setUnReadMessageCount(final int count) {
        mUnReadMessageCount = count;
        // The badge view is null until initView runs; the count is still stored for later.
        if (mUnReadMessageCountView != null) {
            BadgeUtils.setCount(mUnReadMessageCountView, mUnReadMessageCount, 0, 0);
        }
    }

    /**
     * Looks up every view, sets click handling and the theme label. If there is no root view, the
     * host activity is finished instead.
     */
    private void initView() {
        View view = getRootView();
        if (view == null) {
            getActivity().finish();
            return;
        }


        initTitleBar(view);

        mIconImageView = (UserAvatarView)view.findViewById(R.id.icon);
        mNicknameSexTextView = (TextView) view.findViewById(R.id.nickname);
        // Limits nickname width to the screen width minus 175dp. For example, on a screen 1080
        // pixels wide where 175dp converts to 525 pixels, the nickname can be at most 555 pixels
        // wide.
        mNicknameSexTextView.setMaxWidth(ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dp2px(getContext(), 175));
        mLevelTextView = (LevelView) view.findViewById(R.id.level);
        mUidTextView = (TextView) view.findViewById(R.id.uid);
        mPetsTipTextView = (TextView) view.findViewById(R.id.my_pet_tip);
        mHeadStarsView = (StarsView) view.findViewById(R.id.stars_view);
        mHeadTemperatureView = (TextView) view.findViewById(R.id.temperature);
        mTxtCurrThemeName = (TextView) view.findViewById(R.id.txt_default_theme);
        mTipImg = view.findViewById(R.id.img_tip_theme);
        // Cast to LinearLayout because addPetIconView adds children with
        // LinearLayout.LayoutParams.
        mPetListLayout = (LinearLayout) view.findViewById(R.id.add_pets_layout);

        View petsLayout = view.findViewById(R.id.pets_layout);
        View scoreLayout = view.findViewById(R.id.score_layout);
        View postsLayout = view.findViewById(R.id.posts_layout);
        View favoritesLayout = view.findViewById(R.id.favorites_layout);
        View settingLayout = view.findViewById(R.id.setting_layout);
        View friendLayout = view.findViewById(R.id.friend_layout);
        View messagesLayout = view.findViewById(R.id.messages_layout);
        View mallOrdersLayout = view.findViewById(R.id.mall_orders_layout);
        View giftsLayout = view.findViewById(R.id.gifts_layout);
        View tallyLayout = view.findViewById(R.id.tally_layout);
        View shopOrdersLayout = view.findViewById(R.id.shop_order_layout);
        View themeSkinLayout = view.findViewById(R.id.theme_skin_layout);

        mUnReadMessageCountView = (TextView) view.findViewById(R.id.message_count);

        TextView mSignView = (TextView) view.findViewById(R.id.sign);

        RelativeLayout mAccountInfoLayout = (RelativeLayout) view.findViewById(R.id.account_info_layout);

        mScrollView = (ScrollView) view.findViewById(R.id.scrollview);

        // All entries share one listener, which picks the target screen by view id.
        mSignView.setOnClickListener(mOnClickListener);
        petsLayout.setOnClickListener(mOnClickListener);
        postsLayout.setOnClickListener(mOnClickListener);
        settingLayout.setOnClickListener(mOnClickListener);
        scoreLayout.setOnClickListener(mOnClickListener);
        favoritesLayout.setOnClickListener(mOnClickListener);
        mAccountInfoLayout.setOnClickListener(mOnClickListener);
        friendLayout.setOnClickListener(mOnClickListener);
        messagesLayout.setOnClickListener(mOnClickListener);
        mallOrdersLayout.setOnClickListener(mOnClickListener);
        giftsLayout.setOnClickListener(mOnClickListener);
        tallyLayout.setOnClickListener(mOnClickListener);
        shopOrdersLayout.setOnClickListener(mOnClickListener);
        themeSkinLayout.setOnClickListener(mOnClickListener);
        mImgTip = view.findViewById(R.id.tip_img_change);
        // Returning true consumes every touch, so touches on the overlay never reach the views
        // beneath it and the first one dismisses it.
        mTipImg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideTipView();
                return true;
            }
        });
        // Must run after mTxtCurrThemeName, mTipImg and mImgTip are found, because it writes to
        // all three.
        initThemeName();
    }

    public void hideTipView() {
        if (mTipImg != null) {
            mTipImg.setVisibility(View.GONE);
        }
    }

    /**
     * An empty stored theme name falls back to the default-theme string. The tip is shown once per
     * account: the flag is saved right after the animation starts, so later calls, such as from
     * onSkinChange, only update the label.
     */
    private void initThemeName() {
        String themeName = ThemePreferencesStore.getPluginThemeName(getLoginAccount());
        boolean isNeedShowTheme = isNeedShowThemeTip();
        if (StringUtils.isEmpty(themeName)) {
            mTxtCurrThemeName.setText(R.string.default_theme);
        } else {
            mTxtCurrThemeName.setText(themeName);
        }
        if (isNeedShowTheme) {
            mTipImg.setVisibility(View.VISIBLE);
            mAnimatorSet = GuideTipUtil.showAnimator(mImgTip);
            saveShowedThemeTip();
        }
    }

    private boolean isNeedShowThemeTip() {
        // Reads the flag for AccountManager's login account, the same account saveShowedThemeTip
        // writes for.
        return !GuideTipPreferencesStore.hasShowedTipMeTheme(AccountManager.getInstance().getLoginAccount());
    }

    private void saveShowedThemeTip() {
        GuideTipPreferencesStore.saveHasShowedTipMeTheme(AccountManager.getInstance().getLoginAccount(), true);
    }

    /**
     * Sets a QR-code button on the left and an add-friend button on the right; each opens its
     * screen and records a statistics event.
     */
    private void initTitleBar(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);

        titleBar.setLeftView(R.drawable.selector_ic_qrcode);
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                QRcodeActivity.launch(getActivity());
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_QRCODE));
            }
        });

        titleBar.setRightView(R.drawable.selector_ic_add_friend);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AddFriendActivity.launch(getActivity());
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_ADD_FRINED));
            }
        });

        titleBar.setTitleView(PetStringUtil.getString(R.string.person_center));
    }

    /**
     * Needs initView to have run, since every header view is written without a null check. Weather
     * is applied only when both the bean and its weather part are non-null; otherwise the stars
     * and temperature keep their earlier values.
     */
    private void refreshAccountInfo() {
        Account account = getLoginAccount();
        mIconImageView.setImageURI(account.getBigIconUri(),getLoginAccount().isAuthFlag(),getLoginAccount().isAuthFlagSpecial());
        mNicknameSexTextView.setText(account.getNickName());
        ViewUtils.setRightDrawable(mNicknameSexTextView, account.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        mLevelTextView.setLevel(account.getLevel());
        mUidTextView.setText(String.valueOf(account.getUid()));
        if (mWeatherInfoBean != null && mWeatherInfoBean.weather != null) {
            mHeadStarsView.setStars(mWeatherInfoBean.weather.walkIndex);
            mHeadTemperatureView.setText(mWeatherInfoBean.weather.temperature);
        }
    }

    private void refreshPetInfo() {
        Account account = getLoginAccount();
        // Clears earlier icons first, so repeated calls don't add the same pets again.
        mPetListLayout.removeAllViews();
        if (account.getPets() != null && !account.getPets().isEmpty()) {
            mPetsTipTextView.setText("");

            // Shows at most the first four pets. For example, with six pets only indices 0 to 3
            // get icons; with a null or empty list the hint text is shown instead.
            for (int i = 0; i < Math.min(4, account.getPets().size()); i ++) {
                PetBean pet = account.getPets().get(i);
                addPetIconView(pet);
            }

        } else {
            mPetsTipTextView.setText(PetStringUtil.getString(R.string.pet_text_491));
        }
    }

    /**
     * The item is inflated with a null parent, so getLayoutParams usually returns null and new
     * params are made. Both branches give a square of img_size_26 with a margin_4 right margin. A
     * click opens that pet's space along with the current user's uid and user bean.
     */
    private void addPetIconView(final PetBean pet) {
        FrescoImageView petViewItem = (FrescoImageView) mLayoutInflater.inflate(R.layout.space_pet_list_item, null);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) petViewItem.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.img_size_26), getResources()
                    .getDimensionPixelSize(R.dimen.img_size_26));
        } else {
            params.width = getResources().getDimensionPixelSize(R.dimen.img_size_26);
            params.height = getResources().getDimensionPixelSize(R.dimen.img_size_26);
        }
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_4);
        mPetListLayout.addView(petViewItem, params);

        petViewItem.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PetSpaceActivity.launch(getActivity(), pet.id, getLoginAccount().getUid(),getLoginAccount().makeUserBean());
            }
        });

        petViewItem.setImageURI(pet.getSmallIconUri());
    }

    /**
     * Ids not listed in the switch do nothing when clicked.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
            case R.id.account_info_layout:
                UserSpaceActivity.launch(getActivity(), getLoginAccount().getUid(),getLoginAccount().makeUserBean());
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE));
                break;
            case R.id.sign:
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_HOME_SIGN));
                SignTaskWebViewActivity.launch(getActivity());
                break;
            case R.id.friend_layout:
                UsersListActivity.launch(getActivity(),  getLoginAccount().getUid(), UsersListActivity.TYPE_FRIENDS);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_FRIEND_LIST));
                break;
            case R.id.setting_layout:
                SettingActivity.launch(getActivity());
                break;
            // With no pets, the add-pet screen opens and no statistics event is recorded;
            // otherwise the pet list opens and MY_PET_LIST is recorded.
            case R.id.pets_layout:
                Account account = getLoginAccount();
                if (account.getPets() == null || account.getPets().isEmpty()) {
                    AddPetActivity.launch(getActivity());
                } else {
                    MyPetListActivity.launch(getActivity());
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_PET_LIST));
                }
                break;
            case R.id.messages_layout:
                MessageChatsActivity.launch(getActivity());
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_MESSAGE));
                break;
            // Shop and mall order entries both record ME_MY_ORDERS and open the same order-list
            // web page.
            case R.id.shop_order_layout:
            case R.id.mall_orders_layout:
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_ORDERS));
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getOrderListWebUrl(), PetStringUtil.getString(R.string.me_mall_order_title));
                break;
            case R.id.gifts_layout:
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GIFTS));
                MyGiftActivity.launch(getActivity());
                break;
            case R.id.score_layout:
            	CoinAccountActivity.launch(getActivity());
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_PET_GOLD));
                break;
            case R.id.posts_layout:
                MyPosterListActivity.launch(getActivity());
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_HELP));
                break;
            case R.id.favorites_layout:
                MyFavoritesActivity.launch(getActivity());
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_FARVORITE));
                break;
            case R.id.tally_layout:
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GOTO_TALLY));
                TallyMainActivity.launch(getActivity());
                break;
            case R.id.theme_skin_layout:
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GOTO_THEME));
                ThemeListActivity.launch(getActivity());
                break;
            }
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignFinishEvent event) {
    }

    /**
     * Only updates the theme label, since the tip flag was already saved on its first display.
     */
    public void onSkinChange() {
        initThemeName();
    }
}

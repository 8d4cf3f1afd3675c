/*
 * Hosts the services tab: it builds its view once, shows an ad banner and a grid of service
 * entries, and routes each entry tap to its screen. The root view is cached, so later create calls
 * reuse it and skip setup, driven by the isNeedInitView flag set in onSafeCreateView and read in
 * onSafeViewCreated. After creation the banner loads its ads; resume and pause start and stop its
 * auto-scroll, and resume also refreshes the hardware card text. The account's disable list and
 * per-account preference flags decide which entries and badges appear.
 */
package callara.client.android.petstar.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.store.local.sharepre.GuideTipPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.hardware.beibei.HardwareMainActivity;
import callara.client.android.petstar.ui.hardware.beibei.HardwareWalkActivity;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.petstar.ui.hardware.bowl.BowlMainActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.app.AppActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopMainActivity;
import callara.client.android.petstar.ui.services.game.GameActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.services.tools.ToolsTypeActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.LogUtils;

public class ServicesFragment extends PetstarFragment {

    private ScrollView mScrollView;
    private AdsView mAdsView;
    /**
     * Badge on the expert help entry; shown on this account's first view and hidden when the entry
     * is tapped.
     */
    private View mHelpHotIcon;
    private TextView mHardwareBeiBeiDescribe;
    /**
     * Badge on the tools entry; shown while a guide-tip flag is unset and hidden when the tools
     * entry is tapped.
     */
    private View mToolNewIcon;



    public static ServicesFragment newInstance() {
        return new ServicesFragment();
    }

    /**
     * Set on every onSafeCreateView call and read in onSafeViewCreated, so view binding and skin
     * registration run only for a freshly inflated layout.
     */
    private boolean isNeedInitView = true;

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // A cached root means the views are already bound, so reuse it instead of inflating again.
        if (getRootView() != null) {
            isNeedInitView = false;
            rootView = getRootView();
        } else {
            isNeedInitView = true;
            // The skin module's record flag is switched on before inflating and switched off in
            // onSafeViewCreated after createSkinView, bracketing the views of this layout.
            if (((MainActivity) getActivity()).getSkinModule() != null) {
                ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = true;
            }
            // With a null parent the root's layout params from XML are not applied; the fragment
            // framework attaches the returned view itself.
            rootView = inflater.inflate(R.layout.fragment_services, null);
        }
        return rootView;
    }


    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Runs only after a fresh inflate; a reused root keeps its listeners, badges and skin
        // setup from the first pass.
        if (isNeedInitView) {
            initView();
            if (((MainActivity) getActivity()).getSkinModule() != null) {
                ((MainActivity) getActivity()).getSkinModule().createSkinView(view);
                ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = false;
            }
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (mAdsView != null) {
            // The click callback maps the ad's openType to an action: 1 opens redirectUrl in the
            // in-app web view titled with content, 2 runs redirectUrl as a command, 3 opens it as
            // an external link; any other value does nothing.
            mAdsView.loadData(AdBean.ADS_TYPE_SERVICES, true, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        new YourPetCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                        // An external link is started only if some activity can handle the intent;
                        // otherwise a toast is shown instead of letting startActivity throw.
                        if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
                            startActivity(intent);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        LogUtils.e("servicesFragment : onDestory");
        if (mAdsView != null) {
            // Frees the banner's resources when the fragment is destroyed, after loadData was
            // called in onSafePostCreate.
            mAdsView.release();
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        LogUtils.e("servicesFragment : onResume");
        // Resume is paired with onSafePause so the banner only auto-scrolls while the tab is
        // visible.
        startAdsBannelScroll();
        refreshHardwareCardStatus();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        stopAdsBannelScroll();
    }

    private void stopAdsBannelScroll() {
        if (mAdsView != null) {
            mAdsView.stopViewpagerScroll();
        }
    }

    private void startAdsBannelScroll() {
        if (mAdsView != null) {
            mAdsView.startViewpagerScroll();
        }
    }
    /**
     * Public so the host can jump the list to the top; it is a no-op until initView has found the
     * scroll view.
     */
    public void setScrollViewTop() {
        if (mScrollView != null) {
            mScrollView.scrollTo(0, 0);
        }
    }

    /**
     * Runs on every resume so the card reflects hardware state changed on other screens; it relies
     * on initView having bound mHardwareBeiBeiDescribe first.
     */
    private void refreshHardwareCardStatus() {
        // A running walk or a running Bluetooth scan both show the same text; only the idle state
        // shows the other one.
        if (HardwareManager.getInstance().isWalkRunning() || HardwareManager.getInstance().isBluetoothScanRunning()) {
            mHardwareBeiBeiDescribe.setText(PetStringUtil.getString(R.string.pet_text_973));
        } else {
            mHardwareBeiBeiDescribe.setText(PetStringUtil.getString(R.string.pet_text_374));
        }
    }

    /**
     * Set from the account's disable list in initView; when true, tapping the hardware card opens
     * the disable page instead of the hardware screens.
     */
    private boolean isDisableHardwareBeibei = false;

    private void initView() {
        View view = getRootView();
        // Without a root view nothing can be bound, so the host activity is closed.
        if (view == null) {
            getActivity().finish();
        } else {
            initTitleBar(view);
            mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
            mAdsView = (AdsView) view.findViewById(R.id.ad_view);
            mHelpHotIcon = view.findViewById(R.id.help_hot_icon);
            mHardwareBeiBeiDescribe = (TextView) view.findViewById(R.id.hardware_beibei_describe);
            mToolNewIcon =view.findViewById(R.id.tools_new);
            // All entries share one debounced listener that dispatches on the view id.
            getUIModule().setViewInertOnClickListener(R.id.helper_layout, mOnClickListener);
            getUIModule().setViewInertOnClickListener(R.id.tools_layout, mOnClickListener);
            getUIModule().setViewInertOnClickListener(R.id.game_layout, mOnClickListener);
            getUIModule().setViewInertOnClickListener(R.id.commonweal_layout, mOnClickListener);
            getUIModule().setViewInertOnClickListener(R.id.app_layout, mOnClickListener);
            getUIModule().setViewInertOnClickListener(R.id.city_service_layout, mOnClickListener);
            getUIModule().setViewInertOnClickListener(R.id.hardware_layout, mOnClickListener);
            getUIModule().setViewInertOnClickListener(R.id.adopt_layout, mOnClickListener);
            getUIModule().setViewInertOnClickListener(R.id.mate_layout, mOnClickListener);
            getUIModule().setViewInertOnClickListener(R.id.hardware_bowl_layout, mOnClickListener);
            // Comma-separated ids of features disabled for this account: 1 = hardware, 2 = commonweal
            String disabled = getLoginAccount().getDisable();
            if (!TextUtils.isEmpty(disabled)) {
                String[] disabledArray = disabled.split(",");
                for (String disableIdText : disabledArray) {
                    if (!TextUtils.isEmpty(disableIdText)) {
                        // Each non-empty entry is parsed with Integer.valueOf, so it must be a
                        // plain decimal integer with no spaces; ids other than 1 and 2 are
                        // ignored. Example: "1,2," splits into "1" and "2", which sets the
                        // hardware flag and hides the commonweal entry.
                        int disabledId = Integer.valueOf(disableIdText);
                        if (disabledId == 1) {
                            isDisableHardwareBeibei = true;
                        } else if (disabledId == 2) {
                            view.findViewById(R.id.commonweal_layout).setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Preferences are named per account by appending the uuid, so each account gets its
            // own first-view flag.
            LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(getContext(), "common" + getLoginAccount().getUuid());
            // The flag is written before the badge is shown, so the badge appears on one view
            // creation per account and stays hidden on later ones.
            if (!localPreferencesHelper.getBoolean("3.2.0help_hot_icon_showed")) {
                localPreferencesHelper.saveOrUpdate("3.2.0help_hot_icon_showed", true);
                mHelpHotIcon.setVisibility(View.VISIBLE);
            }

            // The tools badge stays visible across view creations until the checked flag becomes
            // true; the flag saved here is a separate method.
            if (!GuideTipPreferencesStore.hasShowedTipMeTheme(getLoginAccount())) {
                mToolNewIcon.setVisibility(View.VISIBLE);
                GuideTipPreferencesStore.saveHasShowedToolNew(getLoginAccount(), true);
            }
        }
    }


    /**
     * OnNotFastClickListener delivers taps through onSafeClickNotFast; most entries log a
     * statistics event before launching their screen.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.tools_layout:
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ServicesStatistics.OPEN_SERVICES_PET_TOOLS));
                    ToolsTypeActivity.launch(getActivity());
                    // Hiding the badge on tap keeps it off for the rest of this view's life; the
                    // stored flags decide whether it returns on a later inflate.
                    mToolNewIcon.setVisibility(View.GONE);
                    break;
                case R.id.helper_layout:
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ServicesStatistics.OPEN_SERVICES_PET_EXPERT_HELP));
                    ExpertHelpActivity.launch(getActivity());
                    mHelpHotIcon.setVisibility(View.GONE);
                    break;
                case R.id.city_service_layout:
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ServicesStatistics.OPEN_SERVICES_PET_CITY_SHOP));
                    ShopMainActivity.launch(getActivity());
                    break;
                case R.id.hardware_layout:
                    // A disabled account goes straight to the disable page, without the hardware
                    // statistics event.
                    if (isDisableHardwareBeibei) {
                        PublicWebViewActivity.launch(getActivity(), WebUrlConfig.HARDWARE_DISABLE_URL, "");
                    } else {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ServicesStatistics.OPEN_SERVICES_PET_HARDWARE));
                        // Hardware screens need at least one pet; with none, a dialog offers the
                        // add-pet flow instead.
                        if (getLoginAccount().getPets().size() > 0) {
                            // A running walk is checked before a running scan, so when both run
                            // the fence mode is opened.
                            if (HardwareManager.getInstance().isWalkRunning()) {
                                HardwareWalkActivity.launch(getActivity(), HardwareWalkActivity.MODE_ELECTRIC_FENCE);
                            } else if (HardwareManager.getInstance().isBluetoothScanRunning()) {
                                HardwareWalkActivity.launch(getActivity(), HardwareWalkActivity.MODE_BLUE_WALK);
                            } else {
                                HardwareMainActivity.launch(getActivity());
                            }
                        } else {
                            // Only one button gets a callback, which opens the add-pet screen in
                            // its hardware flow; the other callback is null and the tap simply
                            // closes the dialog.
                            getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1289), PetStringUtil.getString(R.string.pet_text_704), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    AddPetActivity.launchToHardware(getActivity());
                                }
                            }, null);
                        }
                    }
                    break;
                case R.id.hardware_bowl_layout:
                    // The bowl entry has the same pet check but logs no statistics event and opens
                    // the add-pet screen in its bowl flow.
                    if (getLoginAccount().getPets().size() > 0) {
                        BowlMainActivity.launch(getActivity());
                    } else {
                        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.you_need_add_pet_to_use_this), PetStringUtil.getString(R.string.pet_text_704), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                AddPetActivity.launchToBowl(getActivity());
                            }
                        }, null);
                    }
                    break;
                case R.id.adopt_layout:
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ServicesStatistics.OPEN_SERVICES_PET_ADOPT));
                    AdoptPetActivity.launch(getActivity());
                    break;
                case R.id.mate_layout:
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ServicesStatistics.OPEN_SERVICES_PET_MATE));
                    MatePetActivity.launch(getActivity());
                    break;
                case R.id.game_layout:
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ServicesStatistics.OPEN_SERVICES_PET_GAMES));
                    GameActivity.launch(getActivity());
                    break;
                case R.id.app_layout:
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ServicesStatistics.OPEN_SERVICES_PET_APPS));
                    AppActivity.launch(getActivity());
                    break;
                case R.id.commonweal_layout:
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ServicesStatistics.OPEN_SERVICES_PET_COMMONWEAL));
                    // Commonweal content opens in the in-app web view with a fixed URL and title.
                    PublicWebViewActivity.launch(getActivity(), WebUrlConfig.COMMONWEAL_URL, PetStringUtil.getString(R.string.pet_text_1278));
                    break;
            }
        }
    };

    private void initTitleBar(View view) {
        // The title bar shows only its title; both side views are hidden.
        TitleBar mTitleBar = (TitleBar) view.findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsGone();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_939));
        mTitleBar.setRightViewIsGone();
    }

}

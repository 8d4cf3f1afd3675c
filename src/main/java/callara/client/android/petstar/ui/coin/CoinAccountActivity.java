/*
 * Shows the login account's gold and diamond balances above an ad banner and routes to the
 * exchange, task, recharge, help and record screens. The balances stored on the login account fill
 * the texts right after creation. Wallet results loaded through UserController replace them
 * whenever onSafeCheckData runs or the user pulls to refresh. mGetUserCoinController holds only
 * the latest wallet request: each load cancels the previous one, and release cancels the last.
 * Banner auto-scroll follows resume and pause, and the banner is released on destroy.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.IntentUtils;

public class CoinAccountActivity extends PetstarActivity {
    private AdsView mBannerView;
    private PullToRefreshView mPullToRefreshView;
    private TextView mTvGold;
    private TextView mTvDiamond;
    private Controller mGetUserCoinController;

    /**
     * A null activity makes this a no-op. closeTarget runs before startActivity, so it acts on an
     * instance that is already open, not on the one being started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            ActivitiesHelper.getInstance().closeTarget(CoinAccountActivity.class);
            Intent intent = new Intent(activity, CoinAccountActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initView, which look up their views in
        // it.
        setContentView(R.layout.activity_coin_account);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Fills the texts with the balances stored on the login account until a wallet result
        // arrives. mTvGold and mTvDiamond were already bound by initView during onSafeCreate.
        refreshGodInfo(getLoginAccount().getCoin(), getLoginAccount().getDiamond());
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Reloads both the balances and the banner data each time the base class runs its data
        // check.
        loadUserInfo();
        if (mBannerView != null) {
            mBannerView.checkData();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // One cancel is enough because loadUserInfo cancels any earlier request before storing the
        // next one here.
        cancelController(mGetUserCoinController);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Banner auto-scroll runs only while the screen is in the foreground; onSafePause stops it
        // again.
        startViewpagerScroll();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        stopViewpagerScroll();
    }

    private void stopViewpagerScroll() {
        if (mBannerView != null) {
            mBannerView.stopViewpagerScroll();
        }
    }

    private void startViewpagerScroll() {
        if (mBannerView != null) {
            mBannerView.startViewpagerScroll();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Every banner call is null-guarded because mBannerView is assigned only once initView has
        // run.
        if(mBannerView != null){
            mBannerView.release();
        }
    }

    private void initTitleBar(){
        TitleBar titleBarView = (TitleBar)findViewById(R.id.titleBar);
        titleBarView.setLeftViewIsBack();
        titleBarView.setRightView(PetStringUtil.getString(R.string.account_detailed));
        titleBarView.setTitleView(PetStringUtil.getString(R.string.pet_text_403));
        // The back arrow finishes the screen. The right-hand text logs a statistics event and then
        // opens the coin records screen.
        titleBarView.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBarView.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_ACCOUNT_GOTO_RECORD));
                CoinRecordsActivity.launch(getActivity());
            }
        });
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull reloads the wallet and the banner. The refresh indicator is ended by
        // loadUserInfo's onComplete or onError, not here.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserInfo();
                if (mBannerView != null) {
                    mBannerView.refreshData();
                }
            }
        });
        mBannerView = (AdsView) findViewById(R.id.banner);
        // Clicks dispatch on adBean.openType, and any value other than 1, 2 or 3 is ignored.
        mBannerView.loadData(AdBean.ADS_TYPE_COIN_ACCOUNT, new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean adBean) {
                // openType 1: in-app web page, 2: app command, 3: external link
                if(adBean.openType == 1){
                    PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                }else if(adBean.openType == 2){
                    // A new command handler is built for each click, and the ad's redirect URL is
                    // passed to it as the command.
                    YourPetCommandHandlers yourPetCommandHandlers = new YourPetCommandHandlers(getActivity());
                    yourPetCommandHandlers.executeCommand(adBean.redirectUrl);
                }else if(adBean.openType == 3){
                    Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                    // The link is started only when some activity can resolve the intent;
                    // otherwise a toast is shown instead.
                    if(IntentUtils.isIntentAvailable(getActivity(), intent)) {
                        startActivity(intent);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
                    }
                }
            }
        });
        mTvGold = (TextView) findViewById(R.id.tv_gold);
        mTvDiamond = (TextView) findViewById(R.id.tv_diamond);
        // All four buttons share mOnClickListener, which branches on the clicked view's id.
        findViewById(R.id.tv_exchange).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_free_obtain).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_recharge).setOnClickListener(mOnClickListener);
        findViewById(R.id.help).setOnClickListener(mOnClickListener);
    }

    /**
     * Each branch logs a statistics event and opens a screen. The exchange branch opens the mall
     * in MainActivity, calls closeExcept for MainActivity, and logs its event last.
     */
    private OnNotFastCommonClickListener mOnClickListener = new OnNotFastCommonClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.tv_exchange) {
                MainActivity.launchToMall(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_PET_GOLD_SHOP));
            } else if (v.getId() == R.id.tv_free_obtain) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_ACCOUNT_GOTO_TASK));
                CoinTasksActivity.launch(getActivity());
            } else if (v.getId() == R.id.tv_recharge) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_ACCOUNT_GOTO_PAY));
                DiamondChargeActivity.launch(getActivity());
            } else if (v.getId() == R.id.help) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_ACCOUNT_README));
                PublicWebViewActivity.launch(CoinAccountActivity.this, WebUrlConfig.COIN_SHOP_HELPER, PetStringUtil.getString(R.string.coin_rule_webpage_title));
            }
        }
    };

    private void loadUserInfo() {
        // Cancelling first means only the newest wallet request is tracked, and any earlier one is
        // stopped before a new one starts.
        cancelController(mGetUserCoinController);
        mGetUserCoinController = UserController.getInstance()
                .getWalletInfo(getLoginAccount(), new Listener<UserWalletInfo>() {
                            @Override
                            public void onCacheComplete(Controller controller, UserWalletInfo result) {
                                if (result != null) {
                                    refreshGodInfo(result.coin, result.diamond);
                                }
                            }

                            @Override
                            public void onNext(Controller controller, UserWalletInfo result) {
                                if (result != null) {
                                    refreshGodInfo(result.coin, result.diamond);
                                }
                            }

                            @Override
                            public void onComplete(Controller controller) {
                                // Ends the refresh indicator, including for loads started by
                                // onSafeCheckData rather than by a pull.
                                mPullToRefreshView.setRefreshComplete();
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                // Marks the refresh as failed and shows the error's detail text as
                                // a toast; the balances on screen stay as they were.
                                mPullToRefreshView.setRefreshFail();
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }
                );
    }

    /**
     * Writes the counts as plain decimal strings, so 1200 gold and 35 diamonds show as "1200" and
     * "35".
     */
    private void refreshGodInfo(int gold, int diamond) {
        mTvGold.setText(String.valueOf(gold));
        mTvDiamond.setText(String.valueOf(diamond));
    }
}

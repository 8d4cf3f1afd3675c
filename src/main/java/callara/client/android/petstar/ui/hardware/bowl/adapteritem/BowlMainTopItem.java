/*
 * Header for the bowl main screen, holding three entry buttons, an ad carousel and a loading view.
 * The buttons share one listener that dispatches on view id. Feed guide and statistics pass only
 * when onClickInterceptor returns true; staple food always goes through. Ad clicks are routed by
 * openType to a web page, an in-app command or an external link. The host passes in lifecycle
 * calls (onStop, onResume, release) and load state through setLoading and setLoadingFail, and
 * supplies the activity and each action through the abstract methods.
 */
package callara.client.android.petstar.ui.hardware.bowl.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;

public abstract class BowlMainTopItem extends AdapterHeadItem {
    private View mFeedGuideView;
    private View mStatisticesView;
    private View mStapleFoodView;
    AdsView mAdsView;
    LoadingView mLoadingView;
    /**
     * A single instance serves all three buttons; an id not matched below is ignored.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.tv_feed_guide) {
                if (onClickInterceptor()) {
                    onClickFeedGuide();
                }
            } else if (v.getId() == R.id.tv_staple_food) {
                // Staple food is the one entry not gated by onClickInterceptor.
                onClickStapleFood();
            } else if (v.getId() == R.id.tv_statistics) {
                if (onClickInterceptor()) {
                    onClickStatistics();
                }
            }
        }
    };

    public BowlMainTopItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_bowl_main_top;
    }

    @Override
    public void onBindViews(View root) {
        mFeedGuideView = root.findViewById(R.id.tv_feed_guide);
        mStatisticesView = root.findViewById(R.id.tv_statistics);
        mStapleFoodView = root.findViewById(R.id.tv_staple_food);
        mAdsView = (AdsView) root.findViewById(R.id.ad_view);
        mLoadingView = (LoadingView) root.findViewById(R.id.loadingView);

    }

    @Override
    public void onSetViews() {
        mFeedGuideView.setOnClickListener(mOnClickListener);
        mStatisticesView.setOnClickListener(mOnClickListener);
        mStapleFoodView.setOnClickListener(mOnClickListener);
        // Ads are requested when the views are set up, and an openType other than 1, 2 or 3 does
        // nothing.
        mAdsView.loadData(AdBean.ADS_TYPE_YOURPET_BOWL, new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean adBean) {
                // 1.打开内嵌网页 2.打开app内的某个页面 3.打开浏览器

                if (adBean.openType == 1) {
                    PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                } else if (adBean.openType == 2) {
                    // A new handler is made for each click, and the redirect URL is passed to it
                    // as the command.
                    new YourPetCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
                } else if (adBean.openType == 3) {
                    // Only the browser branch checks for a missing activity; without one the click
                    // is dropped.
                    if (getActivity() != null) {
                        Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                        // When no installed app can handle the link, a toast is shown instead,
                        // since startActivity would throw ActivityNotFoundException.
                        if (IntentUtils.isIntentAvailable(BaseApplication.app, intent)) {
                            getActivity().startActivity(intent);
                        } else {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_714));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onUpdateViews() {
    }

    /**
     * @return true：允许处理点击
     */
    public abstract boolean onClickInterceptor();

    public abstract void onClickFeedGuide();

    public abstract void onClickStatistics();

    public abstract void onClickStapleFood();

    /**
     * Supplies the context for each ad navigation path.
     */
    public abstract Activity getActivity();

    /**
     * 暂停轮播
     */
    public void onStop() {
        // The null check lets the host call this before onBindViews has found the carousel.
        if (mAdsView != null) {
            mAdsView.stopViewpagerScroll();
        }
    }

    /**
     * 恢复
     */
    public void onResume() {
        if (mAdsView != null) {
            mAdsView.startViewpagerScroll();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mAdsView != null) {
            mAdsView.release();
        }
    }


    /**
     * 是否展示加载中
     */
    public void setLoading(boolean isNeedLoading) {
        // Visibility follows the flag: false hides the view with GONE, and true makes it visible.
        if (mLoadingView != null) {
            mLoadingView.setLoading(isNeedLoading);
            if (!isNeedLoading) {
                mLoadingView.setVisibility(View.GONE);
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 设置加载异常展示
     */
    public void setLoadingFail() {
        // Makes the view visible and shows the fail state. The retry listener is set again on each
        // call, and a tap on the fail view calls onLoadFailClick.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setLoadFailVisible(true);
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    onLoadFailClick();
                }
            });
        }
    }

    public abstract void onLoadFailClick();

}

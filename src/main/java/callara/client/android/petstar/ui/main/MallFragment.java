/*
 * Shows the mall tab as one RecyclerView: a header holding the ad banner, then one row per goods
 * block, each drawn by the item class chosen by its modelId. A PageDataLoader drives paging, and
 * its two load hooks send MallController requests. Every reply reaches mDataListener, which passes
 * data to showPage and switches the load-more footer and the loading, empty and failure states.
 * The first page also sets mAdBeans and mQuickUrl, which the header banner and the title bar's
 * search and cart buttons read. Taps on blocks end in openScenes, and taps on ads end in openAd.
 */
package callara.client.android.petstar.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MallQuickUrl;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.controller.MallController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetMallInfoListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallFour2ImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallFourImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallListImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallOneImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallSixImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallThree2ImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallThreeImageItem;
import callara.client.android.petstar.ui.mall.adapteritem.MallTwoImageItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall tab: the mall's banner ads and its blocks of goods (MallScenesBean, laid out by
 * modelId), page by page, with the mall's search and shopping cart in the title bar.
 */
public class MallFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private MallAdapter mAdapter;
    private MallHeadItem mHeadItem;
    private PageDataLoader<GetMallInfoListBean> mPageDataLoader;
    /**
     * The latest mall request. It is handed to cancelController before each new request and on
     * release, so a slow earlier reply is not left running beside a newer one.
     */
    private Controller mLastController;
    /**
     * Null until a first page arrives; onComplete reads it to decide whether the page counts as
     * empty.
     */
    private List<AdBean> mAdBeans;
    /**
     * Null until a first page arrives; until then the search and cart buttons do nothing.
     */
    private MallQuickUrl mQuickUrl;

    public static MallFragment newInstance() {
        return new MallFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initTitleBar(view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always asks for the first page with needCache false, unlike the first
                // load from onSafeCheckData, which passes true.
                mPageDataLoader.loadFirstPageData(false);
            }
        });
        // Built before the adapter because MallAdapter hands back this same instance from
        // onCreateHeadItem, so mAdsView stays reachable from the lifecycle hooks.
        mHeadItem = new MallHeadItem(getContext(), mRecyclerView);
        // The adapter exists before mPageDataLoader does, which is why hasFootView checks the
        // loader for null.
        mAdapter = new MallAdapter(null);
        mRecyclerView.setAdapter(mAdapter);

        mPageDataLoader = new PageDataLoader<GetMallInfoListBean>(mRecyclerView, true, 20, 5) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMallInfoListBean> listener, boolean needCache, long lastPageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Only a first page may be served from the cache; lastPageNextNo and pageSize are
                // passed on from the loader unchanged.
                mLastController = MallController.getInstance().getMallInfoList(getLoginAccount(), needCache, lastPageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMallInfoListBean> listener, long lastPageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always skip the cache (needCache is false).
                mLastController = MallController.getInstance().getMallInfoList(getLoginAccount(), false, lastPageNextNo, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositLoadingView((LoadingView) view.findViewById(R.id.loadingView));
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // mDataListener is a field initialiser, so it is already set here even though it is
        // declared further down the class.
        mPageDataLoader.setDelegateLoadListener(mDataListener);
    }

    private void initTitleBar(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsGone();
        titleBar.setTitleView(getString(R.string.main_tab_mall));
        titleBar.setRightView2IsVisible();
        titleBar.setRightView2Padding(0, 0, 0, 0);
        titleBar.setRightView2DrawLeft(R.drawable.selector_ic_search);
        titleBar.setRightView2OnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Needs both a first page and a non-empty search link; a missing link makes the
                // tap do nothing.
                if (mQuickUrl != null && !StringUtils.isEmpty(mQuickUrl.search)) {
                    PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallSearchWebUrl(mQuickUrl.search,
                            getLoginAccount().getUid(), mQuickUrl.searchKeyword), "");
                }
            }
        });
        titleBar.setRightView(R.drawable.selector_ic_cart);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Same guard as search: the cart opens only once the first page has supplied its
                // link.
                if (mQuickUrl != null && !StringUtils.isEmpty(mQuickUrl.shoppingCart)) {
                    PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallWebUrl(mQuickUrl.shoppingCart,
                            getLoginAccount().getUid()), getString(R.string.mall_shopping_cart));
                }
            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and no load is running, so returning to the tab keeps
        // its data and does not stack requests. This first load may show cached data before the
        // network reply arrives.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The banner auto-scrolls only between resume and pause.
        mHeadItem.mAdsView.startViewpagerScroll();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        mHeadItem.mAdsView.stopViewpagerScroll();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The pending request is cancelled before the views and the adapter are released, so a
        // late reply does not reach a released adapter.
        cancelController(mLastController);
        mHeadItem.mAdsView.release();
        releaseCommonAdapter(mAdapter);
    }

    public void setScrollViewTop() {
        // The view may not exist yet, because the field is only set in onSafeViewCreated.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Gets both cached and network replies for every page, and both go through showPage. A cached
     * first page is then replaced, not doubled, because first pages call setData.
     */
    private Listener<GetMallInfoListBean> mDataListener = new Listener<GetMallInfoListBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetMallInfoListBean result) {
            showPage(result);
        }

        @Override
        public void onCacheFail(Controller controller) {
            // When no cached copy is available, the loading state stays up until the network reply
            // comes.
            mPageDataLoader.setUILoading();
        }

        @Override
        public void onNext(Controller controller, GetMallInfoListBean result) {
            showPage(result);
            // More pages are asked for only while a page brings blocks and fewer than the
            // server's count are shown.
            boolean hasMore = result != null && result.sceneModels != null && !result.sceneModels.isEmpty()
                    && mAdapter.getDataCount() < result.count;
            // The header and footer are rebuilt only when the flag changes, since hasFootView
            // reads it.
            if (hasMore != mPageDataLoader.isLoadMoreEnabled()) {
                mPageDataLoader.setLoadMoreEnabled(hasMore);
                mAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The no-data view appears only with no blocks and a null ads list; a first page with
            // an empty but present ads list keeps it hidden.
            if (getActivity() != null && mAdapter.isDataEmpty() && mAdBeans == null) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // A failure replaces the page only when nothing is shown; otherwise the blocks stay
            // and a toast reports the error.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * The first page brings the ads and the quick links and replaces the blocks; later pages add
     * blocks. Blocks of a layout this version does not know are left out.
     */
    private void showPage(GetMallInfoListBean result) {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (result == null || getActivity() == null) {
            return;
        }
        List<MallScenesBean> scenes = new ArrayList<>();
        if (result.sceneModels != null) {
            for (MallScenesBean bean : result.sceneModels) {
                // Null entries and unknown modelIds are removed here, so the adapter only ever
                // sees layouts that onCreateItem can draw.
                if (bean != null && isKnownModel(bean.modelId)) {
                    scenes.add(bean);
                }
            }
        }
        // The loader marks which request this reply belongs to; only a first page resets ads,
        // links and blocks.
        if (mPageDataLoader.isLoadFirstData()) {
            mAdBeans = result.ads;
            mQuickUrl = result.quickUrls;
            mHeadItem.bindAds(mAdBeans);
            mAdapter.setData(scenes);
        } else if (!scenes.isEmpty()) {
            mAdapter.addDatas(scenes);
        }
    }

    /**
     * Must list the same types that onCreateItem handles; TYPE_ONE has no case there and is drawn
     * by its default branch.
     */
    private static boolean isKnownModel(int modelId) {
        switch (modelId) {
            case MallScenesBean.TYPE_FOUR:
            case MallScenesBean.TYPE_THREE:
            case MallScenesBean.TYPE_TWO:
            case MallScenesBean.TYPE_THREE_HORIZONTAL:
            case MallScenesBean.TYPE_ONE:
            case MallScenesBean.TYPE_FIVE:
            case MallScenesBean.TYPE_LIST:
            case MallScenesBean.TYPE_SIX:
                return true;
            default:
                return false;
        }
    }

    /**
     * openType 0 opens the goods page of the mall site, 1 runs its link as an in-app command.
     */
    private void openScenes(MallScenes scenes) {
        // A block with no link, or one tapped after the fragment has left its activity, does
        // nothing.
        if (scenes == null || StringUtils.isEmpty(scenes.url) || getActivity() == null) {
            return;
        }
        if (scenes.openType == 1) {
            new YourPetCommandHandlers(getActivity()).executeCommand(scenes.url);
        } else {
            PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallWebUrl(scenes.url, getLoginAccount().getUid()), scenes.title);
        }
    }

    private void openScenes(MallScenesBean bean, int index) {
        // An index outside bean.scenes is ignored instead of throwing.
        if (bean != null && bean.scenes != null && index >= 0 && index < bean.scenes.size()) {
            openScenes(bean.scenes.get(index));
        }
    }

    private void openAd(AdBean adBean) {
        // openType 1 opens a web page in the app, 2 runs the link as an in-app command and 3 opens
        // it outside the app.
        if (adBean.openType == 1) {
            PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
        } else if (adBean.openType == 2) {
            new YourPetCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
        } else if (adBean.openType == 3) {
            Intent intent = IntentUtils.openLink(adBean.redirectUrl);
            // With no app to open the link, a toast is shown instead of an exception.
            if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
                startActivity(intent);
            } else {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
            }
        }
    }

    private class MallHeadItem extends AdapterHeadItem {
        /**
         * Set in onBindViews; bindAds and the resume, pause and release hooks reach the banner
         * through it.
         */
        private AdsView mAdsView;

        public MallHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.mall_head_item;
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            mAdsView = (AdsView) root.findViewById(R.id.ad_view);
        }

        public void bindAds(List<AdBean> ads) {
            // A null or empty ads list hides the banner, leaving only the blocks.
            if (ads == null || ads.isEmpty()) {
                mAdsView.setVisibility(View.GONE);
            } else {
                mAdsView.setVisibility(View.VISIBLE);
                mAdsView.bindData(ads, new AdsView.OnAdsViewClickListener() {
                    @Override
                    public void onClick(AdBean adBean) {
                        openAd(adBean);
                    }
                });
            }
        }
    }

    private class MallAdapter extends CommonRcvAdapter<MallScenesBean> {

        protected MallAdapter(List<MallScenesBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            // The header is always present, so ads can show even when a page has no blocks.
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Always the one shared head item, never a new one, so mHeadItem.mAdsView is the
            // banner that is on screen.
            return mHeadItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while more pages may follow and at least one block is listed,
            // so an empty page has no dangling loading row.
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public int getItemType(int position, MallScenesBean model) {
            // The view type is the block's modelId, so each layout gets its own recycled views.
            // showPage has already dropped ids that isKnownModel rejects.
            return model.modelId;
        }

        @Override
        public AdapterItem<MallScenesBean> onCreateItem(int itemViewType) {
            switch (itemViewType) {
                case MallScenesBean.TYPE_FOUR:
                    return new MallFourImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int index) {
                            openScenes(model, index);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case MallScenesBean.TYPE_THREE:
                    return new MallThreeImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int position) {
                            openScenes(model, position);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case MallScenesBean.TYPE_TWO:
                    return new MallTwoImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int position) {
                            openScenes(model, position);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case MallScenesBean.TYPE_THREE_HORIZONTAL:
                    return new MallThree2ImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int position) {
                            openScenes(model, position);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case MallScenesBean.TYPE_FIVE:
                    return new MallFour2ImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int index) {
                            openScenes(model, index);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case MallScenesBean.TYPE_LIST:
                    // List blocks report the tapped MallScenes itself, so no index check applies
                    // here.
                    return new MallListImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenes item, int position) {
                            openScenes(item);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                case MallScenesBean.TYPE_SIX:
                    return new MallSixImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int position) {
                            openScenes(model, position);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
                default:
                    // Reached by TYPE_ONE, the only known type without its own case.
                    return new MallOneImageItem() {
                        @Override
                        public void onClickGoodsItem(MallScenesBean model, int position) {
                            openScenes(model, position);
                        }

                        @Override
                        public Activity getCurrentActivity() {
                            return getActivity();
                        }
                    };
            }
        }
    }
}

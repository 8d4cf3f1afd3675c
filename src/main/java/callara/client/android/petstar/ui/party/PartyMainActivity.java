/*
 * Shows the party index as a paged, pull-to-refresh list of cards and sends taps either to party
 * screens or to support requests. A PageDataLoader drives paging through
 * PartyController.getPartyMainList, and every page result goes through mDataListener, which
 * replaces or appends the adapter's PartyListBean models and switches load-more on or off.
 * PartyCardsAdapter picks a card item from each model's modelType, and the item callbacks call
 * openParty or support. A successful support, whether sent from this screen or announced by a
 * PartyVoteCompleteEvent on the common event bus, runs markSupported, which edits the adapter's
 * beans in place and redraws the affected rows. The bus registration made in onSafePostCreate is
 * undone in onSafeRelease, which also cancels both pending requests.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyVoteCompleteEvent;
import callara.client.android.library.http.bean.PartyIndexListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyCommonItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyDebateItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyShareItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyTextItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyVoteItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyWeeklyItem;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every party as cards, one card per model of the index: the weekly, a share party with its
 * latest shares, a topic, a vote and a debate (voted or supported on the card), or two small
 * parties side by side. A card opens its party's screen.
 */
public class PartyMainActivity extends PetstarActivity {

    /**
     * The loader and the load-more footer both need this list view.
     */
    private RecyclerView mRecyclerView;
    private PartyCardsAdapter mAdapter;
    /**
     * Holds the paging state; its isLoadFirstData, isLoadMoreEnabled and isLoadingData flags steer
     * both the data listener and the adapter footer.
     */
    private PageDataLoader<PartyIndexListBean> mPageDataLoader;
    /**
     * The one page request in flight. First-page and next-page loads share this field, so starting
     * either one cancels the other.
     */
    private Controller mLastController;
    /**
     * The one support request in flight; a new tap cancels the earlier request before sending its
     * own.
     */
    private Controller mSupportController;

    public static void launch(Activity activity) {
        // A null activity starts nothing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, PartyMainActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.moment_all_events));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.party_mine));
        // The right button opens SharePartyActivity through launchToFeedParty.
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                SharePartyActivity.launchToFeedParty(getActivity());
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, rows redrawn after a support change in place, without the default
        // change animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pulled refresh passes false for needCache, so it asks for the first page
                // without the cached copy.
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // The last constructor argument depends on the connection: 5 on Wi-Fi and 2 otherwise.
        mPageDataLoader = new PageDataLoader<PartyIndexListBean>(mRecyclerView, true, 10,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<PartyIndexListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling the earlier request first means a late response from an older load
                // cannot arrive after the new one.
                cancelController(mLastController);
                mLastController = PartyController.getInstance().getPartyMainList(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<PartyIndexListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages always pass false for needCache and so never read the cache.
                mLastController = PartyController.getInstance().getPartyMainList(getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositLoadingView((LoadingView) findViewById(R.id.loadingView));
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Results are delegated to mDataListener, which fills the adapter.
        mPageDataLoader.setDelegateLoadListener(mDataListener);

        // The adapter starts with no data, so the first onSafeCheckData call finds it empty and
        // loads.
        mAdapter = new PartyCardsAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and no load is running. Repeated checks therefore
        // neither reload a filled list nor start a second request.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            // Passing true lets a cached copy reach onCacheComplete before the network answer.
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Both requests are cancelled here so that their listeners do not touch the adapter after
        // release.
        cancelController(mLastController);
        cancelController(mSupportController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    private Listener<PartyIndexListBean> mDataListener = new Listener<PartyIndexListBean>() {
        @Override
        public void onCacheComplete(Controller controller, PartyIndexListBean result) {
            // Cached data is used only during a first load and only when it holds models. An empty
            // cache never clears the list, and a cache result that arrives during a later page
            // cannot replace that page.
            if (result.activityModels != null && !result.activityModels.isEmpty() && mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.activityModels);
            }
        }

        @Override
        public void onNext(Controller controller, PartyIndexListBean result) {
            // A first page, refreshes included, replaces everything; later pages append.
            if (mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.activityModels);
            } else {
                mAdapter.addDatas(result.activityModels);
            }
            // More pages exist while the last page was non-empty and fewer models are shown than
            // the server's count. With count 25 and pages of 10, after two pages 20 < 25 keeps
            // load-more on; the third page brings 25, which turns it off.
            boolean hasMore = result.activityModels != null && !result.activityModels.isEmpty()
                    && mAdapter.getDataCount() < result.count;
            // The flag and the footer change only when the answer differs from the current state.
            if (mPageDataLoader.isLoadMoreEnabled() != hasMore) {
                mPageDataLoader.setLoadMoreEnabled(hasMore);
                mAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // When a load finishes with nothing to show, the no-data view fills the screen.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With an empty list the error replaces the list as a failure view; with data already
            // shown, the list stays and the error is only toasted.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Opens a party on the screen of its kind.
     */
    private void openParty(PartyMainDetailBean bean) {
        // A card with no target object opens nothing.
        if (bean == null || bean.targetObject == null) {
            return;
        }
        long partyId = bean.targetObject.id;
        // The card's type picks the screen. CARD_TYPE_HTML opens the target's htmlUrl in the web
        // view with its title, and any other type does nothing.
        switch (bean.type) {
            case PartyMainDetailBean.CARD_TYPE_WEEKLY:
                PartyWeeklyDetailActivity.launch(getActivity(), partyId);
                break;
            case PartyMainDetailBean.CARD_TYPE_SHARE:
                SharePartyDetailAcivity.launch(getActivity(), partyId);
                break;
            case PartyMainDetailBean.CARD_TYPE_TEXT:
                PartyTextDetailAcivity.launch(getActivity(), partyId);
                break;
            case PartyMainDetailBean.CARD_TYPE_VOTE:
                PartyDetailVoteAcivity.launch(getActivity(), partyId);
                break;
            case PartyMainDetailBean.CARD_TYPE_DEBATE:
                PartyDetailDebateAcivity.launch(getActivity(), partyId);
                break;
            case PartyMainDetailBean.CARD_TYPE_HTML:
                PublicWebViewActivity.launch(getActivity(), bean.targetObject.htmlUrl, bean.targetObject.title);
                break;
            default:
                break;
        }
    }

    /**
     * Supports an item on a vote or debate card; the card redraws with the new counts.
     */
    private void support(final long partyId, final PartyDetailItemBean item) {
        // When InterceptUtils.interceptAvatar() returns true, no request is sent.
        if (InterceptUtils.interceptAvatar()) {
            return;
        }
        cancelController(mSupportController);
        mSupportController = PartyController.getInstance().support(getLoginAccount(), partyId, item.id, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                // The counts change only after the server reports success, so a failed request
                // leaves the card as it was and only shows a toast.
                markSupported(partyId, item.id);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    /**
     * Marks itemId supported in every card of the party, once.
     */
    private void markSupported(long partyId, long itemId) {
        // Scans every loaded model and every activity in it, because each card of the party must
        // be updated.
        List<PartyListBean> models = mAdapter.getData();
        for (int i = 0; i < models.size(); i++) {
            List<PartyMainDetailBean> activities = models.get(i).activities;
            if (activities == null) {
                continue;
            }
            for (PartyMainDetailBean bean : activities) {
                PartyCardCommonBean card = bean == null ? null : bean.targetObject;
                // Skips cards of other parties and cards that already record a supported item. A
                // second report for the same party, such as this screen's own response followed by
                // a PartyVoteCompleteEvent, therefore adds no extra count.
                if (card == null || card.id != partyId || card.supported > 0) {
                    continue;
                }
                // Stores the chosen item id, cast to int, which also makes the card fail the
                // supported > 0 test from now on.
                card.supported = (int) itemId;
                if (card.items != null) {
                    for (PartyDetailItemBean item : card.items) {
                        if (item.id == itemId) {
                            // Only the chosen item's count grows. For example, items with counts 3
                            // and 5, with the second one supported, become 3 and 6.
                            item.count++;
                        }
                    }
                }
                // Redraws the row of model i; this happens once for each matching card in that
                // model.
                mAdapter.updateItem(i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyVoteCompleteEvent event) {
        // Events that arrive after the screen is destroyed are ignored, so the adapter is not
        // touched then.
        if (!isDestroyedActivity()) {
            markSupported(event.activityId, event.itemId);
        }
    }

    private class PartyCardsAdapter extends CommonRcvAdapter<PartyListBean> {

        protected PartyCardsAdapter(List<PartyListBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while more pages exist, at least one model is listed and a
            // load is running. The null check covers calls made before the loader is built.
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        /**
         * A model's type says its card, with the numbers of the cards' own types; any other
         * model shows as two small cards.
         */
        @Override
        public int getItemType(int position, PartyListBean model) {
            // A null model gets type 0, which falls to the default card in onCreateItem.
            return model == null ? 0 : model.modelType;
        }

        @Override
        public AdapterItem<PartyListBean> onCreateItem(int itemViewType) {
            // Each case builds a card item whose callbacks lead back to openParty, to support, or
            // to the share detail screen.
            switch (itemViewType) {
                case PartyMainDetailBean.CARD_TYPE_WEEKLY:
                    return new PartyWeeklyItem() {
                        @Override
                        public void onClickItem(PartyMainDetailBean itemData) {
                            openParty(itemData);
                        }
                    };
                case PartyMainDetailBean.CARD_TYPE_SHARE:
                    return new PartyShareItem() {
                        @Override
                        public void onClickRootView(PartyMainDetailBean bean) {
                            openParty(bean);
                        }

                        @Override
                        public void onClickItem(PartyMainDetailBean bean, ShareBean info) {
                            // A tapped share inside a share card opens that share's detail screen
                            // and passes its bean along.
                            ShareDetailActivity.launch(getActivity(), info.id, info);
                        }
                    };
                case PartyMainDetailBean.CARD_TYPE_TEXT:
                    return new PartyTextItem() {
                        @Override
                        public void onClickItem(PartyMainDetailBean model) {
                            openParty(model);
                        }
                    };
                case PartyMainDetailBean.CARD_TYPE_VOTE:
                    return new PartyVoteItem() {
                        @Override
                        public void onClickRootView(PartyMainDetailBean bean) {
                            openParty(bean);
                        }

                        @Override
                        public void onClickItem(long voteId, long itemId, int choiceItem, int position) {
                            // A vote card takes its party from the model's first activity and
                            // turns the tapped index choiceItem into the item bean to support.
                            PartyMainDetailBean bean = getModel().activities.get(0);
                            support(voteId, bean.targetObject.items.get(choiceItem));
                        }
                    };
                case PartyMainDetailBean.CARD_TYPE_DEBATE:
                    return new PartyDebateItem() {
                        @Override
                        public void onClickRootView(PartyMainDetailBean bean) {
                            openParty(bean);
                        }

                        @Override
                        public void onClickItem(long id, PartyDetailItemBean bean, int which, int position) {
                            // A debate card passes its item bean straight to support.
                            support(id, bean);
                        }
                    };
                default:
                    // Any other type, including the 0 given to a null model, uses PartyCommonItem;
                    // a tap opens the party that was tapped.
                    return new PartyCommonItem() {
                        @Override
                        public void onClickItem(PartyMainDetailBean bean) {
                            openParty(bean);
                        }
                    };
            }
        }
    }
}

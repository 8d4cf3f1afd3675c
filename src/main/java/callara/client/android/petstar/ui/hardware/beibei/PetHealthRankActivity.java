/*
 * Shows a paged ranking of pet step counts for one pet and date, with an optional header card for
 * that pet's own rank and a share button. The launch extras fill the pet, rank, step and date
 * fields, and those fields drive every request, the header, the title bar and the share text. The
 * page loader calls back into getStepRanks and routes each result to the shared listener. That
 * listener fills RankListAdapter and toggles load-more, which decides whether the adapter shows
 * its footer. On leaving, a positive rank is returned to the caller as the activity result.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.StepRankBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.StepRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.hardware.beibei.adapteritem.SportRankHeadItem;
import callara.client.android.petstar.ui.hardware.beibei.adapteritem.SportRankItem;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.mugen.RecyclerViewAttacher;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

/**
 * 宠物健康排行榜
 */
public class PetHealthRankActivity extends PetstarActivity {

    /**
     * Owns paging for the rank list; created in initPageDataLoader, and the adapter's hasFootView
     * reads its load-more and loading state.
     */
    private PageDataLoader<StepRankListBean> mPageDataLoader;
    /**
     * Handle of the single in-flight rank request; each new page request cancels it first, and it
     * is also cancelled on release.
     */
    private Controller mGetStepRankController;

    private RankListAdapter mAdapter;

    private RecyclerView mListView;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;


    private RecyclerViewAttacher mLoadMoreAttacher;
    /**
     * Not read or written in the shown code.
     */
    private int mPageNextNo = 1;
    private boolean isLoading;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    private SportRankHeadItem mSportRankHedItem;

    private PetBean mPetBean;                           //宠物信息
    private long mSportRank;                            //运动排名
    private long mSportStep;                            //运动步数
    /**
     * Rank date sent with every request and share URL; zero switches the share text to a fixed
     * resource string.
     */
    private long mDate;

    /**
     * Rank and step are put as int extras, which onSafeCreate reads with getIntExtra into long
     * fields. The caller gets the rank back through requestCode when this screen closes.
     */
    public static void launch(Activity activity, PetBean petBean, int sportRank,int sportStep,long Date, int requestCode) {
        Intent intent = new Intent(activity, PetHealthRankActivity.class);
        intent.putExtra("petBean", petBean);
        intent.putExtra("sportRank", sportRank);
        intent.putExtra("sportStep",sportStep);
        intent.putExtra("date",Date);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registers the share module before any view or share panel is created.
        registerModule(ThirdShareModule.class);

        setContentView(R.layout.activity_pet_health_rank);

        mPetBean = (PetBean) getIntent().getSerializableExtra("petBean");
        mSportRank = getIntent().getIntExtra("sportRank", 0);
        mSportStep = getIntent().getIntExtra("sportStep",0);
        // The extras must be read before initTitleBar, which hides or shows the share button from
        // mSportRank and mSportStep.
        mDate = getIntent().getLongExtra("date",0);

        initTitleBar();
        // initView must run before initPageDataLoader, because the loader takes the list,
        // pull-to-refresh and loading views, and the adapter returns the head item built here.
        initView();
        initPageDataLoader();
    }

    private void initPageDataLoader() {
        int pageSize = 10;
        // Page size is 10. The last argument is 5 on Wi-Fi and 2 otherwise, read once at creation.
        mPageDataLoader = new PageDataLoader<StepRankListBean>(mListView, true, pageSize, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<StepRankListBean> listener, boolean needCache, long pageNo, int pageNum, int pageSize) {
                // Cancelling first means a refresh that overlaps an earlier request leaves only
                // the newest one running.
                cancelController(mGetStepRankController);
                mGetStepRankController = HardwareController.getInstance().getStepRanks(getLoginAccount(), needCache, pageNum, pageSize,mDate, mPetBean.id,listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<StepRankListBean> listener, long pageNo, int pageNum, int pageSize) {
                cancelController(mGetStepRankController);
                // Later pages never ask for cached data, whatever the first page used.
                mGetStepRankController = HardwareController.getInstance().getStepRanks(getLoginAccount(), false, pageNum, pageSize,mDate, mPetBean.id,listener);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPageDataLoader.setDepositLoadingView(mLoadingView);
        mPageDataLoader.setDelegateLoadListener(getListener());

        // The adapter starts with null data and is created only after mPageDataLoader exists,
        // since its hasFootView calls into the loader.
        mAdapter = new RankListAdapter(null);
        mListView.setAdapter(mAdapter);
    }

    private void initView() {
        new LoadMoreView(getActivity()).setVisibility(View.GONE);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mListView = (RecyclerView)findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(this));

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull always skips the cache.
                loadFirstPageData(false);
            }
        });

        // Each getter reads the activity's fields when the header binds, so it shows whatever
        // values those fields hold at that moment.
        mSportRankHedItem = new SportRankHeadItem(getContext(), mListView) {
            @Override
            public Uri getPetIcon() {
                return mPetBean.getBigIconUri();
            }

            @Override
            public String getName() {
                return mPetBean.name;
            }

            @Override
            public long getSportRank() {
                return mSportRank;
            }

            @Override
            public String getSportStep() {
                // The step count is a long passed into the beibei_step format string.
                return String.format(PetStringUtil.getString(R.string.beibei_step), mSportStep);
            }
        };

    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.beibei_sport_rank));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Runs the same result step as onBackPressed, so the title-bar back button and the
                // system back key return the same result.
                checkRankChange();
                finish();
            }
        });

        // With both rank and step at zero there is nothing to share, so the right button is
        // removed.
        if (mSportRank == 0 && mSportStep == 0){
            mTitleBar.setRightViewIsGone();
        } else{
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
            mTitleBar.setRightViewOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The share button does nothing when no pet was passed in.
                    if (mPetBean != null){
                        share();
                    }
                }
            });
        }

    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads with cache only while the adapter is empty, so returning to a filled list does not
        // reload it.
        if (mAdapter.isDataEmpty()) {              //空数据第一次加载
            loadFirstPageData(true);
        }
    }

    private void checkNoData() {
        if (!mAdapter.getData().isEmpty()) {            //有数据请求完成
            mLoadingView.setLoading(false);
        } else {
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_899));
        }
    }


    private void loadFirstPageData(boolean needCache) {
        mPageDataLoader.loadFirstPageData(needCache);
    }

    private Listener<StepRankListBean> getListener() {
        return new Listener<StepRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, StepRankListBean result) {
                if (result != null) {
                    // A first-page load replaces the list; any other load appends.
                    if (mPageDataLoader.isLoadFirstData()) {
                        mAdapter.setData(result.ranks);
                    } else {
                        mAdapter.addDatas(result.ranks);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, StepRankListBean result) {
                if (result != null) {
                    if (mPageDataLoader.isLoadFirstData()) {
                        mAdapter.setData(result.ranks);
                    } else {
                        mAdapter.addDatas(result.ranks);
                    }

                    // Load-more stays on only while the page was non-empty and the adapter holds
                    // fewer rows than the server total. For example, with count 25 and 10 rows
                    // loaded, 10 < 25 keeps it on; a later empty page or 25 of 25 turns it off.
                    if (result.ranks != null && !result.ranks.isEmpty()
                            &&  mAdapter.getDataCount() < result.count) {
                        // The footer is refreshed only when the enabled state actually flips.
                        if (!mPageDataLoader.isLoadMoreEnabled()) {
                            mPageDataLoader.setLoadMoreEnabled(true);
                            mAdapter.updateHeaderAndFooter();
                        }

                        // If the first page filled fewer than pageSize rows but more exist (say 6
                        // of 25 with pageSize 10), the next page is fetched at once so the list is
                        // not left short.
                        if (mPageDataLoader.isLoadFirstData() && mAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                            mPageDataLoader.loadNextPageData();
                        }
                    }
                    else {
                        if (mPageDataLoader.isLoadMoreEnabled()) {
                            mPageDataLoader.setLoadMoreEnabled(false);
                            mAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Runs after the base completion handling; the no-data state appears only if
                // nothing was loaded by either cache or network.
                if (mAdapter.isDataEmpty()) {
                    mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_899));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // An empty list shows a full-page failure; a filled list keeps its rows and only
                // shows a toast.
                if (mAdapter.isDataEmpty()) {
                    mPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * 有排名时把排名作为返回结果
     */
    private void checkRankChange(){
        // The rank goes back as a long under the key "sportsRanks". With a rank of zero, setResult
        // is not called here.
        if (mSportRank > 0){
            Intent intent = new Intent();
            intent.putExtra("sportsRanks",mSportRank);
            setResult(RESULT_OK,intent);
        }
    }

    @Override
    public void onBackPressed() {
        checkRankChange();
        super.onBackPressed();
    }

    private void share(){
        String title = PetStringUtil.getString(R.string.pet_text_395);
        String dateStr = "";
        // A positive date is formatted with timeFormat6; otherwise the text uses the pet_text_624
        // resource.
        if (mDate > 0){
            dateStr = PetTimeUtils.timeFormat6(mDate);
        }else {
            dateStr = PetStringUtil.getString(R.string.pet_text_624);
        }
        String description = String.format(PetStringUtil.getString(R.string.pet_text_561),dateStr,mSportRank);
        String icon = mPetBean.getIcon();

        // The builder is created once and reused, but every platform's parameters are set again on
        // each share.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // All five share URLs share the same uid, date, account code and pet id; they differ only
        // in the SHARE_FROM constant for each platform.
        mThirdShareBuilder.setWeiboParams(description, WebUrlConfig.getHealthRankWebUrl(getLoginAccount().getUid(), mDate, getLoginAccount().getCode(), mPetBean.id,WebUrlConfig.SHARE_FROM_WEIBO), icon);
        mThirdShareBuilder.setQQParams(title, description, icon, WebUrlConfig.getHealthRankWebUrl(getLoginAccount().getUid(), mDate, getLoginAccount().getCode(), mPetBean.id,WebUrlConfig.SHARE_FROM_QQ));
        // Qzone gets a single-space title, and WeChat Moments below gets a single-space
        // description, while the other platforms get title and description as built above.
        mThirdShareBuilder.setQzoneParams(" ", description, icon, WebUrlConfig.getHealthRankWebUrl(getLoginAccount().getUid(), mDate, getLoginAccount().getCode(), mPetBean.id,WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, description, icon, WebUrlConfig.getHealthRankWebUrl(getLoginAccount().getUid(), mDate, getLoginAccount().getCode(), mPetBean.id,WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(description, " ", icon, WebUrlConfig.getHealthRankWebUrl(getLoginAccount().getUid(), mDate, getLoginAccount().getCode(), mPetBean.id,WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

        // A new panel is built for every share tap, and the field keeps only the latest one.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any rank request still running so its listener does not fire after release.
        cancelController(mGetStepRankController);

        if (mThirdSharePannel != null){
            // Only the most recently built panel is released.
            mThirdSharePannel.release();
        }
    }

    class RankListAdapter extends CommonRcvAdapter<StepRankBean> {

        protected RankListAdapter(List<StepRankBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<StepRankBean> onCreateItem(int viewType) {
            return new SportRankItem() {
                @Override
                public void onClickItem(StepRankBean model, int position) {
                    // Tapping a row opens that pet's space only when the pet's uid differs from
                    // the logged-in account's uid.
                    if (getLoginAccount().getUid() != model.pet.uid){
                        PetSpaceActivity.launch(getActivity(),model.pet.id,model.pet.uid,null);
                    }
                }
            };
        }

        @Override
        public AdapterFootItem onCreateFootItem() {

            // A new footer item is built each time the adapter asks for one.
            return new LoadMoreFootItem(getContext(), mListView);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the header instance built in initView rather than a new one.
            return mSportRankHedItem;
        }

        @Override
        public boolean hasHeadView() {
            // The header card appears only when the launching screen passed a positive rank.
            return mSportRank > 0;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, the list has rows, and a load is
            // running.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPageDataLoader.isLoadingData();
        }
    }
}

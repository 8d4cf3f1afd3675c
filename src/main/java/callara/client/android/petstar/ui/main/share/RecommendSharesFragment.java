/*
 * Builds the recommendation feed as a list of sections, each a MomentsRecomdBean made from one
 * GetRecommendPetList response. loadData cancels any earlier request, sends the last known
 * location scaled to integer microdegrees, and its listener fills the adapter from the cache
 * result and then from the network result, while the shared head item switches between loading,
 * no-data and failed states. initLoadData starts the first load and asks for a location fix, and a
 * fix that is not from the cache reloads the feed. RecommendAdapter turns each section tag into a
 * view type whose item opens a list or detail screen on click and logs a statistics event. The
 * head item also carries the ad banner, whose scrolling and release the fragment passes through
 * from its own lifecycle and public methods.
 */
package callara.client.android.petstar.ui.main.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.RecommondStarUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetRecommendPetList;
import callara.client.android.library.http.bean.MomentsRecomdBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.gift.GiftRankActivity;
import callara.client.android.petstar.ui.main.ShowFragment;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.shares.BoysAndGirlsActivity;
import callara.client.android.petstar.ui.shares.FindFriendsActivity;
import callara.client.android.petstar.ui.shares.FriendsLikePetsActivity;
import callara.client.android.petstar.ui.shares.LatestShareActivity;
import callara.client.android.petstar.ui.shares.NearPetsActivity;
import callara.client.android.petstar.ui.shares.NewComerPetsActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.shares.ShareRankActivity;
import callara.client.android.petstar.ui.shares.StarAndPetsActivity;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandBoysGirlsItem;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandCharmItem;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandCommonItem;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandHotLikeItem;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandStarPetItem;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tab page inside ShowFragment. getTitle supplies the tab label, and initLoadData is the hook
 * that starts the first request.
 */
public class RecommendSharesFragment extends PetstarFragment implements ShowFragment.ITitleFragment, ShowFragment.IInitLoadFragment {
    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;
    private RecommendAdapter mRecommendAdapter;
    /**
     * Set true in onStart and cleared only in onNext and onError. It stops initLoadData and
     * onSafeCheckData from starting a second load while one is in flight.
     */
    private boolean isRequesting;
    /**
     * The request most recently started. loadData cancels it before starting a new one, and
     * onSafeRelease cancels it when the fragment is released.
     */
    private Controller mLastGetDataController;
    /**
     * Set once by initLoadData. Until it is set, neither onSafeCheckData nor a location update
     * starts a load.
     */
    private boolean isInitedData;
    /**
     * A single instance built in initView and handed out by RecommendAdapter.onCreateHeadItem.
     * Every listener callback and fragment method reaches the banner and the loading view through
     * this field.
     */
    private ShareListAdapterHeadItem mShareListAdapterHeadItem;

    public static RecommendSharesFragment newInstance() {
        return new RecommendSharesFragment();
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registers LocationModule, the module that initLoadData later asks for a location fix.
        registerModule(LocationModule.class);
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moments_recommend, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Retries only after the first load has been started, when the list is still empty and no
        // request is running. An example is an initial request that failed and left no rows.
        if (isInitedData && mRecommendAdapter.isDataEmpty() && !isRequesting) {
            loadData(true);
        }
    }

    private void initView() {
        View view = getRootView();
        // Without a root view the hosting activity is finished and none of the view fields are
        // assigned.
        if (view == null) {
            getActivity().finish();
        } else {
            mRecyclerView = (FixedRecyclerView) view.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // No item animator is set, so replacing the whole list with setData redraws without
            // change animations.
            mRecyclerView.setItemAnimator(null);
            // Must be created before the adapter, because the adapter's onCreateHeadItem returns
            // this field rather than building its own head.
            mShareListAdapterHeadItem = new ShareListAdapterHeadItem(getContext(), mRecyclerView);


            // Starts with no rows. The first setRecommendList call fills it.
            mRecommendAdapter = new RecommendAdapter(null);
            mRecyclerView.setAdapter(mRecommendAdapter);

            mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
            mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull gesture reloads with needCache true, the same as the first load.
                    loadData(true);
                }
            });
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops the in-flight request so it does not keep running after release.
        cancelController(mLastGetDataController);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Null when initView returned early without building the views.
        if (mShareListAdapterHeadItem != null) {
            mShareListAdapterHeadItem.release();
        }
        // Lets the base fragment release the adapter and the items it created.
        releaseCommonAdapter(mRecommendAdapter);
    }

    public void jumpToListHead() {
        // Does nothing if initView has not assigned the list yet.
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Forwarded to the ad banner inside the head item. It is a no-op before the head item exists.
     */
    public void stopViewpagerScroll() {
        if (mShareListAdapterHeadItem != null) {
            mShareListAdapterHeadItem.stopScrollView();
        }
    }

    /**
     * Resumes the ad banner paging that stopViewpagerScroll paused.
     */
    public void startViewpagerScroll() {
        if (mShareListAdapterHeadItem != null) {
            mShareListAdapterHeadItem.starScrollView();
        }
    }


    /**
     * needCache is passed straight to ShareController. The listener can deliver a cached result
     * through onCacheComplete and then a network result through onNext, and each one replaces the
     * whole list.
     */
    private void loadData(boolean needCache) {
        // Cancelling first means only one request is tracked at a time, whether the load came from
        // pull-to-refresh, a retry click or a location update.
        cancelController(mLastGetDataController);
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        // When no location is known yet, a freshly constructed ClientLatLng supplies the default
        // coordinates that get sent.
        if (clientLatLng == null) {
            clientLatLng = new ClientLatLng();
        }
        // Longitude comes before latitude. Each is multiplied by 1e6 and truncated to a long, so
        // 116.3971285 becomes 116397128 and digits past the sixth decimal are dropped.
        mLastGetDataController = ShareController.getInstance().getRecommedPetList(getLoginAccount(), needCache, (long) (clientLatLng.longitude * 1e6), (long) (clientLatLng.latitude * 1e6),
                new Listener<GetRecommendPetList>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Every callback checks getActivity() first, so a response that arrives
                        // after the fragment is detached does not touch the views.
                        if (getActivity() != null) {
                            isRequesting = true;

                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        if (getActivity() != null) {
                            // The loading indicator is shown only when there are no rows to keep
                            // on screen. A refresh over existing rows leaves them visible.
                            if (mRecommendAdapter.isDataEmpty()) {
                                mShareListAdapterHeadItem.setLoading(true);
                            }

                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, GetRecommendPetList result) {
                        if (getActivity() != null) {
                            // Cached data is shown at once. It does not clear isRequesting,
                            // because the network result is still pending.
                            setRecommendList(result);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, GetRecommendPetList result) {
                        if (getActivity() != null) {
                            // Clears the request flag and ends the pull-to-refresh animation
                            // before the rows are replaced.
                            isRequesting = false;
                            mPullToRefreshView.setRefreshComplete();
                            setRecommendList(result);
                        }
                    }

                    // Builds the sections in a fixed order: a find-friend marker row, then star
                    // pets, latest, boys and girls, charm ranks, hot likes, newcomers, friends'
                    // likes and nearby pets. Null or empty lists are skipped, so a response
                    // holding only latest and nearPets gives three rows: marker, latest, nearby. A
                    // null result leaves the adapter unchanged.
                    private void setRecommendList(GetRecommendPetList result) {
                        if (result != null) {
                            List<MomentsRecomdBean> momentsRecomdBeans = new ArrayList<>();
                            // The marker row carries only the literal tag 5 and no data.
                            // getItemType maps tag 5 to the find-friend layout.
                            MomentsRecomdBean tagBean = new MomentsRecomdBean();
                            tagBean.tag = 5;
                            momentsRecomdBeans.add(tagBean);
                            if (result.starPets != null && !result.starPets.isEmpty()) {
                                MomentsRecomdBean bean = new MomentsRecomdBean();
                                bean.starPets = result.starPets;
                                bean.tag = MomentsRecomdBean.TYPE_STAR_AND_PETS;
                                // The display name is found by indexing TAG_NAMES with the type
                                // constant, so every type constant used here must be a valid index
                                // into that array.
                                bean.tagName = PetStringUtil.getString(MomentsRecomdBean.TAG_NAMES[MomentsRecomdBean.TYPE_STAR_AND_PETS]);
                                momentsRecomdBeans.add(bean);
                            }
                            if (result.latest!=null&&!result.latest.isEmpty()){
                                MomentsRecomdBean bean=new MomentsRecomdBean();
                                bean.shares=result.latest;
                                bean.tag=MomentsRecomdBean.TYPE_LATEST;
                                bean.tagName=PetStringUtil.getString(MomentsRecomdBean.TAG_NAMES[MomentsRecomdBean.TYPE_LATEST]);
                                momentsRecomdBeans.add(bean);
                            }
                            if (result.boysAndGirls!=null&&!result.boysAndGirls.isEmpty()){
                                MomentsRecomdBean bean=new MomentsRecomdBean();
                                bean.userBeans=result.boysAndGirls;
                                bean.tag=MomentsRecomdBean.TYPE_BOYS_GIRLS;
                                bean.tagName=PetStringUtil.getString(MomentsRecomdBean.TAG_NAMES[MomentsRecomdBean.TYPE_BOYS_GIRLS]);
                                momentsRecomdBeans.add(bean);
                            }
                            if (result.charmRanks!=null&&!result.charmRanks.isEmpty()){
                                MomentsRecomdBean bean=new MomentsRecomdBean();
                                bean.userBeans=result.charmRanks;
                                bean.tag=MomentsRecomdBean.TYPE_CHARM_LIST;
                                bean.tagName=PetStringUtil.getString(MomentsRecomdBean.TAG_NAMES[MomentsRecomdBean.TYPE_CHARM_LIST]);
                                momentsRecomdBeans.add(bean);
                            }
                            if (result.hotLikes != null && !result.hotLikes.isEmpty()) {
                                MomentsRecomdBean recommBean = new MomentsRecomdBean();
                                recommBean.shares = result.hotLikes;
                                recommBean.tag = MomentsRecomdBean.TYPE_HOT_LIKE_PETS;
                                recommBean.tagName = PetStringUtil.getString(MomentsRecomdBean.TAG_NAMES[MomentsRecomdBean.TYPE_HOT_LIKE_PETS]);
                                momentsRecomdBeans.add(recommBean);
                            }
                            if (result.newPets != null && !result.newPets.isEmpty()) {
                                MomentsRecomdBean recommBean = new MomentsRecomdBean();
                                recommBean.shares = result.newPets;
                                recommBean.tag = MomentsRecomdBean.TYPE_NEW_COMER_PETS;
                                recommBean.tagName = PetStringUtil.getString(MomentsRecomdBean.TAG_NAMES[MomentsRecomdBean.TYPE_NEW_COMER_PETS]);
                                momentsRecomdBeans.add(recommBean);
                            }
                            if (result.friendsLikes != null && !result.friendsLikes.isEmpty()) {
                                MomentsRecomdBean recommBean = new MomentsRecomdBean();
                                recommBean.shares = result.friendsLikes;
                                recommBean.tag = MomentsRecomdBean.TYPE_FRIENDS_LIKE_PETS;
                                recommBean.tagName = PetStringUtil.getString(MomentsRecomdBean.TAG_NAMES[MomentsRecomdBean.TYPE_FRIENDS_LIKE_PETS]);
                                momentsRecomdBeans.add(recommBean);
                            }
                            if (result.nearPets != null && !result.nearPets.isEmpty()) {
                                MomentsRecomdBean recommBean = new MomentsRecomdBean();
                                recommBean.shares = result.nearPets;
                                recommBean.tag = MomentsRecomdBean.TYPE_NEAR_PETS;
                                recommBean.tagName = PetStringUtil.getString(MomentsRecomdBean.TAG_NAMES[MomentsRecomdBean.TYPE_NEAR_PETS]);
                                momentsRecomdBeans.add(recommBean);
                            }
                            // Replaces the adapter's whole list rather than merging, so the
                            // network result overwrites the cached one.
                            mRecommendAdapter.setData(momentsRecomdBeans);
                        }
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        if (getActivity() != null) {
                            // Runs after data has been delivered. An empty list turns the head
                            // into a no-data message, otherwise the loading view is hidden.
                            if (mRecommendAdapter.isDataEmpty()) {
                                mShareListAdapterHeadItem.setNoDataView(PetStringUtil.getString(R.string.loading_no_data));
                            } else {
                                mShareListAdapterHeadItem.setLoading(false);
                            }
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        if (getActivity() != null) {
                            // Only onNext and onError clear isRequesting, so a failure also allows
                            // onSafeCheckData and initLoadData-style retries again.
                            isRequesting = false;
                            mPullToRefreshView.setRefreshFail();
                            // With no rows, the failure text goes into the head item, whose
                            // onClickLoadFailView retries. With rows already shown, a toast is
                            // used so the existing list stays.
                            if (mRecommendAdapter.isDataEmpty()) {
                                mShareListAdapterHeadItem.setLoadedFailed(error.getDetail());
                            } else {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }
                    }
                });
    }


    /**
     * View types returned by getItemType. The find-friend type has the same value, 5, as the
     * marker tag, but the two are compared separately.
     */
    private static final int LAYOUT_TYPE_STAR_PET = 0;
    private static final int LAYOUT_HOT_LIKES = 1;
    private static final int LAYOUT_TYPE_COMMON = 2;
    private static final int LAYOUT_TAG_FIND_FRIEND=5;
    private static final int LAYOUT_TAG_BOYS_GIRLS=4;
    private static final int LAYOUT_TAG_CHARM_LIST=6;

    private class RecommendAdapter extends CommonRcvAdapter<MomentsRecomdBean> {

        protected RecommendAdapter(List<MomentsRecomdBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, MomentsRecomdBean momentsRecomdBean) {
            int tag = momentsRecomdBean.tag;
            int temp = LAYOUT_TYPE_COMMON;
            if (tag == 5) {
                temp = LAYOUT_TAG_FIND_FRIEND;
            } else if (tag == MomentsRecomdBean.TYPE_STAR_AND_PETS) {
                temp = LAYOUT_TYPE_STAR_PET;
            } else if (tag == MomentsRecomdBean.TYPE_HOT_LIKE_PETS) {
                temp = LAYOUT_HOT_LIKES;
            }else if (tag==MomentsRecomdBean.TYPE_BOYS_GIRLS){
                temp=LAYOUT_TAG_BOYS_GIRLS;
            }else if (tag==MomentsRecomdBean.TYPE_CHARM_LIST){
                temp=LAYOUT_TAG_CHARM_LIST;
            }
            return temp;
        }

        @Override
        public boolean hasHeadView() {
            // Always reports a head view, which is the banner and loading item kept in
            // mShareListAdapterHeadItem.
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mShareListAdapterHeadItem;
        }

        @Override
        public AdapterItem<MomentsRecomdBean> onCreateItem(int itemViewType) {
            if (itemViewType == LAYOUT_TAG_FIND_FRIEND) {
                return new AdapterItem<MomentsRecomdBean>() {
                    private TextView tvFindFriend;

                    @Override
                    public int getLayoutResId() {
                        return R.layout.item_recommend_find_friend;
                    }

                    @Override
                    public void onBindViews(View root) {
                        super.onBindViews(root);
                        tvFindFriend = (TextView) root.findViewById(R.id.tv_find_friends);
                    }

                    @Override
                    public void onUpdateViews(MomentsRecomdBean model, int position) {
                        super.onUpdateViews(model, position);
                        Drawable searchDrawable = SkinManager.getInstance().getDrawableByName("skin_ic_search");
                        tvFindFriend.setTextColor(SkinManager.getInstance().getColor("skin_recommend_find", R.color.skin_recommend_find));
                        if (searchDrawable != null) {
                            tvFindFriend.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null);
                        }
                    }

                    @Override
                    public void onClickItem(MomentsRecomdBean model, int position) {
                        // The launch and the statistics event happen only when
                        // InterceptUtils.interceptAvatar() returns false.
                        if (!InterceptUtils.interceptAvatar()) {
                            FindFriendsActivity.launch(getActivity());
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12005));
                        }
                    }

                    @Override
                    public void onLongClickItem(MomentsRecomdBean model, int position) {

                    }
                };

            } else if (itemViewType == LAYOUT_TYPE_STAR_PET) {
                return new RecommandStarPetItem() {

                    @Override
                    public void onClickMore() {
                        StarAndPetsActivity.launch(getActivity());
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_RECOMMEND_STAR_HOT_MORE));
                    }

                    @Override
                    public void onClickIcon(MomentsRecomdBean model, int position) {
                        // position indexes the section's own starPets list. Positions outside it
                        // are ignored instead of throwing.
                        List<RecommondStarUserBean> starPets = model.starPets;
                        if (starPets != null && starPets.size() > position) {
                            UserBean userBean = starPets.get(position);
                            UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                             StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_RECOMMEND_STAR_HOT_LIST));
                        }

                    }
                };
            } else if (itemViewType == LAYOUT_HOT_LIKES) {
                return new RecommandHotLikeItem() {
                    @Override
                    public void onClickMore() {
                        ShareRankActivity.launch(getActivity());
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_RECOMMEND_HOT_LIKES_MORE));
                    }

                    @Override
                    public void onClickIcon(MomentsRecomdBean model, int position) {
                        List<ShareBean> shareBeanList = model.shares;
                        if (shareBeanList != null && shareBeanList.size() > position) {
                            ShareBean shareBean = shareBeanList.get(position);
                            // Opens the share detail with FLAG_ACTIVITY_SINGLE_TOP and logs the
                            // hot-likes list event only when position is inside the list.
                            ShareDetailActivity.launch(getActivity(), shareBean.id, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_RECOMMEND_HOT_LIKES_LIST));
                        }
                    }
                };
            }else if (itemViewType==LAYOUT_TAG_BOYS_GIRLS){
                return new RecommandBoysGirlsItem() {
                    @Override
                    public void onClickMore(MomentsRecomdBean model) {
                        // The event is logged before the list screen is launched. Icon clicks in
                        // this section open the user space without logging anything.
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.RECOMMEND_BOY_FIRL_SHARE));
                        BoysAndGirlsActivity.launch(getActivity());
                    }

                    @Override
                    public void onClickIcon(MomentsRecomdBean model, int position) {
                        List<UserBean> userBeanList=model.userBeans;
                        if (userBeanList!=null&&userBeanList.size()>position){
                            UserBean userBean=userBeanList.get(position);
                            UserSpaceActivity.launch(getActivity(),userBean.uid,userBean);
                        }
                    }
                };
            }else if (itemViewType==LAYOUT_TAG_CHARM_LIST){
                return new RecommandCharmItem() {

                    @Override
                    public void onClickMore(MomentsRecomdBean model) {
                        // The "more" action of the charm section opens the gift rank screen.
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.RECOMMEND_CHARM_SHARE));
                        GiftRankActivity.launch(getActivity());
                    }

                    @Override
                    public void onClickIcon(MomentsRecomdBean model, int position) {
                        List<UserBean> userBeanList=model.userBeans;
                        if (userBeanList!=null&&userBeanList.size()>position){
                            UserBean userBean=userBeanList.get(position);
                            UserSpaceActivity.launch(getActivity(),userBean.uid,userBean);
                        }
                    }

                };
            } else if (itemViewType == LAYOUT_TYPE_COMMON) {
                return new RecommandCommonItem() {
                    @Override
                    public void onClickMore(MomentsRecomdBean model) {
                        // Dispatches the "more" action on the section tag. A tag with no case does
                        // nothing.
                        switch (model.tag) {
                            case MomentsRecomdBean.TYPE_HOT_LIKE_PETS:
                                ShareRankActivity.launch(getActivity());
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_RECOMMEND_HOT_LIKES_MORE));
                                break;
                            case MomentsRecomdBean.TYPE_NEW_COMER_PETS:
                                NewComerPetsActivity.launch(getActivity());
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_RECOMMEND_NEW_COMER_PETS_MORE));
                                break;
                            case MomentsRecomdBean.TYPE_FRIENDS_LIKE_PETS:
                                FriendsLikePetsActivity.launch(getActivity());
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_RECOMMEND_FRIENDS_LIKE_MORE));
                                break;
                            case MomentsRecomdBean.TYPE_NEAR_PETS:
                                NearPetsActivity.launch(getActivity());
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_RECOMMEND_NEAR_PETS_MORE));
                                break;
                            case MomentsRecomdBean.TYPE_LATEST:
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.RECOMMEND_NEW_SHARE));
                                LatestShareActivity.launch(getActivity());
                                break;
                        }
                    }

                    @Override
                    public void onClickIcon(MomentsRecomdBean model, int position) {
                        List<ShareBean> shareBeanList = model.shares;
                        // Icon positions outside the section's shares list are ignored.
                        if (shareBeanList != null && shareBeanList.size() > position) {
                            ShareBean shareBean = shareBeanList.get(position);
                            ShareDetailActivity.launch(getActivity(), shareBean.id, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // The statistics event is derived from the section tag, so each common
                            // section reports its own list event.
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.getMomentRecommendListEvent(model.tag)));
                        }
                    }
                };
            }
            return null;
        }
    }


    /**
     * The list head combines the ad banner (the content layout) with the loading, no-data and
     * failure views supplied by WithLoadingViewHeadItem.
     */
    private class ShareListAdapterHeadItem extends WithLoadingViewHeadItem {
        private AdsView mAdsView;

        public ShareListAdapterHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getContentLayoutResId() {
            return R.layout.adview_item;
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            mAdsView = (AdsView) root.findViewById(R.id.ad_view);

        }

        @Override
        public void onSetViews() {
            super.onSetViews();
            // Loads the recommendation ads. A click logs the ad id under "type". openType 1 opens
            // redirectUrl in the in-app web view with content as its title argument. openType 2
            // runs redirectUrl as a command. openType 3 starts a link intent only when some
            // activity can handle it, otherwise it shows a toast. Any other openType is logged and
            // nothing else happens.
            mAdsView.loadData(AdBean.ADS_TYPE_SHOW_RECOMMEND, true, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", adBean.id);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.SHARE_RECOMMEND_BANNER, params));
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        new YourPetCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                        if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
                            startActivity(intent);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
                        }

                    }
                }
            });
        }

        @Override
        public void onClickLoadFailView() {
            // Retrying from the failure view reloads with needCache true.
            loadData(true);
        }

        @Override
        public int getLoadingViewHeight() {
            // Sizes the loading view from the list's measured height converted to dp, so it fills
            // the visible list. Before layout the measured height is 0.
            return ScreenUtils.px2dp(getContext(), mRecyclerView.getMeasuredHeight());
        }

        public void starScrollView() {
            // mAdsView is assigned only in onBindViews, so these pass-through methods are no-ops
            // until the head has been bound.
            if (mAdsView != null) {
                mAdsView.startViewpagerScroll();
            }
        }

        public void stopScrollView() {
            if (mAdsView != null) {
                mAdsView.stopViewpagerScroll();
            }
        }

        public void release() {
            if (mAdsView != null) {
                mAdsView.release();
            }
        }
    }

    @Override
    public String getTitle() {
        return PetStringUtil.getString(R.string.pet_text_834);
    }

    @Override
    public void initLoadData() {
        // Runs at most once. isInitedData is set before the load so that a location fix arriving
        // later can trigger a reload.
        if (!isRequesting && !isInitedData) {
            isInitedData = true;
            loadData(true);
            // Asks for a location while the first load is already running with the last stored
            // coordinates.
            getLocationModule().getClientLocation(false, false, false, false);
        }

    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        super.onGetClientLocation(clientLatLng, isCache);
        // Only a non-cached fix after the first load reloads. loadData cancels the earlier
        // request, so the new coordinates replace it, and needCache false is passed this time.
        if (isInitedData) {
            if (!isCache) {
                loadData(false);
            }
        }
    }
    /**
     * Rebinds every row, and rebinding re-reads the skin resources used by the find-friend item.
     */
    public void onSkinChange() {
        if (mRecommendAdapter != null) {
            mRecommendAdapter.notifyDataSetChanged();
        }
    }

}

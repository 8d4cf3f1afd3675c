/*
 * Shows a paged list of comments fetched for the logged-in account, filtered by a category the
 * user picks from a dropdown under the title. A PageDataLoader issues requests through
 * UserController.getUserComments using the current filter code in mCurrentType. One listener puts
 * the results into ReviewsListAdapter: it replaces the rows on a first-page load and appends them
 * on later pages. Each new request first cancels the controller kept in mLastController, so only
 * the newest request is tracked. The adapter maps each comment's type to one of three row layouts,
 * and tapping a row or avatar opens the matching detail or profile screen.
 */
package callara.client.android.petstar.ui.message;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserAdoptCommentBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserExpertHelpCommentBean;
import callara.client.android.library.bean.UserMateCommentBean;
import callara.client.android.library.bean.UserMomentsPostCommentBean;
import callara.client.android.library.bean.UserNewsCommentBean;
import callara.client.android.library.bean.UserPartyCommentBean;
import callara.client.android.library.bean.UserShareReviewBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetUserCommentsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.message.adapteritem.CommentMessageCommonItem;
import callara.client.android.petstar.ui.message.adapteritem.CommentMessageReviewExpertHelpItem;
import callara.client.android.petstar.ui.message.adapteritem.CommentMessageReviewItem;
import callara.client.android.petstar.ui.moments.MomentsPostReviewDetailActivity;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.party.PartyDetailDebateAcivity;
import callara.client.android.petstar.ui.party.PartyDetailVoteAcivity;
import callara.client.android.petstar.ui.party.PartyTextDetailAcivity;
import callara.client.android.petstar.ui.party.PartyWeeklyDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpReviewDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertSpaceActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

/**
 * onSafeCreate builds the views, the loader and the adapter. onSafeCheckData starts a cached
 * first-page load only when the list is empty and no load is running. onSafeRelease cancels
 * whatever request is still pending.
 */
public class CommentMessagesActivity extends PetstarActivity {

    /**
     * Both page callbacks read mCurrentType when a request is made. Changing the filter before
     * calling loadFirstPageData therefore makes the new request use the new filter.
     */
    private PageDataLoader<GetUserCommentsBean> mCommentsPageDataLoader;

    private RecyclerView mRecyclerView;
    private ReviewsListAdapter mReviewAdapter;

    private TitleBar mTitleBar;
    private ImageView mTitleRightImageView;
    /**
     * Popup width in pixels, taken from 120dp in onSafeCreate. It is used both for the menu's
     * layout width and for centering the menu under the arrow.
     */
    private int mPopupWidth;

    /**
     * Filter code sent with each request. The menu sets it to 0, 1, 4, 7, 6 or 5, and 0 is the
     * "all" choice the title starts with.
     */
    private int mCurrentType = 0;

    /**
     * Kept so it can be cancelled before the next request and when the screen is released.
     */
    private Controller mLastController;

    /**
     * Stays null until the menu is first opened, which is why onBackPressed checks it for null.
     */
    private DroppyMenuPopup mDroppyMenuPopup;

    /**
     * Does nothing when from is null.
     */
    public static void launch(Activity from) {
        if (from != null) {
            Intent intent = new Intent(from, CommentMessagesActivity.class);
            from.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_message_user_share_reviews);

        initTitleBar();
        mPopupWidth = ScreenUtils.dp2px(getContext(), 120);

        mRecyclerView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // Removes the default item animations, so replacing or appending rows redraws them without
        // animating.
        mRecyclerView.setItemAnimator(null);

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        PullToRefreshView mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A manual refresh passes needCache false, so cached results are not applied for
                // this load.
                mCommentsPageDataLoader.loadFirstPageData(false);
            }
        });
        // The last constructor argument is 5 when Wi-Fi is connected and 2 otherwise.
        mCommentsPageDataLoader = new PageDataLoader<GetUserCommentsBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserCommentsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels any earlier request, for example one still running for the previous
                // filter, before the new one is stored in its place.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserComments(getLoginAccount(), needCache, mCurrentType, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserCommentsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always ask without cache, whatever the first page used.
                mLastController = UserController.getInstance().getUserComments(getLoginAccount(), false, mCurrentType, pageNextNo, pageSize, listener);
            }
        };
        mCommentsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mCommentsPageDataLoader.setDepositLoadingView(loadingView);
        // Page results and errors reach the UI through this listener.
        mCommentsPageDataLoader.setDelegateLoadListener(getGetUserCommentsListener());
        // Starts with no data, so the first onSafeCheckData sees an empty list and triggers the
        // initial load.
        mReviewAdapter = new ReviewsListAdapter(null);
        mRecyclerView.setAdapter(mReviewAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // This guard stops a second load from starting when rows are already shown or a request is
        // still in flight.
        if (mReviewAdapter.isDataEmpty() && !mCommentsPageDataLoader.isLoadingData()) {
            mCommentsPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    /**
     * Each callback checks isLoadFirstData to decide whether a result replaces the list or extends
     * it.
     */
    private Listener<GetUserCommentsBean> getGetUserCommentsListener() {
        return new Listener<GetUserCommentsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserCommentsBean result) {
                // Cached data is applied only when it is non-empty. It replaces the rows on a
                // first-page load and is appended otherwise. Unlike onNext, result itself is not
                // checked for null here.
                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    if (mCommentsPageDataLoader.isLoadFirstData()) {
                        mReviewAdapter.setData(result.reviewList);
                    } else {
                        mReviewAdapter.addDatas(result.reviewList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetUserCommentsBean result) {
                if (result != null) {
                    // On a first-page load even an empty list replaces the adapter data, which
                    // clears the rows of a previous filter. Later pages change the list only when
                    // they bring rows.
                    if (result.reviewList != null && (mCommentsPageDataLoader.isLoadFirstData() || !result.reviewList.isEmpty())) {
                        if (mCommentsPageDataLoader.isLoadFirstData()) {
                            mReviewAdapter.setData(result.reviewList);
                        } else {
                            mReviewAdapter.addDatas(result.reviewList);
                        }
                    }
                    // Load-more stays on while the page returned rows and fewer rows are held than
                    // the total in result.count. With count 45 it is on at 20 and 40 rows, and at
                    // 45 rows the else branch turns it off.
                    if (result.reviewList != null && !result.reviewList.isEmpty() && mReviewAdapter.getDataCount() < result.count) {
                        if (!mCommentsPageDataLoader.isLoadMoreEnabled()) {
                            mCommentsPageDataLoader.setLoadMoreEnabled(true);
                            // hasFootView depends on isLoadMoreEnabled, so the header and footer
                            // are refreshed each time the flag flips.
                            mReviewAdapter.updateHeaderAndFooter();
                        }
                        // If the first page filled fewer rows than a page holds while the server
                        // reports more, the next page is fetched at once. With page size 20, 8
                        // rows and count 30, a second request follows straight away.
                        if (mCommentsPageDataLoader.isLoadFirstData() && mReviewAdapter.getDataCount() < mCommentsPageDataLoader.getPageSize()) {
                            mCommentsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // A null or empty list, or reaching result.count, ends paging.
                        if (mCommentsPageDataLoader.isLoadMoreEnabled()) {
                            mCommentsPageDataLoader.setLoadMoreEnabled(false);
                            mReviewAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Skips UI changes once getActivity returns null.
                if (getActivity() != null) {
                    if (mReviewAdapter.isDataEmpty()) {
                        // The no-data message appears only after the load completes and only when
                        // nothing is shown.
                        mCommentsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(callara.client.android.petstar.R.string.pet_text_1136));
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the full-screen failure state is shown. With rows already listed,
                // a toast reports the error and keeps the list.
                if (mReviewAdapter.isDataEmpty()) {
                    mCommentsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * The title text opens the filter menu, and the arrow image beside it serves as the menu's
     * anchor and rotates with it.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
        mTitleBar.setTitleRightImageView(R.drawable.arrow_down_icon);
        mTitleRightImageView = mTitleBar.getTitleRightImageView();
        mTitleBar.setTitleViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                showPopWindow();
            }
        });
        // The left view acts as back, and the click listener below calls finish; the right view is
        // hidden.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a new menu on every call. The arrow turns from 0 to 180 degrees over 150 ms when the
     * menu opens and turns back when it is dismissed.
     */
    private void showPopWindow() {
        ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 0f, 180f).setDuration(150).start();

        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(getActivity(), mTitleRightImageView);

        droppyBuilder.triggerOnAnchorClick(false);
        // Six entries are added in this order with padded separators between them. The click
        // callback handles ids 0 to 5, one for each entry.
        droppyBuilder.addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.all), "#ffffff", 14))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.pet_text_981), "#ffffff", 14))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.my_poster_moment_post), "#ffffff", 14))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.party_activity), "#ffffff", 14))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.pet_text_1286), "#ffffff", 14))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.my_poster_expert_help_title), "#ffffff", 14));

        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {

            @Override
            public void call(View v, int id) {
                // Every branch works the same way: if the choice differs from the current filter,
                // it scrolls to the top, sets mCurrentType, retitles the bar, clears the rows and
                // reloads the first page with cache allowed. Choosing the current filter again
                // does nothing.
                if (id == 0) {
                    if (mCurrentType != 0) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = 0;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
                        mReviewAdapter.clearDatas();
                        mCommentsPageDataLoader.loadFirstPageData(true);
                    }
                } else if (id == 1) {
                    if (mCurrentType != 1) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = 1;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_981));
                        mReviewAdapter.clearDatas();
                        mCommentsPageDataLoader.loadFirstPageData(true);
                    }
                } else if (id == 2) {
                    // Menu ids and filter codes match only for ids 0 and 1. Id 2 sends 4, id 3
                    // sends 7, id 4 sends 6 and id 5 sends 5.
                    if (mCurrentType != 4) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = 4;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.my_poster_moment_post));
                        mReviewAdapter.clearDatas();
                        mCommentsPageDataLoader.loadFirstPageData(true);
                    }
                } else if (id == 3) {
                    if (mCurrentType != 7) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = 7;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.party_activity));
                        mReviewAdapter.clearDatas();
                        mCommentsPageDataLoader.loadFirstPageData(true);
                    }
                } else if (id == 4) {
                    if (mCurrentType != 6) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = 6;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1286));
                        mReviewAdapter.clearDatas();
                        mCommentsPageDataLoader.loadFirstPageData(true);
                    }
                } else if (id == 5) {
                    if (mCurrentType != 5) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = 5;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.my_poster_expert_help_title));
                        mReviewAdapter.clearDatas();
                        mCommentsPageDataLoader.loadFirstPageData(true);
                    }
                }
            }
        });

        // The dismiss listener rotates the arrow back, however the menu is closed.
        mDroppyMenuPopup = droppyBuilder.build();
        mDroppyMenuPopup.setDismissListener(new DroppyMenuPopup.DismissListener() {
            @Override
            public void onDismiss() {
                ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 180f, 0f).setDuration(150).start();
            }
        });
        View popupView = mDroppyMenuPopup.getMenuView();
        popupView.setLayoutParams(new ViewGroup.LayoutParams(mPopupWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        popupView.setBackgroundResource(R.drawable.middle_popup_bg);
        // The horizontal offset centers the menu under the arrow. For a 360 px menu and a 48 px
        // arrow it is -(360 - 48) / 2 = -156. The arrow's measured width is used, so it must
        // already be laid out.
        mDroppyMenuPopup.show(0, ScreenUtils.dp2px(getContext(), 15), 0, 0, -(mPopupWidth - mTitleRightImageView.getMeasuredWidth()) / 2, 0);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first, and only a second press leaves the screen.
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Rows come from UserCommentBean. The footer depends on the loader's state, which is why the
     * listener calls updateHeaderAndFooter after changing it.
     */
    private class ReviewsListAdapter extends CommonRcvAdapter<UserCommentBean> {

        protected ReviewsListAdapter(List<UserCommentBean> data) {
            super(data);
        }

        /**
         * Comment types 1, 2 and 3 use row type 0, types 4, 6 and 7 use row type 1, and type 5
         * uses row type 2. Any other type falls back to the base class.
         */
        @Override
        public int getItemType(int position, UserCommentBean userCommentBean) {
            if (userCommentBean.type == 1
                    || userCommentBean.type == 2
                    || userCommentBean.type == 3) {
                return 0;
            } else if (userCommentBean.type == 4
                    || userCommentBean.type == 6
                    || userCommentBean.type == 7) {
                return 1;
            } else if (userCommentBean.type == 5) {
                return 2;
            }
            return super.getItemType(position, userCommentBean);
        }

        @Override
        public AdapterItem<UserCommentBean> onCreateItem(int type) {
            // Row type 0 covers share, adopt and mate comments (types 1 to 3). Each opens its
            // detail screen scrolled to the review, with the comment's user passed along.
            if (type == 0) {
                return new CommentMessageCommonItem() {

                    @Override
                    public void onClickUser(UserCommentBean model) {
                        UserBean user = model.user;
                        if (user != null) {
                            UserSpaceActivity.launch(getActivity(), user.uid, user);
                        }
                    }

                    @Override
                    public void onClickItem(UserCommentBean model, int position) {
                        // Item taps are ignored when InterceptUtils.interceptAvatar returns true
                        // or the comment has no user.
                        if (!InterceptUtils.interceptAvatar()) {
                            UserBean user = model.user;
                            if (user != null) {
                                if (model.type == 1) {
                                    UserShareReviewBean shareReview = model.getUserShareReviewBean();
                                    if (shareReview != null) {
                                        ShareBean share = new ShareBean();
                                        share.id = shareReview.shareId;
                                        share.user = user;
                                        // Only the share id, the user and the review id reach the
                                        // launch.
                                        ShareDetailActivity.launchToCommentUser(getActivity(), share.id, user, shareReview.reviewId);
                                    }
                                } else if (model.type == 2) {
                                    UserAdoptCommentBean adoptReview = model.getUserAdoptCommentBean();
                                    if (adoptReview != null) {
                                        AdoptDetailActivity.launchToCommentUser(getActivity(), adoptReview.adoptId, user, adoptReview.reviewId);
                                    }
                                } else if (model.type == 3) {
                                    UserMateCommentBean mateReview = model.getUserMateCommentBean();
                                    if (mateReview != null) {
                                        MateDetailActivity.launchToCommentUser(getActivity(), mateReview.mateId, user, mateReview.reviewId);
                                    }
                                }
                            }
                        }
                    }
                };
            } else if (type == 1) {
                // Row type 1 covers moments, news and party comments. The icon opens the
                // commenter's space.
                return new CommentMessageReviewItem() {

                    @Override
                    public void onClickIcon(UserCommentBean model) {
                        UserBean user = model.user;
                        if (user != null) {
                            UserSpaceActivity.launch(getActivity(), user.uid, user);
                        }
                    }

                    @Override
                    public void onClickItem(UserCommentBean model, int position) {
                        // Type 4 opens the post review detail. Type 6 opens a news screen chosen
                        // by showType 1, 2 or 3. Type 7 opens a party screen chosen by
                        // activityType. Any other showType or activityType opens nothing.
                        if (model.type == 4) {
                            UserMomentsPostCommentBean mate = model.getUserMomentsPostCommentBean();
                            if (mate != null) {
                                MomentsPostReviewDetailActivity.launch(getActivity(), mate.circleId, mate.postId, mate.reviewId, true, false);
                            }
                        } else if (model.type == 6) {
                            UserNewsCommentBean news = model.getUserNewsCommentBean();
                            if (news != null) {
                                if(news.showType == 1){
                                    NewsDetailActivity.launch(getActivity(),news.newsId,false);
                                }else if(news.showType ==2){
                                    NewsImageTextActivity.launch(getActivity(),news.newsId,false);
                                }else if(news.showType == 3){
                                    NewsVideoDetailActivity.launch(getActivity(),news.newsId,false);
                                }

                            }
                        }  else if (model.type == 7) {
                            UserPartyCommentBean userPartyCommentBean = model.getUserPartyCommentBean();
                            if (userPartyCommentBean != null) {
                                // Only activity types 1, 3, 4 and 5 lead to a screen.
                                if(userPartyCommentBean.activityType == 1){
                                    PartyWeeklyDetailActivity.launch(getActivity(), userPartyCommentBean.activityId);
                                }else if(userPartyCommentBean.activityType == 3){
                                    PartyTextDetailAcivity.launch(getActivity(), userPartyCommentBean.activityId);
                                }else if(userPartyCommentBean.activityType == 4){
                                    PartyDetailVoteAcivity.launch(getActivity(), userPartyCommentBean.activityId);
                                }else if(userPartyCommentBean.activityType == 5){
                                    PartyDetailDebateAcivity.launch(getActivity(), userPartyCommentBean.activityId);
                                }
                            }
                        }
                    }
                };
            } else if (type == 2) {
                // Row type 2 is for expert-help comments (type 5).
                return new CommentMessageReviewExpertHelpItem() {

                    @Override
                    public void onClickIcon(UserCommentBean model) {
                        UserBean user = model.user;
                        if (user != null) {
                            UserExpertHelpCommentBean expertHelpCommentBean = model.getUserExpertHelpCommentBean();
                            // The icon opens the expert space when the help comment marks the
                            // commenter as an expert. Otherwise, including when the help bean is
                            // null, it opens the ordinary user space.
                            if (expertHelpCommentBean != null  && expertHelpCommentBean.isExpert()) {
                                ExpertSpaceActivity.launch(getActivity(), user.uid);
                            } else {
                                UserSpaceActivity.launch(getActivity(), user.uid, user);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(UserCommentBean model, int position) {
                        UserExpertHelpCommentBean expertHelpCommentBean = model.getUserExpertHelpCommentBean();
                        if (expertHelpCommentBean != null) {
                            // Opens the help review detail using the help id and the review id.
                            ExpertHelpReviewDetailActivity.launch(getActivity(), expertHelpCommentBean.helpId, expertHelpCommentBean.reviewId, true, false);
                        }
                    }
                };
            }
            // Returns null for any row type other than 0, 1 or 2.
            return null;
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is on, at least one row exists and a load is
            // running. It is hidden on an empty list even while the first page loads.
            return mCommentsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mCommentsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer item is created with the shared RecyclerView.
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }
}

/*
 * Shows one share as the head row of a review list and keeps it current. A share id from the
 * intent is required. A bean passed in is drawn at once, then loadShareDetail fetches the share,
 * and only on success does the PageDataLoader fetch review pages through ShareController into
 * ReviewsAdapter. Likes, reviews, deletions and follow changes come back as EventBus events, whose
 * handlers patch mShareBean and the adapter in place instead of reloading. The one CommentInputBar
 * is re-aimed by swapping in a new ReviewInputBarChangeListener, which carries the reply target
 * and is reset to a plain review after each send or hide.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.party.SharePartyDetailAcivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.shares.adapteritem.ShareDetailItem;
import callara.client.android.petstar.ui.shares.adapteritem.ShareReviewItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import callara.client.android.library.exception.HttpExceptionFilter;

/**
 * One share with its likes and reviews. The share is shown at once from the bean handed in (if
 * any) and then loaded again; reviews page under it. One likes, reviews and replies here, and the
 * author deletes the share or a review. Opened to comment, the input bar opens at once; opened to
 * answer a user, it is aimed at that user.
 */
public class ShareDetailActivity extends PetstarActivity {

    /**
     * Page size handed to the loader; mReviewsListener compares each page's count with
     * getPageSize() to decide whether more pages may exist.
     */
    private static final int REVIEW_PAGE_SIZE = 20;

    /**
     * Id read from the intent. Every request, event filter and draft key uses it, and onSafeCreate
     * finishes the activity when it is not positive.
     */
    private long mShareId;
    /**
     * Null until a bean is passed in or the detail loads. It is set back to null when a load fails
     * with nothing shown or the share is gone, so event handlers and the input bar check it before
     * acting.
     */
    private ShareBean mShareBean;
    /**
     * Taken from the launch extras; when true, the input bar opens after create.
     */
    private boolean mIsToComment;
    /**
     * Reply target passed by launchToCommentUser and read once after create.
     * ReviewInputBarChangeListener has its own mAtUser field, which shadows this one inside that
     * class.
     */
    private UserBean mAtUser;

    private TitleBar mTitleBar;
    private RecyclerView mReviewListView;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Head row of the adapter, drawn from mShareBean; the loader also uses it as the place to show
     * its loading state, and it shows the error text when the share fails to load.
     */
    private ShareDetailItem mShareDetailItem;
    private ReviewsAdapter mReviewsAdapter;
    private PageDataLoader<GetShareReviewsBean> mReviewsPageDataLoader;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;

    /**
     * Kept so that each new request cancels the one tracked before it, and so that onSafeRelease
     * can cancel both.
     */
    private Controller mGetDetailController;
    private Controller mGetReviewsController;

    /**
     * The builder is reused and refilled by every share() call. The panel it builds is kept so
     * that the back key and onSafeRelease can reach it.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Every launch variant puts the id under "shareId"; these keys must match the ones
     * onSafeCreate reads.
     */
    public static void launch(Activity activity, long shareId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareDetailActivity.class).putExtra("shareId", shareId));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    public static void launch(Activity activity, long shareId, int flags) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareDetailActivity.class).putExtra("shareId", shareId)
                    .addFlags(flags));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Passing the bean lets the share draw before the network answers.
     */
    public static void launch(Activity activity, long shareId, ShareBean share) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareDetailActivity.class).putExtra("shareId", shareId)
                    .putExtra("share", share));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * With isToComment true, the input bar opens for a plain review once the screen is created.
     */
    public static void launchToComment(Activity activity, long shareId, ShareBean share, boolean isToComment) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareDetailActivity.class).putExtra("shareId", shareId)
                    .putExtra("share", share).putExtra("isToComment", isToComment));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Opens the share with the input bar aimed at user, as an answer to the review reviewId.
     */
    public static void launchToCommentUser(Activity activity, long shareId, UserBean user, long reviewId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareDetailActivity.class).putExtra("shareId", shareId)
                    .putExtra("atUser", user).putExtra("reviewId", reviewId).putExtra("isToComment", true));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra gives -1, so a missing or non-positive id ends the activity before any
        // view is built.
        mShareId = getIntent().getLongExtra("shareId", -1);
        if (mShareId <= 0) {
            finish();
            return;
        }
        // Both casts yield null when the extra is absent, which the later code treats as "no bean"
        // and "no reply target".
        mShareBean = (ShareBean) getIntent().getSerializableExtra("share");
        mIsToComment = getIntent().getBooleanExtra("isToComment", false);
        mAtUser = (UserBean) getIntent().getSerializableExtra("atUser");
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_share_detail);
        // The views are built here, before onSafePostCreate uses the header item and the input
        // bar.
        initTitleBar();
        initInputViews();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease; every handler below is declared to
        // run on the main thread.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // Draws the passed-in bean now, without waiting for the detail request.
        if (mShareBean != null) {
            mShareDetailItem.onUpdateViews();
        }
        // The bar is opened from a runnable handed to runOnUiThread with 300 as the second
        // argument, not inline during create.
        if (mIsToComment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAtUser != null) {
                        // A scroll position of 0 keeps the list still, because
                        // ReviewInputBarChangeListener only scrolls for positions above 0.
                        replyTo(mAtUser, 0);
                    } else {
                        mCommentInputBar.showInputKeyBoard();
                    }
                }
            }, 300);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Reloads only when no review is shown and no page is loading, so coming back to a filled
        // list keeps its contents; the cache is allowed on this path.
        if (mReviewsAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            loadShareDetail(true);
        }
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        // Video in the header stops when the screen leaves the foreground.
        mShareDetailItem.mShareView.stopPlayVideo();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Unregisters first so that no event handler touches views while the requests are
        // cancelled and the views are released.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mGetDetailController);
        cancelController(mGetReviewsController);
        mShareDetailItem.mShareView.release();
        mCommentInputBar.release();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released in destroy, after the views were released in onSafeRelease.
        releaseCommonAdapter(mReviewsAdapter);
    }

    @Override
    public void finish() {
        // The exit animation mirrors the slide-in used by every launch method.
        super.finish();
        overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onBackPressed() {
        // Back first lets the input bar close its keyboard or panel, then closes an open share
        // panel, and only then leaves the screen.
        if (mCommentInputBar.onBackKeyDown()) {
            return;
        }
        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null
                && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
            return;
        }
        super.onBackPressed();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.share_detail_title));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        // The more button stays hidden until the header item calls onShowMoreBar.
        mTitleBar.setRightViewIsGone();
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showActionMenu();
            }
        });
        mTitleBar.setTitleViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Tapping the title jumps back to the share at the top of the list.
                mReviewListView.scrollToPosition(0);
            }
        });
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // The mask covers the list while the bar is open. Any touch on it closes the bar and is
        // consumed, so the list below never receives it.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // The same 500 limit is checked again in onInputMessage.
        mCommentInputBar.setMaxLength(500);
        // Starts aimed at no user; -1 means the listener never scrolls.
        mCommentInputBar.init(new ReviewInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
    }

    private void initView() {
        mReviewListView = (RecyclerView) findViewById(R.id.recycler_view);
        mReviewListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, rows inserted and removed by the event handlers change without
        // animation.
        mReviewListView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh skips the cache for both the share and its first review page.
                loadShareDetail(false);
            }
        });

        mShareDetailItem = new ShareDetailItem(getContext(), mReviewListView) {
            @Override
            public ShareBean getShareBean() {
                return mShareBean;
            }

            @Override
            public Activity getActivity() {
                return ShareDetailActivity.this.getActivity();
            }

            @Override
            public void onClickContent(ShareBean shareBean) {
                if (shareBean.isVideo()) {
                    VideoSharePreviewActivity.launch(getActivity(), shareBean);
                } else {
                    ShowImagesActivity.launch(getActivity(), shareBean.getBigImageUrl(getContext()));
                }
            }

            @Override
            public void onClickPlay(ShareBean shareBean) {
                VideoSharePreviewActivity.launch(getActivity(), shareBean);
            }

            @Override
            public void onHideMoreBar() {
                mTitleBar.setRightViewIsGone();
            }

            @Override
            public void onShowMoreBar() {
                mTitleBar.setRightViewIsVisible();
            }

            @Override
            public void onClickLike(ShareBean shareBean) {
                // Like and unlike pass no listener. The count and the like list here change only
                // in the ShareLikeEvent and ShareUnLikeEvent handlers below.
                ShareController.getInstance().likeShare(getLoginAccount(), shareBean, null);
            }

            @Override
            public void onClickUnLike(ShareBean shareBean) {
                ShareController.getInstance().unlikeShare(getLoginAccount(), shareBean, null);
            }

            @Override
            public void onClickComment(ShareBean shareBean) {
                // Nothing happens when InterceptUtils.interceptAvatar() returns true.
                if (!InterceptUtils.interceptAvatar()) {
                    // Re-initialised so that a tap on comment always makes a plain review, even if
                    // the bar was last aimed at a user.
                    mCommentInputBar.init(new ReviewInputBarChangeListener(null, -1),
                            PetStringUtil.getString(R.string.pet_text_805));
                    mCommentInputBar.showInputKeyBoard();
                }
            }

            @Override
            public void onClickThirdShare(ShareBean shareBean) {
                share(shareBean);
            }

            @Override
            public void onClickShareParty(PartyBean activity) {
                SharePartyDetailAcivity.launch(getActivity(), activity.id, activity);
            }

            @Override
            public void onClickShareTitleBar(ShareBean shareBean) {
                UserSpaceActivity.launch(getActivity(), shareBean.user.uid, shareBean.user);
            }

            @Override
            public void onClickShareTitleBarSpecialAttention(ShareBean shareBean) {
                UserController.getInstance().specialAdd(getLoginAccount(), shareBean.user, mErrorToastListener);
            }

            @Override
            public void onClickShareTitleBarAttention(ShareBean shareBean) {
                // Either kind of follow turns the button into an unfollow, which runs without the
                // interceptAvatar check. A new follow must pass that check first.
                if (shareBean.isAttention() || shareBean.isSpecialAttention()) {
                    UserController.getInstance().delFriend(getLoginAccount(), shareBean.user, mErrorToastListener);
                } else if (!InterceptUtils.interceptAvatar()) {
                    UserController.getInstance().addFriend(getLoginAccount(), shareBean.user, shareBean.pet, mErrorToastListener);
                }
            }

            @Override
            public void onClickShareTitleBarPet(ShareBean shareBean) {
                // Shares without a pet open nothing.
                if (shareBean.pet != null) {
                    PetSpaceActivity.launch(getActivity(), shareBean.pet.id, shareBean.user.uid, shareBean.user);
                }
            }

            @Override
            public void onClickLoadFailView() {
                loadShareDetail(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };

        // The last argument is 5 on Wi-Fi and 2 otherwise; it is fixed once, when the loader is
        // built.
        mReviewsPageDataLoader = new PageDataLoader<GetShareReviewsBean>(mReviewListView, true, REVIEW_PAGE_SIZE,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetShareReviewsBean> listener, boolean needCache,
                                               long pageNextNo, int pageNum, int pageSize) {
                // The previous reviews request is cancelled before the next one starts, so
                // mGetReviewsController tracks at most one.
                cancelController(mGetReviewsController);
                mGetReviewsController = ShareController.getInstance().getShareReviews(getLoginAccount(), needCache,
                        mShareId, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetShareReviewsBean> listener, long pageNextNo,
                                              int pageNum, int pageSize) {
                cancelController(mGetReviewsController);
                // Later pages always go to the network and never use the cache.
                mGetReviewsController = ShareController.getInstance().getShareReviews(getLoginAccount(), false,
                        mShareId, pageNum, pageSize, listener);
            }
        };
        // The loader shows its loading state in the header item, ends the pull-to-refresh, and
        // passes results on to mReviewsListener.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mShareDetailItem);
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mReviewsPageDataLoader.setDelegateLoadListener(mReviewsListener);

        // The adapter starts with null data; rows arrive through mReviewsListener and the event
        // handlers.
        mReviewsAdapter = new ReviewsAdapter(null);
        mReviewListView.setAdapter(mReviewsAdapter);
    }

    /**
     * Loads the share and then its first page of reviews. A share that is gone (or any error
     * with nothing shown) replaces the page with the error.
     */
    private void loadShareDetail(final boolean needCache) {
        // Only the newest detail request is kept in mGetDetailController.
        cancelController(mGetDetailController);
        mGetDetailController = ShareController.getInstance().getShareDetail(getLoginAccount(), needCache, mShareId,
                new Listener<ShareBean>() {
                    @Override
                    public void onCacheFail(Controller controller) {
                        // No cached share and no bean passed in, so the header shows the loader's
                        // loading state.
                        if (mShareBean == null) {
                            mReviewsPageDataLoader.setUILoading();
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, ShareBean result) {
                        // A cache hit draws the share, but reviews wait for the fresh result in
                        // onNext.
                        mShareBean = result;
                        mShareDetailItem.onUpdateViews();
                    }

                    @Override
                    public void onNext(Controller controller, ShareBean result) {
                        mShareBean = result;
                        mShareDetailItem.onUpdateViews();
                        // Reviews are chained after the fresh share, so they never load for a
                        // share that failed. needCache passes through: true on first load, false
                        // on refresh.
                        mReviewsPageDataLoader.loadFirstPageData(needCache);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mPullToRefreshView.setRefreshFail();
                        // A network error while refreshing a shown share gives a toast, and the
                        // reviews still load from cache. The NOT_FIND_SHARE code, or any error
                        // with no share yet, clears the share and its reviews and shows the error
                        // in the header.
                        if (mShareBean == null || error.getCode() == HttpExceptionFilter.NOT_FIND_SHARE) {
                            mShareBean = null;
                            mShareDetailItem.onUpdateViews();
                            mReviewsAdapter.clearDatas();
                            mShareDetailItem.setLoadedFailed(error.getDetail());
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                            mReviewsPageDataLoader.loadFirstPageData(true);
                        }
                    }
                });
    }

    private Listener<GetShareReviewsBean> mReviewsListener = new Listener<GetShareReviewsBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetShareReviewsBean result) {
            // Cached reviews replace the list only when there are some, so an empty cache never
            // wipes rows already shown.
            if (result.reviews != null && !result.reviews.isEmpty()) {
                mReviewsAdapter.setData(result.reviews);
            }
        }

        @Override
        public void onNext(Controller controller, GetShareReviewsBean result) {
            // The first page replaces the list, even when it is null; later pages append only when
            // they are non-null.
            if (mReviewsPageDataLoader.isLoadFirstData()) {
                mReviewsAdapter.setData(result.reviews);
            } else if (result.reviews != null) {
                mReviewsAdapter.addDatas(result.reviews);
            }
            // A full page means there may be more.
            boolean hasMore = result.reviews != null && result.reviews.size() >= mReviewsPageDataLoader.getPageSize();
            // With a page size of 20, a page of 20 keeps load-more on, while a page of 7 or a null
            // page turns it off. The header and footer refresh only when the flag actually flips.
            if (mReviewsPageDataLoader.isLoadMoreEnabled() != hasMore) {
                mReviewsPageDataLoader.setLoadMoreEnabled(hasMore);
                mReviewsAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With no reviews shown, no toast is raised.
            if (!mReviewsAdapter.isDataEmpty()) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Shared by calls whose success needs no handling here; it only shows the error text.
     */
    private Listener<Boolean> mErrorToastListener = new Listener<Boolean>() {
        @Override
        public void onError(Controller controller, ClientException error) {
            ToastUtils.show(getContext(), error.getDetail());
        }
    };

    /**
     * The author may delete the share; anyone else may report it. Both may pass it on.
     */
    private void showActionMenu() {
        // The menu needs a loaded share with an author, because isOwner and every action read
        // them.
        if (mShareBean == null || mShareBean.user == null) {
            return;
        }
        // Ownership is decided once, when the menu opens, by comparing the author's uid with the
        // logged-in uid.
        final boolean isOwner = mShareBean.user.uid == getLoginAccount().getUid();
        // Button index 0 is always share. Index 1 is delete for the owner and report for anyone
        // else, matching isOwner.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_981),
                        PetStringUtil.getString(isOwner ? R.string.pet_text_48 : R.string.pet_text_742))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            share(mShareBean);
                        } else if (isOwner) {
                            deleteShare();
                        } else {
                            ReportActivity.launch(getActivity(), mShareBean.id, ReportActivity.REPORT_SHARE);
                        }
                    }
                }).show();
    }

    private void deleteShare() {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.share_delete_tip),
                PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.cancel),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // finish() runs right after the request is sent, not when it answers. The
                        // result toasts therefore use the application context, which outlives this
                        // activity.
                        ShareController.getInstance().deleteShare(getLoginAccount(), mShareBean, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1156));
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(BaseApplication.app, error.getDetail());
                            }
                        });
                        finish();
                    }
                }, null);
    }

    private void deleteReview(final ShareReviewBean review) {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553),
                PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.cancel),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The row is not removed here; it goes away when the ShareDelReviewEvent
                        // handler sees the deletion.
                        ShareController.getInstance().deleteShareReview(getLoginAccount(), mShareBean, review, mErrorToastListener);
                    }
                }, null);
    }

    /**
     * Aims the input bar at user; scrollPosition is the adapter row to keep in view (or 0).
     */
    private void replyTo(UserBean user, int scrollPosition) {
        // No reply is started when InterceptUtils.interceptAvatar() returns true.
        if (InterceptUtils.interceptAvatar()) {
            return;
        }
        // The hint is the receive_format string filled with the target's nickname.
        mCommentInputBar.init(new ReviewInputBarChangeListener(user, scrollPosition),
                String.format(PetStringUtil.getString(R.string.receive_format), user.nickName));
        mCommentInputBar.showInputKeyBoard();
    }

    private void share(ShareBean shareBean) {
        if (shareBean == null || shareBean.user == null) {
            return;
        }
        // Builds one title and one content line, then fills the parameters for each target from
        // them.
        String imageUrl = shareBean.getImageUrl();
        String title = String.format(PetStringUtil.getString(shareBean.isVideo()
                ? R.string.third_share_share_user_video : R.string.third_share_share_user_photo), shareBean.user.nickName);
        String content;
        // An activity titled "Walk" with content "hi" gives "#Walk#hi"; with null content it gives
        // "#Walk#".
        if (shareBean.activity != null && !TextUtils.isEmpty(shareBean.activity.title)) {
            content = "#" + shareBean.activity.title + "#" + (shareBean.content == null ? "" : shareBean.content);
        } else if (!TextUtils.isEmpty(shareBean.content)) {
            content = shareBean.content;
        } else {
            content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }
        String weiboContent = content;
        // The Weibo text replaces the default community line with a photo or video line; the other
        // targets keep the default content.
        if (weiboContent.equals(PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community))) {
            weiboContent = PetStringUtil.getString(shareBean.isImage() ? R.string.third_share_share_photo : R.string.third_share_share_video);
        }
        // The builder is created once and reused. A new panel is built on every call and replaces
        // the stored one.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(weiboContent,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    private boolean isThisShare(ShareBean share) {
        // Compares with mShareId, not mShareBean.id, so the match works even before the bean
        // loads.
        return share != null && share.id == mShareId;
    }

    private boolean isAuthor(UserBean user) {
        // False until a share with an author is loaded, so the follow events are ignored before
        // that.
        return mShareBean != null && mShareBean.user != null && user != null && mShareBean.user.uid == user.uid;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        // Ignores events for other shares, events with no share loaded, and events after the
        // activity is destroyed.
        if (isDestroyedActivity() || mShareBean == null || !isThisShare(event.share)) {
            return;
        }
        // Only a share that is not yet liked changes, so a repeated event does not count twice.
        // The viewer is put at the front of the like list.
        if (!mShareBean.isLike()) {
            mShareBean.isLike = 1;
            mShareBean.likeNum += 1;
            if (mShareBean.likes == null) {
                mShareBean.likes = new LinkedList<>();
            }
            mShareBean.likes.addFirst(getLoginAccount().makeUserBean());
            mShareDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareUnLikeEvent event) {
        if (isDestroyedActivity() || mShareBean == null || !isThisShare(event.share)) {
            return;
        }
        // Unlike always clears the flag and keeps the count at 0 or above. The loop walks backward
        // so that removing an entry does not skip the one after it, and it removes every entry
        // with the viewer's uid.
        mShareBean.isLike = 0;
        mShareBean.likeNum = Math.max(0, mShareBean.likeNum - 1);
        if (mShareBean.likes != null) {
            for (int i = mShareBean.likes.size() - 1; i >= 0; i--) {
                if (mShareBean.likes.get(i).uid == getLoginAccount().getUid()) {
                    mShareBean.likes.remove(i);
                }
            }
        }
        mShareDetailItem.onUpdateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (isDestroyedActivity() || mShareBean == null || !isThisShare(event.share)) {
            return;
        }
        // The new review goes to data row 0, just under the share, and the count goes up by one.
        mShareBean.reviewNum += 1;
        mShareDetailItem.onUpdateViews();
        mReviewsAdapter.insertData(0, event.review);
        mReviewsPageDataLoader.setUILoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (isDestroyedActivity() || mShareBean == null || !isThisShare(event.share)) {
            return;
        }
        // The count stays at 0 or above. Only the first row with a matching id is removed; if no
        // row matches, the list is left as it is.
        mShareBean.reviewNum = Math.max(0, mShareBean.reviewNum - 1);
        mShareDetailItem.onUpdateViews();
        List<ShareReviewBean> reviews = mReviewsAdapter.getData();
        for (int i = 0; i < reviews.size(); i++) {
            if (reviews.get(i).id == event.review.id) {
                mReviewsAdapter.removeData(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (!isDestroyedActivity() && isAuthor(event.user)) {
            // Follow events only matter when the followed user is this share's author.
            mShareBean.setAttention(true);
            mShareDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (!isDestroyedActivity() && isAuthor(event.user)) {
            mShareBean.setAttention(false);
            mShareDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (!isDestroyedActivity() && isAuthor(event.user)) {
            mShareBean.setSpecialAttention(true);
            mShareDetailItem.onUpdateViews();
        }
    }

    /**
     * The share item is always the head row, so each review row sits one adapter position after
     * its data index.
     */
    private class ReviewsAdapter extends CommonRcvAdapter<ShareReviewBean> {

        protected ReviewsAdapter(List<ShareReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mShareDetailItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, there are rows, and a page is loading.
            return mReviewsPageDataLoader != null && mReviewsPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mReviewListView);
        }

        @Override
        public AdapterItem<ShareReviewBean> onCreateItem(int type) {
            return new ShareReviewItem() {
                @Override
                public void onClickAtUser(ShareReviewBean model, int position, UserBean atUser) {
                    UserSpaceActivity.launch(getActivity(), atUser.uid, atUser);
                }

                @Override
                public void onClickUser(ShareReviewBean model, int position, UserBean user) {
                    if (user != null) {
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }
                }

                @Override
                public void onClickReview(ShareReviewBean model, int position, UserBean user) {
                    // Adds one to position to account for the head row, then uses it as the row to
                    // keep in view while replying.
                    replyTo(user, position + 1);
                }

                @Override
                public void onLongClickItem(final ShareReviewBean model, int position) {
                    // The review's author and the share's author may delete it; everyone may copy it.
                    boolean canDelete = mShareBean != null && model.user != null
                            && (model.user.uid == getLoginAccount().getUid()
                                    || (mShareBean.user != null && mShareBean.user.uid == getLoginAccount().getUid()));
                    // Copy is always at index 0, so any other index can only be the delete entry,
                    // which is shown only when canDelete is true.
                    String[] items = canDelete
                            ? new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)}
                            : new String[]{PetStringUtil.getString(R.string.pet_text_475)};
                    new YourPetDialogBuilder(getActivity()).items(items).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            if (which == 0) {
                                Helper.setPrimaryClip(BaseApplication.app, model.content);
                            } else {
                                deleteReview(model);
                            }
                        }
                    }).show();
                }
            };
        }
    }

    /**
     * Sends a review, or an answer to atUser when one is set (type 2), and moves the mask with
     * the bar. The review appears through ShareReviewEvent.
     */
    private class ReviewInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        /**
         * The reply target for this listener; it is null for a plain review.
         */
        private final UserBean mAtUser;
        /**
         * The adapter row to scroll to when the bar opens; 0 or -1 means no scroll.
         */
        private final int mScrollPosition;

        ReviewInputBarChangeListener(UserBean atUser, int scrollPosition) {
            mAtUser = atUser;
            mScrollPosition = scrollPosition;
        }

        @Override
        public void onInputMessage(CharSequence content) {
            // A review needs a loaded share and text that is not blank after trimming; otherwise
            // the input is ignored.
            if (mShareBean == null || TextUtils.isEmpty(content.toString().trim())) {
                return;
            }
            // The same limit as setMaxLength(500), checked again here, with a toast instead of a
            // silent cut.
            if (content.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            // Type 1 is a plain review and type 2 is a reply to mAtUser. Only errors are handled
            // here.
            ShareController.getInstance().reviewShare(getLoginAccount(), mShareBean, mAtUser == null ? 1 : 2,
                    mAtUser, content.toString(), new Listener<IdBean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
            // The bar is reset to a plain review before it hides, so opening it again is not still
            // a reply.
            mCommentInputBar.init(new ReviewInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
            mCommentInputBar.hideAll();
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // Keeps the row being answered in view while the keyboard is up.
                if (mScrollPosition > 0) {
                    mReviewListView.scrollToPosition(mScrollPosition);
                }
                // The mask is made visible before the fade from 0.15 to 1 starts, so it takes
                // touches right away.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
                mInputMaskView.setVisibility(View.VISIBLE);
                animator.start();
            } else {
                // Hiding also resets the target, so a reply dropped by closing the bar becomes a
                // plain review next time.
                mCommentInputBar.init(new ReviewInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The mask stays visible and keeps taking touches until the fade-out ends.
                        mInputMaskView.setVisibility(View.GONE);
                    }
                });
                animator.start();
            }
        }

        @Override
        public String getSaveKey() {
            // Each draft is kept per share and target, with 0 for a plain review. For example,
            // share 42 with a reply to uid 7 gives "share_42_7".
            return "share_" + mShareId + "_" + (mAtUser == null ? 0 : mAtUser.uid);
        }
    }
}

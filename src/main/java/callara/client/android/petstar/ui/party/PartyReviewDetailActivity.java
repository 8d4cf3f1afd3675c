/*
 * Shows one party review in a header with its replies as a paged list below, and lets the user
 * answer either one. loadReview fetches the review into mReviewBean and redraws ReviewHeadItem;
 * only a network result (onNext) then starts the first replies page, so replies always follow the
 * review, and pull-to-refresh or a tap on the header's failure view reruns the same chain. The
 * CommentInputBar is always bound to a ReplyInputBarChangeListener whose target is either the
 * review (null reply) or one reply; replyTo switches the target, and each send or hide of the bar
 * switches it back to the review.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPartyReviewReptyListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.party.adapteritem.PartyLayerReviewReplyItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

/**
 * One review of a vote or debate party with all its replies (the party's list shows two), where
 * one answers the review or a reply.
 */
public class PartyReviewDetailActivity extends PetstarActivity {

    private long mPartyId;
    private int mPartyType;
    private long mReviewId;
    /**
     * The ids come from the intent; mReviewBean stays null until the first review result arrives,
     * and it gates replying.
     */
    private PartyReviewBean mReviewBean;

    private RecyclerView mRecyclerView;
    private ReviewHeadItem mHeadItem;
    private RepliesAdapter mAdapter;
    private PageDataLoader<GetPartyReviewReptyListBean> mPageDataLoader;
    private CommentInputBar mCommentInputBar;
    private Controller mReviewController;
    /**
     * Review and replies requests are held apart, so loading one never cancels the other.
     */
    private Controller mRepliesController;

    /**
     * Does nothing when activity or review is null; only review.id is passed on, and the review
     * itself is fetched again on this screen.
     */
    public static void launch(Activity activity, long partyId, int partyType, PartyReviewBean review) {
        if (activity != null && review != null) {
            activity.startActivity(new Intent(activity, PartyReviewDetailActivity.class).putExtra("partyId", partyId)
                    .putExtra("partyType", partyType).putExtra("reviewId", review.id));
            // Slides the new screen in while the caller stays still; finish plays the reverse.
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mPartyId = getIntent().getLongExtra("partyId", -1);
        mPartyType = getIntent().getIntExtra("partyType", 0);
        mReviewId = getIntent().getLongExtra("reviewId", -1);
        // A missing id reads as -1, so an id that is absent or not positive closes the screen
        // before the layout is set.
        if (mPartyId <= 0 || mReviewId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.party_layer_detail_activity);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.party_review_detail_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        // The mask shows while the input is open (see onInputShowStatusChange); a touch on it
        // closes the input and is consumed, so the list below does not react.
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // 500 matches the length check in onInputMessage.
        mCommentInputBar.setMaxLength(500);
        // The bar starts out answering the review itself.
        mCommentInputBar.init(new ReplyInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_805));

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the review, and the review's onNext then reloads the replies.
                loadReview();
            }
        });

        // The header must exist before the loader, which shows its loading state in it, and before
        // the adapter, which returns this same instance.
        mHeadItem = new ReviewHeadItem(getContext(), mRecyclerView);
        // Pages hold 20 replies; the last argument is 5 on Wi-Fi and 2 otherwise.
        mPageDataLoader = new PageDataLoader<GetPartyReviewReptyListBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewReptyListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mRepliesController);
                // The replies are asked for by the review's id.
                mRepliesController = PartyController.getInstance().getPartyReviewReptyList(getLoginAccount(), needCache,
                        mReviewId, mPartyType, pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewReptyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mRepliesController);
                // Next pages pass needCache false along with the pageNextNo the loader hands in.
                mRepliesController = PartyController.getInstance().getPartyReviewReptyList(getLoginAccount(), false,
                        mReviewId, mPartyType, pageNextNo, pageNum, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // All replies results go to mRepliesListener.
        mPageDataLoader.setDelegateLoadListener(mRepliesListener);
        mAdapter = new RepliesAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The first load starts after creation and begins with the review, not the replies.
        loadReview();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Both requests are cancelled and the input bar is released when the screen is released.
        cancelController(mReviewController);
        cancelController(mRepliesController);
        mCommentInputBar.release();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the input bar first; when it reports true, the screen stays open.
        if (mCommentInputBar.onBackKeyDown()) {
            return;
        }
        super.onBackPressed();
    }

    private void loadReview() {
        // Only the latest review request is kept; a new one cancels the previous one.
        cancelController(mReviewController);
        mReviewController = PartyController.getInstance().getPartyReviewInfo(getLoginAccount(), mReviewId, mPartyType, mPartyId,
                new Listener<PartyReviewBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, PartyReviewBean result) {
                        // A cached review fills the header but does not load replies; they wait
                        // for the network result.
                        mReviewBean = result;
                        mHeadItem.onUpdateViews();
                    }

                    @Override
                    public void onNext(Controller controller, PartyReviewBean result) {
                        mReviewBean = result;
                        mHeadItem.onUpdateViews();
                        // Every fresh review result reloads page one of the replies without cache,
                        // which is how refresh reaches the replies.
                        mPageDataLoader.loadFirstPageData(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // Before any review is shown, the header shows the failure, and tapping it
                        // calls loadReview again; once a review is shown, the error is only a
                        // toast.
                        if (mReviewBean == null) {
                            mHeadItem.setLoadedFailed(error.getDetail());
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }
                });
    }

    private Listener<GetPartyReviewReptyListBean> mRepliesListener = new Listener<GetPartyReviewReptyListBean>() {
        @Override
        public void onNext(Controller controller, GetPartyReviewReptyListBean result) {
            // Page one replaces the replies, and later pages are appended.
            if (mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.replyList);
            } else {
                mAdapter.addDatas(result.replyList);
            }
            // There is no total count here: more pages are assumed while the last page was
            // non-empty, so after a short last page one more request is still made, and its empty
            // page ends load-more.
            boolean hasMore = result.replyList != null && !result.replyList.isEmpty();
            if (mPageDataLoader.isLoadMoreEnabled() != hasMore) {
                mPageDataLoader.setLoadMoreEnabled(hasMore);
                mAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // Replies errors are only toasts; the header keeps its own failure state for the
            // review.
            ToastUtils.show(getContext(), error.getDetail());
        }
    };

    private void replyTo(PartyReviewReplyBean reply) {
        // Nothing happens when InterceptUtils.interceptAvatar() returns true or the review has not
        // loaded yet.
        if (InterceptUtils.interceptAvatar() || mReviewBean == null) {
            return;
        }
        // A null reply means answering the review, so the review's author is the one addressed.
        UserBean atUser = reply != null ? reply.user : mReviewBean.user;
        // Re-initialising the bar binds it to a listener for this target and sets the prompt to
        // the addressed user's nick name, or to an empty name when that user is missing.
        mCommentInputBar.init(new ReplyInputBarChangeListener(reply),
                String.format(PetStringUtil.getString(R.string.receive_format), atUser == null ? "" : atUser.nickName));
        mCommentInputBar.showInputKeyBoard();
    }

    /**
     * Header that shows mReviewBean; its loading and failure states come from
     * WithLoadingViewHeadItem and are driven by the page loader and by loadReview.
     */
    private class ReviewHeadItem extends WithLoadingViewHeadItem {
        private UserAvatarView iconView;
        private TextView nameView;
        private TextView layerView;
        private TextView timeView;
        private TextView contentView;

        ReviewHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getContentLayoutResId() {
            return R.layout.party_review_detail_head;
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            iconView = (UserAvatarView) root.findViewById(R.id.icon);
            nameView = (TextView) root.findViewById(R.id.name);
            layerView = (TextView) root.findViewById(R.id.layer);
            timeView = (TextView) root.findViewById(R.id.time);
            contentView = (TextView) root.findViewById(R.id.content);
        }

        @Override
        public void onSetViews() {
            super.onSetViews();
            iconView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The avatar opens the author's space only once the review and its user are
                    // known.
                    if (mReviewBean != null && mReviewBean.user != null) {
                        UserSpaceActivity.launch(getActivity(), mReviewBean.user.uid, mReviewBean.user);
                    }
                }
            });
            contentView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Tapping the review text answers the review itself.
                    replyTo(null);
                }
            });
        }

        @Override
        public void onUpdateViews() {
            super.onUpdateViews();
            // Called by the review listener before any review exists as well as during binding, so
            // it must return early with no review.
            if (mReviewBean == null) {
                return;
            }
            if (mReviewBean.user != null) {
                iconView.setImageURI(mReviewBean.user.getBigIconUri(), mReviewBean.user.isAuthFlag(), mReviewBean.user.isAuthFlagSpecial());
                nameView.setText(mReviewBean.user.nickName);
            }
            // The layer text is the review's cell followed by a fixed string resource.
            layerView.setText(mReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
            timeView.setText(PetTimeUtils.timeFormat(mReviewBean.reviewTime));
            contentView.setText(mReviewBean.content);
        }

        @Override
        public int getLoadingViewHeight() {
            return 200;
        }

        @Override
        public void onClickLoadFailView() {
            loadReview();
        }
    }

    private class RepliesAdapter extends CommonRcvAdapter<PartyReviewReplyBean> {
        RepliesAdapter() {
            super(null);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the shared mHeadItem, so loadReview and the loader update the same header
            // the list shows.
            return mHeadItem;
        }

        @Override
        public boolean hasFootView() {
            // Same rule as the weekly list: the footer shows only while a further page loads below
            // existing replies.
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<PartyReviewReplyBean> onCreateItem(int type) {
            return new PartyLayerReviewReplyItem() {
                @Override
                public boolean isLastItem() {
                    // True for the last reply in the data, e.g. position 9 of 10 replies.
                    return position == getDataCount() - 1;
                }

                @Override
                public void onClickUser(PartyReviewReplyBean model, UserBean userBean) {
                    // A missing user is ignored.
                    if (userBean != null) {
                        UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                    }
                }

                @Override
                public void onClickItem(PartyReviewReplyBean model, int position) {
                    // Tapping a reply answers that reply's author.
                    replyTo(model);
                }
            };
        }
    }

    /**
     * Answers the review (type 1) or one of its replies (type 2).
     */
    private class ReplyInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        /**
         * The reply being answered; null means the review.
         */
        private final PartyReviewReplyBean mReply;

        ReplyInputBarChangeListener(PartyReviewReplyBean reply) {
            mReply = reply;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            final String content = msg.toString();
            // Blank or whitespace-only text is dropped, and so is any text while the review is not
            // loaded.
            if (TextUtils.isEmpty(content.trim()) || mReviewBean == null) {
                return;
            }
            // Text over 500 characters is refused with a toast and left in the bar.
            if (content.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            final UserBean atUser = mReply != null ? mReply.user : mReviewBean.user;
            // Sends type 2 with the reply's id when answering a reply, else type 1 with reply id
            // 0; the addressed uid is 0 when that user is missing.
            PartyController.getInstance().reply(getLoginAccount(), mPartyId, mPartyType, mReviewId, mReply != null ? 2 : 1,
                    atUser == null ? 0 : atUser.uid, mReply != null ? mReply.id : 0, content, new Listener<IdBean>() {
                        @Override
                        public void onNext(Controller controller, IdBean result) {
                            // On success the reply is added locally instead of reloading: it gets
                            // the server's new id, the logged-in user's bean, the addressed user
                            // and the current time, and is appended after the loaded replies.
                            PartyReviewReplyBean bean = new PartyReviewReplyBean();
                            bean.id = result.id;
                            bean.user = getLoginAccount().makeUserBean();
                            bean.atUser = atUser;
                            bean.content = content;
                            bean.replyTime = System.currentTimeMillis();
                            mAdapter.addData(bean);
                            // The new reply is counted on the review as well.
                            mReviewBean.replyCount++;
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
            // The bar is reset to the review and closed right after sending, before the server
            // answers, so the reply target never outlives one send.
            mCommentInputBar.init(new ReplyInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_805));
            mCommentInputBar.hideAll();
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // The touch mask shows exactly while the input is shown.
            findViewById(R.id.input_mask).setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (!isShow) {
                // Closing the input drops any reply target, so the next open answers the review.
                mCommentInputBar.init(new ReplyInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_805));
            }
        }

        @Override
        public String getSaveKey() {
            // The key joins party, review and answered reply; e.g. party 12 and review 34 give
            // "12_34_0" when answering the review and "12_34_56" when answering reply 56.
            return mPartyId + "_" + mReviewId + "_" + (mReply == null ? 0 : mReply.id);
        }
    }
}

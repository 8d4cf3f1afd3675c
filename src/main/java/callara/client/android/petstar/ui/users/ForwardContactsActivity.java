/*
 * Lists the users the logged-in account follows, page by page, and lets one be picked as the
 * target of a forwarded chat message. A PageDataLoader calls the two page callbacks, which request
 * the account's follow list and report to mDataListener; toUsers flattens each page to plain users
 * for UsersAdapter. Tapping a row opens a confirmation dialog, and confirming sets RESULT_OK with
 * the chosen user and the message id and closes the screen; tapping the avatar opens the user's
 * space instead. Leaving any other way sets no result.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.MessageContactUserItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks whom to forward a chat message to among the users one follows. After a confirmation
 * that shows the message, the result carries the chosen "user" and the "messageModelId" given.
 */
public class ForwardContactsActivity extends PetstarActivity {

    /**
     * Read from the launch intent, -1 when absent, and handed back unchanged in the result so the
     * caller knows which message to forward.
     */
    private long mMessageModelId;
    /**
     * Used as the dialog body; null when the caller passed none.
     */
    private String mMessage;
    private RecyclerView mRecyclerView;
    private UsersAdapter mAdapter;
    private PageDataLoader<GetUserAttentionsBean> mPageDataLoader;
    private Controller mLastController;

    /**
     * These extra keys must match the ones onSafeCreate reads.
     */
    public static void launchForResult(Activity activity, int requestCode, long messageModelId, String message) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ForwardContactsActivity.class)
                    .putExtra("messageModelId", messageModelId).putExtra("message", message), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mMessageModelId = getIntent().getLongExtra("messageModelId", -1);
        mMessage = getIntent().getStringExtra("message");
        setContentView(R.layout.activity_black_user);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.forward_contacts_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // The last argument is 5 on Wi-Fi and 2 otherwise, read once at creation.
        mPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false, 40,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // The first page passes needCache through, so a load started by onSafeCheckData
                // may show cached follows first; the list is always the logged-in account's own,
                // by its uid.
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), needCache, false, false,
                        getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages never use the cache.
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), false, false, false,
                        getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
            }
        };
        // The loader gets both the loading view and the pull-to-refresh view before
        // mDataListener's UI state calls can run.
        mPageDataLoader.setDepositLoadingView((LoadingView) findViewById(R.id.loadingView));
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDelegateLoadListener(mDataListener);

        mAdapter = new UsersAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and nothing is loading, allowing the cache.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    /**
     * Never returns null: a null list gives an empty one, and null entries or entries without a
     * user are dropped, so [a, null, b with no user] yields [a.user].
     */
    private static List<UserBean> toUsers(List<AttentionUserBean> attentions) {
        List<UserBean> users = new ArrayList<>();
        if (attentions != null) {
            for (AttentionUserBean attention : attentions) {
                if (attention != null && attention.user != null) {
                    users.add(attention.user);
                }
            }
        }
        return users;
    }

    private Listener<GetUserAttentionsBean> mDataListener = new Listener<GetUserAttentionsBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetUserAttentionsBean result) {
            // Cached data is used only for the first page and only when it holds follows, so an
            // empty cache does not clear the screen.
            if (result != null && mPageDataLoader.isLoadFirstData() && result.attentions != null && !result.attentions.isEmpty()) {
                mAdapter.setData(toUsers(result.attentions));
            }
        }

        @Override
        public void onNext(Controller controller, GetUserAttentionsBean result) {
            // A null answer leaves the rows and the paging state unchanged.
            if (result == null) {
                return;
            }
            if (mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(toUsers(result.attentions));
            } else {
                mAdapter.addDatas(toUsers(result.attentions));
            }
            // Compares the users shown, after toUsers has dropped empty entries, with the server
            // count; an empty page always ends paging.
            boolean hasMore = result.attentions != null && !result.attentions.isEmpty() && mAdapter.getDataCount() < result.count;
            if (mPageDataLoader.isLoadMoreEnabled() != hasMore) {
                mPageDataLoader.setLoadMoreEnabled(hasMore);
                mAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Runs after each request; the empty message appears only when no row is shown.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.forward_contacts_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing shown the failure fills the screen; with rows present it only shows a
            // toast and keeps the rows.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * The title names the user through the format string and the body is the message text; only
     * the callback given here acts, and the other action has none.
     */
    private void confirmForward(final UserBean user) {
        getDialogModule().showTwoButtonDialog(String.format(PetStringUtil.getString(R.string.forward_contacts_confirm), user.getDisplayName()),
                mMessage, PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.cancel),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // UserBean travels as an intent extra, so it must be serializable or
                        // parcelable; the id is the one received at launch.
                        setResult(RESULT_OK, new Intent().putExtra("user", user).putExtra("messageModelId", mMessageModelId));
                        finish();
                    }
                }, null);
    }

    /**
     * No head row; the footer shows only while a next page loads.
     */
    private class UsersAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemType) {
            return new MessageContactUserItem(false) {
                @Override
                public void onClickIcon(UserBean model, int position) {
                    // The avatar opens the profile, while a tap on the row starts the forward
                    // confirmation.
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }

                @Override
                public void onClickItem(UserBean model, int position) {
                    confirmForward(model);
                }
            };
        }
    }
}

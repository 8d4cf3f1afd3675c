/*
 * Shows the logged-in account's phone contacts, as returned by UserController.syncPhoneContacts,
 * in one list with an invited section and an uninvited section. A registered contact can be opened
 * as a profile or sent a friend request, and a contact without a user gets an SMS invite through
 * ThirdShareModule. The two lists are shared by the sync callback, the adapter and the event
 * handlers: the sync refills them, the attention events patch them, and each of these then calls
 * notifyDataSetChanged. The sync starts in onSafePostCreate and reruns on pull-to-refresh, and
 * onSafeRelease unregisters from the event bus and cancels the pending sync.
 */
package callara.client.android.petstar.ui.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ContactUserBean;
import callara.client.android.library.bean.InviteFriendsBean;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteContactFriendActivity extends PetstarActivity {

    /**
     * Handle of the latest contact sync, kept so a newer sync or onSafeRelease can pass it to
     * cancelController.
     */
    private Controller mLastController;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private LayoutInflater mLayoutInflater;
    /**
     * Read once in onSafeCreate and inserted into the SMS invite text.
     */
    private String mInviteCode;
    /**
     * Coin count placed in the SMS invite text; stays 20 unless the task info request in
     * onSafePostCreate returns first.
     */
    private int mCoinCount = 20;

    /**
     * A null activity is ignored rather than used to build the Intent.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, InviteContactFriendActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registers the share module that getThirdShareModule() later returns for the SMS invite
        // button.
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_invite_contact);
        initTitleBar();
        mInviteCode = getLoginAccount().getInviteCode();
        mLayoutInflater = LayoutInflater.from(this);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        ListView mRecyclerView = (ListView) findViewById(R.id.users_recycler_view);
        mRecyclerView.setDividerHeight(0);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bounds check before the cast. Section header rows pass it, but getItem returns
                // null for them, so the inner null check stops the launch.
                if (position >= 0 && position < parent.getAdapter().getCount()) {
                    ContactUserBean contactUser = ((UsersRecyclerAdapter) parent.getAdapter()).getItem(position);
                    if (contactUser != null && contactUser.user != null) {
                        UserSpaceActivity.launch(getActivity(), contactUser.user.uid, contactUser.user);
                    }
                }
            }
        });
        // The adapter field is created by its initializer when the activity is constructed, so it
        // already exists here even though it is declared further down.
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes false, so the full-screen loading state is not shown over
                // a list that is already visible.
                initData(false);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration must come before any attention event can arrive; onSafeRelease undoes it.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        // The first load passes true and shows the loading view while the sync runs.
        initData(true);
        // Only onNext is overridden, so if the request fails mCoinCount keeps its default.
        ShopController.getInstance().getTaskInfo(getLoginAccount(), false, 5, new Listener<ScoreTaskBean>() {
            @Override
            public void onNext(Controller controller, ScoreTaskBean result) {
                mCoinCount = result.coinCount;
            }
        });
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
    }

    /**
     * isShowLoadingView only controls whether onStart shows the loading view; the retry handler
     * reuses the same value.
     */
    private void initData(final boolean isShowLoadingView) {
        // The earlier sync goes to cancelController before the new one replaces it in
        // mLastController.
        cancelController(mLastController);
        mLastController = UserController.getInstance().syncPhoneContacts(getLoginAccount(), getContext(), new Listener<InviteFriendsBean>() {
            @Override
            public void onStart(Controller controller) {
                if (isShowLoadingView) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, InviteFriendsBean result) {
                // Both lists are cleared before refilling, so a refresh fully replaces earlier
                // results; null or empty result parts leave that section empty.
                mInvitedUsersBeans.clear();
                mUnInviteUsersBeans.clear();
                if (result != null) {
                    if (result.invited != null && !result.invited.isEmpty()) {
                        mInvitedUsersBeans.addAll(result.invited);
                    }
                    if (result.unInvite != null && !result.unInvite.isEmpty()) {
                        mUnInviteUsersBeans.addAll(result.unInvite);
                    }
                }
                // With no contacts in either list the no-data view shows; otherwise the loading
                // overlay is hidden.
                if (mInvitedUsersBeans.isEmpty() && mUnInviteUsersBeans.isEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_440));
                } else {
                    mLoadingView.setLoading(false);
                }
                mPullToRefreshView.setRefreshComplete();
                mUsersRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A failure with nothing loaded yet shows the fail view, and tapping it reruns
                // initData. If rows are already shown, they stay and only a toast reports the
                // error.
                if (mInvitedUsersBeans.isEmpty() && mUnInviteUsersBeans.isEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData(isShowLoadingView);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
                // The refresh view is marked failed in both branches, so a pull-to-refresh spinner
                // does not stay running.
                mPullToRefreshView.setRefreshFail();
            }
        });
    }

    /**
     * Backing data for the adapter, filled only in the sync callback's onNext and otherwise
     * changed only through the attention flags of their users.
     */
    private final List<ContactUserBean> mInvitedUsersBeans = new ArrayList<>();
    private final List<ContactUserBean> mUnInviteUsersBeans = new ArrayList<>();

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_128));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private final UsersRecyclerAdapter mUsersRecyclerAdapter = new UsersRecyclerAdapter();

    /**
     * Flattens the two lists into one ListView. Header rows have no item and report view type 1,
     * and contact rows report type 0.
     */
    private class UsersRecyclerAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            ContactUserBean user = getItem(position);
            return user == null ? 1 : 0;
        }

        @Override
        public int getCount() {
            // Headers are added only when the invited list has entries. For example, 2 invited and
            // 3 uninvited give 2 + 3 + 2 = 7 rows, while 0 invited and 3 uninvited give just 3.
            return mInvitedUsersBeans.isEmpty() ? mUnInviteUsersBeans.size() : (mInvitedUsersBeans.size() + mUnInviteUsersBeans.size() + 2);
        }

        @Override
        public ContactUserBean getItem(int position) {
            ContactUserBean user = null;
            // With no invited entries there are no headers, so positions map straight onto the
            // uninvited list.
            if (mInvitedUsersBeans.isEmpty()) {
                user = mUnInviteUsersBeans.get(position);
            } else if (position == 0 || position == (mInvitedUsersBeans.size() + 1)) {
                user = null;
            } else if (position <= mInvitedUsersBeans.size()) {
                user = mInvitedUsersBeans.get(position - 1);
            } else {
                // Skips the invited rows and both headers. With 2 invited, row 4 maps to 4 - 2 - 2
                // = 0, the first uninvited contact.
                user = mUnInviteUsersBeans.get(position - mInvitedUsersBeans.size() - 2);
            }
            return user;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler works from the position instead of the
            // id.
            return 0;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                UserViewHolder holder;
                if (contentView == null) {
                    contentView = mLayoutInflater.inflate(R.layout.invite_contact_user_list_item, null);
                    holder = new UserViewHolder(contentView);
                    contentView.setTag(holder);
                } else {
                    holder = (UserViewHolder) contentView.getTag();
                }
                final ContactUserBean contactUser = getItem(position);
                holder.contactUser = contactUser;

                // Rows are recycled, so the button is re-enabled here before the branches below
                // disable it for friends or followed users.
                holder.invite.setEnabled(true);
                if (contactUser.user != null) {
                    holder.icon.setImageURI(contactUser.user.getBigIconUri());
                    holder.name.setText(contactUser.user.nickName);
                    // Contacts already followed or befriended get a greyed, disabled button, with
                    // a separate label and icon when they are a friend.
                    if (contactUser.user.isAttentionOrFriend()) {
                        if (contactUser.user.isFriend()) {
                            holder.invite.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                        }else {
                            holder.invite.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                        }
                        holder.invite.setEnabled(false);
                    } else if (contactUser.user.uid > 0) {
                        holder.invite.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                        holder.invite.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View v) {
                                if (!InterceptUtils.interceptAvatar()) {
                                    UserController.getInstance().addFriend(getLoginAccount(), contactUser.user, new Listener<Boolean>() {
                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            super.onError(controller, error);
                                            ToastUtils.show(getContext(), error.getDetail());
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    // A contact with no user shows its own name and an empty icon. The button
                    // texts contactUser.account a message built from the invite code, mCoinCount
                    // and the site index URL.
                    holder.icon.setImageURI(Uri.EMPTY);
                    holder.name.setText(contactUser.name);
                    holder.invite.setTextVi(PetStringUtil.getString(R.string.pet_text_589));
                    holder.invite.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View view) {
                            getThirdShareModule().shareToShortMessage(contactUser.account, String.format(PetStringUtil.getString(R.string.pet_text_740), mInviteCode, mCoinCount, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_MOBILE)));
                        }
                    });
                }
            } else if (viewType == 1) {
                if (contentView == null) {
                    contentView = mLayoutInflater.inflate(R.layout.list_group_item, null);
                }
                // The header at position 0 labels the invited section and the other header labels
                // the uninvited section.
                if (position == 0) {
                    ((TextView) contentView.findViewById(R.id.title)).setText(PetStringUtil.getString(R.string.pet_text_663));
                } else {
                    ((TextView) contentView.findViewById(R.id.title)).setText(PetStringUtil.getString(R.string.pet_text_361));
                }
            }
            return contentView;
        }
    }

    /**
     * Caches a contact row's views. contactUser is set on each bind in getView.
     */
    private class UserViewHolder {
        public ContactUserBean contactUser;

        public FrescoImageView icon;
        public TextView name;
        public CornersTextView invite;

        public UserViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            invite = (CornersTextView) view.findViewById(R.id.invite);

            // Caps the name width at the screen width minus 140dp.
            name.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 140));
        }
    }

    /**
     * Marks the matching invited contact, by uid, as followed and redraws the list so its button
     * turns grey. Only the invited list is searched, and only the first match changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mInvitedUsersBeans != null) {
            for (ContactUserBean usersBean : mInvitedUsersBeans) {
                if (event.user.uid == usersBean.user.uid) {
                    usersBean.user.setAttention(true);
                    break;
                }
            }
        }
        mUsersRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the followed flag on the matching invited contact and redraws, so its add-friend
     * button appears again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mInvitedUsersBeans != null) {
            for (ContactUserBean usersBean : mInvitedUsersBeans) {
                if (event.user.uid == usersBean.user.uid) {
                    usersBean.user.setAttention(false);
                    break;
                }
            }
        }
        mUsersRecyclerAdapter.notifyDataSetChanged();
    }
}

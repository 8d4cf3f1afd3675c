/*
 * Shows one paged list of users in a RecyclerView: users who liked a share, or a user's fans,
 * attentions, friends or common attentions, chosen by the "type" argument that one of the static
 * factories stores. onSafeViewCreated builds a shared header item, then creates the one
 * PageDataLoader that matches the type. That loader's request hooks call UserController or
 * ShareController, first cancelling the previous request held in mLastController. Results come
 * back through a typed Listener that unwraps the response beans into UserBean rows for
 * UsersRecyclerAdapter, updates mCount, and switches load-more, the footer and the count row.
 * EventBus handlers, registered after creation, patch the shown rows when users are followed,
 * unfollowed, marked special, blacklisted or renamed.
 */
package callara.client.android.petstar.ui.users;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.FansUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetShareLikesBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.CountItem;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.users.adapteritem.SystemUserItem;
import callara.client.android.petstar.ui.users.adapteritem.UserItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UsersListFragment extends PetstarFragment {
    /**
     * Values stored under "type" in the arguments. Each one picks which loader, listener, count
     * label and event handling apply. Common attentions reuse the attention loader field and the
     * attention listener.
     */
    private static final int TYPE_LIKE_SHARE_USERS = 0;
    private static final int TYPE_FANS = 1;
    private static final int TYPE_ATTENTIONS = 2;
    private static final int TYPE_FRIENDS = 3;
    private static final int TYPE_COMMON_ATTENTIONS = 4;
    /**
     * A user row shows at most this many pets. Tapping the fourth slot (index 3) of a user with at
     * least this many pets opens that user's full pet list instead of one pet.
     */
    public static final int MAX_SHOW_PET_COUNT = 4;
    private int mType;
    /**
     * Owner of the listed relations, read from the "uid" argument. The like-share factory stores
     * no uid, so for that type this stays at Bundle's default of 0. Event handlers compare it with
     * the logged-in uid so that they act only on the viewer's own lists.
     */
    private long mUid;
    private RecyclerView mRecyclerView;
    /**
     * One adapter serves every type. It is created after the loaders in onSafeViewCreated, so the
     * divider and listener callbacks that read it run only once it exists.
     */
    private CommonRcvAdapter<UserBean> mUsersRecyclerAdapter;
    /**
     * Only the loader that matches mType is created and the others stay null, which is why every
     * branch on the type reads only its own loader.
     */
    private PageDataLoader<GetShareLikesBean> mLikeUsersPageDataLoader;
    private PageDataLoader<GetUserFansesBean> mFansUsersPageDataLoader;
    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;
    private PageDataLoader<GetUserFriendsBean> mFriendUsersPageDataLoader;
    /**
     * Header row shared by the adapter and the active loader; it holds the loading, failure and
     * empty views.
     */
    private WithLoadingViewHeadItem mHeadItem;
    /**
     * Total size reported by the server in the latest response, raised or lowered by one as event
     * handlers insert or remove rows. The count row shows it for attentions, friends and fans.
     */
    private int mCount;
    /**
     * Each new request passes this to cancelController before replacing it, and release cancels it
     * as well, so a refresh replaces whatever page request was still pending.
     */
    private Controller mLastController;

    /**
     * Like-share list: stores the share id, which is read again on every like request, and no uid.
     */
    public static UsersListFragment newLikeShareUsersInstance(long shareId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_LIKE_SHARE_USERS);
        bundle.putLong("shareId", shareId);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The factories store the type and the uid whose relations are listed. The fragment must be
     * built through one of them, because onSafeViewCreated reads its arguments without a check.
     */
    public static UsersListFragment newFansUsersInstance(long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_FANS);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static UsersListFragment newAttentionUsersInstance(long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_ATTENTIONS);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static UsersListFragment newFriendUsersInstance(long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_FRIENDS);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static UsersListFragment newCommonAttentionUsersInstance(long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_COMMON_ATTENTIONS);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_user_list, null);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Needs arguments set by a factory; without them getArguments() returns null and this line
        // throws.
        mType = getArguments().getInt("type");
        mUid = getArguments().getLong("uid");
        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh skips the cache by passing false, unlike the first load and the
                // retry, which pass true.
                loadFirstPageData(false);
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Draws a divider under every row except the count row, so the total line sits directly
        // below the last user.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY) {
            @Override
            public boolean isNeedDivider(int position) {
                return position == mUsersRecyclerAdapter.getCounterPosition() ? false : super.isNeedDivider(position);
            }
        });
        // No item animator: paging and events insert, remove and rebind rows in place without
        // change animations.
        mRecyclerView.setItemAnimator(null);
        // The header is built before the loaders because each init method hands it to its loader.
        // The adapter returns this same instance as its head item.
        mHeadItem = new WithLoadingViewHeadItem(getContext(), mRecyclerView) {
            @Override
            public int getContentLayoutResId() {
                return R.layout.user_list_head;
            }

            @Override
            public void onBindViews(View root) {
                super.onBindViews(root);
            }

            @Override
            public void onSetViews() {
                super.onSetViews();
                getLoadingView().setProgressLoadingStyle(false);
                // Only the friends list shows the add-friend entry in the header; every other type
                // hides it.
                if (mType == TYPE_FRIENDS) {
                    root.findViewById(R.id.friend_layout).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.friend_layout).setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            AddFriendActivity.launch(getActivity());
                        }
                    });
                } else {
                    root.findViewById(R.id.friend_layout).setVisibility(View.GONE);
                }
            }

            @Override
            public void onClickLoadFailView() {
                // Tapping the failure view retries the first page, with the cache allowed.
                loadFirstPageData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                // The loading-view height is the list's measured height converted to dp, with 48
                // subtracted in friends mode. For example, a 600 dp list gives 552 dp for friends
                // and 600 dp for every other type.
                return mType == TYPE_FRIENDS ? ScreenUtils.px2dp(getContext(), mRecyclerView.getMeasuredHeight()) - 48 :
                        ScreenUtils.px2dp(getContext(), mRecyclerView.getMeasuredHeight());
            }
        };
        // A known type creates exactly one loader. Attentions and common attentions both fill
        // mAttentionUsersPageDataLoader.
        if (mType == TYPE_ATTENTIONS) {
            initAttentionUsersPageDataLoader(pullToRefreshView);
        } else if (mType == TYPE_FANS) {
            initFansUsersPageDataLoader(pullToRefreshView);
        } else if (mType == TYPE_FRIENDS) {
            initFriendUsersPageDataLoader(pullToRefreshView);
        } else if (mType == TYPE_LIKE_SHARE_USERS) {
            initLikeUsersPageDataLoader(pullToRefreshView);
        } else if (mType == TYPE_COMMON_ATTENTIONS) {
            initCommonAttentionUsersPageDataLoader(pullToRefreshView);
        }
        // The adapter starts with no data; the first page arrives later through onSafeCheckData
        // and initData.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease. The handlers below need the adapter
        // and the loaders that onSafeViewCreated built.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while the adapter is empty, so coming back to a list that is already filled
        // keeps its rows instead of reloading them.
        if (this.mUsersRecyclerAdapter.isDataEmpty()) {
            initData();
        }
    }

    /**
     * Public entry point for a first load that may use the cache; it takes the same path as the
     * header's retry.
     */
    public void initData() {
        loadFirstPageData(true);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the pending page request and stops event delivery, undoing what onSafePostCreate
        // and the loaders started.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mUsersRecyclerAdapter != null) {
            // Null when the view was never created, since the adapter is built in
            // onSafeViewCreated.
            mUsersRecyclerAdapter.release();
        }
    }

    /**
     * Lays out, top to bottom, the shared header, the user rows, and then either a load-more
     * footer or a count row. Whether those extra rows appear depends on hasFootView and
     * hasCountView, whose answers change as the listeners switch load-more on and off.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the same header instance the loader drives, so the loading and failure views
            // appear inside the list.
            return mHeadItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only when more pages exist, at least one row is shown and the
            // loader is fetching. For example, with 40 rows loaded and load-more on, it shows
            // during the next request and disappears once the loader is idle.
            boolean bool = false;
            if (mType == TYPE_ATTENTIONS) {
                bool = mAttentionUsersPageDataLoader.isLoadMoreEnabled()
                        && getDataCount() > 0 && mAttentionUsersPageDataLoader.isLoadingData();
            } else if (mType == TYPE_FANS) {
                bool = mFansUsersPageDataLoader.isLoadMoreEnabled()
                        && getDataCount() > 0 && mFansUsersPageDataLoader.isLoadingData();
            } else if (mType == TYPE_LIKE_SHARE_USERS) {
                bool = mLikeUsersPageDataLoader.isLoadMoreEnabled()
                        && getDataCount() > 0 && mLikeUsersPageDataLoader.isLoadingData();
            } else if (mType == TYPE_FRIENDS) {
                bool = mFriendUsersPageDataLoader.isLoadMoreEnabled()
                        && getDataCount() > 0 && mFriendUsersPageDataLoader.isLoadingData();
            } else if (mType == TYPE_COMMON_ATTENTIONS) {
                // Common attentions share the attention loader, so this branch and the attentions
                // branch read the same field.
                bool = mAttentionUsersPageDataLoader.isLoadMoreEnabled()
                        && getDataCount() > 0 && mAttentionUsersPageDataLoader.isLoadingData();
            }
            return bool;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // Creates a new footer item each time the adapter asks for one.
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public boolean hasCountView() {
            // The count row appears only when load-more is off and rows exist, that is, after the
            // last page. The like-share type has no branch, so its list never shows a count row.
            // Because the footer needs load-more on and the count row needs it off, the two never
            // show together.
            boolean bool = false;
            if (mType == TYPE_ATTENTIONS) {
                bool = !mAttentionUsersPageDataLoader.isLoadMoreEnabled()
                        && getDataCount() > 0;
            } else if (mType == TYPE_FANS) {
                bool = !mFansUsersPageDataLoader.isLoadMoreEnabled()
                        && getDataCount() > 0;
            } else if (mType == TYPE_FRIENDS) {
                bool = !mFriendUsersPageDataLoader.isLoadMoreEnabled()
                        && getDataCount() > 0;
            } else if (mType == TYPE_COMMON_ATTENTIONS) {
                bool = !mAttentionUsersPageDataLoader.isLoadMoreEnabled()
                        && getDataCount() > 0;
            }
            return bool;
        }

        @Override
        public AdapterCountItem onCreateCountItem() {
            // The label is a number followed by a type-specific string. Attentions, friends and
            // fans use the server total mCount, while common attentions count the rows currently
            // in the adapter.
            return new CountItem(getContext(), mRecyclerView) {

                @Override
                public void onUpdateViews() {
                    if (mType == TYPE_ATTENTIONS) {
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_1205));
                    } else if (mType == TYPE_FRIENDS) {
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_65));
                    } else if (mType == TYPE_FANS) {
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_692));
                    } else if (mType == TYPE_COMMON_ATTENTIONS) {
                        count.setText(String.valueOf(mUsersRecyclerAdapter.getDataCount()) + PetStringUtil.getString(R.string.pet_text_580));
                    }
                }
            };
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            // Type 0, given to special users by getItemType, gets the system-style row; type 1
            // gets the normal row with pets. Both open the user's space on click, and any other
            // type yields null.
            if (itemViewType == 0) {
                return new SystemUserItem() {
                    @Override
                    public void onClickItem(UserBean model, int position) {
                        UserSpaceActivity.launch(getActivity(), model.uid, model);
                    }
                };
            }
            if (itemViewType == 1) {
                return new UserItem() {
                    @Override
                    public void onClickItem(UserBean model, int position) {
                        UserSpaceActivity.launch(getActivity(), model.uid, model);
                    }

                    @Override
                    public void onClickPet(UserBean model, PetBean pet, int position) {
                        // Index 3 is the last of the MAX_SHOW_PET_COUNT slots and opens the full
                        // pet list when the user has 4 or more pets. For example, with 6 pets,
                        // index 3 opens OtherPetListActivity and index 1 opens that pet's space.
                        if (position == 3 && model.pets.size() >= MAX_SHOW_PET_COUNT) {
                            OtherPetListActivity.launch(getActivity(), model.uid, model.nickName);
                        } else {
                            PetSpaceActivity.launch(getActivity(), pet.id, model.uid, model);
                        }
                    }
                };
            }
            return null;
        }

        @Override
        public int getItemType(int position, UserBean userBean) {
            // The row type comes from UserController's special-user check on the uid, not from the
            // special flag that the event handlers set on the bean.
            return UserController.getInstance().isSpecialUser(userBean.uid) ? 0 : 1;
        }
    }

    private void initFansUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Fans loader: both hooks call getUserFanses for mUid. The first page uses the caller's
        // cache choice and later pages never use the cache. The last constructor argument is 5 on
        // Wi-Fi and 2 otherwise.
        mFansUsersPageDataLoader = new PageDataLoader<GetUserFansesBean>(
                mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserFansesBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels first and then replaces, so mLastController always refers to the newest
                // request.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), needCache, mUid, pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFansesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), false, mUid, pageNextNo, pageNum, pageSize, listener);
            }

        };
        // The loader receives the head item and the pull-to-refresh view. The listener later
        // drives the empty and failure views through setUINoDataVisible and setUILoadFail.
        mFansUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mFansUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFansUsersPageDataLoader.setDelegateLoadListener(this.getGetUserFansesListener());
    }

    private void initFriendUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Friends loader: the same shape as the fans loader, but it calls getUserFriends and
        // reports through getGetUserFriendsListener.
        mFriendUsersPageDataLoader = new PageDataLoader<GetUserFriendsBean>(
                mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserFriendsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = null;
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), needCache, mUid, pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFriendsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), false, mUid, pageNextNo, pageNum, pageSize, listener);
            }

        };
        mFriendUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mFriendUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFriendUsersPageDataLoader.setDelegateLoadListener(this.getGetUserFriendsListener());
    }

    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Attentions loader: calls getUserAttentions with both extra flags set to false, and
        // reports through getGetUserAttentionsListener.
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(
                mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), needCache, false, false, mUid, pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), false, false, false, mUid, pageNextNo, pageNum, pageSize, listener);
            }

        };
        mAttentionUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDelegateLoadListener(this.getGetUserAttentionsListener());
    }

    private void initCommonAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Assigns the same field as the attentions loader and reuses its listener; only the
        // request changes, to getUserCommonAttentions. So every callback and adapter check written
        // for attentions also covers this type.
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(
                mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserCommonAttentions(getLoginAccount(), needCache, mUid, pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserCommonAttentions(getLoginAccount(), false, mUid, pageNextNo, pageNum, pageSize, listener);
            }

        };
        mAttentionUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDelegateLoadListener(this.getGetUserAttentionsListener());
    }

    private void initLikeUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Likes of a share: this loader passes 20 where the user-relation loaders pass 40, and it
        // calls ShareController instead of UserController.
        mLikeUsersPageDataLoader = new PageDataLoader<GetShareLikesBean>(
                mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetShareLikesBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // The share id is read from the arguments on each request. pageNum is not
                // forwarded to getShareLikes; only pageNextNo and pageSize are.
                long shareId = getArguments().getLong("shareId");
                mLastController = ShareController.getInstance().getShareLikes(getLoginAccount(), needCache, shareId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetShareLikesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                long shareId = getArguments().getLong("shareId");
                mLastController = ShareController.getInstance().getShareLikes(getLoginAccount(), false, shareId, pageNextNo, pageSize, listener);
            }

        };
        mLikeUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mLikeUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mLikeUsersPageDataLoader.setDelegateLoadListener(this.getGetShareLikesListener());
    }

    /**
     * Sends the call to the one loader created for mType. isNeedCache is true for the first and
     * retried loads and false for pull-to-refresh.
     */
    private void loadFirstPageData(boolean isNeedCache) {
        if (mType == TYPE_ATTENTIONS) {
            mAttentionUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_FANS) {
            mFansUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_LIKE_SHARE_USERS) {
            mLikeUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_FRIENDS) {
            mFriendUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_COMMON_ATTENTIONS) {
            mAttentionUsersPageDataLoader.loadFirstPageData(isNeedCache);
        }
    }

    /**
     * Listener for like-share pages. All four listeners follow one pattern: cached data fills the
     * list, onNext fills it and decides paging, onComplete shows an empty message, and onError
     * shows a failure view or a toast.
     */
    private Listener<GetShareLikesBean> getGetShareLikesListener() {
        return new Listener<GetShareLikesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetShareLikesBean result) {
                // A detached fragment has no activity, so the callback leaves the views alone.
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    mCount = result.count;
                    // The first page replaces the rows; later pages are appended through
                    // addNoRepeatDatas.
                    if (mLikeUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.likes);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(result.likes);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetShareLikesBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    // mCount takes the server total on every page, so the count row reflects the
                    // latest response.
                    mCount = result.count;
                    if (mLikeUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.likes);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(result.likes);
                    }
                    // More pages remain when this page was non-empty and fewer rows are shown than
                    // the total. Example: total 100 with 40 rows shown turns load-more on; total
                    // 40 with 40 shown, or an empty page, turns it off.
                    if (result.likes != null && !result.likes.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                        if (!mLikeUsersPageDataLoader.isLoadMoreEnabled()) {
                            mLikeUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // If the first page leaves fewer rows than a page size, the next page is
                        // requested at once so the list fills without scrolling. For example, with
                        // a page size of 20, 12 rows and a total of 50, loadNextPageData is called
                        // right away.
                        if (mLikeUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mLikeUsersPageDataLoader.getPageSize()) {
                            mLikeUsersPageDataLoader.loadNextPageData();
                        }
                    } else if (mLikeUsersPageDataLoader.isLoadMoreEnabled()) {
                        // Turning load-more off also switches the footer off and the count row on
                        // for the types that have one, so the header and footer are refreshed.
                        mLikeUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                // Runs after the response. If the adapter is still empty, it gets a no-data
                // message chosen by whether the list belongs to the logged-in user.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    if (mUid == getLoginAccount().getUid()) {
                        mLikeUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_423));
                    } else {
                        mLikeUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_308));
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                // If nothing is shown yet, the header shows the failure view, whose click retries.
                // If rows are already shown, they stay and the error appears only as a toast.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mLikeUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Fans listener: fans arrive wrapped in FansUserBean, and only each wrapper's user is kept.
     */
    private Listener<GetUserFansesBean> getGetUserFansesListener() {
        return new Listener<GetUserFansesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserFansesBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    mCount = result.count;
                    // A null or empty fans list becomes an empty list, so a first page with no
                    // fans still clears the rows through setData.
                    List<UserBean> userBeans = new ArrayList<>();
                    if (result.fans != null && !result.fans.isEmpty()) {
                        for (FansUserBean userBean : result.fans) {
                            userBeans.add(userBean.user);
                        }
                    }
                    if (mFansUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetUserFansesBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    mCount = result.count;
                    List<UserBean> userBeans = new ArrayList<>();
                    if (result.fans != null && !result.fans.isEmpty()) {
                        for (FansUserBean userBean : result.fans) {
                            userBeans.add(userBean.user);
                        }
                    }
                    if (mFansUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                    // Same paging rule as the like-share listener, judged on the raw fans page and
                    // on the adapter's row count against the server total.
                    if (result.fans != null && !result.fans.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                        if (!mFansUsersPageDataLoader.isLoadMoreEnabled()) {
                            mFansUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                        if (mFansUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mFansUsersPageDataLoader.getPageSize()) {
                            mFansUsersPageDataLoader.loadNextPageData();
                        }
                    } else if (mFansUsersPageDataLoader.isLoadMoreEnabled()) {
                        mFansUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                // The logged-in user's own fans list and another user's fans list get different
                // empty messages.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    if (mUid == getLoginAccount().getUid()) {
                        mFansUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_920));
                    } else {
                        mFansUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_81));
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFansUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Serves both attentions and common attentions. It reads mAttentionUsersPageDataLoader, which
     * holds whichever of the two loaders was created.
     */
    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener() {
        return new Listener<GetUserAttentionsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    mCount = result.count;
                    List<UserBean> userBeans = new ArrayList<>();
                    if (result.attentions != null && !result.attentions.isEmpty()) {
                        for (AttentionUserBean userBean : result.attentions) {
                            userBeans.add(userBean.user);
                        }
                    }
                    if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    mCount = result.count;
                    List<UserBean> userBeans = new ArrayList<>();
                    if (result.attentions != null && !result.attentions.isEmpty()) {
                        for (AttentionUserBean userBean : result.attentions) {
                            userBeans.add(userBean.user);
                        }
                    }
                    if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                    // Example: with a total of 45, a first page of 40 turns load-more on. A second
                    // page of 5 brings the rows to 45, which turns it off and makes the count row
                    // appear.
                    if (result.attentions != null && !result.attentions.isEmpty()
                            && mUsersRecyclerAdapter.getDataCount() < result.count) {
                        if (!mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                            mAttentionUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                        if (mAttentionUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mAttentionUsersPageDataLoader.getPageSize()) {
                            mAttentionUsersPageDataLoader.loadNextPageData();
                        }
                    } else if (mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                        mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    if (mUid == getLoginAccount().getUid()) {
                        mAttentionUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1129));
                    } else {
                        mAttentionUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_371));
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Friends listener: friends arrive as AttentionUserBean wrappers and are unwrapped to their
     * user.
     */
    private Listener<GetUserFriendsBean> getGetUserFriendsListener() {
        return new Listener<GetUserFriendsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserFriendsBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    mCount = result.count;
                    List<UserBean> userBeans = new ArrayList<>();
                    if (result.friends != null && !result.friends.isEmpty()) {
                        for (AttentionUserBean userBean : result.friends) {
                            userBeans.add(userBean.user);
                        }
                    }
                    if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetUserFriendsBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    mCount = result.count;
                    List<UserBean> userBeans = new ArrayList<>();
                    if (result.friends != null && !result.friends.isEmpty()) {
                        for (AttentionUserBean userBean : result.friends) {
                            userBeans.add(userBean.user);
                        }
                    }
                    if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                    if (result.friends != null && !result.friends.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                        if (!mFriendUsersPageDataLoader.isLoadMoreEnabled()) {
                            mFriendUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                        if (mFriendUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mFriendUsersPageDataLoader.getPageSize()) {
                            mFriendUsersPageDataLoader.loadNextPageData();
                        }
                    } else if (mFriendUsersPageDataLoader.isLoadMoreEnabled()) {
                        mFriendUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    // The empty message depends on whether the list belongs to the logged-in user.
                    if (mType == TYPE_COMMON_ATTENTIONS) {
                        if (mUid == getLoginAccount().getUid()) {
                            mFriendUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_868));
                        } else {
                            mFriendUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1417));
                        }
                    } else {
                        if (mUid == getLoginAccount().getUid()) {
                            mFriendUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1097));
                        } else {
                            mFriendUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_335));
                        }
                    }

                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFriendUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * A note or nickname change updates, in place, the first row with the same uid. Unlike the
     * other handlers, this one runs for any list, not just the viewer's own.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getActivity() == null) {
            return;
        }
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        for (int i = 0; i < users.size(); i++) {
            UserBean userBean = users.get(i);
            if (userBean.uid == event.user.uid) {
                userBean.nickName = event.user.nickName;
                userBean.note = event.user.note;
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Relation events change only lists owned by the logged-in user; another user's fans or
        // attentions stay as they were loaded.
        if (mUid != getLoginAccount().getUid()) {
            return;
        }
        // A newly followed user belongs in this list when it is the friends list and the user is
        // now a friend, or an attention list and the user is followed or a friend. If the user is
        // already present, the row is replaced with the event's bean; otherwise the user is
        // inserted at the top and mCount goes up.
        if ((event.user.isFriend() && mType == TYPE_FRIENDS) || (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS) || (event.user.isAttentionOrFriend() && mType == TYPE_COMMON_ATTENTIONS)) {
            if (mUsersRecyclerAdapter.contains(event.user)) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean userBean = users.get(i);
                    if (userBean.uid == event.user.uid) {
                        mUsersRecyclerAdapter.updateData(i, event.user);
                        break;
                    }
                }
            } else {
                mCount++;
                mUsersRecyclerAdapter.insertData(0, event.user);
            }
        }
        // In the viewer's fans list, the fan who was followed back is marked as followed; the
        // list's members do not change.
        if (mType == TYPE_FANS) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean user = users.get(i);
                if (user.uid == event.user.uid) {
                    user.setAttention(true);
                    mUsersRecyclerAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Unfollowing removes the first matching row from the attention, friends and common lists and
     * lowers mCount. A user with no shown row is ignored, so mCount changes only when a row is
     * removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mUid != getLoginAccount().getUid()) {
            return;
        }
        if (mType == TYPE_ATTENTIONS || mType == TYPE_FRIENDS || mType == TYPE_COMMON_ATTENTIONS) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean userBean = users.get(i);
                if (userBean.uid == event.user.uid) {
                    mCount--;
                    mUsersRecyclerAdapter.removeData(i);
                    break;
                }
            }
        }
        // In the fans list, a user whose bean reports isFans() stays in the list. An existing row
        // loses its followed mark; a missing one is inserted at the top and mCount goes up.
        if (mType == TYPE_FANS && event.user.isFans()) {
            if (mUsersRecyclerAdapter.contains(event.user)) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean user = users.get(i);
                    if (user.uid == event.user.uid) {
                        user.setAttention(false);
                        mUsersRecyclerAdapter.updateItem(i);
                        break;
                    }
                }
            } else if (event.user.isFans()) {
                mCount++;
                mUsersRecyclerAdapter.insertData(0, event.user);
            }
        }
    }

    /**
     * Marking a user as special uses the same membership rule as UserAttentionEvent, but an
     * existing row only gets its special flag set instead of being replaced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mUid != getLoginAccount().getUid()) {
            return;
        }
        if ((event.user.isFriend() && mType == TYPE_FRIENDS) || (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS) || (event.user.isAttentionOrFriend() && mType == TYPE_COMMON_ATTENTIONS)) {
            if (mUsersRecyclerAdapter.contains(event.user)) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean userBean = users.get(i);
                    if (userBean.uid == event.user.uid) {
                        userBean.setSpecial(true);
                        mUsersRecyclerAdapter.updateItem(i);
                        break;
                    }
                }
            } else {
                mCount++;
                mUsersRecyclerAdapter.insertData(0, event.user);
            }
        }
        // In the fans list, a matching row gets both the special flag and the followed flag.
        if (mType == TYPE_FANS) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean user = users.get(i);
                if (user.uid == event.user.uid) {
                    user.setSpecial(true);
                    user.setAttention(true);
                    mUsersRecyclerAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Clearing special only updates rows already shown. It never inserts or removes rows and
     * leaves mCount unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mUid != getLoginAccount().getUid()) {
            return;
        }
        if ((event.user.isFriend() && mType == TYPE_FRIENDS) || (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS) || (event.user.isAttentionOrFriend() && mType == TYPE_COMMON_ATTENTIONS)) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean userBean = users.get(i);
                if (userBean.uid == event.user.uid) {
                    userBean.setSpecial(false);
                    mUsersRecyclerAdapter.updateItem(i);
                    break;
                }
            }
        }
        if (mType == TYPE_FANS) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean user = users.get(i);
                if (user.uid == event.user.uid) {
                    user.setSpecial(false);
                    mUsersRecyclerAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Blacklisting removes the user from any of the viewer's lists, whatever the type, and lowers
     * mCount when a row was found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mUid != getLoginAccount().getUid()) {
            return;
        }
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        for (int i = 0; i < users.size(); i++) {
            UserBean user = users.get(i);
            if (user.uid == event.user.uid) {
                mCount--;
                mUsersRecyclerAdapter.removeData(i);
                break;
            }
        }
    }
}

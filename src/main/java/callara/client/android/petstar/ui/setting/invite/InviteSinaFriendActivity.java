/*
 * Shows the logged-in user's Weibo contacts in two groups, those with an account in the app and
 * those without, and lets the user add the former as friends or post a Weibo invite mentioning the
 * latter. onSafeCreate builds the list and pull-to-refresh. onSafePostCreate registers for events
 * and calls initAuth, which gets a Weibo uid and token, then loadData, which fills two shared
 * lists that the inner adapter reads. Follow and unfollow events patch entries in the invited list
 * and redraw it. onSafeRelease cancels the pending sync and unregisters from the event bus.
 */
package callara.client.android.petstar.ui.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnCheckTokenListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteSinaFriendActivity extends PetstarActivity {

  /**
   * Intent extra key, written by launch and read back in onSafeCreate.
   */
  private static final String INViTE_CODE = "inviteCode";
  private PullToRefreshView mPullToRefreshView;
  private LoadingView mLoadingView;
  /**
   * Only the most recent sync request is kept, since each loadData call overwrites it, so
   * onSafeRelease cancels just that one.
   */
  private Controller mLastController;
  private LayoutInflater mLayoutInflater;
  /**
   * Starts at 20 and is replaced by coinCount when the task info request in onSafePostCreate
   * succeeds.
   */
  private int mCoinCount = 20;
  private String mInviteCode;

  private final UsersRecyclerAdapter mUsersRecyclerAdapter = new UsersRecyclerAdapter();

  /**
   * Backing lists for the adapter, cleared and refilled on each successful sync; entries in the
   * invited list are also updated by the attention events.
   */
  private final List<ContactUserBean> mInvitedUsersBeans = new ArrayList<>();
  private final List<ContactUserBean> mUnInviteUsersBeans = new ArrayList<>();
  /**
   * Filled by either the stored token check or a fresh Weibo auth, and passed to syncSinaContacts.
   */
  private String mSinaUid;
  private String mSinaToken;
  /**
   * Set to "@" plus the contact's name just before a share, so it holds the last contact invited.
   */
  private String mSinaFriendName;

  /**
   * A null activity is ignored and nothing starts.
   */
  public static void launch(Activity activity, String inviteCode) {
    if (activity != null) {
      activity.startActivity(new Intent(activity, InviteSinaFriendActivity.class)
          .putExtra(INViTE_CODE, inviteCode));
    }
  }

  @Override
  protected void onSafeCreate(Bundle savedInstanceState) {
    super.onSafeCreate(savedInstanceState);
    registerModule(ThirdShareModule.class);
    setContentView(R.layout.activity_invite_sina);
    mInviteCode = getIntent().getStringExtra(INViTE_CODE);
    initTitleBar();
    mLayoutInflater = LayoutInflater.from(this);
    mLoadingView = (LoadingView) findViewById(R.id.loadingView);
    ListView mRecyclerView = (ListView) findViewById(R.id.users_recycler_view);
    mRecyclerView.setDividerHeight(0);
    mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards the cast and lookup; header rows give a null item, which the null check below
        // skips so they do not open a profile.
        if (position >= 0 && position < parent.getAdapter().getCount()) {
          UsersRecyclerAdapter mUsersRecyclerAdapter = (UsersRecyclerAdapter) parent.getAdapter();
          ContactUserBean contactUser = mUsersRecyclerAdapter.getItem(position);
          if (contactUser != null && contactUser.user != null) {
            UserSpaceActivity.launch(getActivity(), contactUser.user.uid, contactUser.user);
          }
        }
      }
    });
    mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
    // A refresh reruns the whole token check with false, so only the pull-to-refresh indicator
    // shows, not the loading view.
    mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        initAuth(false);
      }
    });

  }

  @Override
  protected void onSafePostCreate() {
    super.onSafePostCreate();
    // Registered here and unregistered in onSafeRelease; the two calls must stay paired.
    EventBusUtil.getInstance().getCommonEventBus().register(this);
    initAuth(true);
    // Only success is handled; a failed task request leaves mCoinCount at its current value.
    ShopController.getInstance().getTaskInfo(getLoginAccount(), false, 5, new Listener<ScoreTaskBean>() {
      @Override
      public void onNext(Controller controller, ScoreTaskBean result) {
        mCoinCount = result.coinCount;
      }
    });
  }

  /**
   * Tries the stored Weibo token first and falls back to interactive auth. If auth fails or is
   * cancelled, a toast is shown and the activity closes, because the contact sync needs a uid and
   * token. The flag is passed through unchanged to initData.
   */
  private void initAuth(final boolean isShowLoadingView) {
    getThirdShareModule().checkWeiboTokenExpired(new OnCheckTokenListener() {
      @Override
      public void onComplete(String uid, String token, long expires) {
        mSinaUid = uid;
        mSinaToken = token;
        initData(isShowLoadingView);
      }

      @Override
      public void onFail() {
        getThirdShareModule().weiboAuth(new OnAuthListener() {
          @Override
          public void onComplete(String uid, String token, long expires) {
            mSinaUid = uid;
            mSinaToken = token;
            initData(isShowLoadingView);
          }

          @Override
          public void onFail(Throwable throwable) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_477));
            finish();
          }

          @Override
          public void onCancel() {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_477));
            finish();
          }
        });
      }
    });
  }

  @Override
  public void onSafeRelease() {
    super.onSafeRelease();
    // Stops a sync still in flight from calling back into views of a released activity.
    cancelController(mLastController);
    EventBusUtil.getInstance().getCommonEventBus().unregister(this);
  }

  private void initData(boolean isShowLoadingView) {
    loadData(isShowLoadingView);
  }

  private void loadData(final boolean isShowLoadingView) {
    // The token and uid must already be set by initAuth, since they go straight into the request.
    mLastController = UserController.getInstance().syncSinaContacts(getLoginAccount(), mSinaToken, mSinaUid, new Listener<InviteFriendsBean>() {
      @Override
      public void onStart(Controller controller) {
        // The full loading view is shown only for the first load; refreshes rely on the
        // pull-to-refresh header.
        if (isShowLoadingView) {
          mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
        }
      }

      @Override
      public void onNext(Controller controller, InviteFriendsBean result) {
        // Clearing first makes a refresh replace the rows instead of appending; a null result or
        // two empty groups end in the no-data view below.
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
        if (mInvitedUsersBeans.isEmpty() && mUnInviteUsersBeans.isEmpty()) {
          mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_744));
        } else {
          mLoadingView.setLoading(false);
        }
        // Refresh is marked complete on every success, including when the result is empty.
        mUsersRecyclerAdapter.notifyDataSetChanged();
        mPullToRefreshView.setRefreshComplete();
      }

      @Override
      public void onError(Controller controller, ClientException error) {
        // With nothing on screen, the failure view offers a retry that reloads with the same
        // loading flag; if earlier data is showing, it stays and the error is only toasted.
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
        mPullToRefreshView.setRefreshFail();
      }
    });
  }


  private void initTitleBar() {
    TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
    mTitleBar.setLeftViewIsBack();
    mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_275));
    mTitleBar.setRightViewIsGone();
    mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
      @Override
      public void onSafeClickNotFast(View v) {
        finish();
      }
    });
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(UserAttentionEvent event) {
    if (mInvitedUsersBeans != null) {
      for (ContactUserBean contactUserBean : mInvitedUsersBeans) {
        // Only the invited list is scanned; the first entry with the event's uid is flipped, and
        // the redraw turns its button grey.
        if (event.user.uid == contactUserBean.user.uid) {
          contactUserBean.user.setAttention(true);
          break;
        }
      }
    }
    mUsersRecyclerAdapter.notifyDataSetChanged();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(UnAttentionEvent event) {
    if (mInvitedUsersBeans != null) {
      for (ContactUserBean contactUserBean : mInvitedUsersBeans) {
        // Mirror of the follow handler: the matching invited entry is marked not followed, which
        // lets its row show the add button again.
        if (event.user.uid == contactUserBean.user.uid) {
          contactUserBean.user.setAttention(false);
          break;
        }
      }
    }
    mUsersRecyclerAdapter.notifyDataSetChanged();
  }

  /**
   * Caches the row's views in the view's tag so recycled rows skip findViewById.
   */
  private class UserViewHolder {
    public FrescoImageView icon;
    public TextView name;
    public CornersTextView invite;
    public ContactUserBean contactUser;

    public UserViewHolder(View v) {
      this.icon = (FrescoImageView) v.findViewById(R.id.icon);
      this.name = (TextView) v.findViewById(R.id.name);
      this.invite = (CornersTextView) v.findViewById(R.id.invite);
      // Caps the name at screen width minus 140dp, so a long name cannot push into the rest of the
      // row.
      name.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 140.0F));
    }
  }

  private class UsersRecyclerAdapter extends BaseAdapter {


    @Override
    public int getCount() {
      // With invited users, two header rows are added: 3 invited and 5 uninvited give 10 rows,
      // headers at 0 and 4, invited at 1 to 3, uninvited at 5 to 9. With no invited users, there
      // are no headers and only the uninvited rows.
      return mInvitedUsersBeans.isEmpty() ? mUnInviteUsersBeans.size() : mInvitedUsersBeans.size() + mUnInviteUsersBeans.size() + 2;
    }

    // With invited users present, position 0 and the one after the invited block are group headers
    @Override
    public ContactUserBean getItem(int position) {
      if (mInvitedUsersBeans.isEmpty()) {
        return mUnInviteUsersBeans.get(position);
      } else {
        if (position == 0 || position == mInvitedUsersBeans.size() + 1) {
          return null;
        }
        if (position <= mInvitedUsersBeans.size()) {
          return mInvitedUsersBeans.get(position - 1);
        } else {
          // Skips both headers and the invited block: with 3 invited, position 5 maps to 5 - 3 - 2
          // = 0, the first uninvited contact.
          return mUnInviteUsersBeans.get(position - mInvitedUsersBeans.size() - 2);
        }
      }
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public int getViewTypeCount() {
      // Type 0 is a contact row and type 1 a group header; ListView uses this to hand back only a
      // convertView of the matching layout.
      return 2;
    }

    @Override
    public int getItemViewType(int position) {
      // The type depends on getItem returning null for header positions and for nothing else.
      ContactUserBean contactUserBean = getItem(position);
      if (contactUserBean == null) {
        return 1;
      }
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final ContactUserBean contactUser;
      int type = getItemViewType(position);
      if (type == 0) {
        UserViewHolder mUserViewHolder;
        if (convertView == null) {
          convertView = mLayoutInflater.inflate(R.layout.invite_sina_user_list_item, null);
          mUserViewHolder = new UserViewHolder(convertView);
          convertView.setTag(mUserViewHolder);
        } else {
          mUserViewHolder = (UserViewHolder) convertView.getTag();
        }
        contactUser = getItem(position);
        mUserViewHolder.contactUser = contactUser;
        // Resets enabled state, because a recycled row may have been disabled for an already
        // followed user.
        mUserViewHolder.invite.setEnabled(true);
        // A non-null user means the contact has an account here; otherwise the contact is shown
        // with its own icon and name and an invite-by-post button.
        if (contactUser.user != null) {
          mUserViewHolder.icon.setImageURI(contactUser.user.getBigIconUri());
          mUserViewHolder.name.setText(contactUser.user.nickName);
          // Friends and followed users get a grey, disabled button; a friend also gets the friend
          // icon.
          if (contactUser.user.isAttentionOrFriend()) {
            if (contactUser.user.isFriend()) {
              mUserViewHolder.invite.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
            } else {
              mUserViewHolder.invite.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
            }
            mUserViewHolder.invite.setEnabled(false);
          } else {
            // The add button is offered only for a positive uid; its listener is set again on each
            // bind because the view may be recycled.
            if (contactUser.user.uid > 0) {
              mUserViewHolder.invite.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
              mUserViewHolder.invite.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                  // addFriend is called only when InterceptUtils.interceptAvatar() returns false,
                  // and no listener is passed for the result.
                  if (!InterceptUtils.interceptAvatar()) {
                    UserController.getInstance().addFriend(getLoginAccount(), contactUser.user, null);
                  }
                }
              });
            }
          }
        } else {
          mUserViewHolder.icon.setImageURI(TextUtils.isEmpty(contactUser.icon) ? null : UriUtils.parseUri(contactUser.icon));
          mUserViewHolder.name.setText(contactUser.name);
          mUserViewHolder.invite.setTextVi(PetStringUtil.getString(R.string.pet_text_589));
          mUserViewHolder.invite.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
              if (contactUser != null) {
                // Checks the network first so an offline tap gives a toast instead of starting a
                // share.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                  ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                } else {
                  // The post is built in this order: invite text formatted with mInviteCode, the
                  // "@" mention, the share link built for the Weibo source, a space, then a
                  // closing string.
                  mSinaFriendName = "@" + contactUser.name;
                  String content = String.format(PetStringUtil.getString(R.string.third_share_invite_friends_content), mInviteCode);
                  String shareUrl = WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WEIBO);
                  getThirdShareModule().shareToWeibo(content + mSinaFriendName + WebUrlConfig.getShareFromUrl(shareUrl, WebUrlConfig.SHARE_FROM_WEIBO) + " " + PetStringUtil.getString(R.string.third_share_youtpet_love),
                      ThirdShareModule.LOGO_IMAGE_PATH_WEIBO, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                          ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                        }

                        @Override
                        public void onError(String platformName, Throwable throwable) {
                          ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_5));
                        }

                        // A cancelled share shows no message.
                        @Override
                        public void onCancel(String platformName) {

                        }
                      });
                }
              }
            }
          });
        }
      } else if (type == 1) {
        // Header rows reuse their view as-is; only the title text is reset on each bind.
        if (convertView == null) {
          convertView = mLayoutInflater.inflate(R.layout.list_group_item, null);
        }
        // Position 0 is always the invited group's header, so any other header position is the
        // uninvited group's.
        if (position == 0) {
          ((TextView) convertView.findViewById(R.id.title)).setText(PetStringUtil.getString(R.string.pet_text_663));
        } else {
          ((TextView) convertView.findViewById(R.id.title)).setText(PetStringUtil.getString(R.string.pet_text_361));
        }
      }
      return convertView;
    }
  }


}

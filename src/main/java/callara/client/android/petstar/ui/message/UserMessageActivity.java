/*
 * Runs a one-to-one chat screen with the user identified by mUid. Startup either uses a UserBean
 * passed in or first fetches the user's profile. initAll then wires the views, restores the input
 * draft, loads the newest page of stored messages and the chat background, and only after that
 * subscribes to the message and common event buses. Incoming, saved, sent and updated messages
 * arrive as bus events and are filtered to private messages whose target id equals mUid before
 * reaching MessagesListAdapter, while content from MessageBar callbacks goes straight to
 * MessagingController. Older pages load on scroll idle or touch release through a pager built on
 * mPageNo, mHasMore and mIsloading, and onSafeRelease undoes the registrations and saves or clears
 * the draft.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.ChatDraft;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.MapFace;
import callara.client.android.library.entity.PetCard;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.message.ChatAttachmentUploadEvent;
import callara.client.android.library.events.message.ClearUserMessageEvent;
import callara.client.android.library.events.message.ReceiveMessageEvent;
import callara.client.android.library.events.message.ReceiveMessagesEvent;
import callara.client.android.library.events.message.SaveMessageEvent;
import callara.client.android.library.events.message.SendMessageEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.events.person.UserInfoUpdateEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.pet.PetInfoUpdateEvent;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.message.adapter.MessagesListAdapter;
import callara.client.android.petstar.ui.message.bar.AudioRecordView;
import callara.client.android.petstar.ui.message.bar.MessageBar;
import callara.client.android.petstar.ui.setting.NewsSettingActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.BeepManagerUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserMessageActivity extends BaseChatActivity {

    /**
     * Page size for every history query; it is both the limit passed to MessagingController and
     * the multiplier for the next offset, so page n starts at n * 20.
     */
    private static final int MESSAGE_LIST_SIZE = 20;
    /**
     * Request code checked in onSafeActivityResult; a result carrying a chosen "user" and a
     * "messageModelId" forwards that message and opens a chat with the chosen user.
     */
    public static final int REQUEST_CODE_CHOICE_FORWARD_USER = 39024;
    private PullToZoomRecyclerViewEx mPullZoomView;
    private View mEmptyLayout;
    /**
     * Follow banner, shown while the partner is neither followed nor a friend.
     */
    private RelativeLayout mAttentionLayout;
    private TextView mTopAccentionTextView;

    private TitleBar mTitleBar;

    private RecyclerView mMessagesListView;
    private MessagesListAdapter mMessagesListAdapter;

    /**
     * Uid of the chat partner; every event handler compares incoming target ids against it, and it
     * keys the chat background, the read marks and getActivityKey.
     */
    private long mUid;
    /**
     * Current bean for the partner; event handlers replace or mutate it, and it must be non-null
     * before initAll because the title bar, attention banner, adapter and draft store all read it.
     */
    private UserBean mTargetUser;
    /**
     * Full profile, set only when getUserInfo ran; the title bar's info button passes it on when
     * set and falls back to the bare uid otherwise.
     */
    private UserInfoBean mUserInfoBean;

    /**
     * Background last read by loadChatBackground; showEmptyView treats null or default as no
     * custom background.
     */
    private ChatBackgroundBean mChatBackgroundBean;

    private MessageBar mMessageBar;
    private AudioRecordView mAudioRecordView;
    /**
     * Set by AccountInfoChangeEvent; onSafeResume consumes it to refresh avatars once.
     */
    private boolean isNeedRefreshAvatar = false;
    private BeepManagerUtils mBeepManagerUtils;

    /**
     * Paging state shared by loadMessageData and reLoadMessageData: mHasMore means the last page
     * came back full, mIsloading blocks overlapping requests, and mPageNo counts the full pages
     * loaded so far.
     */
    private boolean mHasMore = false;
    private boolean mIsloading = false;
    private int mPageNo = 0;

    private FrescoImageView mBackgroundView;

    /**
     * Pending user-info request; while it is non-null, the progress dialog's dismiss listener
     * cancels it and closes the screen.
     */
    private Controller mLastController;

    /**
     * Opens a chat with the given user. If the user passes isCanBeChat and an open
     * UserMessageActivity already shows the same uid, that instance is handed to
     * ActivitiesHelper.closeToTarget and nothing new is started. Users that fail isCanBeChat are
     * routed to the uid-only overload.
     */
    public static void launch(Activity activity, UserBean user) {
        if (activity == null || user == null) {
            return;
        }

        if (user.isCanBeChat()) {
            List<Activity> targetActivitys = ActivitiesHelper.getInstance().getTargetActivity(UserMessageActivity.class);
            if (targetActivitys != null) {
                for (Activity targetActivity : targetActivitys) {
                    UserMessageActivity userMessageActivity = (UserMessageActivity) targetActivity;
                    if (userMessageActivity.getUid() == user.uid) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
            // Both extras are set, so the new screen already has a user bean and skips the profile
            // request.
            activity.startActivity(new Intent(activity, UserMessageActivity.class).putExtra("user", user).putExtra("uid", user.uid));
        } else {
            // Only the uid travels on, so the new screen fetches fresh user info before building
            // itself.
            launch(activity, user.uid);
        }
    }

    /**
     * Uid-only entry point that ignores non-positive uids. A non-finishing chat for the same uid
     * is reused through closeToTarget; otherwise the new activity gets only the "uid" extra and
     * starts without a UserBean.
     */
    public static void launch(Activity activity, long uid) {
        if (activity == null || uid <= 0) {
            return;
        }
        List<Activity> targetActivitys = ActivitiesHelper.getInstance().getTargetActivity(UserMessageActivity.class);
        if (targetActivitys != null) {
            for (Activity targetActivity : targetActivitys) {
                // Instances already finishing are skipped, so a closing screen is never handed to
                // closeToTarget.
                if (targetActivity.isFinishing()) {
                    continue;
                }
                UserMessageActivity userMessageActivity = (UserMessageActivity) targetActivity;
                if (userMessageActivity.getUid() == uid) {
                    ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                    return;
                }
            }
        }
        activity.startActivity(new Intent(activity, UserMessageActivity.class).putExtra("uid", uid));
    }

    public long getUid() {
        return mUid;
    }

    /**
     * Returns the partner uid as text, so two chats with the same uid produce the same key.
     */
    @Override
    public String getActivityKey() {
        return String.valueOf(mUid);
    }

    /**
     * Reads the uid and user from the saved state (keys "data2" and "data") when recreated,
     * otherwise from the launch intent. With neither a user nor a positive uid, the activity
     * finishes without setting a layout.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mUid = savedInstanceState.getLong("data2", -1);
            mTargetUser = (UserBean) savedInstanceState.getSerializable("data");
        } else {
            mUid = getIntent().getLongExtra("uid", -1);
            mTargetUser = (UserBean) getIntent().getSerializableExtra("user");
        }

        // A uid alone is enough here: mTargetUser may stay null and is filled in later by
        // getUserInfo.
        if (mTargetUser == null && mUid <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_private_message);
        }
    }

    /**
     * Saves only when a user bean exists; a recreated screen that saved nothing reads -1 and a
     * null user, and so finishes in onSafeCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mTargetUser != null) {
            outState.putSerializable("data", mTargetUser);
            outState.putLong("data2", mUid);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds at once when a user bean is available, otherwise after the user-info request
     * finishes. The download listener is registered in both cases, so a background download
     * started later can still be shown when it completes.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (mTargetUser == null) {
            getUserInfo();
        } else {
            initAll();
        }
        DownloadController.getInstance().addListener(mDownloadListener);
    }

    /**
     * Fetches the partner's profile, cancelling any earlier request first. Cached and network
     * results both overwrite mUserInfoBean and mTargetUser. The screen is built once, either in
     * onComplete or in onError when a chattable user is already known.
     */
    private void getUserInfo() {
        cancelController(mLastController);
        UserController.getInstance().getUserInfo(getLoginAccount(), mUid, new Listener<UserInfoBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        mLastController = controller;
                        // The dialog doubles as a cancel control: dismissing it while
                        // mLastController is still set cancels the request and finishes the
                        // activity.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (mLastController != null) {
                                    cancelController(mLastController);
                                    UserMessageActivity.this.finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCacheComplete(Controller controller, UserInfoBean result) {
                        mUserInfoBean = result;
                        mTargetUser = result.user;
                    }

                    @Override
                    public void onNext(Controller controller, UserInfoBean result) {
                        mUserInfoBean = result;
                        mTargetUser = result.user;
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        // Cleared before dismissDialog so the dismiss listener sees no pending
                        // request and leaves the screen open.
                        mLastController = null;
                        initAll();
                        getDialogModule().dismissDialog();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // Falls back to a user that arrived from cache if that user can be chatted
                        // with. Otherwise mLastController stays set, so the dialog's dismiss
                        // listener still sees a pending controller, and a toast shows the error
                        // detail.
                        if (mTargetUser != null && mTargetUser.isCanBeChat()) {
                            mLastController = null;
                            initAll();
                            getDialogModule().dismissDialog();
                        } else {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getApplicationContext(), error.getDetail());
                        }
                    }

                }
        );
    }

    /**
     * Wires the whole screen and requires mTargetUser. initView must run first because the other
     * steps use the views it looks up. Event bus registration comes last, so bus events arrive
     * only once the adapter and title bar exist.
     */
    private void initAll() {
        initView();
        initTitleBar();

        initAttentionLayout();

        initMessageBar();

        // Whenever the container reports a size change, the list jumps to its last item so the
        // newest message stays in view; an empty list is left alone.
        mPullZoomView.setOnSizeChangedListener(new PullToZoomRecyclerViewEx.OnSizeChangedListener() {

            @Override
            public void onSizeChange() {
                RecyclerView.Adapter adapter = mMessagesListView.getAdapter();
                if (adapter != null && adapter.getItemCount() > 0) {
                    mMessagesListView.scrollToPosition(adapter.getItemCount() - 1);
                }
            }

        });

        mMessagesListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The offset is pages loaded times page size: after one full page of 20,
                    // mPageNo is 1 and the request asks for offset 20, limit 20. reLoadMessageData
                    // drops the call unless its guards pass.
                    reLoadMessageData(mPageNo * MESSAGE_LIST_SIZE, MESSAGE_LIST_SIZE);
                }
            }
        });

        mMessagesListView.setOnTouchListener(new View.OnTouchListener() {
            // Time of the last ACTION_DOWN, used to tell a tap from a longer press or drag.
            private long downTime;

            //点击事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A touch shorter than 300 ms counts as a tap and closes the message bar's
                    // open panels; longer touches leave them open.
                    if (System.currentTimeMillis() - downTime < 300) { //short click
                        mMessageBar.hideAll();
                    }
                    // Any release or cancel also tries to load an older page, subject to the same
                    // guards as the idle scroll.
                    reLoadMessageData(mPageNo * MESSAGE_LIST_SIZE, MESSAGE_LIST_SIZE);
                }
                // Returning false leaves the event to the RecyclerView, so scrolling and item
                // clicks still work.
                return false;
            }
        });

        // A one-span vertical staggered grid behaves as a single-column list.
        mMessagesListView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mMessagesListAdapter = new MessagesListAdapter(this, mMessagesListView, mTargetUser);
        mMessagesListView.setAdapter(mMessagesListAdapter);
        // The pull-to-zoom container gets blank header and zoom views, with the header sized to
        // the screen width and a height of 5.
        mPullZoomView.setHeaderView(new View(getContext()));
        mPullZoomView.setHeaderViewSize(ScreenUtils.getScreenWidth(getContext()), 5);
        mPullZoomView.setZoomView(new View(getContext()));
        // mPageNo is still 0 here, so this requests the first page at offset 0 with limit 20.
        loadMessageData(mPageNo, MESSAGE_LIST_SIZE);
        loadChatBackground();

        EventBusUtil.getInstance().getMessageEventBus().register(this);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Marks all of this partner's private messages read each time the screen returns. A pending
     * avatar refresh runs 500 ms later on the UI thread, and its flag is cleared only when the
     * adapter exists.
     */
    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        if (isNeedRefreshAvatar) {
            if (mMessagesListAdapter != null) {
                isNeedRefreshAvatar = false;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mMessagesListAdapter.notifyAvatarChanged();
                    }
                }, 500);
            }
        }
        MessagingController.getInstance().setReadedAllMessage(getLoginAccount(), MessageModel.TARGET_TYPE_PRIVATE_MESSAGE, mUid, null);
    }

    /**
     * Stops voice playback when the screen leaves the foreground.
     */
    @Override
    protected void onSafePause() {
        super.onSafePause();
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.stopPlayVoice();
        }
    }

    /**
     * Closes the message bar's panels once the screen is no longer visible.
     */
    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        if (mMessageBar != null) {
            mMessageBar.hideAll();
        }
    }

    /**
     * Starting a recording stops any voice message that is playing.
     */
    @Override
    public void onTouchVoiceRecorder() {
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.stopPlayVoice();
        }
    }

    /**
     * Hides the input bar for uids that UserController reports through isSpecialUserNotChat;
     * otherwise it focuses the input and attaches the recording view and this activity as
     * listener. The stored draft is restored in both cases.
     */
    private void initMessageBar() {
        if (UserController.getInstance().isSpecialUserNotChat(mUid)) {
            mMessageBar.setVisibility(View.GONE);
        } else {
            mMessageBar.setVisibility(View.VISIBLE);
            mMessageBar.requestInputFocus();
            // The 160 dp value is converted to pixels before it is passed with the recording view.
            mMessageBar.setAudioRecordView(mAudioRecordView, ScreenUtils.dp2px(getContext(), 160f));
            mMessageBar.setMessageBarListener(this);
            mMessageBar.setAddPanelListener(this);
        }
        // The draft is looked up per login account and partner; a missing or empty draft leaves
        // the input untouched.
        ChatDraft draft = ChatPreferencesStore.getPrivateChatDraft(getLoginAccount(), mTargetUser);
        if (draft != null && !TextUtils.isEmpty(draft.content)) {
            mMessageBar.setInputDraft(draft.content);
        }
    }

    /**
     * The title shows the partner's display name and the back view finishes the screen; the right
     * button depends on the uid.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(mTargetUser.getDisplayName());
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

                                                 @Override
                                                 public void onSafeClickNotFast(View v) {
                                                     finish();
                                                 }
                                             }

        );

        // The uid 10005 gets a settings button that opens NewsSettingActivity instead of the
        // partner info button; loadChatBackground also forces the default background for it.
        if (mUid == 10005L) {
            mTitleBar.setRightView(R.drawable.icon_setting);
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

                                                      @Override
                                                      public void onSafeClickNotFast(View v) {
                                                          NewsSettingActivity.launch(getActivity());
                                                      }
                                                  }

            );
        } else {
            mTitleBar.setRightView(R.drawable.selector_ic_person_info);
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

                                                      @Override
                                                      public void onSafeClickNotFast(View v) {
                                                          // Passes the full profile when getUserInfo loaded
                                                          // one, otherwise only the uid.
                                                          if (mUserInfoBean != null) {
                                                              UserMessageSettingActivity.launch(getActivity(), mUserInfoBean);
                                                          } else {
                                                              UserMessageSettingActivity.launch(getActivity(), mTargetUser.uid);
                                                          }
                                                      }
                                                  }

            );
        }
    }

    /**
     * Looks up the views. The message bar is bound to target type 1 and this uid, the same type
     * key that loadChatBackground uses.
     */
    private void initView() {
        mEmptyLayout = findViewById(R.id.empty_layout);
        TextView emptyTextView = (TextView) findViewById(R.id.empty_text_view);
        Typeface typeFace = Helper.getCustomTypeface(getContext());
        emptyTextView.setTypeface(typeFace);

        mBackgroundView = (FrescoImageView) findViewById(R.id.background);

        mMessageBar = (MessageBar) findViewById(R.id.message_bar);
        mMessageBar.listenKeyBoard();
        mMessageBar.setTarget(1, mUid);

        mPullZoomView = (PullToZoomRecyclerViewEx) findViewById(R.id.swipe_target);
        mMessagesListView = mPullZoomView.getPullRootView();
        // With no item animator, in-place updates such as progress and status changes redraw
        // without animation.
        mMessagesListView.setItemAnimator(null);

        mAudioRecordView = (AudioRecordView) findViewById(R.id.audioRecordView);

    }

    /**
     * Builds the follow banner. The close icon hides it for this screen and records a statistic;
     * the follow button sends a friend request unless InterceptUtils.interceptAvatar stops it.
     */
    private void initAttentionLayout() {
        mAttentionLayout = (RelativeLayout) findViewById(R.id.attention_layout);
        TextView mAttentionButton = (TextView) findViewById(R.id.attention_button);
        ImageView mAttentionCloseView = (ImageView) findViewById(R.id.close_icon);
        mTopAccentionTextView = (TextView) findViewById(R.id.top_attention_text);
        refreshAttentionView();
        mAttentionCloseView.setOnClickListener(new OnNotFastClickListener() {

                                                   @Override
                                                   public void onSafeClickNotFast(View view) {
                                                       mAttentionLayout.setVisibility(View.GONE);
                                                       StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MESSAGE_REMOVE_ATTENTION));
                                                   }
                                               }

        );

        mAttentionButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                // The listener overrides only onError, which toasts the error detail and records a
                // statistic. The banner itself changes when a UserAttentionEvent for this uid
                // arrives.
                UserController.getInstance().addFriend(getLoginAccount(), mTargetUser, new Listener<Boolean>() {

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MESSAGE_ATTENTION));
                            }

                        }

                );
            }
        });
    }

    /**
     * Hides the banner once the partner is followed or a friend; otherwise it picks one of two
     * texts depending on isFans and shows it. It runs again whenever the relation changes.
     */
    private void refreshAttentionView() {
        if (mTargetUser.isAttentionOrFriend()) {
            mAttentionLayout.setVisibility(View.GONE);
        } else {
            if (mTargetUser.isFans()) {
                mTopAccentionTextView.setText(PetStringUtil.getString(R.string.pet_text_339));
            } else {
                mTopAccentionTextView.setText(PetStringUtil.getString(R.string.pet_text_1060));
            }
            mAttentionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The placeholder shows only when the list is empty and no custom background is set, so a
     * custom background hides it even with no messages. It does nothing before the adapter exists.
     */
    public void showEmptyView() {
        if (mMessagesListAdapter != null) {
            if (mMessagesListAdapter.isEmpty() && (mChatBackgroundBean == null || mChatBackgroundBean.isDefault())) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                hideEmptyView();
            }
        }
    }

    public void hideEmptyView() {
        mEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * Lets the message bar handle back first; the screen finishes only when the bar declines.
     * Returning true stops the default back handling from also running.
     */
    private boolean onBackKeyDown() {
        if (!mMessageBar.onBackKeyDown()) {
            finish();
        }
        return true;
    }

    /**
     * Undoes what onSafePostCreate and initAll set up, cancels any pending user-info request and
     * releases the beep player. It then saves the input: non-empty text becomes a timestamped
     * draft, and empty text clears the stored draft.
     */
    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        DownloadController.getInstance().removeListener(mDownloadListener);
        // Registration happens only in initAll, which may never have run; any exception from
        // unregistering is ignored.
        try {
            EventBusUtil.getInstance().getMessageEventBus().unregister(this);
            EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        } catch (Exception e) {

        }
        cancelController(mLastController);
        if (mBeepManagerUtils != null) {
            mBeepManagerUtils.release();
        }
        if (mMessageBar != null) {
            String draft = mMessageBar.getInputDraft();
            if (!TextUtils.isEmpty(draft)) {
                ChatDraft chatDraft = new ChatDraft();
                chatDraft.content = draft;
                chatDraft.time = System.currentTimeMillis();
                ChatPreferencesStore.savePrivateChatDraft(getLoginAccount(), mTargetUser, chatDraft);
            } else {
                ChatPreferencesStore.clearPrivateChatDraft(getLoginAccount(), mTargetUser);
            }
        }

    }

    /**
     * Releases the message bar and adapter after the base destroy handling.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mMessageBar != null) {
            mMessageBar.release();
        }
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.release();
        }
    }

    /**
     * Back goes through onBackKeyDown; all other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackKeyDown();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picker results for images, video, location and pets are handed to the message bar, while the
     * onChoose callbacks below send directly through MessagingController.
     */
    @Override
    public void onPickerImage(Uri photoUri) {
        if (mMessageBar != null) {
            mMessageBar.onChoiceImage(photoUri);
        }
    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {
        if (mMessageBar != null) {
            mMessageBar.onChoiceImages(photoUris);
        }
    }


    @Override
    public void onPickerVideoYuv(String videoYuv) {
        if (mMessageBar != null) {
            mMessageBar.onPickerVideoYuv(videoYuv);
        }
    }

    @Override
    protected void onChoiceLocation(Location location) {
        if (mMessageBar != null) {
            mMessageBar.onChoiceLocation(location);
        }
    }

    @Override
    protected void onChoicePet(PetBean petBean) {
        if (mMessageBar != null) {
            mMessageBar.onChoicePet(petBean);
        }
    }

    /**
     * Sends every picked image to the partner in one call; a null array sends nothing.
     */
    @Override
    public void onChoosePictures(Uri... photoUri) {
        if (photoUri != null) {
            MessagingController.getInstance().sendImagesMessageToUser(getLoginAccount(), mTargetUser, photoUri);
        }
    }

    /**
     * The video path is wrapped as a file Uri; an empty path sends nothing.
     */
    @Override
    public void onChooseVideo(String videoYuv) {
        if (!TextUtils.isEmpty(videoYuv)) {
            MessagingController.getInstance().sendVideoMessageToUser(getLoginAccount(), mTargetUser, Uri.fromFile(new File(videoYuv)), null);
        }
    }

    /**
     * Applies the speaker setting to voice playback in the list.
     */
    @Override
    protected void setSpeakerphoneOn(boolean isSpeakerphoneOn) {
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.setSpeakerphoneOn(isSpeakerphoneOn);
        }
    }

    @Override
    public void onChooseLocation(Location location) {
        if (location != null) {
            MessagingController.getInstance().sendLocationMessageToUser(getLoginAccount(), mTargetUser, location);
        }
    }

    @Override
    public void onChoosePetCard(PetCard petCard) {
        if (petCard != null) {
            MessagingController.getInstance().sendPetCardMessageToUser(getLoginAccount(), mTargetUser, petCard);
        }
    }

    /**
     * The activity is cast to PetstarActivity for GiftSendActivity.launch, which also receives the
     * partner uid.
     */
    @Override
    public void onChooseGift() {
        GiftSendActivity.launch(((PetstarActivity) getActivity()), getUid());
    }

    @Override
    public void onInputMessage(CharSequence text) {
        MessagingController.getInstance().sendTextMessageToUser(getLoginAccount(), mTargetUser, text.toString());
    }

    @Override
    public void onInputMapFace(MapFace mapFace) {
        MessagingController.getInstance().sendStickerFaceMessageToUser(getLoginAccount(), mTargetUser, mapFace);
    }

    /**
     * Recordings with recordTime below 1 are rejected with a toast. Others play a confirmation
     * beep and vibration, are sent and are counted in statistics. The beep player is created on
     * first use and released in onSafeRelease.
     */
    @Override
    public void onInputVoice(Uri voicePath, long recordTime) {
        if (recordTime >= 1) {
            if (mBeepManagerUtils == null) {
                mBeepManagerUtils = new BeepManagerUtils(getContext(), R.raw.after_upload_voice);
            }
            mBeepManagerUtils.playBeepSoundAndVibrate(0, -1);
            MessagingController.getInstance().sendVoiceMessageToUser(getLoginAccount(), mTargetUser, voicePath, recordTime);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MESSAGE_SEND_VOICE));
        } else {
            // Posted through runOnUiThread so the toast is shown on the main thread, whichever
            // thread delivered the callback.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_689));
                }
            });
        }
    }

    /**
     * Loads the next older page for the scroll and touch triggers. It proceeds only when the
     * adapter reports hasLoadMoreBind, the previous page came back full and no request is running.
     * Clearing the bind state first means the same trigger cannot start a second request. The
     * method is synchronized on the activity.
     */
    private synchronized void reLoadMessageData(final int offset, final int limit) {
        if (!mMessagesListAdapter.hasLoadMoreBind()) {
            return;
        }
        if (!mHasMore) {
            return;
        }
        if (mIsloading) {
            return;
        }
        mMessagesListAdapter.clearLoadMoreBindState();
        MessagingController.getInstance().getMessagesForUser(getLoginAccount(), mTargetUser, offset, limit, new Listener<List<MessageModel>>() {

                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        mIsloading = true;
                    }

                    @Override
                    public void onNext(Controller controller, List<MessageModel> result) {
                        if (mMessagesListAdapter != null) {
                            // An empty first page shows the placeholder; pages at other offsets
                            // always go through addOldMessages.
                            if (offset == 0 && (result == null || result.isEmpty())) {
                                showEmptyView();
                            } else {
                                hideEmptyView();
                                // The first page also scrolls to the end so the newest message is
                                // visible.
                                if (offset == 0) {
                                    mMessagesListAdapter.addOldMessages(result);
                                    setListviewAutoMoveToEnd();
                                } else {
                                    mMessagesListAdapter.addOldMessages(result);
                                }

                                // A short page ends paging. With limit 20, a page of 7 sets
                                // mHasMore false and hides the load-more item. A page of 20 shows
                                // it, raises mPageNo (from 1 to 2, so the next offset is 40) and
                                // keeps mHasMore true.
                                if (limit > result.size()) {
                                    mHasMore = false;
                                    mMessagesListAdapter.hideLoadMore();
                                } else {
                                    mMessagesListAdapter.showLoadMore();
                                    mPageNo++;
                                    mHasMore = true;
                                }
                            }

                            // Loading is cleared here and in onError so the next trigger can run.
                            mIsloading = false;
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mIsloading = false;
                    }
                }

        );

    }

    /**
     * Initial load with the same result handling as reLoadMessageData but none of its guards, so
     * it always sends the request. It is the call that first sets mHasMore and mPageNo.
     */
    private synchronized void loadMessageData(final int offset, final int limit) {
        MessagingController.getInstance().getMessagesForUser(getLoginAccount(), mTargetUser, offset, limit, new Listener<List<MessageModel>>() {

                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        mIsloading = true;
                    }

                    @Override
                    public void onNext(Controller controller, List<MessageModel> result) {
                        if (mMessagesListAdapter != null) {
                            if (offset == 0 && (result == null || result.isEmpty())) {
                                showEmptyView();
                            } else {
                                hideEmptyView();
                                if (offset == 0) {
                                    mMessagesListAdapter.addOldMessages(result);
                                    setListviewAutoMoveToEnd();
                                } else {
                                    mMessagesListAdapter.addOldMessages(result);
                                }

                                if (limit > result.size()) {
                                    mHasMore = false;
                                    mMessagesListAdapter.hideLoadMore();
                                } else {
                                    mMessagesListAdapter.showLoadMore();
                                    mPageNo++;
                                    mHasMore = true;
                                }
                            }
                            mIsloading = false;
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mIsloading = false;
                    }
                }

        );

    }

    /**
     * Scrolls to the end after 200 ms, giving adapter changes made just before time to lay out;
     * the target position equals the item count.
     */
    public void setListviewAutoMoveToEnd() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mMessagesListAdapter != null) {
                    mMessagesListView.smoothScrollToPosition(mMessagesListAdapter.getItemCount());
                }
            }
        }, 200);
    }

    /**
     * Handles a forward target chosen elsewhere. The picked user receives the message whose id is
     * messageModelId (default -1 when absent), then launch opens or reuses that user's chat and
     * the forward is counted.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_FORWARD_USER && resultCode == RESULT_OK && data != null) {
            UserBean user = (UserBean) data.getSerializableExtra("user");
            long messageModelId = data.getLongExtra("messageModelId", -1l);
            if (user != null) {
                MessagingController.getInstance().forwardMessage(getLoginAccount(), user, messageModelId);
                launch(getActivity(), user);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MESSAGE_FORWARD));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearUserMessageEvent event) {
        // Every bus handler below first returns if the activity is destroyed, then ignores events
        // for other targets.
        if (isDestroyedActivity()) {
            return;
        }
        // Only private-chat clears with a real target are handled.
        if (event.targetId == 0 || event.targetType != MessageModel.TARGET_TYPE_PRIVATE_MESSAGE) {
            return;
        }
        // Clears the list for this partner; showEmptyView still keeps the placeholder hidden when
        // a custom background is set.
        if (event.targetId == mUid) {
            if (mMessagesListAdapter != null) {
                mMessagesListAdapter.deleteAllMessage();
                showEmptyView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SaveMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModel == null || event.messageModel.getTargetType() != MessageModel.TARGET_TYPE_PRIVATE_MESSAGE) {
            return;
        }
        // A saved private message for this partner is appended, the list scrolls to the end and
        // the placeholder hides.
        if (event.messageModel.getTargetId() == mUid) {
            if (mMessagesListAdapter != null) {
                mMessagesListAdapter.addNewMessage(event.messageModel);
                setListviewAutoMoveToEnd();
                hideEmptyView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModel == null || event.messageModel.getTargetType() != MessageModel.TARGET_TYPE_PRIVATE_MESSAGE) {
            return;
        }
        // Replaces the matching message in the list with the updated model.
        if (event.messageModel.getTargetId() == mUid) {
            if (mMessagesListAdapter != null) {
                mMessagesListAdapter.updateMessage(event.messageModel);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModel == null || event.messageModel.getTargetType() != MessageModel.TARGET_TYPE_PRIVATE_MESSAGE) {
            return;
        }
        // Send results update the message in place; the status STATUS_SENDED_SAY_HELLO_EXCEED also
        // shows a toast.
        if (event.messageModel.getTargetId() == mUid) {
            if (mMessagesListAdapter != null) {
                mMessagesListAdapter.updateMessage(event.messageModel);
                if (event.messageModel.getStatus() == MessageModel.STATUS_SENDED_SAY_HELLO_EXCEED) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.message_say_hello_excess));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModel == null || event.messageModel.getTargetType() != MessageModel.TARGET_TYPE_PRIVATE_MESSAGE) {
            return;
        }
        // An incoming message carries the sender's current bean, which replaces mTargetUser. The
        // banner is refreshed only when the relation differs and the title only when the display
        // name differs. The adapter gets the new bean before the message is appended, and this one
        // message is marked read by its id.
        if (event.messageModel.getTargetId() == mUid) {
            if (mMessagesListAdapter != null) {
                UserBean oldUser = mTargetUser;
                mTargetUser = event.messageModel.getUserBean();
                if (oldUser.relation != mTargetUser.relation) {
                    refreshAttentionView();
                }
                if (!oldUser.getDisplayName().equals(mTargetUser.getDisplayName())) {
                    mTitleBar.setTitleView(mTargetUser.getDisplayName());
                }
                mMessagesListAdapter.setUserBean(mTargetUser);
                mMessagesListAdapter.addNewMessage(event.messageModel);
                setListviewAutoMoveToEnd();
                hideEmptyView();
                MessagingController.getInstance().setReadedWithId(getLoginAccount(), event.messageModel.getIdValue(), null);
            }
        }
    }

    /**
     * Batch version of the handler above. A batch may mix targets, so each model is checked and
     * only private messages for this partner are appended, in order. The last one appended
     * supplies the new user bean, and when at least one matched, all messages of this chat are
     * marked read at once. The scroll runs even when none matched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessagesEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModels == null || event.messageModels.isEmpty()) {
            return;
        }
        if (mMessagesListAdapter != null) {
            MessageModel lastMessageModel = null;
            MessageModel messageModel = null;
            int count = event.messageModels.size();
            for (int i = 0; i < count; i++) {
                messageModel = event.messageModels.get(i);
                if (messageModel.getTargetType() != MessageModel.TARGET_TYPE_PRIVATE_MESSAGE) {
                    continue;
                }
                if (messageModel.getTargetId() == mUid) {
                    lastMessageModel = messageModel;
                    mMessagesListAdapter.addNewMessage(messageModel);
                }
            }
            setListviewAutoMoveToEnd();
            if (lastMessageModel != null) {
                UserBean oldUser = mTargetUser;
                mTargetUser = lastMessageModel.getUserBean();
                if (oldUser.relation != mTargetUser.relation) {
                    refreshAttentionView();
                }
                if (!oldUser.getDisplayName().equals(mTargetUser.getDisplayName())) {
                    mTitleBar.setTitleView(mTargetUser.getDisplayName());
                }

                mMessagesListAdapter.setUserBean(mTargetUser);
                hideEmptyView();
                MessagingController.getInstance().setReadedAllMessage(getLoginAccount(), MessageModel.TARGET_TYPE_PRIVATE_MESSAGE, mUid, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeChatBackgroundEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // A change with type 0 and id 0 applies to every chat; type 1 with this uid applies to
        // this chat only. Either one reloads the background.
        if (event.targetType == 0 && event.targetId == 0) {

            loadChatBackground();
        } else if (event.targetType == 1 && event.targetId == mUid) {
            loadChatBackground();
        }
    }

    /**
     * Reads the stored background for target type 1 and this uid, using the default when none is
     * stored or the uid is 10005. A default background clears the image, a photo loads bigImage as
     * a Uri, and any other kind is a remote image cached in a per-account file. The empty-view
     * check runs last because the placeholder depends on the background.
     */
    private void loadChatBackground() {
        mChatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), 1, mUid);
        if (mChatBackgroundBean == null || mUid == 10005L) {
            mChatBackgroundBean = ChatBackgroundBean.makeDefault();
        }
        if (mChatBackgroundBean.isDefault()) {
            mBackgroundView.setImageURI(Uri.EMPTY);
        } else if (mChatBackgroundBean.isPhoto()) {
            mBackgroundView.setImageURI(UriUtils.parseUri(mChatBackgroundBean.bigImage));
        } else {
            File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), mChatBackgroundBean.bigImage);
            // The file is missing, so the download starts, and mDownloadListener.completed shows
            // the image when it finishes.
            if (!FileUtils.checkFile(downloadFile)) {
                DownloadController.getInstance().download(mChatBackgroundBean.bigImage, downloadFile);
            } else {
                // While a download of this URL is still running, nothing is shown now; the
                // listener takes over on completion.
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(mChatBackgroundBean.bigImage);
                if (task == null) {
                    final int fileDownloadId = FileDownloadUtils.generateId(mChatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
                    long soFarBytes = FileDownloader.getImpl().getSoFar(fileDownloadId);
                    long totalBytes = FileDownloader.getImpl().getTotal(fileDownloadId);
                    // The file counts as complete only when FileDownloader reports a positive
                    // total and as many bytes done as that total. A partial file, such as 300 of
                    // 1000 bytes, is downloaded again. A complete file is shown at screen size.
                    if (totalBytes > 0 && soFarBytes == totalBytes) {
                        mBackgroundView.setImageURI(downloadFile, ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()), false, false);
                    } else {
                        DownloadController.getInstance().download(mChatBackgroundBean.bigImage, downloadFile);
                    }
                }
            }
        }
        showEmptyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Follow and unfollow events for this partner flip the attention flag on the current bean
        // and refresh the banner.
        if (mMessagesListAdapter != null && mUid == event.user.uid) {
            mTargetUser.setAttention(true);
            refreshAttentionView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMessagesListAdapter != null && mUid == event.user.uid) {
            mTargetUser.setAttention(false);
            refreshAttentionView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Copies the note and nickname onto the current bean and redraws the title from
        // getDisplayName.
        if (mMessagesListAdapter != null && mUid == event.user.uid) {
            mTargetUser.note = event.user.note;
            mTargetUser.nickName = event.user.nickName;
            mTitleBar.setTitleView(mTargetUser.getDisplayName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatAttachmentUploadEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Upload progress is matched to a message by its messageFlag.
        if (mMessagesListAdapter != null && event.targetType == MessageModel.TARGET_TYPE_PRIVATE_MESSAGE && mUid == event.targetId) {
            mMessagesListAdapter.setProgress(event.messageFlag, event.progress);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // A profile update replaces the bean and is passed to the adapter and the title; the
        // banner is not refreshed here.
        if (mMessagesListAdapter != null && mUid == event.userBean.uid) {
            mTargetUser = event.userBean;
            mMessagesListAdapter.setUserBean(mTargetUser);
            mTitleBar.setTitleView(mTargetUser.getDisplayName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Only sets a flag; the avatar refresh itself runs in onSafeResume.
        if (mMessagesListAdapter != null) {
            isNeedRefreshAvatar = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetInfoUpdateEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Pet changes are applied to pet card messages in the list, whatever the event's pet
        // belongs to.
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.updatePetCardMessage(event.petBean);
        }
    }

    /**
     * Registered in onSafePostCreate and removed in onSafeRelease; only the completed callback
     * does any work.
     */
    private DownloadController.DownloadListener mDownloadListener = new DownloadController.DownloadListener() {

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            // The stored background is read again at completion. The file is shown only when the
            // finished URL equals its bigImage, so downloads for other chats or a replaced
            // background leave this view alone.
            ChatBackgroundBean chatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), 1, mUid);
            if (chatBackgroundBean != null && task.getUrl().equals(chatBackgroundBean.bigImage)) {
                mBackgroundView.setImageURI(new File(task.getPath()), ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()), false, false);
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
        }

        @Override
        public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
        }

        @Override
        public void warn(BaseDownloadTask task) {
        }

    };

}

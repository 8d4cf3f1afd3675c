/*
 * Shows the per-conversation settings screen for one other user: profile header, note, report and
 * clear-history entries, plus switches for pinning the chat, a chat-privacy bit, blacklisting and
 * special attention. The user arrives either as a full UserInfoBean or as a bare uid; with only a
 * uid, getUserInfo loads the bean, and once it exists initAll fills the header and reads the pin
 * and privacy states. Each switch listener calls a controller and, on failure or a declined
 * dialog, puts the switch and bean back with the two-argument setChecked form that refreshView
 * also uses. Event-bus handlers, registered in onSafePostCreate and unregistered in onSafeRelease,
 * keep the bean and switches in step with changes made on other screens.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.BlackUserUnSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserInfoUpdateEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.ChatPrivacyBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.UserNoteSettingActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserMessageSettingActivity extends PetstarActivity {
    
    /**
     * Intent extra key for a serialized UserInfoBean; instance state uses different keys ("data",
     * "data2").
     */
    private static final String USERINFO = "userinfo";

    /**
     * Intent extra key for a long uid, read with -1 as the default when absent.
     */
    private static final String UID = "uid";

    /**
     * Starts the screen with a ready bean, so no user-info request is needed; a null activity
     * starts nothing.
     */
    public static void launch(Activity activity, UserInfoBean userInfoBean) {
        if (null != activity) {
            Intent intent = new Intent(activity, UserMessageSettingActivity.class);
            intent.putExtra(USERINFO, userInfoBean);
            activity.startActivity(intent);
        }
    }
    
    /**
     * Starts the screen with only a uid; the bean is then fetched through getUserInfo, and a uid
     * of 0 or less closes the screen at once.
     */
    public static void launch(Activity activity, long uid) {
        if (null != activity) {
            Intent intent = new Intent(activity, UserMessageSettingActivity.class);
            intent.putExtra(UID, uid);
            activity.startActivity(intent);
        }
    }

    /**
     * Null until the user is known; every click and event handler checks it first, and its user
     * field is assumed non-null once set.
     */
    private UserInfoBean mUserInfoBean;

    private TextView mNameView;
    
    private TextView mLocationView;
    
    private UserAvatarView mIcon;
    
    private TextView mNoteView;
    private View mNoteLayout;
    
    private TextView mReportView;
    
    private SwitchButton mTopCheckBox;
    private SwitchButton mChatPrivacyCheckBox;

    private SwitchButton mSetBlackCheckBox;
    
    private SwitchButton mSpecialCheckBox;
    
    private View mTopLayoutView;
    
    /**
     * The in-flight user-info request, set in onStart and cleared in onNext; the progress dialog's
     * dismiss listener uses it to tell a cancel from a completed load.
     */
    private Controller mLastController;
    
    /**
     * Requested uid; stays 0 after a restore with no saved state and -1 when the launch extra is
     * missing, and both values make onSafeCreate finish.
     */
    private long mUid;
    /**
     * Packed privacy value from the server; kept so that flipping the switch rewrites a single bit
     * and sends the other bits back unchanged.
     */
    private int mPrivacy;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Restored values come from onSaveInstanceState, which writes them only when a bean was
        // loaded, so a screen saved before loading restores a null bean and uid 0 and then
        // finishes.
        if (savedInstanceState != null) {
            mUid = savedInstanceState.getLong("data2");
            mUserInfoBean = (UserInfoBean) savedInstanceState.getSerializable("data");
        } else {
            mUid = getIntent().getLongExtra(UID, -1L);
            mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra(USERINFO);
        }

        // Closes only when there is neither a bean with a user nor a positive uid; for example, a
        // bare-uid launch with uid 42 goes on and loads the user later.
        if (null == mUserInfoBean || null == mUserInfoBean.user) {
            if(mUid <= 0) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_user_message_setting);
        initTitleBar();
        initView();
        // Runs after initView because it changes views that initView looks up and stores in
        // fields.
        initHideSettingView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved while the bean is still loading, which makes the restore path finish
        // rather than refetch.
        if (mUserInfoBean != null) {
            outState.putLong("data2", mUid);
            outState.putSerializable("data", mUserInfoBean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // With only a uid the bean is still null here; onSafeCheckData starts the fetch and
        // initAll runs from its callbacks.
        if(mUserInfoBean != null) {
            initAll();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if(mUserInfoBean == null) {
            getUserInfo();
        }
    }

    private void getUserInfo() {
        // Cancels any earlier request so only one user-info load is tracked in mLastController.
        cancelController(mLastController);
        UserController.getInstance().getUserInfo(getLoginAccount(), mUid, new Listener<UserInfoBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
            }

            @Override
            public void onCacheComplete(Controller controller, UserInfoBean result) {
                mUserInfoBean = result;
                initAll();
            }

            @Override
            public void onCacheFail(Controller controller) {
                // No cached copy, so a progress dialog blocks the screen; dismissing it while the
                // request is still pending cancels it and closes the screen.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(mLastController != null) {
                            cancelController(mLastController);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, UserInfoBean result) {
                // Cleared before dismissDialog so the dismiss listener sees no pending request and
                // the screen stays open.
                mLastController = null;
                getDialogModule().dismissDialog();
                mUserInfoBean = result;
                initAll();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // mLastController is left set here, unlike onNext, so the dismiss listener, when
                // it runs, still sees a request and cancels and finishes.
                getDialogModule().dismissDialog();
                ToastUtils.show(getApplicationContext(), error.getDetail());
            }
        });
    }

    /**
     * Needs mUserInfoBean and its user to be non-null; it is called from onSafePostCreate for a
     * passed-in bean and from both user-info callbacks after a fetch.
     */
    private void initAll() {
        refreshView();
        getChatPrivacy();
        getIsTop();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Drops a user-info request that may still be pending so its callbacks do not touch views
        // after release.
        cancelController(mLastController);
    }
    
    private void initView() {
        mIcon = (UserAvatarView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mLocationView = (TextView) findViewById(R.id.location);
        mNoteView = (TextView) findViewById(R.id.note);
        mReportView = (TextView) findViewById(R.id.report);
        mNoteLayout = findViewById(R.id.note_layout);
        View mUserLayout = findViewById(R.id.user_layout);
        View clearMessagesRecordLayout = findViewById(R.id.clear_record);
        mTopLayoutView = findViewById(R.id.message_top_layout);
        // Opens the user's space page; ignored until the bean is loaded.
        mUserLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (null != mUserInfoBean ) {
                    UserSpaceActivity.launch(getActivity(), mUserInfoBean.user.uid, mUserInfoBean.user);
                }
            }
        });
        // Opens note editing and records a statistic; the edited note comes back through the
        // UserNoteEvent handler.
        mNoteLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if(null != mUserInfoBean) {
                    UserNoteSettingActivity.launch(getActivity(), mUserInfoBean.user.uid, mUserInfoBean.user);
                    StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(CommonStatistics.MESSAGE_STTING_NOTE));
                }
            }
        });
        mReportView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (null != mUserInfoBean) {
                    ReportActivity.launchReportChat(getActivity(), mUserInfoBean.user.uid);
                }
            }
        });
        // Asks for confirmation with the user's display name first; only the confirm callback
        // deletes the stored messages, and only the success callback shows a toast.
        clearMessagesRecordLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (null != mUserInfoBean) {
                    String message = String.format(getString(R.string.pet_text_1410), mUserInfoBean.user.getDisplayName());
                    getDialogModule().showTwoButtonDialog(message, PetStringUtil.getString(R.string.pet_text_136),
                            PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Uses the same literal target type 1 as the getChatByChater lookups
                            // for this user.
                            MessagingController.getInstance().deleteMessagesByTarget(getLoginAccount(), 1, mUserInfoBean.user.uid, new Listener<Boolean>() {

                                @Override
                                public void onNext(Controller controller, Boolean result) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1462));
                                }
                            });
                        }
                    }, null);
                }
            }
        });

        mTopCheckBox = (SwitchButton) findViewById(R.id.top_button);
        // Looks up the stored chat and writes the pin flag only when it differs from the switch,
        // so setting the same state does not call setChatIsTop; with no stored chat nothing is
        // written.
        mTopCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != mUserInfoBean) {
                    ChatController.getInstance().getChatByChater(getLoginAccount(), 1, mUserInfoBean.user.uid, new Listener<ChatModel>() {
                        @Override
                        public void onNext(Controller controller, ChatModel result) {
                            if(result != null) {
                                if(result.isTop() != mTopCheckBox.isChecked()) {
                                    // Reads the switch again at callback time rather than the
                                    // isChecked argument, so the state at the time of the write is
                                    // sent.
                                    ChatController.getInstance().setChatIsTop(getLoginAccount(), result, mTopCheckBox.isChecked(), mUserInfoBean.user, null);
                                }
                            }
                        }
                    });
                }
            }
        });
        
        mChatPrivacyCheckBox = (SwitchButton) findViewById(R.id.chatPrivacyButton);
        mChatPrivacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(null != mUserInfoBean) {
                    
                    /*执行4字节int转byte数组的操作，可以直接调用 Helper.int2Bytes(int srcNum）该方法;还提供了反操作：Helper.bytes2Int(byte[] byteNum)*/
                    byte[] setting = Helper.int2Bytes(mPrivacy);
                    // Only bit 0 of element 3 changes; the other elements are passed back through
                    // bytes2Int as they came from mPrivacy. Since the bit is rebuilt from the
                    // switch each time, mPrivacy is not updated after the call.
                    if (mChatPrivacyCheckBox.isChecked()) {
                        setting[3] = BitUtils.setBitValue(setting[3], 0, (byte)1);
                    }else {
                        setting[3] = BitUtils.setBitValue(setting[3], 0, (byte)0);
                    }
                    
                    // No result listener; getChatPrivacy keeps the switch disabled until mPrivacy
                    // has been loaded, so this normally starts from the server value.
                    UserController.getInstance().updateChatPrivacy(getLoginAccount(), mUserInfoBean.user.uid, Helper.bytes2Int(setting), null);
                }
            }
        });
        
        mSetBlackCheckBox = (SwitchButton) findViewById(R.id.set_black_contact_checkbox);
        mSetBlackCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(null != mUserInfoBean) {
                    // type is 1 for on and 2 for off. Two events are recorded: USER_SPACE_BLACK from inside
                    // each branch and MESSAGE_STTING_BLACK after them, both with the same type value.
                    int type;
                    // Turning on only opens the addBlack confirmation, whose cancel or failure
                    // turns the switch back off; turning off calls removeBlack straight away with
                    // no dialog.
                    if (mSetBlackCheckBox.isChecked()) {
                        type = 1;
                        addBlack();
                        HashMap<String,Object> map = new HashMap<>();
                        map.put("type", 1);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.USER_SPACE_BLACK, map));
                    } else {
                        type = 2;
                        removeBlack();
                        HashMap<String,Object> map = new HashMap<>();
                        map.put("type", 2);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.USER_SPACE_BLACK, map));
                    }
                    Map<String,Object> statisticsParamsMap = new HashMap<>();
                    statisticsParamsMap.put("type", type);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MESSAGE_STTING_BLACK, statisticsParamsMap));
                }
            }
        });

        mSpecialCheckBox = (SwitchButton) findViewById(R.id.specialButton);
        mSpecialCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(null != mUserInfoBean) {
                    int type;
                    // Turning on needs a dialog confirmation through showSpecialDialog; turning
                    // off calls specialDel straight away.
                    if (mSpecialCheckBox.isChecked()) {
                        // When interceptAvatar returns true, the switch and bean go back to
                        // not-special and the method returns before recording the statistic.
                        if (InterceptUtils.interceptAvatar()) {
                            mSpecialCheckBox.setChecked(false,false);
                            mUserInfoBean.user.setSpecial(false);
                            return;
                        }
                        type = 1;
                        // Type 1 is recorded below as soon as the dialog opens, whether or not the
                        // user then confirms.
                        showSpecialDialog();
                    } else {
                        type = 2;
                        //取消特别关注
                        UserController.getInstance().specialDel(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                super.onNext(controller, result);
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_557));
                                mUserInfoBean.user.setSpecial(false);
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                super.onError(controller, error);
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_654));
                                mUserInfoBean.user.setSpecial(true);
                                mSpecialCheckBox.setChecked(true, false);

                            }
                        });
                    }
                    Map<String,Object> statisticsParamsMap = new HashMap<>();
                    statisticsParamsMap.put("type", type);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MESSAGE_STTING_SPECIAL_ATTENTION, statisticsParamsMap));
                }
            }
        });
    }

    /**
     * Uses the bean's uid when it is loaded and mUid otherwise, since this runs in onSafeCreate
     * before a uid-only launch has fetched the bean. For special users the blacklist, special,
     * privacy, note and report rows and the location are hidden and the name's gender icon is
     * removed.
     */
    private void initHideSettingView() {
        if(!UserController.getInstance().isSpecialUser(mUserInfoBean!=null&&mUserInfoBean.user!=null?mUserInfoBean.user.uid:mUid)) {
            findViewById(R.id.set_black_contact).setVisibility(View.VISIBLE);
            findViewById(R.id.special_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.chatPrivacyLayout).setVisibility(View.VISIBLE);
            mNoteLayout.setVisibility(View.VISIBLE);
            mReportView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.set_black_contact).setVisibility(View.GONE);
            findViewById(R.id.special_layout).setVisibility(View.GONE);
            findViewById(R.id.chatPrivacyLayout).setVisibility(View.GONE);
            mLocationView.setVisibility(View.GONE);
            mNoteLayout.setVisibility(View.GONE);
            mReportView.setVisibility(View.GONE);
            mNameView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Confirming adds special attention; on success the blacklist flag and switch are turned off,
     * as in the other direction addBlack turns special off, so the screen never shows both on.
     * Failure and cancel put the special switch and bean back to off.
     */
    private void showSpecialDialog() {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1223), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                UserController.getInstance().specialAdd(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_602));
                        mUserInfoBean.user.setSpecial(true);
                        mUserInfoBean.setBlack(false);
                        mSetBlackCheckBox.setChecked(false,false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_695));
                        mSpecialCheckBox.setChecked(false,false);
                        mUserInfoBean.user.setSpecial(false);
                    }
                });
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                mSpecialCheckBox.setChecked(false,false);
                mUserInfoBean.user.setSpecial(false);
            }
        });
    }

    /**
     * Shows a confirmation before blacklisting. Success marks the bean black and turns the special
     * switch off; failure or cancel sets the blacklist switch and bean back to off.
     */
    private void addBlack() {
        if(mUserInfoBean != null) {
            getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1419),
                    PetStringUtil.getString(R.string.pet_text_136),
                    PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    UserController.getInstance().setBlack(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_110));
                            mUserInfoBean.setBlack(true);
                            mSpecialCheckBox.setChecked(false,false);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            mUserInfoBean.setBlack(false);
                            mSetBlackCheckBox.setChecked(false,false);
                        }
                    });
                }
            }, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    mSetBlackCheckBox.setChecked(false,false);
                    mUserInfoBean.setBlack(false);
                }
            });

        }
    }

    /**
     * No confirmation; failure puts the blacklist switch and bean back on.
     */
    private void removeBlack() {
        UserController.getInstance().cancelBlack(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_771));
                mUserInfoBean.setBlack(false);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mUserInfoBean.setBlack(true);
                mSetBlackCheckBox.setChecked(true,false);
            }
        });
    }

    /**
     * Reads the bean's user without a null check, so callers must have a loaded user. It runs
     * again after each UserInfoUpdateEvent, so every field it sets is rewritten, not just added
     * to.
     */
    private void refreshView() {
        mIcon.setImageURI(mUserInfoBean.user.getBigIconUri(), mUserInfoBean.user.isAuthFlag(), mUserInfoBean.user.isAuthFlagSpecial());
        mNameView.setText(mUserInfoBean.user.getDisplayName());
        mSetBlackCheckBox.setChecked(mUserInfoBean.isBlack(), false);
        mSpecialCheckBox.setChecked(mUserInfoBean.user.isSpecial(), false);
        // The pin row shows only for a followed user or friend, or for a special user; for
        // example, a stranger who is not special hides it.
        if (!mUserInfoBean.user.isAttentionOrFriend() && !UserController.getInstance().isSpecialUser(mUserInfoBean.user.uid)) {
            mTopLayoutView.setVisibility(View.GONE);
        } else {
            mTopLayoutView.setVisibility(View.VISIBLE);
        }
        // For special users the note, location and gender icon are left alone; initHideSettingView
        // has already hidden or cleared them.
        if(!UserController.getInstance().isSpecialUser(mUserInfoBean.user.uid)) {
            mNoteView.setText(mUserInfoBean.user.note);
            //所在城市名称、城市id不为空才显示位置
            if (!TextUtils.isEmpty(mUserInfoBean.user.cityName) && mUserInfoBean.user.cityId > 0) {
                mLocationView.setText(mUserInfoBean.user.cityName);
                mLocationView.setVisibility(View.VISIBLE);
            } else {
                mLocationView.setVisibility(View.GONE);
            }
            //配置性别
            if(mUserInfoBean.user.isBoy()) {
                mNameView.setCompoundDrawables(null, null, DrawableUtil.getDrawable(getContext(), R.drawable.icon_space_boy), null);
            } else {
                mNameView.setCompoundDrawables(null, null, DrawableUtil.getDrawable(getContext(), R.drawable.icon_space_girl), null);
            }
        }
    }
    
    /**
     * Left button closes the screen; there is no right-side action.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_420));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * 获取是否置顶聊天
     */
    private void getIsTop() {
        // The switch is disabled while the lookup runs, so it cannot be toggled before its real
        // state is known; with no stored chat it shows unpinned.
        ChatController.getInstance().getChatByChater(getLoginAccount(), 1,
                mUserInfoBean.user.uid, new Listener<ChatModel>() {
            @Override
            public void onStart(Controller controller) {
                mTopCheckBox.setEnabled(false);
            }

            @Override
            public void onNext(Controller controller, ChatModel result) {
                mTopCheckBox.setChecked(result != null && result.isTop(), false);
                mTopCheckBox.setEnabled(true);
            }
        });

    }

    /**
     * Stores the raw privacy value in mPrivacy before setting the switch from bit 0 of element 3,
     * the same bit the privacy listener writes; the switch is re-enabled only after a successful
     * result.
     */
    private void getChatPrivacy() {
        UserController.getInstance().getChatPrivacy(getLoginAccount(), mUserInfoBean.user.uid, new Listener<ChatPrivacyBean>() {
            @Override
            public void onStart(Controller controller) {
                mChatPrivacyCheckBox.setEnabled(false);
            }

            @Override
            public void onNext(Controller controller, ChatPrivacyBean result) {
                mPrivacy = result.privacy;
                byte[] settingNum = Helper.int2Bytes(mPrivacy);
                byte setting = settingNum[3];
                mChatPrivacyCheckBox.setChecked(BitUtils.checkBitValue(setting, 0), false);
                mChatPrivacyCheckBox.setEnabled(true);
            }
        });
    }

    /**
     * Following the user shows the pin row and clears the blacklist flag and switch, since
     * following and blacklisting are not kept on together here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (null != mUserInfoBean) {
            if (mUserInfoBean.user.uid == event.user.uid) {
                mUserInfoBean.user.setAttention(true);
                mTopLayoutView.setVisibility(View.VISIBLE);
                mSetBlackCheckBox.setChecked(false, false);
                mUserInfoBean.setBlack(false);
            }
        }
    }

    /**
     * Unfollowing hides the pin row and also clears special attention, which is reset whenever the
     * follow ends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (null != mUserInfoBean) {
            if (mUserInfoBean.user.uid == event.user.uid) {
                mUserInfoBean.user.setAttention(false);
                mTopLayoutView.setVisibility(View.GONE);
                mSpecialCheckBox.setChecked(false, false);
                mUserInfoBean.user.setSpecial(false);
            }
        }
    }

    /**
     * Replaces the whole user object and redraws the header, blacklist and special switches, pin
     * row, note and location from it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {
        if (null != mUserInfoBean) {
            if (mUserInfoBean.user.uid == event.userBean.uid) {
                mUserInfoBean.user = event.userBean;
                refreshView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        // Returns early once the activity is destroyed; this is the only event handler here that
        // checks before touching views.
        if (isDestroyedActivity()) {
            return;
        }
        if (null != mUserInfoBean) {
            if (mUserInfoBean.user.uid == event.user.uid) {
                // Copies the nickname as well as the note because getDisplayName, shown in the
                // name view, is refreshed together with the note.
                mUserInfoBean.user.nickName = event.user.nickName;
                mUserInfoBean.user.note = event.user.note;
                mNameView.setText(mUserInfoBean.user.getDisplayName());
                mNoteView.setText(mUserInfoBean.user.note);
            }
        }
    }

    /**
     * Special attention here also marks the user as followed in the bean; the pin row's visibility
     * is not changed by this handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (null != mUserInfoBean) {
            if (mUserInfoBean.user.uid == event.user.uid) {
                mUserInfoBean.user.setSpecial(true);
                mUserInfoBean.user.setAttention(true);
                mSpecialCheckBox.setChecked(true, false);
            }
        }
    }

    /**
     * Leaves the follow state alone and turns off only the special flag and switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (null != mUserInfoBean) {
            if (mUserInfoBean.user.uid == event.user.uid) {
                mUserInfoBean.user.setSpecial(false);
                mSpecialCheckBox.setChecked(false, false);
            }
        }
    }

    /**
     * Blacklisting done elsewhere sets the bean and switch; unlike the success path in addBlack,
     * the special switch is not changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        if (null != mUserInfoBean) {
            if (mUserInfoBean.user.uid == event.user.uid) {
                mUserInfoBean.setBlack(true);
                mSetBlackCheckBox.setChecked(true,false);
            }
        }
    }

    /**
     * Clears the blacklist flag and switch when the user is removed from the blacklist elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserUnSetEvent event) {
        if (null != mUserInfoBean) {
            if (mUserInfoBean.user.uid == event.user.uid) {
                mUserInfoBean.setBlack(false);
                mSetBlackCheckBox.setChecked(false,false);
            }
        }
    }

}

/*
 * Lets the logged-in user link and unlink Weibo, QQ and WeChat accounts and shows or changes the
 * bound mobile number. On post-create it loads the account's bind list, first from cache and then
 * from the network, into mBindAccounts. refreshData then sets the title, rows and switch states
 * from that list, and only after that are the switch listeners attached. Turning a switch on walks
 * a chain: token check, then platform authorisation if needed, then platform profile lookup, then
 * a server bind call. Turning it off calls the server unbind. Mobile changes arrive back through
 * an EventBus event.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BindAccount;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.GetBindAccountsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.event.BindMobileEvent;
import callara.client.android.petstar.ui.login.EditPasswordActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnCheckTokenListener;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The type codes in mBindAccounts follow refreshData's mapping: 1 is the mobile number, 2 Weibo, 3
 * QQ and 4 WeChat. Each switch's tag holds the server account id that its unbind call sends.
 */
public class OAuthAccountBindActivity extends PetstarActivity {
    /**
     * Local mirror of the server's bind list. The loaders replace it wholesale, addBind and
     * removeBind edit it after each bind or unbind, and isBind reads it in onSafeResume.
     */
    private final List<BindAccount> mBindAccounts = new ArrayList<>();

    /**
     * Non-null only while the bind-list request runs without a cached result. The progress
     * dialog's dismiss handler uses this to tell a user cancel from a normal close.
     */
    private Controller mLastController;
    /**
     * Only the latest bind request is kept. Each bind method cancels the previous one before
     * starting a new one, and onSafeRelease cancels whatever is still pending.
     */
    private Controller mLastAccountBindController;

    private SwitchButton mWeiboCheckBox;
    private SwitchButton mWeichatCheckBox;
    private SwitchButton mQQCheckBox;

    private TextView mTitleTextView;

    private View mWeiboInfoLayout;
    private View mWeichatInfoLayout;
    private View mQQInfoLayout;

    private TextView mWeiboAccountTextView;
    private TextView mWeichatAccountTextView;
    private TextView mQQAccountTextView;

    private View mPswUpdateView;
    private View mMobileUpdateView;
    private TextView mBindMobileTextView;
    private TextView mMobileNumTextView;
    private String mMobileNum;
    /**
     * Filled from the type-1 entry or from a BindMobileEvent. It is read at click time by the
     * mobile row handlers, so a click always sees the newest value.
     */
    private long mMobileAccountId;

    /**
     * A null activity makes this a no-op; the result is delivered to the caller's onActivityResult
     * under requestCode.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, OAuthAccountBindActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // The module is registered before any getThirdShareModule call, because every switch
        // listener and onSafeResume depend on it.
        registerModule(ThirdShareModule.class);

        setContentView(R.layout.activity_setting_oauth_account_bind);
        initTitleBar();
        initView();
    }

    private void initView() {
        mTitleTextView = (TextView) findViewById(R.id.title);

        mWeiboCheckBox = (SwitchButton) findViewById(R.id.bind_sina);
        mWeichatCheckBox = (SwitchButton) findViewById(R.id.bind_weixin);
        mQQCheckBox = (SwitchButton) findViewById(R.id.bind_qq);

        mWeiboInfoLayout = findViewById(R.id.bind_sina_account_layout);
        mWeichatInfoLayout = findViewById(R.id.bind_weixin_account_layout);
        mQQInfoLayout = findViewById(R.id.bind_qq_account_layout);

        mWeiboAccountTextView = (TextView) findViewById(R.id.bind_sina_account_txt);
        mWeichatAccountTextView = (TextView) findViewById(R.id.bind_weixin_account_txt);
        mQQAccountTextView = (TextView) findViewById(R.id.bind_qq_account_txt);

        mPswUpdateView = findViewById(R.id.psw_update);
        mMobileUpdateView = findViewById(R.id.mobile_update);
        mBindMobileTextView = (TextView) findViewById(R.id.bind_moblile);
        mMobileNumTextView = (TextView) findViewById(R.id.mobile_num);
        TextView mTipView = (TextView) findViewById(R.id.tip);
        // Builds the tip text with one clickable, underlined span. Tapping it opens
        // UserMessageActivity for the fixed id passed below.
        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(getContext(), mTipView, PetStringUtil.getString(R.string.account_bind_tip),
                new SpecialTextUnit(PetStringUtil.getString(R.string.pet_text_1549))
                        .setSpecialClickableUnit(new SpecialClickableUnit(new OnClickableSpanListener() {
                            @Override
                            public void onClick(TextView textView, String s) {
                                UserMessageActivity.launch(getActivity(), 10001L);
                            }
                        }).showUnderline().setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))
                        )
                        .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666)));
        mTipView.setText(simplifySpanBuild.build());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Registration here is paired with the unregister in onSafeRelease; without it,
        // BindMobileEvent would never reach onEventMainThread.
        EventBusUtil.getInstance().getCommonEventBus().register(getActivity());

        // Puts the mobile row in its unbound state first. refreshData switches it to bound only if
        // the list has a type-1 entry.
        setMobileBind(false);
        // The listener may get a cache result and then a network result, and both paths rebuild
        // the screen from scratch.
        UserController.getInstance().bindList(getLoginAccount(), new Listener<GetBindAccountsBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_196), false, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mLastController != null) {
                            mLastController.cancelController();
                            mLastController = null;

                            finish();
                        }
                    }
                });
            }

            @Override
            public void onCacheComplete(Controller controller, GetBindAccountsBean result) {
                super.onCacheComplete(controller, result);
                // mLastController is cleared before dismissDialog, so the dismiss handler sees
                // null and does not finish the activity. Reversing the two lines would close the
                // screen on every successful load.
                mLastController = null;
                getDialogModule().dismissDialog();
                // clear then addAll makes the result replace the list rather than append to it, so
                // a network result following a cache result does not create duplicate entries.
                mBindAccounts.clear();
                mBindAccounts.addAll(result.accounts);
                refreshData();
                // Switch listeners are attached only after refreshData has set the initial checked
                // states. refreshData sets them without notifying, so accounts that are already
                // bound never fire the bind flow. initListener can run twice (cache and network),
                // which only replaces the same listeners.
                initListener();
            }

            @Override
            public void onNext(Controller controller, GetBindAccountsBean result) {
                // Same order as the cache path: clearing mLastController first keeps dismissDialog
                // from triggering finish().
                mLastController = null;
                getDialogModule().dismissDialog();
                mBindAccounts.clear();
                mBindAccounts.addAll(result.accounts);
                refreshData();
                initListener();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On failure the screen stays open with whatever cached data was already shown,
                // and the server's error detail is toasted.
                mLastController = null;
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();

        // All three conditions must hold to revert. The platform must not be in mBindAccounts, the
        // switch must be on, and the share module must report no valid WeChat token. A switch for
        // an already-bound account is left alone.
        if (!isBind(4)
                && mWeichatCheckBox.isChecked()
                && !getThirdShareModule().checkWechatToken()) {
            mWeichatCheckBox.setChecked(false, false);
            mWeichatInfoLayout.setVisibility(View.GONE);
        }
        if (!isBind(3)
                && mQQCheckBox.isChecked()
                && !getThirdShareModule().checkQQToken()) {
            mQQCheckBox.setChecked(false, false);
            mQQInfoLayout.setVisibility(View.GONE);
        }
        if (!isBind(2)
                && mWeiboCheckBox.isChecked()
                && !getThirdShareModule().checkWeiboToken()) {
            mWeiboCheckBox.setChecked(false, false);
            mWeiboInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan that stops at the first match. An empty list returns false for every type.
     */
    private boolean isBind(int type) {
        boolean result = false;
        for (BindAccount bindAccount : mBindAccounts) {
            if (bindAccount.type == type) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The iterator's remove is used so entries can be dropped while walking. Every entry of the
     * given type is removed, duplicates included.
     */
    private void removeBind(int type) {
        Iterator<BindAccount> iterable = mBindAccounts.iterator();
        while (iterable.hasNext()) {
            BindAccount bindAccount = iterable.next();
            if (bindAccount.type == type) {
                iterable.remove();
            }
        }
    }

    /**
     * Records a new bind locally without a server reload. isRegAccount is 0 so the entry counts as
     * an unlinkable third-party bind, and accountId keeps its default because the new id goes into
     * the switch tag instead.
     */
    private void addBind(int type, String thridName) {
        BindAccount bindAccount = new BindAccount();
        bindAccount.type = type;
        bindAccount.thridName = thridName;
        bindAccount.isRegAccount = 0;
        mBindAccounts.add(bindAccount);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Both requests are cancelled so their listeners do not touch views or dialogs after the
        // activity is released.
        cancelController(mLastController);
        cancelController(mLastAccountBindController);

        EventBusUtil.getInstance().getCommonEventBus().unregister(getActivity());
    }

    private void refreshData() {
        // Login types 1 to 4 each pick a title string; any other value leaves the title view as
        // the layout set it.
        if (getLoginAccount().getLoginType() == 1) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_1420));
        } else if (getLoginAccount().getLoginType() == 2) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_82));
        } else if (getLoginAccount().getLoginType() == 3) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_1148));
        } else if (getLoginAccount().getLoginType() == 4) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_734));
        }

        // Only switches on rows present in the list are touched; rows absent from the list keep
        // their current state.
        for (BindAccount bindAccount : mBindAccounts) {
            // An entry with isRegAccount 1 is the account the user registered with. Its switch is
            // disabled and drawn without its toggle, showing a text label instead, so it cannot be
            // unlinked from here. Its tag is not set either.
            if (bindAccount.isRegAccount == 1) {
                if (bindAccount.type == 1) {
                    // The mobile entry is handled the same way whether or not it is the
                    // registration account: its id and number are stored, and the row flips to the
                    // change-number state.
                    mMobileAccountId = bindAccount.accountId;
                    mMobileNum = bindAccount.thridName;
                    setMobileBind(true);
                } else if (bindAccount.type == 2) {
                    mWeiboInfoLayout.setVisibility(View.VISIBLE);
                    mWeiboAccountTextView.setText(bindAccount.thridName);
                    mWeiboCheckBox.setEnabled(false);
                    mWeiboCheckBox.setButtonDrawableIsNone(true);
                    mWeiboCheckBox.setText(PetStringUtil.getString(R.string.pet_text_702));
                } else if (bindAccount.type == 3) {
                    mQQInfoLayout.setVisibility(View.VISIBLE);
                    mQQAccountTextView.setText(bindAccount.thridName);
                    mQQCheckBox.setEnabled(false);
                    mQQCheckBox.setButtonDrawableIsNone(true);
                    mQQCheckBox.setText(PetStringUtil.getString(R.string.pet_text_702));
                } else if (bindAccount.type == 4) {
                    mWeichatInfoLayout.setVisibility(View.VISIBLE);
                    mWeichatAccountTextView.setText(bindAccount.thridName);
                    mWeichatCheckBox.setEnabled(false);
                    mWeichatCheckBox.setButtonDrawableIsNone(true);
                    mWeichatCheckBox.setText(PetStringUtil.getString(R.string.pet_text_702));
                }
            } else {
                if (bindAccount.type == 1) {
                    mMobileAccountId = bindAccount.accountId;
                    mMobileNum = bindAccount.thridName;
                    setMobileBind(true);
                } else if (bindAccount.type == 2) {
                    mWeiboInfoLayout.setVisibility(View.VISIBLE);
                    mWeiboAccountTextView.setText(bindAccount.thridName);
                    // setChecked with false as the second argument, so a listener attached by an
                    // earlier load does not start the bind flow again.
                    mWeiboCheckBox.setChecked(true, false);
                    // The server account id stored here is what the unbind branch of
                    // mSinaCheckBoxListener reads back via getTag.
                    mWeiboCheckBox.setTag(bindAccount.accountId);
                } else if (bindAccount.type == 3) {
                    mQQInfoLayout.setVisibility(View.VISIBLE);
                    mQQAccountTextView.setText(bindAccount.thridName);
                    mQQCheckBox.setChecked(true, false);
                    mQQCheckBox.setTag(bindAccount.accountId);
                } else if (bindAccount.type == 4) {
                    mWeichatInfoLayout.setVisibility(View.VISIBLE);
                    mWeichatAccountTextView.setText(bindAccount.thridName);
                    mWeichatCheckBox.setChecked(true, false);
                    mWeichatCheckBox.setTag(bindAccount.accountId);
                }
            }
        }
    }

    /**
     * Receives the Weibo profile after a valid token exists. A successful lookup goes to
     * bindWeiboAccount, and a failure or cancel reverts the switch and hides the account row.
     */
    private OnGetPlatformAccountInfoListener mOnGetWeiboPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {

        @Override
        public void onComplete(String uid, String token, long expires, String nickname, int sex, String headImg, String city) {
            bindWeiboAccount(uid, nickname, token, expires);
        }

        @Override
        public void onFail(Throwable t) {
            // runOnUiThread moves the view changes onto the main thread whichever thread the share
            // module calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWeiboInfoLayout.setVisibility(View.GONE);
                    mWeiboCheckBox.setChecked(false, false);
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWeiboInfoLayout.setVisibility(View.GONE);
                    mWeiboCheckBox.setChecked(false, false);
                }
            });
        }
    };

    /**
     * QQ counterpart of the Weibo profile listener: success hands the uid, nickname, token and
     * expiry to bindQQAccount, and anything else unchecks the QQ switch.
     */
    private OnGetPlatformAccountInfoListener mOnGetQQPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {

        @Override
        public void onComplete(String uid, String token, long expires, String nickname, int sex, String headImg, String city) {
            bindQQAccount(uid, nickname, token, expires);
        }

        @Override
        public void onFail(Throwable t) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mQQCheckBox.setChecked(false, false);
                    mQQInfoLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mQQCheckBox.setChecked(false, false);
                    mQQInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * WeChat counterpart: success goes to bindWeChatAccount, and failure or cancel unchecks the
     * WeChat switch and hides its row.
     */
    private OnGetPlatformAccountInfoListener mOnGetWeChatPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {

        @Override
        public void onComplete(String uid, String token, long expires, String nickname, int sex, String headImg, String city) {
            bindWeChatAccount(uid, nickname, token, expires);
        }

        @Override
        public void onFail(Throwable t) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWeichatCheckBox.setChecked(false, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWeichatCheckBox.setChecked(false, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Fires only on user toggles, because every programmatic setChecked in this class passes false
     * as its second argument. Checked starts the bind chain and unchecked starts the server
     * unbind.
     */
    private CompoundButton.OnCheckedChangeListener mQQCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // If the stored QQ token is still valid, the profile lookup runs straight away;
                // otherwise onFail first runs the QQ authorisation flow and then the same lookup.
                getThirdShareModule().checkQQTokenExpired(new OnCheckTokenListener() {
                    @Override
                    public void onComplete(String uid, String token, long expires) {
                        getThirdShareModule().getQQPlatformInfo(mOnGetQQPlatformAccountInfoListener);
                    }

                    @Override
                    public void onFail() {
                        getThirdShareModule().qqAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String uid, String token, long expires) {
                                getThirdShareModule().getQQPlatformInfo(mOnGetQQPlatformAccountInfoListener);
                            }

                            @Override
                            public void onFail(Throwable t) {
                                // A failed or cancelled QQ authorisation never reaches the server,
                                // so only the switch and row need reverting.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mQQCheckBox.setChecked(false, false);
                                        mQQInfoLayout.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mQQCheckBox.setChecked(false, false);
                                        mQQInfoLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                // The unbind sends the id stored in this switch's tag, either by refreshData or by
                // bindQQAccount's onNext.
                UserController.getInstance().cancelBind(getLoginAccount(), (Long) buttonView.getTag(), new Listener<Boolean>() {

                    @Override
                    public void onStart(Controller controller) {
                        mQQInfoLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        // After the server confirms, the local QQ authorisation is cleared too, so
                        // the next bind goes through the platform again rather than reusing the
                        // old token.
                        getThirdShareModule().clearQQAuth();

                        mQQCheckBox.setChecked(false, false);
                        // Keeps mBindAccounts in step, so onSafeResume's isBind(3) now sees QQ as
                        // unbound.
                        removeBind(3);

                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ACCOUNT_BIND_QQ));
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // A failed unbind puts the switch and row back, since the account is still
                        // linked on the server. Only HttpException failures are toasted.
                        mQQCheckBox.setChecked(true, false);
                        mQQInfoLayout.setVisibility(View.VISIBLE);

                        if (error != null && error instanceof HttpException) {
                            ToastUtils.show(BaseApplication.app,
                                    String.format(PetStringUtil.getString(R.string.pet_text_1341), error.getDetail()));
                        }
                    }
                });
            }
        }
    };

    /**
     * Weibo switch handler. It follows the same bind and unbind chain as the QQ one, with the
     * Weibo token check, auth and profile calls.
     */
    private CompoundButton.OnCheckedChangeListener mSinaCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                getThirdShareModule().checkWeiboTokenExpired(new OnCheckTokenListener() {

                    @Override
                    public void onComplete(String uid, String token, long expires) {
                        getThirdShareModule().getWeiboPlatformInfo(mOnGetWeiboPlatformAccountInfoListener);
                    }

                    @Override
                    public void onFail() {
                        getThirdShareModule().weiboAuth(new OnAuthListener() {

                            @Override
                            public void onComplete(String uid, String token, long expires) {
                                getThirdShareModule().getWeiboPlatformInfo(mOnGetWeiboPlatformAccountInfoListener);
                            }

                            @Override
                            public void onFail(Throwable t) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWeiboInfoLayout.setVisibility(View.GONE);
                                        mWeiboCheckBox.setChecked(false, false);
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWeiboInfoLayout.setVisibility(View.GONE);
                                        mWeiboCheckBox.setChecked(false, false);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                // The row is hidden right away and again in onStart. If the unbind fails, onError
                // makes it visible again.
                mWeiboInfoLayout.setVisibility(View.GONE);
                UserController.getInstance().cancelBind(getLoginAccount(), (Long) buttonView.getTag(), new Listener<Boolean>() {

                    @Override
                    public void onStart(Controller controller) {
                        mWeiboInfoLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getThirdShareModule().clearWeiboAuth();

                        mWeiboCheckBox.setChecked(false, false);
                        // Removes the type-2 entry so isBind(2) reports unbound for later resumes.
                        removeBind(2);

                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ACCOUNT_BIND_WEIBO));
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mWeiboCheckBox.setChecked(true, false);
                        mWeiboInfoLayout.setVisibility(View.VISIBLE);

                        if (error != null && error instanceof HttpException) {
                            ToastUtils.show(BaseApplication.app,
                                    String.format(PetStringUtil.getString(R.string.pet_text_1341), error.getDetail()));
                        }
                    }
                });
            }
        }
    };

    /**
     * WeChat switch handler. It adds a client check before the token chain that the other two
     * handlers do not have.
     */
    private CompoundButton.OnCheckedChangeListener mWechatCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // When the share module reports the WeChat client as not usable, an information
                // dialog is shown. The switch is then reverted and the method returns, so no token
                // check or auth is attempted.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new YourPetDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                            .show();

                    mWeichatCheckBox.setChecked(false, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                    return;
                }

                // Same token-then-auth-then-profile chain as the QQ handler, ending in
                // mOnGetWeChatPlatformAccountInfoListener.
                getThirdShareModule().checkWechatTokenExpired(new OnCheckTokenListener() {
                    @Override
                    public void onComplete(String uid, String token, long expires) {
                        getThirdShareModule().getWeChatPlatformInfo(mOnGetWeChatPlatformAccountInfoListener);
                    }

                    @Override
                    public void onFail() {
                        getThirdShareModule().wechatAuth(new OnAuthListener() {

                            @Override
                            public void onComplete(String uid, String token, long expires) {
                                getThirdShareModule().getWeChatPlatformInfo(mOnGetWeChatPlatformAccountInfoListener);
                            }

                            @Override
                            public void onFail(Throwable t) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWeichatCheckBox.setChecked(false, false);
                                        mWeichatInfoLayout.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWeichatCheckBox.setChecked(false, false);
                                        mWeichatInfoLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                // As with Weibo, the row is hidden before the request and restored by onError if
                // the unbind fails.
                mWeichatInfoLayout.setVisibility(View.GONE);
                UserController.getInstance().cancelBind(getLoginAccount(), (Long) buttonView.getTag(), new Listener<Boolean>() {

                    @Override
                    public void onStart(Controller controller) {
                        mWeichatInfoLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getThirdShareModule().clearWechatAuth();

                        mWeichatCheckBox.setChecked(false, false);
                        // Drops the type-4 entry so onSafeResume's isBind(4) sees WeChat as
                        // unbound from now on.
                        removeBind(4);

                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ACCOUNT_BIND_WEICHAT));
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mWeichatCheckBox.setChecked(true, false);
                        mWeichatInfoLayout.setVisibility(View.VISIBLE);

                        if (error != null && error instanceof HttpException) {
                            ToastUtils.show(BaseApplication.app,
                                    String.format(PetStringUtil.getString(R.string.pet_text_1341), error.getDetail()));
                        }
                    }
                });
            }
        }
    };

    /**
     * Sends the Weibo profile to the server as a type-2 bind. The uid, nickname and token must all
     * be non-empty, otherwise the attempt is rolled back locally.
     */
    private void bindWeiboAccount(final String weiboId, final String weiboName,
                                  final String accessToken, final long runtime) {
        // TextUtils.isEmpty treats null and "" alike, so a profile missing any of the three values
        // takes the else branch.
        if (!TextUtils.isEmpty(weiboId) && !TextUtils.isEmpty(weiboName) && !TextUtils.isEmpty(accessToken)) {
            cancelController(mLastAccountBindController);
            // The expiry from the platform is passed on as runtime; the fixed "0", "" and "86"
            // arguments are sent unchanged for every platform.
            mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(), 2,
                    weiboId, "0", "", weiboName, accessToken, runtime, "86", new Listener<IdBean>() {

                        @Override
                        public void onStart(Controller controller) {
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
                        }

                        @Override
                        public void onNext(Controller controller, IdBean result) {
                            getDialogModule().dismissDialog();

                            mWeiboInfoLayout.setVisibility(View.VISIBLE);

                            // Adds the entry locally instead of reloading the list, so isBind(2)
                            // becomes true at once and onSafeResume no longer reverts this switch.
                            addBind(2, weiboName);

                            mWeiboCheckBox.setChecked(true, false);
                            mWeiboAccountTextView.setText(weiboName);
                            // result.id is the new bind's server id; storing it as the tag lets a
                            // later unbind in mSinaCheckBoxListener target this bind.
                            mWeiboCheckBox.setTag(result.id);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            getDialogModule().dismissDialog();

                            // On a failed bind the Weibo authorisation is cleared as well, so a
                            // retry re-authorises instead of reusing the token that just failed.
                            getThirdShareModule().clearWeiboAuth();

                            mWeiboCheckBox.setChecked(false, false);
                            mWeiboInfoLayout.setVisibility(View.GONE);

                            if (error != null && error instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app,
                                        String.format(PetStringUtil.getString(R.string.pet_text_1341), error.getDetail()));
                            }
                        }
                    });
        } else {
            // The empty-profile case clears the authorisation and reverts the switch, posting to
            // the main thread like the other callback resets.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearWeiboAuth();

                    mWeiboInfoLayout.setVisibility(View.GONE);
                    mWeiboCheckBox.setChecked(false, false);
                }
            });
        }
    }

    /**
     * QQ version of the bind: type 3, the same three non-empty checks, and on success addBind(3)
     * plus the new server id stored in the QQ switch tag.
     */
    private void bindQQAccount(final String qqId, final String qqName,
                               final String accessToken, final long runtime) {
        if (!TextUtils.isEmpty(qqId) && !TextUtils.isEmpty(qqName) && !TextUtils.isEmpty(accessToken)) {
            cancelController(mLastAccountBindController);
            mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(), 3, qqId, "0", "",
                    qqName, accessToken, runtime, "86",
                    new Listener<IdBean>() {

                        @Override
                        public void onStart(Controller controller) {
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
                        }

                        @Override
                        public void onNext(Controller controller, IdBean result) {
                            getDialogModule().dismissDialog();

                            addBind(3, qqName);

                            mQQInfoLayout.setVisibility(View.VISIBLE);
                            mQQAccountTextView.setText(qqName);
                            mQQCheckBox.setChecked(true, false);
                            mQQCheckBox.setTag(result.id);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            getDialogModule().dismissDialog();

                            // Failure clears the QQ authorisation, unchecks the switch and hides
                            // the row; only HttpException errors show a toast.
                            getThirdShareModule().clearQQAuth();
                            mQQCheckBox.setChecked(false, false);
                            mQQInfoLayout.setVisibility(View.GONE);

                            if (error != null && error instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app,
                                        String.format(PetStringUtil.getString(R.string.pet_text_1341), error.getDetail()));
                            }
                        }
                    });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearQQAuth();

                    mQQCheckBox.setChecked(false, false);
                    mQQInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * WeChat version of the bind: type 4, the same checks, and the same success and failure
     * handling for the WeChat row and switch.
     */
    private void bindWeChatAccount(final String weChatId, final String weChatName,
                                   final String accessToken, final long runtime) {
        if (!TextUtils.isEmpty(weChatId) && !TextUtils.isEmpty(weChatName) && !TextUtils.isEmpty(accessToken)) {
            cancelController(mLastAccountBindController);
            mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(), 4,
                    weChatId, "0", "", weChatName, accessToken, runtime, "86",
                    new Listener<IdBean>() {

                        @Override
                        public void onStart(Controller controller) {
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
                        }

                        @Override
                        public void onNext(Controller controller, IdBean result) {
                            getDialogModule().dismissDialog();

                            addBind(4, weChatName);

                            mWeichatInfoLayout.setVisibility(View.VISIBLE);
                            mWeichatAccountTextView.setText(weChatName);
                            mWeichatCheckBox.setChecked(true, false);
                            mWeichatCheckBox.setTag(result.id);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            // Here the WeChat authorisation is cleared before the dialog is
                            // dismissed; the other two bind methods dismiss first, and the end
                            // state is the same either way.
                            getThirdShareModule().clearWechatAuth();

                            getDialogModule().dismissDialog();

                            mWeichatCheckBox.setChecked(false, false);
                            mWeichatInfoLayout.setVisibility(View.GONE);

                            if (error != null && error instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app,
                                        String.format(PetStringUtil.getString(R.string.pet_text_1341), error.getDetail()));
                            }
                        }
                    });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearWechatAuth();

                    mWeichatCheckBox.setChecked(false, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Called after each list load. Setting a listener replaces the previous one, so repeated calls
     * do not stack handlers.
     */
    private void initListener() {
        mWeiboCheckBox.setOnCheckedChangeListener(mSinaCheckBoxListener);
        mQQCheckBox.setOnCheckedChangeListener(mQQCheckBoxListener);
        mWeichatCheckBox.setOnCheckedChangeListener(mWechatCheckBoxListener);

        // The password row gets its click handler here, only once a bind list has loaded;
        // setMobileBind only changes this row's visibility.
        mPswUpdateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                //跳转密码修改
                EditPasswordActivity.launch(getActivity());
            }
        });
    }

    /**
     * Back arrow closes the screen; OnNotFastClickListener filters repeated rapid taps so finish()
     * is not queued twice.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_924));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Switches the mobile row between two states. Bound shows the password row, the number and a
     * change-number action; unbound hides the password row and offers binding. A new click
     * listener replaces the old one each call.
     */
    private void setMobileBind(boolean isBind) {
        if (isBind) {
            mPswUpdateView.setVisibility(View.VISIBLE);
            mBindMobileTextView.setText(PetStringUtil.getString(R.string.account_update_mobile));
            mMobileNumTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.c999999));
            mMobileNumTextView.setText(mMobileNum);
            // The handler reads mMobileNum and mMobileAccountId when tapped, not when attached, so
            // a later event update is picked up without rebinding.
            mMobileUpdateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View view) {
                    //跳转手机号修改
                    OldMobileSmsVerificationCodeActivity.launch(getActivity(), mMobileNum, mMobileAccountId);
                }
            });
        } else {
            mPswUpdateView.setVisibility(View.GONE);
            mBindMobileTextView.setText(PetStringUtil.getString(R.string.account_bind_mobile));
            mMobileNumTextView.setText(PetStringUtil.getString(R.string.pet_text_318));
            mMobileNumTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.c507daf));
            // In the unbound state mMobileAccountId may still be its default 0 if no type-1 entry
            // was ever seen; it is passed along with the flag 1.
            mMobileUpdateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View view) {
                    //跳转手机号绑定
                    BindMobileActivity.launch(getActivity(), mMobileAccountId, 1);
                }
            });
        }
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN, so the views can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindMobileEvent event) {
        // Events arriving after the activity is destroyed are dropped instead of touching released
        // views.
        if (!isDestroyedActivity()) {
            // Only an 11-character number is shown, in masked form. For example "12345678901"
            // keeps substring(0,3) = "123" and substring(7,11) = "8901", giving "123****8901".
            if (event.mobile != null && event.mobile.length() == 11) {
                String start = event.mobile.substring(0, 3);
                String end = event.mobile.substring(7, 11);

                mMobileAccountId = event.accountId;
                mMobileNum = start + "****" + end;
                setMobileBind(true);
            } else {
                // A null or wrong-length number resets the row to its unbound state; mMobileNum
                // and mMobileAccountId keep their earlier values.
                setMobileBind(false);
            }
        }
    }

}

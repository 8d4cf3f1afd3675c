/*
 * Builds the main settings screen, where each row gets a click handler that opens another screen,
 * a dialog or an action, while three background requests fill in live state. On create, the screen
 * starts a cache-size calculation and a version check. After creation it loads the linked-account
 * list, and it reloads that list when the account-binding screen returns. The version result is
 * kept in mCheckVersionBean and read later by the version row's handler. The cache-size progress
 * flag decides whether clearing is allowed. Logout, store rating and update download run in
 * private helpers called from those handlers.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.BindAccount;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.GetBindAccountsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.download.SystemDownloadManager;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.setting.bind.OAuthAccountBindActivity;
import callara.client.android.petstar.ui.setting.invite.InviteFriendActivity;
import callara.client.android.petstar.ui.users.MyBlackUserListActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.SizeUtils;

import java.util.List;

public class SettingActivity extends PetstarActivity {

    /**
     * Badge that is hidden when the last non-null version result had flag 1 and shown for any
     * other flag; until a result arrives it keeps its layout state.
     */
    private ImageView mNewVersionView;
    /**
     * Latest version-check result, null until checkVersion delivers one. The version row ignores
     * taps while it is null, and each later result replaces it.
     */
    private CheckVersionBean mCheckVersionBean;
    /**
     * Status icons for the linked-account types. refreshBindAccountList resets all four to their
     * unbound image before marking each type it finds.
     */
    private ImageView mBindWeibo;
    private ImageView mBindWechat;
    private ImageView mBindQQ;
    private ImageView mBindMobile;

    /**
     * Request code passed to the account-binding screen so onSafeActivityResult can recognise its
     * return and reload the linked-account icons.
     */
    private static final int REQUEST_CODE_BIND_ACCOUNT = 17;

    /**
     * Shows placeholder text while the size is computed, then the formatted size, and later
     * whatever strings the clear-cache request emits.
     */
    private TextView mCacheSizeTxt;

    /**
     * False from the start of a size calculation until it completes or fails. While it is false,
     * clearCache only shows a notice and clears nothing.
     */
    private boolean isCacleSizeComplete = false;

    /**
     * Starts this screen from the given activity; a null activity is ignored.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, SettingActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before initTitleBar and the findViewById calls below, because
        // they all look up views in it.
        setContentView(R.layout.activity_setting);
        initTitleBar();

        View mAccountInfoLayout = findViewById(R.id.account_info_layout);
        View mOAuthBindLayout = findViewById(R.id.oauth_bind_layout);
        View mInviteFriendLayout = findViewById(R.id.invite_friend_layout);
        View mMessageNoticeLayout = findViewById(R.id.msg_notice_layout);
        View mVideoPlayLayout = findViewById(R.id.video_play_layout);
        View mBlackUserLayout = findViewById(R.id.black_user_layout);
        View mAboutLayout = findViewById(R.id.about_layout);
        View mLogoutLayout = findViewById(R.id.logout_layout);
        View mClearCacheLayout = findViewById(R.id.clear_cache_layout);
        View mCheckVersionLayout = findViewById(R.id.check_app_version_layout);
        View mCommSetting = findViewById(R.id.comm_setting_layout);

        mNewVersionView = (ImageView) findViewById(R.id.new_version_icon);
        mBindWeibo = (ImageView) findViewById(R.id.setting_bind_weibo);
        mBindWechat = (ImageView) findViewById(R.id.setting_bind_wechat);
        mBindQQ = (ImageView) findViewById(R.id.setting_bind_qq);
        mBindMobile = (ImageView) findViewById(R.id.setting_bind_mobile);
        mCacheSizeTxt = (TextView) findViewById(R.id.clear_size);
        TextView mVersionName = (TextView) findViewById(R.id.version_name);
        // The version label fills a fixed version string into a resource template; it does not
        // read the installed package's version.
        mVersionName.setText(String.format(PetStringUtil.getString(R.string.pet_text_27), "3.2.0"));

        mAccountInfoLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AccountInfoActivity.launch(getActivity());
            }
        });

        // Opened for a result so that returning from the binding screen triggers
        // refreshBindAccountList through REQUEST_CODE_BIND_ACCOUNT.
        mOAuthBindLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                OAuthAccountBindActivity.launchForResult(getActivity(), REQUEST_CODE_BIND_ACCOUNT);
            }
        });

        mInviteFriendLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                InviteFriendActivity.launch(getActivity());
            }
        });

        mMessageNoticeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MessageNoticeSettingActivity.launch(getActivity());
            }
        });

        mVideoPlayLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                VideoPlaySettingActivity.launch(getActivity());
            }
        });

        mBlackUserLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MyBlackUserListActivity.launch(getActivity());
            }
        });

        mAboutLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AboutActivity.launch(getActivity());
            }
        });

        mLogoutLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showLogoutDialog();
            }
        });

        mCommSetting.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                SettingCommActivity.launch(getActivity());
            }
        });

        // Feedback opens the message screen addressed to the user built by
        // UserBean.makeYourPetHelper.
        getUIModule().setViewInertOnClickListener(R.id.feedback_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UserBean userBean = UserBean.makeYourPetHelper();
                UserMessageActivity.launch(getActivity(), userBean);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.tips_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(SettingActivity.this,
                        WebUrlConfig.TIPS_URL,
                        PetStringUtil.getString(R.string.pet_text_1258));
            }
        });

        // Rating opens this app's store page through gotoMarket, which also handles devices where
        // no app can open it.
        getUIModule().setViewInertOnClickListener(R.id.grade_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                gotoMarket();
            }
        });

        mClearCacheLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clearCache();
            }
        });

        mCheckVersionLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The row responds only once checkVersion has stored a non-null result; before
                // that, a tap does nothing. Flag 1 shows a toast, flag 2 shows an update dialog
                // the user may decline, and flag 3 shows one that cannot be dismissed. Any other
                // flag value does nothing.
                if (mCheckVersionBean != null) {
                    if (mCheckVersionBean.flag == 1) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_273));
                    } else if (mCheckVersionBean.flag == 2) {
                        // With flag 2 the negative button only closes the dialog; the positive
                        // button passes the result's url and openType to downloadAPK.
                        new YourPetDialogBuilder(getActivity())
                                .title(mCheckVersionBean.title)
                                .content(mCheckVersionBean.content)
                                .positiveText(PetStringUtil.getString(R.string.pet_text_777))
                                .negativeText(PetStringUtil.getString(R.string.pet_text_783))
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        downloadAPK(mCheckVersionBean.url, mCheckVersionBean.openType);
                                    }
                                })
                                .show();
                    } else if (mCheckVersionBean.flag == 3) {
                        // Flag 3 builds a non-cancelable dialog with only a positive button, so
                        // the user can leave it only by starting the download, after which this
                        // screen finishes.
                        new YourPetDialogBuilder(getActivity())
                                .title(mCheckVersionBean.title)
                                .content(mCheckVersionBean.content)
                                .cancelable(false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        downloadAPK(mCheckVersionBean.url, mCheckVersionBean.openType);
                                        // Finishing right after downloadAPK returns keeps the
                                        // settings screen from being shown again once the forced
                                        // update has started.
                                        finish();
                                    }
                                })
                                .positiveText(PetStringUtil.getString(R.string.pet_text_777))
                                .show();
                    }
                }
            }
        });
        // Both requests start together and report back asynchronously, so early taps on the cache
        // or version rows see the in-progress state: the not-ready notice or an inert version row.
        refreshCacheSize();
        checkVersion();
    }

    /**
     * Asks for confirmation first; only the positive button logs out.
     */
    private void showLogoutDialog() {
        new YourPetDialogBuilder(getActivity())
                .content(PetStringUtil.getString(R.string.pet_text_1128))
                .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The server logout is called with a null listener, then the application
                        // clears its local session with a null argument, then a logout statistics
                        // event is recorded. No result from the first two calls is observed here.
                        UserController.getInstance().logout(getLoginAccount(), null);
                        PetstarApplication.app.logout(null);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.SETTING_LOGOUT));
                    }
                })
                .show();
    }

    /**
     * 下载新的APK
     */
    private void downloadAPK(String downloadUrl, int type) {
        // Open type 0 or 1 hands the URL to SystemDownloadManager to fetch the APK, and 2 opens it
        // in the in-app web view with an empty title. Type 3 opens it externally if some app can
        // handle the link and otherwise shows a toast. Any other value does nothing.
        if (type == 0 || type == 1) {
            SystemDownloadManager.downloadUpdateApkFile(getApplicationContext(), downloadUrl);
        } else if (type == 2) {
            PublicWebViewActivity.launch(getActivity(), downloadUrl, "");
        } else if (type == 3) {
            Intent intent = IntentUtils.openLink(downloadUrl);
            if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                startActivity(intent);
            } else {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
            }
        }
    }

    /**
     * 检查版本号
     */
    private void checkVersion() {
        // Only onNext acts; completion and errors are ignored. After a failed request,
        // mCheckVersionBean keeps its earlier value, which is null on first load, so the version
        // row stays inert.
        BusinessControllers.getInstance().checkVersion(getLoginAccount(), new Listener<CheckVersionBean>() {

            @Override
            public void onNext(Controller what, CheckVersionBean result) {
                // The result is stored before the null check, so a null result clears any earlier
                // bean and makes the version row inert, while the badge keeps its last visibility.
                mCheckVersionBean = result;
                if (mCheckVersionBean != null) {
                    if (mCheckVersionBean.flag == 1) {
                        mNewVersionView.setVisibility(View.GONE);
                    } else {
                        mNewVersionView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {

            }

            @Override
            public void onError(Controller error, ClientException result) {

            }
        });
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // If the size calculation is still running, a notice dialog with only a negative button
        // appears and nothing is cleared.
        if (!isCacleSizeComplete) {
            new YourPetDialogBuilder(getActivity())
                    .content(PetStringUtil.getString(R.string.pet_text_634))
                    .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                    .show();
        } else {
            // The clear request shows a progress dialog on start and writes each string it emits
            // into the size label. On completion or on error it dismisses the dialog and shows a
            // toast; refreshCacheSize is not called again afterwards.
            BusinessControllers.getInstance().clearAllCache(getLoginAccount(), getActivity(), new Listener<String>() {

                @Override
                public void onStart(Controller controller) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), true);
                }

                @Override
                public void onNext(Controller controller, String result) {
                    mCacheSizeTxt.setText(result);
                }

                @Override
                public void onComplete(Controller controller) {
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_101));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    getDialogModule().dismissDialog();
                    // The exception's detail text is shown directly as the toast message.
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The linked accounts load here, after onSafeCreate has already assigned the icon fields
        // that the callback writes to.
        refreshBindAccountList();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so backing out of the binding screen also triggers a
        // reload.
        if (requestCode == REQUEST_CODE_BIND_ACCOUNT) {
            refreshBindAccountList();
        }
    }

    /**
     * 刷新缓存大小
     */
    private void refreshCacheSize() {
        // onStart marks the size as pending and shows placeholder text, and onNext wraps the
        // formatted byte count in parentheses, so a formatted size s appears as (s). onComplete
        // and onError both set the flag to true, so clearing is unblocked even when no size could
        // be computed and the placeholder stays on screen.
        BusinessControllers.getInstance().calculateCacheSize(getLoginAccount(), new Listener<Long>() {

            @Override
            public void onStart(Controller controller) {
                isCacleSizeComplete = false;
                mCacheSizeTxt.setText(PetStringUtil.getString(R.string.pet_text_572));
            }

            @Override
            public void onNext(Controller controller, Long result) {
                String size = SizeUtils.formetFileSize(result);
                mCacheSizeTxt.setText("(" + size + ")");
            }

            @Override
            public void onComplete(Controller controller) {
                isCacleSizeComplete = true;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                isCacleSizeComplete = true;
            }
        });
    }

    private void refreshBindAccountList() {
        // Only onNext is overridden, so a failed request leaves the icons unchanged.
        UserController.getInstance().bindList(getLoginAccount(), new Listener<GetBindAccountsBean>() {

            @Override
            public void onNext(Controller controller, GetBindAccountsBean result) {
                // The accounts list is iterated directly, so the response must carry a non-null
                // list.
                List<BindAccount> bindAccounts = result.accounts;
                // All four icons go back to unbound first, so a type that is no longer returned
                // loses its bound image. Then each account with type 1 to 4 switches its icon to
                // bound, other types are skipped, and duplicates of a type only set the same image
                // again.
                mBindMobile.setImageResource(R.drawable.setting_unbind_mobile);
                mBindWeibo.setImageResource(R.drawable.setting_unbind_weibo);
                mBindQQ.setImageResource(R.drawable.setting_unbind_qq);
                mBindWechat.setImageResource(R.drawable.setting_unbind_wechat);
                for (BindAccount bindAccount : bindAccounts) {
                    if (bindAccount.type == 1) {//手机
                        mBindMobile.setImageResource(R.drawable.setting_bind_mobile);
                    } else if (bindAccount.type == 2) {//微博
                        mBindWeibo.setImageResource(R.drawable.setting_bind_weibo);
                    } else if (bindAccount.type == 3) {//QQ
                        mBindQQ.setImageResource(R.drawable.setting_bind_qq);
                    } else if (bindAccount.type == 4) {//微信
                        mBindWechat.setImageResource(R.drawable.setting_bind_wechat);
                    }
                }
            }
        });
    }

    /**
     * Opens the store page for this app's own package through a market: URI. If no activity can
     * handle it, a toast tells the user; any other exception is only printed.
     */
    private void gotoMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            anf.printStackTrace();
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1152));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化title
     */
    private void initTitleBar() {
        // The left button is a back arrow that finishes this screen, and the right view is hidden.
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_588));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

}

/*
 * Shows the welcome screen where a user chooses password login, registration, or sign-in through
 * WeChat, Weibo or QQ. A third-party sign-in runs the platform auth, then calls
 * UserController.login with platform type 4, 2 or 3 and a LoginListener carrying the same type. If
 * the server reports the account as unregistered, the listener fetches the platform profile,
 * resolves its province to a city, and registers automatically. After registering, it downloads,
 * uploads and sets the platform avatar. mLastController holds the running login request so that a
 * newer attempt, dismissing the progress dialog, or releasing the activity can cancel it.
 * mIsSsoLogin switches every success path between posting an SsoEvent and opening the main screen.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.anim.WelcomePetAnim;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.SubmitAccountInfoActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.sso.SsoActivity;
import callara.client.android.sso.SsoEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Entry screen for logged-out users. Error extras set by the launch overloads are shown as a
 * dialog once the screen is created.
 */
public class StartActivity extends PetstarActivity {

    /**
     * Logo animation that is started in onSafeResume, stopped in onSafePause and released in
     * onSafeDestroy.
     */
    private WelcomePetAnim mWelcomePetAnim;
    private Button mLoginButton;
    private Button mRegisterButton;
    private ImageView mWeiChatLoginButton;
    private ImageView mQQLoginButton;
    private ImageView mSinaLoginButton;

    /**
     * Login request currently in flight, set in LoginListener.onStart and cleared when it reports
     * a result. It stays null between attempts.
     */
    private Controller mLastController;

    /**
     * Read once from the "isSsoLogin" extra, which only launchFromSso sets. It decides whether
     * each success path posts SsoEvent(true) or goes to MainActivity, and it is passed on to
     * LoginActivity and RegisterActivity.
     */
    private boolean mIsSsoLogin;

    /**
     * Starts the screen from an activity with a slow fade-in transition. A null activity does
     * nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, StartActivity.class));
            activity.overridePendingTransition(R.anim.alpha_activityin_slow,R.anim.none_activity);
        }
    }

    /**
     * A non-Activity context such as an application or service context cannot start an activity
     * without FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    public static void launch(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, StartActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Marks the launch as part of an SSO flow, which later makes success post an SsoEvent instead
     * of opening MainActivity.
     */
    public static void launchFromSso(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, StartActivity.class).putExtra("isSsoLogin", true));
        }
    }

    /**
     * The message is stored as the "errorMsg" extra, and onSafePostCreate shows it in a one-button
     * dialog when it is not empty.
     */
    public static void launch(Context context, String errorMsg) {
        if (context != null) {
            Intent intent = new Intent(context, StartActivity.class);
            intent.putExtra("errorMsg", errorMsg);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * If errorCode equals HttpExceptionFilter.ACCOUNT_UNENABLE, errorMsg must be JSON holding an
     * int "uid" and a string "code" for the appeal link. Otherwise the message is shown as plain
     * text.
     */
    public static void launch(Context context, int errorCode, String errorMsg) {
        if (context != null) {
            Intent intent = new Intent(context, StartActivity.class);
            intent.putExtra("errorCode", errorCode);
            intent.putExtra("errorMsg", errorMsg);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * ThirdShareModule is registered before any view exists because every third-party button
     * handler and the auth cleanup in onSafePostCreate call getThirdShareModule(). The view
     * lookups in initView need setContentView to have run first.
     */
    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        registerModule(ThirdShareModule.class);

        setContentView(R.layout.activity_start);

        mIsSsoLogin = getIntent().getBooleanExtra("isSsoLogin", false);

        // On a tablet a long toast is shown, but the screen still continues to load normally.
        if(DeviceUtils.isTablet(getContext())){
            ToastUtils.show(getContext(),R.string.use_tablet_tip, Toast.LENGTH_LONG);
        }

        initView();

        setListener();
    }

    private void initView() {
        mWelcomePetAnim = new WelcomePetAnim((ImageView)findViewById(R.id.logo_2), (ImageView)findViewById(R.id.logo_3));
        mLoginButton = (Button)findViewById(R.id.login_button);
        mRegisterButton = (Button)findViewById(R.id.register_button);
        mWeiChatLoginButton = (ImageView)findViewById(R.id.weichat_login_button);
        mQQLoginButton = (ImageView)findViewById(R.id.qq_login_button);
        mSinaLoginButton = (ImageView)findViewById(R.id.sina_login_button);
    }

    /**
     * All buttons use OnNotFastClickListener, so handlers run through onSafeClickNotFast. The
     * three third-party handlers follow the same order: network check, progress dialog, statistics
     * event, platform auth, then server login.
     */
    private void setListener() {
        mLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                LoginActivity.launch(getActivity(), mIsSsoLogin);
            }
        });

        mRegisterButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_START_ACTIVITY_REGISTER));
                // The register click forwards the SSO mode by picking the launchFromSso variant.
                if(mIsSsoLogin) {
                    RegisterActivity.launchFromSso(getActivity());
                } else {
                    RegisterActivity.launch(getActivity());
                }
            }
        });

        mWeiChatLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Only the WeChat path checks that the client is valid before auth. When it is
                // not, an informational dialog is shown and no login is tried.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new YourPetDialogBuilder(getActivity()).title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                            .show();
                } else {
                    // With no network, the handler returns before the progress dialog is shown, so
                    // there is no dialog to dismiss.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_THIRD_LOGIN));
                    getThirdShareModule().wechatAuth(new OnAuthListener() {
                        @Override
                        public void onComplete(String snsAccount, String token, long expiresIn) {
                            // A login from an earlier tap may still be pending, so it is cancelled
                            // before the new request starts. A LoginListener(4) matches the type 4
                            // passed to login, which lets onError fetch the WeChat profile if
                            // auto-registration is needed.
                            cancelController(mLastController);
                            UserController.getInstance().login(Account.newAccount(0L), 4, snsAccount, "", token, expiresIn, "86", "", new LoginListener(4));
                        }

                        @Override
                        public void onFail(Throwable t) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_185));
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });

        mSinaLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Same flow as WeChat but without the client check. The type 2 passed to login and
                // to LoginListener routes auto-registration to getWeiboPlatformInfo.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    return;
                }
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_THIRD_LOGIN));
                getThirdShareModule().weiboAuth(new OnAuthListener() {
                    @Override
                    public void onComplete(String snsAccount, String token, long expiresIn) {
                        cancelController(mLastController);
                        // Cancel the earlier pending login, then log in as type 2.
                        UserController.getInstance().login(Account.newAccount(0L), 2, snsAccount, "", token, expiresIn, "86", "", new LoginListener(2));
                    }

                    @Override
                    public void onFail(Throwable t) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1063));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        mQQLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Same flow again. Type 3 routes auto-registration to getQQPlatformInfo.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    return;
                }
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_THIRD_LOGIN));
                getThirdShareModule().qqAuth(new OnAuthListener() {
                    @Override
                    public void onComplete(String snsAccount, String token, long expiresIn) {
                        cancelController(mLastController);
                        // Cancel the earlier pending login, then log in as type 3.
                        UserController.getInstance().login(Account.newAccount(0L), 3, snsAccount, "", token, expiresIn, "86", "", new LoginListener(3));
                    }

                    @Override
                    public void onFail(Throwable t) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_579));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * Clears any stored Weibo, WeChat and QQ authorization when the screen is created. An
     * exception from any of these calls is caught, so the error dialog and the OPEN_START_ACTIVITY
     * statistics event still follow.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        try{
            getThirdShareModule().clearWeiboAuth();
            getThirdShareModule().clearWechatAuth();
            getThirdShareModule().clearQQAuth();
        } catch (Exception e) {
        }

        // The error-dialog runnable is handed to the base class runOnUiThread with 1000. It checks
        // isDestroyedActivity first so no dialog is shown on a destroyed screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isDestroyedActivity()) {
                    // 4103: account disabled, offer the appeal page
                    if(getIntent().getIntExtra("errorCode", -1) == HttpExceptionFilter.ACCOUNT_UNENABLE) {
                        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.account_unenable_error_tip), PetStringUtil.getString(R.string.account_unenable_appeal), PetStringUtil.getString(R.string.account_unenable_cancel), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                try {
                                    // The appeal link needs "uid" and "code" from the JSON in
                                    // errorMsg. If the extra is missing or not valid JSON, the
                                    // exception is caught and no page opens. Example:
                                    // {"uid":12,"code":"x"} opens the appeal URL built from 12 and
                                    // "x".
                                    JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("errorMsg"));
                                    PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getAccountAppealWebUrl(jsonObject.getInt("uid"), jsonObject.getString("code")), "账号申诉");
                                } catch (Exception e) {
                                }
                            }
                        }, null);
                    } else {
                        // Any other error code, including the default -1 when no code was passed,
                        // falls back to showing errorMsg as plain text. An empty or missing
                        // message shows nothing.
                        String errorMsg = getIntent().getStringExtra("errorMsg");
                        if (!TextUtils.isEmpty(errorMsg)) {
                            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_1362), errorMsg, PetStringUtil.getString(R.string.pet_text_136), null);
                        }
                    }
                }
            }
        }, 1000);
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.OPEN_START_ACTIVITY));
    }

    /**
     * Each time the screen resumes, any progress dialog still open from a third-party attempt is
     * dismissed and the logo animation restarts.
     */
    @Override
    protected void onSafeResume() {
        super.onSafeResume();

        getDialogModule().dismissDialog();

        mWelcomePetAnim.start();
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();

        mWelcomePetAnim.stop();
    }

    /**
     * Posts SsoEvent(false) on every release, including after a success path has already posted
     * SsoEvent(true). It then cancels any login still pending.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent(false));
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        mWelcomePetAnim.release();
    }

    /**
     * Maps the platform gender to the server value: 1 stays 1 and any other value becomes 2. For
     * example, gender 0 or -1 registers as 2. cityID arrives as -1 when the province lookup
     * failed.
     */
    private void autoRegister(int from, final String snsAccount, final String snsToken, final long snsTokenExpiresTime, final String nickName, int gender, final String pic, final int cityID, final String cityName) {
        register(from, nickName, snsAccount, snsToken, snsTokenExpiresTime, pic, gender==1?1:2, cityID);
    }

    private void register(int from, final String nickName, final String snsAccount, String snsToken, final long snsTokenExpiresTime, final String pic, final int gender, final int cityID) {
        // Registers with the platform account, token and expiry. nickName is passed in two
        // argument positions, and the -1 city from a failed lookup is passed through unchanged.
        UserController.getInstance().register(Account.newAccount(0L), from, snsAccount, "", snsToken, snsTokenExpiresTime, nickName, "", "86", nickName, null, gender, cityID, new Listener<LoginBean>() {
            @Override
            public void onNext(Controller controller, LoginBean result) {
                getDialogModule().dismissDialog();
                // The avatar chain runs only when the platform returned a picture URL. It runs
                // alongside the navigation below, not before it.
                if(!TextUtils.isEmpty(pic)) {
                    downloadThirdAppIcon(pic);
                }
                // Navigation runs through the base class runOnUiThread with 500 and is skipped if
                // the activity has been destroyed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isDestroyedActivity()) {
                            // When BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO is set, the
                            // new user goes to SubmitAccountInfoActivity in either mode and this
                            // screen finishes. Otherwise SSO mode posts success and closes every
                            // activity except SsoActivity, and normal mode closes all activities
                            // and opens MainActivity.
                            if(BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO) {
                                if(mIsSsoLogin){
                                    SubmitAccountInfoActivity.launchFromSso(getActivity());
                                } else {
                                    SubmitAccountInfoActivity.launch(getActivity());
                                }
                                finish();
                            } else {
                                if(mIsSsoLogin){
                                    EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent(true));
                                    ActivitiesHelper.getInstance().closeExcept(SsoActivity.class);
                                } else {
                                    ActivitiesHelper.getInstance().closeAll();
                                    MainActivity.launchFromRegister(getActivity());
                                }
                            }
                        }
                    }
                }, 500);
            }

            // Registration failure logs the error under "Register" and toasts its detail. The user
            // stays on this screen.
            @Override
            public void onError(Controller controller, ClientException error) {
                ExceptionLogUtils.postCatchedException("Register", error.getDetail(), error.getException());
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    /**
     * Downloads the platform avatar using getLoginAccount(), which is called only after register
     * has succeeded. The file is handed on only if FileUtils.checkFile accepts it.
     */
    private void downloadThirdAppIcon(String pic){
        PictureController.getInstance().downloadPic(getLoginAccount(), pic, new Listener<File>() {
            @Override
            public void onNext(Controller controller, final File result) {
                if(FileUtils.checkFile(result)) {
                    uploadIcon(result);
                }
            }
        });
    }

    /**
     * Uploads the downloaded file with arguments 1 and 0. The url field of the result then becomes
     * the account avatar through updateAvatar, and that call's result is not listened to.
     */
    private void uploadIcon(final File iconFile){
        UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, iconFile.getAbsolutePath(), new Listener<UploadFileResultBean>() {
            @Override
            public void onNext(Controller controller, UploadFileResultBean url) {
                UserController.getInstance().updateAvatar(getLoginAccount(), url.url, null);
            }
        });
    }

    /**
     * Listener for a third-party server login. mLoginType is 2, 3 or 4, matching the type sent to
     * UserController.login, and it chooses which platform profile to fetch when the account turns
     * out to be unregistered.
     */
    private class LoginListener extends Listener<Boolean> {
        private int mLoginType;

        public LoginListener(int from) {
            this.mLoginType = from;
        }

        /**
         * Records the request so it can be cancelled. Dismissing the progress dialog, whether by
         * the user or by code, cancels whatever mLastController holds at that moment.
         */
        @Override
        public void onStart(Controller controller) {
            mLastController = controller;
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelController(mLastController);
                }
            });
        }

        @Override
        public void onNext(Controller controller, Boolean result) {
            // mLastController is cleared before dismissDialog runs, so the dismiss listener set in
            // onStart no longer points at the request that just finished.
            mLastController = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!isDestroyedActivity()) {
                        getDialogModule().dismissDialog();
                        if(mIsSsoLogin){
                            EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent(true));
                        } else {
                            MainActivity.launch(getActivity());
                        }
                        finish();
                    }
                }
            }, 500);
        }

        /**
         * Error handling has two branches: an HTTP ACCOUNT_NO_REGISTER error starts
         * auto-registration for mLoginType, and every other error dismisses the dialog and shows a
         * message. The progress dialog stays open through the profile fetch and registration.
         */
        @Override
        public void onError(Controller controller, final ClientException error) {
            mLastController = null;
            // 4101: third-party account not registered yet, fetch its profile and register automatically
            if (error instanceof HttpException && error.getCode() == HttpExceptionFilter.ACCOUNT_NO_REGISTER) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.THIRD_LOGIN_NO_REGISTER));
                if (mLoginType == 2) {
                    getThirdShareModule().getWeiboPlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(String snsAccount, String token, long expiresIn, final String nickName, final int gender, final String pic, final String provinceName) {
                            // The platform province name is resolved to a city. On success its
                            // cityID is used, and on failure registration still goes ahead with -1
                            // and an empty name.
                            ProvinceController.getInstance().getCityByName(getLoginAccount(), provinceName, new Listener<CityBean>() {
                                @Override
                                public void onNext(Controller controller, CityBean result) {
                                    autoRegister(2, snsAccount, token, expiresIn, nickName, gender, pic, result.cityID, result.name);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    autoRegister(2, snsAccount, token, expiresIn, nickName, gender, pic, -1, "");
                                }
                            });
                        }

                        @Override
                        public void onFail(Throwable t) {
                            // A failed or cancelled profile fetch dismisses the dialog, and only a
                            // failure shows a platform-specific toast.
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_298));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else if (mLoginType == 3) {
                    getThirdShareModule().getQQPlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(String snsAccount, String token, long expiresIn, final String nickName, final int gender, final String pic, final String provinceName) {
                            // Same lookup as the Weibo branch, but registering as type 3.
                            ProvinceController.getInstance().getCityByName(getLoginAccount(), provinceName, new Listener<CityBean>() {
                                @Override
                                public void onNext(Controller controller, CityBean result) {
                                    autoRegister(3, snsAccount, token, expiresIn, nickName, gender, pic, result.cityID, result.name);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    autoRegister(3, snsAccount, token, expiresIn, nickName, gender, pic, -1, "");
                                }
                            });
                        }

                        @Override
                        public void onFail(Throwable t) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_669));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });

                } else if (mLoginType == 4) {
                    getThirdShareModule().getWeChatPlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(String snsAccount, String token, long expiresIn, final String nickName, final int gender, final String pic, final String provinceName) {
                            // Same lookup, but registering as type 4.
                            ProvinceController.getInstance().getCityByName(getLoginAccount(), provinceName, new Listener<CityBean>() {
                                @Override
                                public void onNext(Controller controller, CityBean result) {
                                    autoRegister(4, snsAccount, token, expiresIn, nickName, gender, pic, result.cityID, result.name);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    autoRegister(4, snsAccount, token, expiresIn, nickName, gender, pic, -1, "");
                                }
                            });
                        }

                        @Override
                        public void onFail(Throwable t) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1318));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else {
                    // A login type other than 2, 3 or 4 cannot be auto-registered, so only the
                    // dialog is closed.
                    getDialogModule().dismissDialog();
                }
            } else {
                // Every error that is not an HTTP ACCOUNT_NO_REGISTER error ends here, so the
                // dialog is dismissed before any message is shown.
                getDialogModule().dismissDialog();
                // 4103: account disabled, offer the appeal page
                if(error.getCode()==HttpExceptionFilter.ACCOUNT_UNENABLE){
                    getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.account_unenable_error_tip), PetStringUtil.getString(R.string.account_unenable_appeal), PetStringUtil.getString(R.string.account_unenable_cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            try {
                                // error.getDetail() is expected to be JSON holding "uid" and
                                // "code". If parsing fails, the exception is caught and no appeal
                                // page opens.
                                JSONObject jsonObject = new JSONObject(error.getDetail());
                                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getAccountAppealWebUrl(jsonObject.getInt("uid"), jsonObject.getString("code")), "账号申诉");
                            } catch (Exception e) {
                            }
                        }
                    }, null);
                } else {
                    // Other login errors are logged under "Login" and their detail is shown as a
                    // toast.
                    ExceptionLogUtils.postCatchedException("Login", error.getDetail(), error.getException());
                    ToastUtils.show(getContext(), error.getDetail());
                }

            }
        }
    }
}

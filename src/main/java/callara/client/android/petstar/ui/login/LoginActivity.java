/*
 * Runs a phone-number and password login screen, optionally asking for an image verify code.
 * onSafeCreate reads the intent extras, wires up the views, starts measuring the soft keyboard and
 * pre-fills the user name. onSafePostCreate then checks for an app update and fetches a verify
 * code. login validates the input and sends one request at a time. Certain error codes reveal the
 * verify-code row and fetch a fresh image. mLastController and mLastVerifyCodeController hold the
 * in-flight requests so a new request can cancel the old one, and onSafeRelease cancels both and
 * recycles the held captcha bitmap.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.VerifyCodeBean;
import callara.client.android.library.store.local.sharepre.BusinessPreferencesStore;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.download.SystemDownloadManager;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.sso.SsoActivity;
import callara.client.android.sso.SsoEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.publicview.RotationImageView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;

import org.json.JSONObject;

public class LoginActivity extends PetstarActivity {
    /**
     * Intent extra key shared by the second launch overload and onSafeCreate; when it is absent or
     * empty, the last logged-in account name is used instead.
     */
    private static final String USER_NAME = "user_name";
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private ImageView mCancleView;
    private ImageView mCancleMobileView;

    private EditText mVerifyEditText;
    private ImageView mVerifyImgView;
    private RotationImageView mRetryIcon;

    /**
     * The current login request, cancelled before each new login and on release so a late answer
     * from an older attempt cannot act on the screen.
     */
    private Controller mLastController;
    /**
     * The current verify-code request, cancelled the same way so an older image cannot replace a
     * newer one.
     */
    private Controller mLastVerifyCodeController;
    private MaterialDialog mLoginMaterialDialog;
    /**
     * The captcha bitmap now shown in mVerifyImgView, kept so it can be recycled when a newer one
     * replaces it and in onSafeRelease.
     */
    private Bitmap mBitmap;

    /**
     * Read from the "isSsoLogin" extra, defaulting to false; it picks where a successful login
     * goes and is passed on to FindPasswordActivity.
     */
    private boolean mIsSsoLogin;

    /**
     * Space-free number used for the last verify-code fetch; losing focus on the user name only
     * fetches again when the number differs from this.
     */
    private String mLastGetVerifyCodeUserName;
    /**
     * Its visibility gates both verify-code fetching and the empty-code check in login; the login
     * error handler makes it visible.
     */
    private View mVeryfyCodeLayout;
    
    /**
     * Does nothing when activity is null; without a user name the screen falls back to the last
     * logged-in account name.
     */
    public static void launch(Activity activity,boolean isSsoLogin) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("isSsoLogin",isSsoLogin));
        }
    }
    
    public static void launch(Activity activity,String username,boolean isSsoLogin) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class).putExtra(USER_NAME, username).putExtra("isSsoLogin",isSsoLogin));
        }
    }
    
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        mIsSsoLogin = getIntent().getBooleanExtra("isSsoLogin", false);
        String mInitUserName = getIntent().getStringExtra(USER_NAME);
        initTitleBar();
        initView();
        // Reads child 0 of the content view, so it must run after setContentView.
        checkInputKeyBoardHeight();
        // Setting the text fires LoginEditTextWatcher, so a stored "13812345678" shows as "138
        // 1234 5678"; initView must already have assigned mUserNameEditText.
        if (TextUtils.isEmpty(mInitUserName)) {
            mUserNameEditText.setText(AccountManager.getInstance().getLastLoginAccountUserName());
        } else {
            mUserNameEditText.setText(mInitUserName);
        }
        // Puts the caret after the last character of the formatted text.
        mUserNameEditText.setSelection(mUserNameEditText.getText().toString().length());
    }

    private void initView() {

        CheckBox changePwdShowModeCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);

        changePwdShowModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type moves the caret, so each branch sets it back to the end
                // of the password.
                if (isChecked) {
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                }
            }
        });

        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                login();
            }
        });

        Button findPwdButton = (Button) findViewById(R.id.find_pwd_button);
        findPwdButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                FindPasswordActivity.launch(getActivity(),mIsSsoLogin);
            }
        });

        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        // Both watchers show or hide the clear icons; the user-name watcher also inserts spaces
        // and the password watcher removes some characters.
        mUserNameEditText.addTextChangedListener(new LoginEditTextWatcher());
        mPasswordEditText.addTextChangedListener(new PasswordEditTextWatcher());

        mVerifyEditText = (EditText) findViewById(R.id.verifyCode_edit);
        mVerifyImgView = (ImageView) findViewById(R.id.verifyCode_img);
        mRetryIcon = (RotationImageView) findViewById(R.id.retry_icon);
        mVeryfyCodeLayout = findViewById(R.id.verifycode_layout);

        mCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });

        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });

        // When the field loses focus, the clear icon hides and getVerifyCode(false) runs, which
        // only fetches if the number changed since the last fetch.
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCancleMobileView.setVisibility(View.GONE);
                    getVerifyCode(false);
                }
            }
        });
        // The password clear icon follows the same rule: shown on focus only when the trimmed text
        // is not empty, hidden on focus loss.
        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                        mCancleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCancleView.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the image or the retry icon passes true, forcing a new code even for an
        // unchanged number.
        mVerifyImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                getVerifyCode(true);
            }
        });
        mRetryIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                getVerifyCode(true);
            }
        });
    }

    /**
     * Strips the formatter's spaces, so "138 1234 5678" becomes the 11-digit number that is
     * checked. A fetch starts only when the verify row is visible, the number is 11 characters and
     * passes isChinaMobileNumberValidation, and either isRefresh is true or the number differs
     * from mLastGetVerifyCodeUserName. Losing focus twice with the same number therefore fetches
     * once.
     */
    private void getVerifyCode(boolean isRefresh) {
        String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        if (mVeryfyCodeLayout.getVisibility() == View.VISIBLE
                && userName.length() == 11
                && ValidationUtils.isChinaMobileNumberValidation(userName)
                && (isRefresh
                || TextUtils.isEmpty(mLastGetVerifyCodeUserName)
                || !mLastGetVerifyCodeUserName.equals(userName))) {
            // Recorded before the request finishes, so if it fails, losing focus again with the
            // same number will not retry; only the image or retry icon forces a new fetch.
            mLastGetVerifyCodeUserName = userName;
            cancelController(mLastVerifyCodeController);
            mLastVerifyCodeController = UserController.getInstance().getVerifyCode(Account.newAccount(0L), userName, new Listener<VerifyCodeBean>() {
                @Override
                public void onStart(Controller controller) {
                    mRetryIcon.start();
                }

                @Override
                public void onNext(Controller controller, VerifyCodeBean result) {
                    // An empty verifyCode counts as failure; otherwise the string is handed to
                    // base64ToBitmap and the decoded bitmap is shown.
                    if (!TextUtils.isEmpty(result.verifyCode)) {
                        PictureController.getInstance().base64ToBitmap(Account.newAccount(0L), result.verifyCode, new Listener<Bitmap>() {
                            @Override
                            public void onNext(Controller controller, Bitmap result) {
                                mRetryIcon.stop();
                                mVerifyImgView.setImageBitmap(result);
                                // The old bitmap is recycled only after the view already shows the
                                // new one, so the view never draws a recycled bitmap.
                                if (mBitmap != null && !mBitmap.isRecycled()) {
                                    mBitmap.recycle();
                                }
                                mBitmap = result;
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mRetryIcon.stop();
                                ToastUtils.show(getContext(),PetStringUtil.getString(R.string.verifycode_fail));
                            }
                        });
                    } else {
                        mRetryIcon.stop();
                        ToastUtils.show(getContext(),PetStringUtil.getString(R.string.verifycode_fail));
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    mRetryIcon.stop();
                    ToastUtils.show(getContext(),PetStringUtil.getString(R.string.verifycode_fail));
                }
            });
        }
    }
    
    /**
     * Root view of the layout, shared with CustomOnGlobalLayoutListener.
     */
    private View mActivityRoot;
    /**
     * Bottom of the visible window frame taken 100 ms after setup. The listener uses it as the
     * baseline for keyboard height, and it stays 0 until that measurement runs.
     */
    private int mRootBottom;
    
    private void checkInputKeyBoardHeight() {
        mActivityRoot = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // The delay lets the first layout finish before measuring; the destroyed check skips the
        // work if the screen closed meanwhile.
        mActivityRoot.postDelayed(new Runnable() {
            public void run() {
                if (!isDestroyedActivity()) {
                    Rect r = new Rect();
                    mActivityRoot.getWindowVisibleDisplayFrame(r);
                    mRootBottom = r.bottom;
                }
            }
        }, 100);
        mActivityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new CustomOnGlobalLayoutListener(mActivityRoot));
    }
    
    @Override
    protected void onSafePostCreate() {
        // Runs the update check and the first verify-code fetch, which does nothing unless the
        // verify row is already visible.
        super.onSafePostCreate();
        checkVersion();
        getVerifyCode(false);
    }
    
    @Override
    protected void onSafeRelease() {
        // Tears down in order: dialog, both requests, the retry spinner, the keyboard listener.
        // The image view is then cleared before the bitmap is recycled, so nothing still displays
        // it.
        super.onSafeRelease();
        dissmissDialog();
        cancelController(mLastController);
        cancelController(mLastVerifyCodeController);
        if (mRetryIcon != null) {
            mRetryIcon.stop();
        }
        KeyBoardUtils.clearKeyBoardListener(mUserNameEditText);
        mVerifyImgView.setImageBitmap(null);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }
    
    /**
     * Flag 2 offers an optional update unless BusinessPreferencesStore reports the version as
     * already checked. Flag 3 shows a dialog that cannot be cancelled and has only a positive
     * button; it starts the download and finishes this screen. Other flags and any errors are
     * ignored.
     */
    private void checkVersion() {
        BusinessControllers.getInstance().checkVersion(getLoginAccount(), new Listener<CheckVersionBean>() {
            @Override
            public void onNext(Controller controller, final CheckVersionBean checkVersionBean) {
                if (checkVersionBean.flag == 2) {
                    if (!BusinessPreferencesStore.isCheckedVersion(getLoginAccount())) {
                        // Closes any shown dialog first so mLoginMaterialDialog refers to the one
                        // on screen.
                        dissmissDialog();
                        mLoginMaterialDialog = new YourPetDialogBuilder(getActivity()).title(checkVersionBean.title).content(checkVersionBean.content).positiveText(PetStringUtil.getString(R.string.pet_text_777)).negativeText(PetStringUtil.getString(R.string.pet_text_783))
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        downloadAPK(checkVersionBean.url, checkVersionBean.openType);
                                    }
                                }).show();
                    }
                } else if (checkVersionBean.flag == 3) {
                    dissmissDialog();
                    mLoginMaterialDialog = new YourPetDialogBuilder(getActivity()).title(checkVersionBean.title).content(checkVersionBean.content).cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    downloadAPK(checkVersionBean.url, checkVersionBean.openType);
                                    finish();
                                }
                            }).positiveText(PetStringUtil.getString(R.string.pet_text_777)).show();
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {

            }

            @Override
            public void onComplete(Controller controller) {

            }
        });
    }

    /**
     * Clears the reference only when the dialog is showing; a dialog that is already hidden stays
     * referenced.
     */
    private void dissmissDialog() {
        if (mLoginMaterialDialog != null && mLoginMaterialDialog.isShowing()) {
            mLoginMaterialDialog.dismiss();
            mLoginMaterialDialog = null;
        }
    }

    /**
     * Types 0 and 1 download through the system download manager, 2 opens the URL in the in-app
     * web view, and 3 opens an external link when some app can handle it, otherwise showing a
     * toast. Any other type does nothing.
     */
    private void downloadAPK(String downloadUrl, int type) {
        if (type == 1 || type == 0) {
            SystemDownloadManager.downloadUpdateApkFile(getApplicationContext(), downloadUrl);
        } else if (type == 2) {
            PublicWebViewActivity.launch(getActivity(), downloadUrl, "");
        } else if (type == 3) {
            Intent intent = IntentUtils.openLink(downloadUrl);
            if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                startActivity(intent);
            } else {
                ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_714));
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back arrow just finishes this screen.
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_34));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Checks run in order and the first failing one shows its toast and stops. For example, "138
     * 1234 567" strips to "1381234567", whose length is 10, so the length message appears. The
     * verify code is only required while its row is visible, and the password is trimmed before
     * the checks.
     */
    private void login() {
        String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        String password = mPasswordEditText.getText().toString().trim();
        String verify = mVerifyEditText.getText().toString().trim();

        if (ValidationUtils.isEmpty(userName)) {
            showToast(PetStringUtil.getString(R.string.pet_text_201));
        } else if (userName.length() != 11) {
            showToast(PetStringUtil.getString(R.string.pet_text_1299));
        } else if (!ValidationUtils.isChinaMobileNumberValidation(userName)) {
            showToast(PetStringUtil.getString(R.string.pet_text_194));
        } else if (ValidationUtils.isEmpty(password)) {
            showToast(PetStringUtil.getString(R.string.pet_text_124));
        } else if (!ValidationUtils.isPassword(password)) {
            showToast(PetStringUtil.getString(R.string.pet_text_441));
        } else if (mVeryfyCodeLayout.getVisibility() == View.VISIBLE && ValidationUtils.isEmpty(verify)) {
            showToast(PetStringUtil.getString(R.string.input_verifycode));
        } else {
            // Cancels any earlier login so only the newest request can report back.
            cancelController(mLastController);
            mLastController = UserController.getInstance().login(Account.newAccount(0L), 1, userName, password, "",
                    0L, "86", verify, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // The progress dialog is dismissed in both onNext and onError.
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), false);
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            getDialogModule().dismissDialog();
                            // For SSO, success is posted as SsoEvent(true) and every activity
                            // except SsoActivity is closed. Otherwise, after 500 ms, MainActivity
                            // opens and all others close, unless this screen was destroyed in the
                            // meantime.
                            if (mIsSsoLogin) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent(true));
                                ActivitiesHelper.getInstance().closeExcept(SsoActivity.class);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isDestroyedActivity()) {
                                            MainActivity.launch(getActivity());
                                            ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                                        }
                                    }
                                }, 500);
                            }
                        }

                        @Override
                        public void onError(Controller controller, final ClientException error) {
                        	getDialogModule().dismissDialog();
                        	// 4103: account disabled, offer the appeal page
                        	if (error.getCode() == HttpExceptionFilter.ACCOUNT_UNENABLE){
                        		// The supplied callback reads "uid" and "code" from the error
                        		// detail as JSON to build the appeal URL. If the detail is not
                        		// such JSON, the exception is swallowed and nothing opens.
                        		getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.account_unenable_error_tip),PetStringUtil.getString(R.string.account_unenable_appeal), PetStringUtil.getString(R.string.account_unenable_cancel), new MaterialDialog.SingleButtonCallback() {
									
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										try{
											JSONObject jsonObject = new JSONObject(error.getDetail());
											PublicWebViewActivity.launch(getActivity(),WebUrlConfig.getAccountAppealWebUrl(jsonObject.getInt("uid"), jsonObject.getString("code")),"账号申诉");
										}catch (Exception ex){
										}
									}
								}, null);

                        	}else{
                        		// Any other error shows the server's detail text as a toast.
                        		showToast(error.getDetail());
                        	}
                            // 4119 / 4120: too many failed attempts, a verify code is now required
                            if (error.getCode() == HttpExceptionFilter.ACCOUNT_VERIFYDODE_ERROR || error.getCode() == HttpExceptionFilter.ACCOUNT_PASSWORD_ERROR_MORE) {
                                // This check runs after the message handling above; the row
                                // becomes visible first, because getVerifyCode only fetches when
                                // it is.
                                mVeryfyCodeLayout.setVisibility(View.VISIBLE);
                                getVerifyCode(true);
                            }
                        }
                    });
        }
    }

    private void showToast(CharSequence text) {
    	ToastUtils.show(getContext(), text);
    }

    /**
     * Hides the clear icon when the password is empty and removes every character that
     * AndroidUtils.isChinese flags. For example, "ab中c" becomes "abc" with the caret at 3.
     */
    private class PasswordEditTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancleView.setVisibility(View.GONE);
            } else {
                mCancleView.setVisibility(View.VISIBLE);
            }

            StringBuilder sb = new StringBuilder();
            boolean isChinese = false;
            for (int j = 0; j < s.length(); j++) {
                char c = s.charAt(j);
                if (AndroidUtils.isChinese(c)) {
                    isChinese = true;
                } else {
                    sb.append(c);
                }
            }
            // Text is set again only when something was removed. The nested call this triggers
            // finds nothing to remove, so the watcher does not loop.
            if (isChinese) {
                mPasswordEditText.setText(sb.toString());
                mPasswordEditText.setSelection(sb.toString().length());
            }
        }
    }

    // Formats the phone number as "xxx xxxx xxxx" while typing.
    private class LoginEditTextWatcher implements TextWatcher {
        /**
         * Length of the text before the edit, from beforeTextChanged.
         */
        private int beforeTextLength = 0;
        private int onTextLength = 0;
        /**
         * True while a reformat is pending or in progress; it makes the nested watcher pass caused
         * by setText do nothing.
         */
        private boolean isChanged = false;
        /**
         * Caret position to restore after the text is reformatted.
         */
        private int location = 0;
        private char[] tempChar;
        /**
         * Copy of the edited text that gets rebuilt with spaces.
         */
        private StringBuffer buffer = new StringBuffer();
        /**
         * Number of spaces before the edit, compared with the count after formatting to shift the
         * caret.
         */
        private int konggeNumberB = 0;

        /**
         * Copies the new text into buffer and marks a reformat only when the length changed, is
         * more than 3, and no reformat is already running. During the setText in afterTextChanged,
         * isChanged is true, so this resets it and returns, and the nested afterTextChanged skips
         * formatting.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Clears buffer and counts the spaces so afterTextChanged can compare space counts
            // before and after formatting.
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    konggeNumberB++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
            }

            // Takes the caret, removes all spaces, then re-inserts them. For example, typing "1"
            // after "138" gives buffer "1381", which becomes "138 1" with one new space, so the
            // caret moves from 4 to 5.
            if (isChanged) {
                location = mUserNameEditText.getSelectionEnd();
                int index = 0;

                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                index = 0;
                int konggeNumberC = 0;

                while (index < buffer.length()) {
                    // Inserting at index 3 shifts later characters, so the check at 8 places the
                    // second space after the next four digits: "13812345678" becomes "138 1234
                    // 5678".
                    if (index == 3 || index == 8) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }

                    index++;
                }

                // The caret only moves forward when spaces were added. Deleting the last "1" from
                // "138 1" leaves "138"; no space is counted, the caret stays at 4, and the clamp
                // below brings it to 3.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Keeps the caret inside the new text.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                mUserNameEditText.setText(str);
                Editable etable = mUserNameEditText.getText();

                // Any failure from setting the caret is swallowed, leaving the caret wherever
                // setText put it.
                try {
                    Selection.setSelection(etable, location);
                } catch (Exception ex) {

                }
                // Clears the flag for the next user edit; the outer call resets it again here
                // after the nested pass.
                isChanged = false;
            }
        }
    }

    /**
     * Estimates the soft keyboard height from layout changes and stores it in
     * SystemPreferencesStore.
     */
    public class CustomOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private View mActivityRoot;
        private int mSoftKeyBoardHeight = 0;
        /**
         * Half the screen height, used only to tell whether the stored value is still this
         * default.
         */
        private int mDefaultKeyboardHeight;
        /**
         * The first layout just records the visible height; later layouts act only when that
         * height changes.
         */
        private int mLastVisibleHeight = 0;

        public CustomOnGlobalLayoutListener(View focusView) {
            mActivityRoot = focusView;
            mDefaultKeyboardHeight = ScreenUtils.getScreenHeight(mActivityRoot.getContext()) / 2;
        }

        public void onGlobalLayout() {
            Rect r = new Rect();
            mActivityRoot.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            if (mLastVisibleHeight == 0) {
                mLastVisibleHeight = visibleHeight;
            } else if (mLastVisibleHeight != visibleHeight) {
                mLastVisibleHeight = visibleHeight;
                // Keyboard height is the baseline bottom minus the current bottom. For example, on
                // a 1920-pixel screen with mRootBottom 1920 and r.bottom 1100, it is 820. When the
                // keyboard hides the result is 0 or less and is ignored.
                mSoftKeyBoardHeight = mRootBottom - r.bottom;
                // Requires more than a quarter of the screen, 480 in the example, so small layout
                // shifts are not stored.
                if (mSoftKeyBoardHeight > 0 && mSoftKeyBoardHeight > (ScreenUtils.getScreenHeight(mActivityRoot.getContext()) / 4)) {
                    int lastKeyboardHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(mActivityRoot.getContext());
                    // Saves 820 when the stored value equals the half-screen 960 or is below 820;
                    // a later 700 would not replace a stored 820.
                    if (lastKeyboardHeight == mDefaultKeyboardHeight || lastKeyboardHeight < mSoftKeyBoardHeight) {
                        SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(mActivityRoot.getContext(), mSoftKeyBoardHeight);
                    }
                }
            }
        }
    }
}

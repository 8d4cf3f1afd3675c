/*
 * Collects an avatar, a nickname and a gender for the logged-in account, then submits them.
 * onSafeCreate restores the picked photo path, gender, nickname flag and isSso from saved state,
 * or reads isSso from the intent, before building the views and listeners. onSafePostCreate then
 * prefills from the account, unless the screen was restored. The done button validates the
 * nickname and uploads the picked photo if its file checks out. It then sends nickname, icon URL
 * (or null) and gender through UserController. On success it either posts an SsoEvent and closes
 * every activity but SsoActivity, or closes all activities and launches MainActivity.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.sso.SsoActivity;
import callara.client.android.sso.SsoEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;

public class SubmitAccountInfoActivity extends PetstarActivity {

    /**
     * Used both as the intent extra key and as the saved-state key, so the flag survives
     * recreation under one name.
     */
    private static final String IS_SSO = "isSso";

    private FrescoImageView mProfileImageView;
    private EditText mNickNameEditText;
    private ImageView mSexBoyRadioButton;
    private ImageView mSexGirlRadioButton;
    private Button mDoneButton;

    /**
     * Holds only the pending account-update request, not the avatar upload, so it can be cancelled
     * before a new update starts and when the screen is released.
     */
    private Controller mLastController;

    /**
     * Filled from Uri.getPath() in onPickerImage. Null means no picked photo, and submission then
     * sends a null icon URL.
     */
    private String mPhotoFilePath = null;

    private int mGender;// 1->男；2->女；
    /**
     * Set only by the nickname length listener and used only to pick the done button background.
     * Submission re-checks the nickname itself in checkBeforRegister.
     */
    private boolean isNickNameComplete;

    private boolean isSso;

    /**
     * True when the activity was rebuilt from a saved bundle; initData checks it so account values
     * don't overwrite what the user had entered.
     */
    private boolean mRestored;

    /**
     * Does nothing when the activity is null; isSso stays false, so success later routes to
     * MainActivity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SubmitAccountInfoActivity.class));
        }
    }

    /**
     * Same as launch but marks the flow as SSO, so success later posts an SsoEvent instead of
     * opening MainActivity.
     */
    public static void launchFromSso(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SubmitAccountInfoActivity.class)
                    .putExtra(IS_SSO, true));
        }
    }

    /**
     * Restored state is read before initView, but onPickerImage and setGenderOnClick run only
     * after it, because both write to views that must already be found. On a fresh start mGender
     * is 0 here, so setGenderOnClick(0) changes no images until initData sets a real value.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_person_info);
        if (savedInstanceState != null) {
            mRestored = true;
            mPhotoFilePath = savedInstanceState.getString("mPhotoFilePath", mPhotoFilePath);
            mGender = savedInstanceState.getInt("mGender", mGender);
            isNickNameComplete = savedInstanceState.getBoolean("isNickNameComplete", isNickNameComplete);
            isSso = savedInstanceState.getBoolean(IS_SSO, isSso);
        } else {
            isSso = getIntent().getBooleanExtra(IS_SSO, false);
        }

        initTitleBar();
        initView();
        setOnListener();
        // A restored photo path is turned back into a Uri and shown again through the same path a
        // new pick takes.
        if (!TextUtils.isEmpty(mPhotoFilePath)) {
            Uri uri = UriUtils.parseUri(mPhotoFilePath);
            if (uri != null) {
                onPickerImage(uri);
            }
        }
        setGenderOnClick(mGender);
        setCompleteButtonBg();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mPhotoFilePath", mPhotoFilePath);
        outState.putInt("mGender", mGender);
        outState.putBoolean("isNickNameComplete", isNickNameComplete);
        outState.putBoolean(IS_SSO, isSso);
    }

    /**
     * initData runs after onSafeCreate, so its gender and nickname prefill wins over the defaults
     * set there unless the screen was restored.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
        getKeyBordHeight();

        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.OPEN_SUBMIT_ACCOUNT_INFO_ACTIVITY));
    }

    private void initData() {
        // Login type 1 starts with no prefilled avatar or nickname and defaults the gender to 2;
        // other login types prefill the icon, nickname and gender from the account.
        // After recreation the restored gender, nickname and picked photo are kept.
        if (getLoginAccount().getLoginType() == 1) {
            if (!mRestored) {
                setGenderOnClick(2);
            }
        } else {
            // The account icon is shown only when no photo was picked, so a restored pick is not
            // replaced by the remote icon.
            if (TextUtils.isEmpty(mPhotoFilePath)) {
                mProfileImageView.setImageURI(getLoginAccount().getBigIconUri());
            }
            // Returning here keeps the restored gender; only the icon step above runs after
            // recreation.
            if (mRestored) {
                return;
            }

            mNickNameEditText.setText(getLoginAccount().getNickName());
            if (getLoginAccount().isBoy()) {
                setGenderOnClick(1);// 1，男
            } else {
                setGenderOnClick(2);// 2，女
            }
        }
    }

    private void initView() {
        mProfileImageView = (FrescoImageView) findViewById(R.id.profile_image);
        mNickNameEditText = (EditText) findViewById(R.id.nickname_edit);
        mSexGirlRadioButton = (ImageView) findViewById(R.id.sex_girl);
        mSexBoyRadioButton = (ImageView) findViewById(R.id.sex_boy);
        mDoneButton = (Button) findViewById(R.id.done_button);
    }

    /**
     * Stores the value even when it is neither 1 nor 2, but only those two values swap the images.
     * For example, 0 leaves both backgrounds as they were.
     */
    private void setGenderOnClick(int gender) {
        mGender = gender;

        if (gender == 1) {// 男
            mSexBoyRadioButton.setBackgroundResource(R.drawable.icon_boy_light);
            mSexGirlRadioButton.setBackgroundResource(R.drawable.icon_girl_grey);
        } else if (gender == 2) {// 女
            mSexBoyRadioButton.setBackgroundResource(R.drawable.icon_boy_grey);
            mSexGirlRadioButton.setBackgroundResource(R.drawable.icon_girl_light);
        }
    }

    private void setOnListener() {
        findViewById(R.id.profile_image_layout).setOnClickListener(
                new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36),
                                        PetStringUtil.getString(R.string.pet_text_108))
                                .setCancelableOnTouchOutside(true)
                                .setListener(new ActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                    }

                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        // Index 0 calls the camera launcher and index 1 the picker
                                        // launcher; both report back through onPickerImage.
                                        if (index == 0) {
                                            getPickerModule().launchSystemCameraToAvatarForResult();
                                        } else if (index == 1) {
                                            getPickerModule().launchPickerToAvatarForResult();
                                        }
                                    }
                                })
                                .show();
                    }
                });

        mDoneButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The boolean returned by uploadAvatar is ignored here; validation errors are
                // shown as toasts inside it.
                uploadAvatar();
            }
        });

        // With a limit of 32, the flag is true only for 0 < totalLength <= 32. An empty field
        // gives 0, which sets it false and greys the button, though the button can still be
        // clicked.
        EditTextUtil.autoLimitLength(mNickNameEditText, 32, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long maxlength, long totalLength) {
                if (totalLength <= maxlength && totalLength > 0) {
                    isNickNameComplete = true;
                } else {
                    isNickNameComplete = false;
                }
                setCompleteButtonBg();
            }
        });

        mSexBoyRadioButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setGenderOnClick(1);
            }
        });

        mSexGirlRadioButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setGenderOnClick(2);
            }
        });
    }

    /**
     * Caches the soft keyboard height for later use elsewhere. It writes only when the shown
     * height differs from the stored one and is positive. For example, stored 0 and shown 700
     * saves 700, while stored 700 and shown 700 writes nothing.
     */
    private void getKeyBordHeight() {
        View root = KeyBoardUtils.getActivityRoot(this);
        KeyBoardUtils.listenKeyBoard(root, new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int keyBoardHeight) {
                if (SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext()) != keyBoardHeight) {
                    if (keyBoardHeight > 0) {
                        SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), keyBoardHeight);
                    }
                }
            }

            @Override
            public void onKeyBoardHide() {
            }
        });
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }

    /**
     * Cancels any pending account update and hides and detaches the keyboard before the views go
     * away. A running avatar upload is not tracked, so it is not cancelled here.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);

        if (mNickNameEditText != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mNickNameEditText);
            KeyBoardUtils.clearKeyBoardListener(mNickNameEditText);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsGone();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_39));
        titleBar.setRightViewIsGone();
        // The left view was hidden just above, so this finish() handler is not reachable through
        // the visible bar.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * The nickname is trimmed first, so "   " counts as empty and gets the first toast. A
     * non-empty name whose calculated length falls outside 1..32 gets the second toast. Only a
     * name that passes both checks returns true.
     */
    private boolean checkBeforRegister() {
        boolean result = false;
        String nickname = mNickNameEditText.getText().toString().trim();
        int nickNameLength = EditTextUtil.calculateLength(nickname, true);
        if (ValidationUtils.isEmpty(nickname)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1339));
        } else if (nickNameLength > 32 || nickNameLength <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
        } else {
            result = true;
        }
        return result;
    }

    private boolean uploadAvatar() {
        boolean result = false;
        if (checkBeforRegister()) {
            // The progress dialog opens before either branch. Every outcome, upload error or
            // update success or failure, must dismiss it.
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1036), false);
            // The null check comes first so new File is never built from a null path. A missing or
            // failing file skips the upload and submits a null icon URL.
            if (mPhotoFilePath == null || !FileUtils.checkFile(new File(mPhotoFilePath))) {
                updateAccountInfo(null);
            } else {
                // The upload runs under Account.newAccount(0L) with arguments 1 and 0. Its
                // resulting URL is handed straight to updateAccountInfo, which keeps the dialog
                // open until the update finishes.
                UploadController.getInstance().uploadFile(Account.newAccount(0L),
                        1, 0, mPhotoFilePath,
                        new Listener<UploadFileResultBean>() {
                            @Override
                            public void onNext(Controller controller, UploadFileResultBean result) {
                                updateAccountInfo(result.url);
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_150));
                            }
                        });
            }
            // True is returned as soon as validation passes, before the upload or update has
            // finished.
            result = true;
        }
        return result;
    }

    /**
     * Logs a statistics event on each attempt that reaches this point, then reads the nickname
     * again at send time. An iconUrl of null comes from the no-photo path.
     */
    private void updateAccountInfo(String iconUrl) {

        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_SUBMIT_ACCOUNT_INFO_ACTIVITY_DONE));

        String nickname = mNickNameEditText.getText().toString().trim();

        // Cancelling the previous request first means only one account update is in flight, and
        // mLastController always points at the newest one.
        cancelController(mLastController);
        mLastController = UserController.getInstance().updateAccountInfo(getLoginAccount(), nickname, iconUrl,
                mGender, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getDialogModule().dismissDialog();
                        // In the SSO flow, success is posted on the common event bus and every
                        // activity except SsoActivity is closed. Otherwise all activities are
                        // closed and MainActivity is launched from a runnable passed with 500 to
                        // runOnUiThread.
                        if (isSso) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent(true));
                            ActivitiesHelper.getInstance().closeExcept(SsoActivity.class);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ActivitiesHelper.getInstance().closeAll();
                                    MainActivity.launchFromRegister(getActivity());
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        // Shows the server-provided detail text from the exception rather than a
                        // fixed string, and leaves the user on this screen to retry.
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                });
    }

    /**
     * Stores the Uri's path, not the Uri itself, so later code can check and upload it as a local
     * file. The preview is decoded at 64dp square, and a null Uri clears both the path and the
     * image.
     */
    @Override
    public void onPickerImage(Uri uri) {
        if (uri != null) {
            mPhotoFilePath = uri.getPath();
            mProfileImageView.setImageURI(uri, ScreenUtils.dp2px(getContext(), 64),
                    ScreenUtils.dp2px(getContext(), 64));
        } else {
            mPhotoFilePath = null;
            mProfileImageView.setImageURI(Uri.EMPTY);
        }
    }

    /**
     * Only the background changes; the click listener stays active whatever the nickname state.
     */
    private void setCompleteButtonBg() {
        if (isNickNameComplete) {
            mDoneButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mDoneButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }
}

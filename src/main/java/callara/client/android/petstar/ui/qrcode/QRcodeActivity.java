/*
 * Shows a profile card with nickname, uid, avatar and a QR code for one user, either the logged-in
 * account (launched with "isMe") or another user identified by uid. onSafeCreate reads the launch
 * extras and wires up the views. User data then comes from the login account or from a
 * UserController request, and refreshOtherInfo fills the views and starts refreshQrcode.
 * refreshQrcode draws the QR bitmap on a background thread and posts it back to the UI thread. The
 * title-bar menu offers scan, share and save; share and save both first capture the
 * qrcode_image_layout view into a file. mLastController and mQrcodeBitmap are shared across these
 * callbacks and released in onSafeRelease.
 */
package callara.client.android.petstar.ui.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.qrcode.utils.QrcodeUtils;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Logic runs in PetstarActivity's onSafe* hooks rather than the plain Android lifecycle methods.
 */
public class QRcodeActivity extends PetstarActivity {

    /**
     * True only for the one-argument launch; it picks the login account as the data source and
     * chooses the title text.
     */
    private boolean isShowMe;
    /**
     * Holds launch-supplied, cached or fetched data and may stay null until a result arrives; the
     * more button and the share text read it.
     */
    private UserInfoBean mUserInfo;
    /**
     * Stays 0 in own-account mode; otherwise it must be positive or the screen closes at once.
     */
    private long mUid;

    /**
     * The user-info request in flight. A non-null value also tells the progress dialog's dismiss
     * listener that the dialog was closed before a result arrived.
     */
    private Controller mLastController;

    private TextView mNickNameView;
    private TextView mUidView;
    private UserAvatarView mIconView;
    private ImageView mQrcodeView;
    private ImageView mScanIconView;
    private TextView mScanTextView;

    private ActionShareView mActionShareView;

    /**
     * Assigned on a background thread, shown on the UI thread and recycled in onSafeRelease.
     */
    private Bitmap mQrcodeBitmap;

    /**
     * Own-account entry; sets no uid or user, so data comes from the login account.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, QRcodeActivity.class)
                    .putExtra("isMe", true));
        }
    }

    /**
     * The user may be null, in which case the card is filled only after a request; a uid of 0 or
     * less makes the screen finish immediately.
     */
    public static void launch(Activity activity, long uid, UserInfoBean user) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, QRcodeActivity.class)
                    .putExtra("uid", uid)
                    .putExtra("user", user));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        isShowMe = getIntent().getBooleanExtra("isMe", false);
        mUserInfo = (UserInfoBean) getIntent().getSerializableExtra("user");
        mUid = getIntent().getLongExtra("uid", 0);
        // Example: launching without "isMe" and with uid 0 gives mUid 0, so the activity finishes
        // before any layout is inflated.
        if (!isShowMe && mUid <= 0) {
            finish();
        } else {
            // Registered before any share path runs, because share() reaches the platforms through
            // getThirdShareModule().
            registerModule(ThirdShareModule.class);
            setContentView(R.layout.activity_user_qrcode);

            mNickNameView = (TextView) findViewById(R.id.nickname);
            mUidView = (TextView) findViewById(R.id.uid);
            mIconView = (UserAvatarView) findViewById(R.id.icon);
            mQrcodeView = (ImageView) findViewById(R.id.qrcode);
            mScanIconView = (ImageView) findViewById(R.id.scan_icon);
            mScanTextView = (TextView) findViewById(R.id.scan_text);
            // The scan icon and its text open the same capture screen; both are hidden while the
            // card is captured.
            mScanIconView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    CaptureActivity.launch(getActivity());
                }
            });
            mScanTextView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    CaptureActivity.launch(getActivity());
                }
            });

            initTitleBar();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // With a launch-supplied user in other-user mode, refreshUserInfo still sends a request;
        // the supplied data becomes the fallback if that request fails.
        if (mUserInfo != null && mUserInfo.user != null) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads data only when none is present yet; in own-account mode this is the path that
        // fills the card.
        if (mUserInfo == null || mUserInfo.user == null) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any pending user request so its callbacks no longer update this screen.
        cancelController(mLastController);
        // The recycled check keeps recycle() from running twice on the same bitmap.
        if (mQrcodeBitmap != null && !mQrcodeBitmap.isRecycled()) {
            mQrcodeBitmap.recycle();
            mQrcodeBitmap = null;
        }
    }

    /**
     * Own-account mode builds the data synchronously, while other-user mode fetches it with
     * progress, cache and error handling. Both paths end in refreshOtherInfo once usable data
     * exists.
     */
    private void refreshUserInfo() {
        if (isShowMe) {
            // Nothing is requested over the network here; makeUserInfoBean on the login account
            // supplies everything, including the code used in the QR URL.
            Account account = AccountManager.getInstance().getLoginAccount();
            mUserInfo = account.makeUserInfoBean();
            refreshOtherInfo();
        } else {
            // Drops the previous request so only one runs at a time and mLastController always
            // refers to the current one.
            cancelController(mLastController);
            UserController.getInstance().getUserInfo(getLoginAccount(), mUid, new Listener<UserInfoBean>() {
                @Override
                public void onStart(Controller controller) {
                    mLastController = controller;
                    // If the dialog closes while mLastController is still set (the user backs out,
                    // or onError with no data), the request is cancelled and the screen finishes.
                    // Success paths clear the field first, so their dismissal leaves the screen
                    // open.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_50), new DialogInterface.OnDismissListener() {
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
                public void onCacheComplete(Controller controller, UserInfoBean result) {
                    // The cached result is stored but not drawn. It is the data onError falls back
                    // on if the live request fails.
                    mUserInfo = result;
                }

                @Override
                public void onNext(Controller controller, UserInfoBean result) {
                    // A fresh result replaces whatever was cached or passed in at launch.
                    mUserInfo = result;
                    // Cleared before dismissDialog so the dismiss listener does not treat this as
                    // a cancel and finish.
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    refreshOtherInfo();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // On failure, cached or launch-supplied data is still shown. With no
                    // user data, mLastController stays set, so dismissDialog triggers the dismiss
                    // listener above: the request is cancelled and the screen finishes after the
                    // error toast.
                    if (mUserInfo != null && mUserInfo.user != null) {
                        // Cleared for the same reason as in onNext: the fallback data is shown and
                        // the screen stays open.
                        mLastController = null;
                        getDialogModule().dismissDialog();
                        refreshOtherInfo();
                    } else {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            });
        }
    }

    /**
     * Requires mUserInfo.user to be non-null; both callers check that first or set the data just
     * before.
     */
    private void refreshOtherInfo() {
        // The auth flags are passed along with the large avatar URI so the avatar view can mark
        // verified users.
        mIconView.setImageURI(mUserInfo.user.getBigIconUri(), mUserInfo.user.isAuthFlag(), mUserInfo.user.isAuthFlagSpecial());
        mNickNameView.setText(mUserInfo.user.nickName);
        // Gender picks the drawable: isBoy() true gives the boy icon, anything else the girl icon.
        ViewUtils.setRightDrawable(mNickNameView, mUserInfo.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        mUidView.setText(String.valueOf(mUserInfo.user.uid));
        // The QR text is the share URL built from uid and code. It passes the literal 1 where
        // share() passes the WebUrlConfig SHARE_FROM_* constants.
        refreshQrcode(WebUrlConfig.getShareQrcodeUrl(mUserInfo.user.uid, mUserInfo.code, 1));
    }

    /**
     * Own-account and other-user modes get different title strings; both share the back button and
     * the more menu.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        if (isShowMe) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_451));
        } else {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_348));
        }
        mTitleBar.setRightView(R.drawable.selector_ic_more);

        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The menu stays closed until mUserInfo is set, and a toast is shown instead,
                // because sharing needs the user's display name.
                if (mUserInfo == null) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                } else {
                    showActionMenu();
                }
            }
        });
    }


    /**
     * Encodes the content as a bitmap off the main thread, writes it as a full-quality JPEG named
     * qrcode.jpg in the account's image-process cache, then shows it. Any exception in these steps
     * shows an error toast on the UI thread and leaves the image view unchanged.
     */
    private void refreshQrcode(String content) {
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mQrcodeBitmap = QrcodeUtils.createQrcode(content);
                    File imageFile = new File(getLoginAccount().getFileStoreManager().getImageProcessCacheDir(), "qrcode.jpg");
                    // Deleting and recreating the file means qrcode.jpg always holds the latest
                    // code, never a stale one.
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    imageFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    mQrcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    IOUtils.closeQuietly(fos);
                    // Views may only be touched on the main thread, so the finished bitmap is
                    // posted back there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mQrcodeView.setImageBitmap(mQrcodeBitmap);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_237));
                        }
                    });
                }
            }
        });
    }

    /**
     * Button indexes map to actions: 0 opens the scanner, 1 shares (only with a network
     * connection) and 2 saves the card to the system gallery.
     */
    private void showActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(
                        PetStringUtil.getString(R.string.pet_text_218),
                        PetStringUtil.getString(R.string.pet_text_1335),
                        PetStringUtil.getString(R.string.pet_text_362))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            CaptureActivity.launch(getActivity());
                        } else if (index == 1) {
                            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                            } else {
                                showShareView();
                            }
                        } else if (index == 2) {
                            // The scan hint is hidden so it does not appear in the captured card.
                            // It is made visible again once the shot file arrives.
                            mScanIconView.setVisibility(View.INVISIBLE);
                            mScanTextView.setVisibility(View.INVISIBLE);
                            // nanoTime gives each capture its own file name, so repeated saves do
                            // not overwrite each other.
                            String fileName = System.nanoTime() + ".jpg";
                            PictureController.getInstance().saveViewShotToFile(getLoginAccount(), fileName, findViewById(R.id.qrcode_image_layout), new Listener<File>() {

                                @Override
                                public void onNext(Controller controller, File result) {
                                    mScanIconView.setVisibility(View.VISIBLE);
                                    mScanTextView.setVisibility(View.VISIBLE);
                                    final File imageFile = result;
                                    // Second step: the captured file is copied into the system
                                    // gallery. The toast shows the resulting Uri path, or a
                                    // failure text when the Uri is null or an error occurs.
                                    PictureController.getInstance().savePicToSystem(getLoginAccount(), imageFile, new Listener<Uri>() {
                                        @Override
                                        public void onNext(Controller controller, Uri result) {
                                            if (result != null) {
                                                ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_739), result.getPath()), Toast.LENGTH_LONG);
                                            } else {
                                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                            }
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                        }

                                    });
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_878));
                                }
                            });
                        }
                    }
                })
                .show();
    }

    /**
     * The share sheet reference is cleared on both item click and cancel. The clicked position
     * goes to downloadPicAndShare, and share() reads it as a platform index.
     */
    private void showShareView() {
        mActionShareView = ActionShareView.createBuilder(
                getActivity(),
                getSupportFragmentManager())
                .setCancelableOnTouchOutside(true)
                .show();
        mActionShareView.setActionShareListener(new ActionShareView.ActionShareListener() {
            @Override
            public void onItemClick(int position) {
                mActionShareView = null;
                downloadPicAndShare(position);
            }

            @Override
            public void onCancle() {
                mActionShareView = null;
            }

        });
    }

    /**
     * Uses the same capture sequence as the menu's save option, then passes the file to share().
     * No share happens if the capture fails.
     */
    private void downloadPicAndShare(final int position) {
        // Scan hint is hidden while the qrcode layout is captured as an image
        mScanIconView.setVisibility(View.INVISIBLE);
        mScanTextView.setVisibility(View.INVISIBLE);
        String fileName = System.nanoTime() + ".jpg";
        PictureController.getInstance().saveViewShotToFile(getLoginAccount(), fileName, findViewById(R.id.qrcode_image_layout), new Listener<File>() {

            @Override
            public void onNext(Controller controller, File result) {
                mScanIconView.setVisibility(View.VISIBLE);
                mScanTextView.setVisibility(View.VISIBLE);
                share(result, position);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_878));
            }
        });
        // The USER_QRCODE_SAVE event is logged only when viewing another user's card. It is logged
        // as soon as the capture is requested, before the result is known.
        if (!isShowMe){
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.USER_QRCODE_SAVE));
        }
    }

    private void share(File picFile, int position) {
        // Logged for every call, including positions that match no platform.
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.SETTING_SHARE_QRCODE));
        final File pictureFile = picFile;
        // Own-account mode uses the login account's display name; otherwise it reads
        // mUserInfo.user, which the more-button check does not cover.
        String nickName = isShowMe?getLoginAccount().getDisplayName():mUserInfo.user.getDisplayName();
        String title = String.format(PetStringUtil.getString(R.string.pet_text_657), nickName);
        final String content = title;
        // Position mapping: 0 Weibo, 1 QQ, 2 QZone, 3 WeChat, 4 WeChat Moments. Any other value
        // shares nothing.
        if (position == 0 ) {
            StringBuilder builder = new StringBuilder();
            // Weibo text is the title, then the share URL with SHARE_FROM_WEIBO, then the Weibo
            // name. For example, title "X" and URL "U" give "XU" followed by that name.
            builder.append(content).append(
                    WebUrlConfig.getShareQrcodeUrl(isShowMe ? getLoginAccount().getUid() : mUid,getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_WEIBO))
                    .append(ThirdShareModule.getWeiBoName());
            getThirdShareModule().shareToWeibo(builder.toString(), pictureFile.getAbsolutePath(),
                    new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platform) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }

                        @Override
                        public void onError(String platform, Throwable throwable) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                        }

                        @Override
                        public void onCancel(String platform) {

                        }
                    });
        } else if (position == 1) {
            // QQ gets only the captured image; the title and text are empty.
            getThirdShareModule().shareToQQ("", "", pictureFile.getAbsolutePath(), null, true, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platform) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onError(String platform, Throwable throwable) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));

                }

                @Override
                public void onCancel(String platform) {

                }
            });
        } else if (position == 2) {
            // QZone is the only target given the title and a SHARE_FROM_QZONE URL. The uid is the
            // login uid in own-account mode and mUid otherwise, while the code always comes from
            // the login account.
            getThirdShareModule().shareToQZone(" ", title, pictureFile.getAbsolutePath(), WebUrlConfig.getShareQrcodeUrl(isShowMe ? getLoginAccount().getUid() : mUid,getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_QZONE), true, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platform) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onError(String platform, Throwable throwable) {
                    // A missing QQ client gets its own message; every other failure uses the
                    // generic share error.
                    if (throwable != null && throwable instanceof QQClientNotExistException){
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }

                }

                @Override
                public void onCancel(String platform) {

                }
            });
        } else if (position == 3) {
            // WeChat and WeChat Moments both send only the image path, with empty texts and the
            // same type argument 2.
            getThirdShareModule().shareToWechat("", "", pictureFile.getAbsolutePath(), null, 2, new ShareUtils.PlatformShareListener() {

                @Override
                public void onComplete(String platform) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onError(String platform, Throwable throwable) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onCancel(String platform) {

                }
            });
        } else if (position == 4) {
            getThirdShareModule().shareToWechatMoments("", "", pictureFile.getAbsolutePath(), null, 2, new ShareUtils.PlatformShareListener() {

                @Override
                public void onComplete(String platform) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onError(String platform, Throwable throwable) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onCancel(String platform) {

                }
            });
        }
    }

}

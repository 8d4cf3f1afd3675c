/*
 * Connects an activity-scoped module to the ShareUtils social-sharing layer and builds an invite
 * card image from the logged-in account's first pet. When the activity is created, it saves two
 * bundled drawables to files once per process and keeps their paths in static fields.
 * getInviteShareViewBitmap either reuses a cached card file or inflates a layout, fills it with
 * pet data, and waits for the avatar download. It then hands the view to getInviteImagePath, which
 * renders it, saves it and reports the result on the main thread. Most of the remaining methods
 * look up ShareUtils with the manager's activity and forward to it, wrapping listeners so that
 * failures are also sent to ExceptionLogUtils.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.IShareInterface;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnCheckTokenListener;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.sharelib.ShareUtils.PlatformShareListener;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class ThirdShareModule extends BaseModule implements IShareInterface{
    /**
     * String resource id; getWeiBoName below returns the resolved text of this same id.
     */
    public final static int WEIBO_NAME = R.string.pet_text_1137;

    public static String getWeiBoName() {
        return PetStringUtil.getString(R.string.pet_text_1137);
    }

    /**
     * Distinct integer codes from 1 to 5, one for each share target; callers compare against these
     * values, so they must stay distinct.
     */
    public final static int SHARE_TYPE_QQ = 1;
    public final static int SHARE_TYPE_QZONE = 2;
    public final static int SHARE_TYPE_SINA = 3;
    public final static int SHARE_TYPE_WECHAT = 4;
    public final static int SHARE_TYPE_WECHAT_MOMECTS = 5;

    /**
     * Static, so every instance in the process shares them; they stay null until the asynchronous
     * save in onActivityCreate calls back, and readers must handle that.
     */
    public static String LOGO_IMAGE_PATH;
    public static String LOGO_IMAGE_PATH_WEIBO;

    /**
     * Supplies the activity used as the context for every ShareUtils call and for inflating the
     * invite layout, as well as the dialog module used by shareToWechatMoments.
     */
    private ModuleManager mModuleManager;

    /**
     * Last saved invite card; getInviteImagePath sets it and getInviteShareViewBitmap reuses it
     * while FileUtils.checkFile accepts it. Nothing in this class resets it, so the first
     * successful card is reused for the life of the instance.
     */
    private File mInviteImageFile;

    /**
     * The manager must be able to return an activity whenever any method below runs, because every
     * method asks it for one.
     */
    public ThirdShareModule(ModuleManager moduleManager) {
        this.mModuleManager = moduleManager;
    }

    @Override
    public void onActivityCreateView(View view) {

    }

    /**
     * Each logo is saved only while its static path is empty (null or ""). Only onNext is
     * overridden, so a failed save leaves the path empty and the next onActivityCreate tries
     * again; the two saves run independently and may finish in either order.
     */
    @Override
    public void onActivityCreate() {
        if (TextUtils.isEmpty(LOGO_IMAGE_PATH)) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // Writes the drawable to a file named for it under the logged-in account and records
            // the resulting path.
            PictureController.getInstance().savePicToFile(account, "320share_logo.jpg", R.drawable.share_local_img, new Listener<File>() {
                @Override
                public void onNext(Controller controller, File result) {
                    LOGO_IMAGE_PATH = result.getPath();
                }
            });
        }
        // Same pattern as above, but for the Weibo icon with its own file name and static field.
        if(TextUtils.isEmpty(LOGO_IMAGE_PATH_WEIBO)) {
            Account account = AccountManager.getInstance().getLoginAccount();
            PictureController.getInstance().savePicToFile(account, "320third_share_weibo_icon.jpg", R.drawable.third_share_weibo_icon, new Listener<File>() {
                @Override
                public void onNext(Controller controller, File result) {
                    LOGO_IMAGE_PATH_WEIBO = result.getPath();
                }
            });
        }
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityFinish() {

    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityRelease() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Fixed identifier for this module, independent of the class name, so renaming the class does
     * not change it.
     */
    @Override
    public String getModuleName() {
        return "ThirdShareModule";
    }

    /**
     * Complete delivers the pet name with the absolute path of the saved card; Error means no card
     * could be produced: a visitor account, no first pet, or a failed save.
     */
    public interface GetInviteShareViewBitmapListener {
        void getInviteShareViewBitmapComplete(String petName, String imagePath);
        void getInviteShareViewBitmapError();
    }

    /**
     * Name of the pet most recently written into the card; the avatar callback reads it when it
     * fires and passes it on to getInviteImagePath.
     */
    private String mPetName;

    /**
     * Two paths. When a cached card file passes FileUtils.checkFile, the pet name is read fresh
     * from the account but the image comes from the cache. Otherwise a new card is built, which
     * requires a non-visitor account with a first pet. The listener may be null, and every report
     * checks it first.
     */
    public void getInviteShareViewBitmap(final GetInviteShareViewBitmapListener listener) {
        if(FileUtils.checkFile(mInviteImageFile)) {
            // The cached path does all its work in a task given to MainThreadExecutor, including
            // reading the account.
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    PetBean petBean = account.getFirstPet();
                    if (petBean != null) {
                        if (listener != null) {
                            listener.getInviteShareViewBitmapComplete(petBean.name,mInviteImageFile.getAbsolutePath());
                        }
                    }  else {
                        // Already inside a main-thread task, the error is handed to
                        // MainThreadExecutor again instead of being called inline.
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.getInviteShareViewBitmapError();
                                }

                            }
                        });
                    }
                }
            });
        } else {
            // Inflated with a null parent: the card is never attached to a window and exists only
            // to be drawn into a bitmap by getInviteImagePath.
            LayoutInflater layoutInflater = LayoutInflater.from(mModuleManager.getActivity());
            final View shareView = layoutInflater.inflate(R.layout.invite_friend_share_view, null);
            final TextView nameView = (TextView) shareView.findViewById(R.id.name);
            final ImageView sexView = (ImageView) shareView.findViewById(R.id.sex_icon);
            final RoundLetterView typeView = (RoundLetterView) shareView.findViewById(R.id.type);
            final TextView ageView = (TextView) shareView.findViewById(R.id.age);
            final TextView accountNumView = (TextView) shareView.findViewById(R.id.account_number);
            final ImageView iconView = (ImageView) shareView.findViewById(R.id.icon);
            final TextView inviteCodeView = (TextView)shareView.findViewById(R.id.invite_code);
            final Account account = AccountManager.getInstance().getLoginAccount();
            // Visitor accounts get no card; the else branch at the end reports an error on the
            // main thread.
            if (!account.isVistor()) {
                PetBean petBean = account.getFirstPet();
                if (petBean != null) {
                    // The pet_text_1047 format receives the account uid as its only argument.
                    accountNumView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1047),account.getUid()));
                    inviteCodeView.setText(account.getInviteCode());
                    nameView.setText(petBean.name);
                    // Stored in a field so the asynchronous avatar callback below can pass it on
                    // after this method has returned.
                    mPetName = petBean.name;
                    if (petBean.isBoy()) {
                        sexView.setBackgroundResource(R.drawable.space_pet_sex_boy);
                    } else {
                        sexView.setBackgroundResource(R.drawable.space_pet_sex_girl);
                    }
                    typeView.setTitleText(petBean.breed.name);
                    typeView.setTitleColor(Helper.parseColor(petBean.breed.color, Color.WHITE));
                    typeView.setBackgroundColor(Helper.parseColor(petBean.breed.color, Color.RED));
                    // Age text is derived from the birthday by PetTimeUtils, not stored on the
                    // pet.
                    ageView.setText(PetTimeUtils.getPetAge(petBean.birthday));

                    // The card is rendered only after the avatar request finishes. onNext and
                    // onError both continue to getInviteImagePath, so a failed download still
                    // produces a card; iconView then keeps whatever its layout gives it.
                    PictureController.getInstance().downloadPicToCircularBitmap(account, petBean.getBigIconUri().toString(), new Listener<Bitmap>() {
                        @Override
                        public void onNext(Controller controller, Bitmap result) {
                            iconView.setImageBitmap(result);
                            getInviteImagePath(listener, account, shareView, mPetName);
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            getInviteImagePath(listener, account, shareView, mPetName);
                        }
                    });
                } else {
                    // Logged-in account with no first pet: there is nothing to draw, so only the
                    // error callback runs.
                    MainThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.getInviteShareViewBitmapError();
                            }

                        }
                    });
                }

            } else {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.getInviteShareViewBitmapError();
                        }
                    }
                });
            }
        }

    }

    /**
     * Renders shareView into a 600 by 930 bitmap and saves it under a name taken from
     * System.nanoTime, so each render gets its own file (a reading of 123456789 gives
     * "123456789.jpg") instead of overwriting an earlier card. Both outcomes are reported through
     * MainThreadExecutor.
     */
    private void getInviteImagePath(final GetInviteShareViewBitmapListener listener, Account account, View shareView, final String petName) {
        Bitmap viewBitmap = BitmapUtils.makeViewBitmap(shareView, 600, 930);
        PictureController.getInstance().savePicToFile(account, System.nanoTime() + ".jpg", viewBitmap, true, new Listener<File>() {
            @Override
            public void onNext(Controller controller, final File result) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The cache is set only inside the listener null check, so with a null
                            // listener the file is saved but not remembered, and the next call
                            // renders again. Setting it before the callback means a listener that
                            // immediately asks again takes the cached path.
                            mInviteImageFile = result;
                            listener.getInviteShareViewBitmapComplete(petName,result.getAbsolutePath());
                        }
                    }
                });
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.getInviteShareViewBitmapError();
                        }

                    }
                });
            }
        });
    }

    /**
     * Each check method looks up ShareUtils with the manager's activity, passes that activity
     * again as the context argument, and returns the boolean unchanged.
     */
    @Override
    public boolean checkWeiboClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkWeiboClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQQClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkQQClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkWechatClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkWechatClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQzoneClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkQzoneClientValid(mModuleManager.getActivity());
    }

    /**
     * Synchronous token checks; the expiry checks further down report through a listener instead.
     */
    @Override
    public boolean checkWeiboToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkWeiboToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQZoneToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkQZoneToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQQToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkQQToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkWechatToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkWechatToken(mModuleManager.getActivity());
    }

    /**
     * Weibo maps to ShareUtils's sina-named method; the listener goes through unwrapped, so any
     * failure here is not logged.
     */
    @Override
    public void checkWeiboTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).checkSinaTokenExpired(mModuleManager.getActivity(), listener);
    }

    @Override
    public void checkQQTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).checkQQTokenExpired(mModuleManager.getActivity(), listener);
    }

    @Override
    public void checkWechatTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).checkWechatTokenExpired(mModuleManager.getActivity(),listener);
    }

    /**
     * Relays uid, token and expireTime unchanged. A failure is logged only when a listener is
     * present, so with a null listener it is neither logged nor reported.
     */
    @Override
    public void weiboAuth(final OnAuthListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).sinaAuth(mModuleManager.getActivity(), new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, long expireTime) {
                if (listener != null) {
                    listener.onComplete(uid, token, expireTime);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "oauth weibo fail", throwable);
                    listener.onFail(throwable);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Same relay as weiboAuth, logging failures with a QQ-specific message.
     */
    @Override
    public void qqAuth(final OnAuthListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).qqAuth(mModuleManager.getActivity(), new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, long expireTime) {
                if (listener != null) {
                    listener.onComplete(uid, token, expireTime);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "oauth qq fail", throwable);
                    listener.onFail(throwable);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

        });
    }

    /**
     * Same relay for QZone, with its own log message.
     */
    @Override
    public void qZoneAuth(final OnAuthListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).qZoneAuth(mModuleManager.getActivity(), new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, long expireTime) {
                if (listener != null) {
                    listener.onComplete(uid, token, expireTime);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "oauth qzone fail", throwable);
                    listener.onFail(throwable);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Same relay for WeChat, with its own log message.
     */
    @Override
    public void wechatAuth(final OnAuthListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).wechatAuth(mModuleManager.getActivity(), new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, long expireTime) {
                if (listener != null) {
                    listener.onComplete(uid, token, expireTime);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "oauth wechat fail", throwable);
                    listener.onFail(throwable);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Same wrapping as the auth methods, but completion also carries nickname, gender, icon and
     * city. Weibo maps to ShareUtils's sina-named method.
     */
    @Override
    public void getWeiboPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).getSinaPlatformInfo(mModuleManager.getActivity(), new OnGetPlatformAccountInfoListener() {
            @Override
            public void onComplete(String uid, String token, long expireTime, String nickName, int gender, String icon, String city) {
                if (listener != null) {
                    listener.onComplete(uid, token, expireTime, nickName, gender, icon, city);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "get weibo platform info fail", throwable);
                    listener.onFail(throwable);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * QQ profile lookup; its failures are logged under their own message, but only when a listener
     * is present.
     */
    @Override
    public void getQQPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).getQQPlatformInfo(mModuleManager.getActivity(), new OnGetPlatformAccountInfoListener() {
            @Override
            public void onComplete(String uid, String token, long expireTime, String nickName, int gender, String icon, String city) {
                if (listener != null) {
                    listener.onComplete(uid, token, expireTime, nickName, gender, icon, city);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "get qq platform info fail", throwable);
                    listener.onFail(throwable);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * WeChat profile lookup; same relay and logging rule as the other two.
     */
    @Override
    public void getWeChatPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).getWeChatPlatformInfo(mModuleManager.getActivity(), new OnGetPlatformAccountInfoListener() {
            @Override
            public void onComplete(String uid, String token, long expireTime, String nickName, int gender, String icon, String city) {
                if (listener != null) {
                    listener.onComplete(uid, token, expireTime, nickName, gender, icon, city);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "get wechat platform info fail", throwable);
                    listener.onFail(throwable);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Weibo takes only text and an image path; unlike the QQ and WeChat shares it has no title or
     * link argument. Failures are logged only when a listener is present.
     */
    @Override
    public void shareToWeibo(String content, String imagePath, final PlatformShareListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToWeibo(mModuleManager.getActivity(), content, imagePath, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platformName) {
                if (listener != null) {
                    listener.onComplete(platformName);
                }
            }

            @Override
            public void onError(String platformName, Throwable t) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "share to weibo fail", t);
                    listener.onError(platformName, t);
                }
            }

            @Override
            public void onCancel(String platformName) {
                if (listener != null) {
                    listener.onCancel(platformName);
                }
            }
        });
    }

    /**
     * All arguments, including isImageLocal, go to ShareUtils untouched; platformName comes from
     * ShareUtils and is passed back as given.
     */
    @Override
    public void shareToQQ(String title, String content, String imageUri, String shareUri, boolean isImageLocal, final PlatformShareListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToQQ(mModuleManager.getActivity(), title, content, imageUri, shareUri, isImageLocal, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platformName) {
                if (listener != null) {
                    listener.onComplete(platformName);
                }
            }

            @Override
            public void onError(String platformName, Throwable t) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "share to qq fail", t);
                    listener.onError(platformName, t);
                }
            }

            @Override
            public void onCancel(String platformName) {
                if (listener != null) {
                    listener.onCancel(platformName);
                }
            }
        });
    }

    /**
     * Same shape as shareToQQ, with a description in place of content.
     */
    @Override
    public void shareToQZone(String title, String description, String imageUri, String shareUri, boolean isImageLocal, final PlatformShareListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToQZone(mModuleManager.getActivity(), title, description, imageUri, shareUri, isImageLocal, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platformName) {
                if (listener != null) {
                    listener.onComplete(platformName);
                }
            }

            @Override
            public void onError(String platformName, Throwable t) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "share to qzone fail", t);
                    listener.onError(platformName, t);
                }
            }

            @Override
            public void onCancel(String platformName) {
                if (listener != null) {
                    listener.onCancel(platformName);
                }
            }
        });
    }

    /**
     * Checks the WeChat client first; if the check fails, a one-button dialog built here is shown
     * and the method returns without calling the listener, so callers get no callback in that
     * case. shareType is forwarded unchanged.
     */
    @Override
    public void shareToWechat(String title, String description, String imageUri, String shareUri, int shareType, final PlatformShareListener listener) {
        if(!checkWechatClientValid()) {
            new YourPetDialogBuilder(mModuleManager.getActivity())
                    .title(PetStringUtil.getString(R.string.pet_text_1362))
                    .content(PetStringUtil.getString(R.string.pet_text_289))
                    .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                    .show();
        } else {
            ShareUtils.getInstance(mModuleManager.getActivity()).shareToWechat(mModuleManager.getActivity(), title, description, imageUri, shareUri, shareType, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platformName) {
                    if (listener != null) {
                        listener.onComplete(platformName);
                    }
                }

                @Override
                public void onError(String platformName, Throwable t) {
                    if (listener != null) {
                        ExceptionLogUtils.postCatchedException("ThirdShare", "share to wechat fail", t);
                        listener.onError(platformName, t);
                    }
                }

                @Override
                public void onCancel(String platformName) {
                    if (listener != null) {
                        listener.onCancel(platformName);
                    }
                }
            });
        }
    }

    @Override
    public void shareToWechatMoments(String title, String description, String imageUri, String shareUri, int shareType, final PlatformShareListener listener) {
        // Same client check as shareToWechat, but the dialog comes from the manager's dialog
        // module with a null button action; again the listener is never called on this path.
        if(!checkWechatClientValid()) {
            mModuleManager.getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_1362),
                    PetStringUtil.getString(R.string.pet_text_289),
                    PetStringUtil.getString(R.string.pet_text_136),
                    null);
        } else {
            ShareUtils.getInstance(mModuleManager.getActivity()).shareToWechatMoments(mModuleManager.getActivity(), title, description, imageUri, shareUri, shareType, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platformName) {
                    if (listener != null) {
                        listener.onComplete(platformName);
                    }
                }

                @Override
                public void onError(String platformName, Throwable t) {
                    if (listener != null) {
                        ExceptionLogUtils.postCatchedException("ThirdShare", "share to wechatmoments fail", t);
                        listener.onError(platformName, t);
                    }
                }

                @Override
                public void onCancel(String platformName) {
                    if (listener != null) {
                        listener.onCancel(platformName);
                    }
                }
            });
        }
    }

    /**
     * Fire and forget: no listener, so neither the outcome nor any failure is reported or logged
     * here.
     */
    @Override
    public void shareToShortMessage(String number, String description) {
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToShortMessage(mModuleManager.getActivity(),number,description);
    }

    /**
     * Each clear method forwards to ShareUtils with the manager's activity; Weibo maps to
     * clearWeiBoAuth.
     */
    @Override
    public void clearQQAuth() {
        ShareUtils.getInstance(mModuleManager.getActivity()).clearQQAuth(mModuleManager.getActivity());
    }

    @Override
    public void clearWeiboAuth() {
        ShareUtils.getInstance(mModuleManager.getActivity()).clearWeiBoAuth(mModuleManager.getActivity());
    }

    @Override
    public void clearWechatAuth() {
        ShareUtils.getInstance(mModuleManager.getActivity()).clearWechatAuth(mModuleManager.getActivity());
    }

}

/*
 * Shows a share sheet and sends prepared content to Weibo, QQ, Qzone, WeChat, WeChat Moments or a
 * short message, depending on which item is tapped. A Builder collects, for each target, a title,
 * text, link and either a local image file or an image URL, along with a host activity or fragment
 * and an optional result listener. show() checks the host and the network, then opens or re-shows
 * an ActionShareView. Each item click goes to downloadPicAndShare, which works out a picture path
 * and hands it to share; share calls the host's ThirdShareModule and reports the outcome through
 * toasts and the listener. Host and view are held through weak references, and after release()
 * both show and share return without doing anything.
 */
package callara.client.android.petstar;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.LimitStringUtil;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class ThirdSharePannel {
    /**
     * Only one of the activity and fragment references wraps a real object; the other wraps null,
     * so every host lookup tries the activity first and then falls back to the fragment.
     */
    private WeakReference<PetstarActivity> mPetstarActivityRef;
    private WeakReference<PetstarFragment> mPetstarFragmentRef;
    /**
     * Stays null until the first show() creates the sheet; because the reference is weak, the
     * sheet can be collected, and the next show() then builds a new one.
     */
    private WeakReference<ActionShareView> mActionShareViewRef;

    /**
     * Used only by the fallback branch of share, which is reached for any position outside 0 to 4.
     */
    private String mMobileNumber;
    private String mMobileContent;

    private String mWeiboContent;
    private String mWeiboUrl;
    /**
     * Each target has both a File field and a URL field; downloadPicAndShare prefers the file and
     * uses the URL only when the file check fails.
     */
    private File mWeiboImageFile;
    private String mWeiboImageUrl;

    private String mQQTitle;
    private String mQQContent;
    private File mQQImageFile;
    private String mQQImageUrl;
    private String mQQUrl;

    private String mQzoneTitle;
    private String mQzoneContent;
    private File mQzoneImageFile;
    private String mQzoneImageUrl;
    private String mQzoneUrl;

    private String mWechatTitle;
    private String mWechatContent;
    private File mWechatImageFile;
    private String mWechatImageUrl;
    private String mWechatUrl;
    /**
     * Passed unchanged to shareToWechat; this class never reads or checks its value.
     */
    private int mWechatShareType;

    private String mWechatMomentsTitle;
    private String mWechatMomentsContent;
    private File mWechatMomentsImageFile;
    private String mWechatMomentsImageUrl;
    private String mWechatMomentsUrl;
    private int mWechatMomentsShareType;

    /**
     * May be null, because the builder does not require it; every callback checks it before
     * calling.
     */
    private ThirdShareListener mThirdShareListener;
    
    /**
     * Copies every builder field once, so changing the builder after build() does not affect a
     * panel that already exists.
     */
    private ThirdSharePannel(Builder builder) {
        mPetstarActivityRef = new WeakReference<PetstarActivity>(builder.petstarActivity);
        mPetstarFragmentRef = new WeakReference<PetstarFragment>(builder.petstarFragment);

        mMobileNumber = builder.mobileNumber;
        mMobileContent = builder.mobileContent;

        mWeiboContent = builder.weiboContent;
        mWeiboUrl = builder.weiboUrl;
        mWeiboImageFile = builder.weiboImageFile;
        mWeiboImageUrl = builder.weiboImageUrl;

        mQQTitle = builder.qqTitle;
        mQQContent = builder.qqContent;
        mQQImageFile = builder.qqImageFile;
        mQQImageUrl = builder.qqImageUrl;
        mQQUrl = builder.qqUrl;

        mQzoneTitle = builder.qzoneTitle;
        mQzoneContent = builder.qzoneContent;
        mQzoneImageFile = builder.qzoneImageFile;
        mQzoneImageUrl = builder.qzoneImageUrl;
        mQzoneUrl = builder.qzoneUrl;

        mWechatTitle = builder.wechatTitle;
        mWechatContent = builder.wechatContent;
        mWechatImageFile = builder.wechatImageFile;
        mWechatImageUrl = builder.wechatImageUrl;
        mWechatUrl = builder.wechatUrl;
        mWechatShareType = builder.wechatShareType;

        mWechatMomentsTitle = builder.wechatMomentsTitle;
        mWechatMomentsContent = builder.wechatMomentsContent;
        mWechatMomentsImageFile = builder.wechatMomentsImageFile;
        mWechatMomentsImageUrl = builder.wechatMomentsImageUrl;
        mWechatMomentsUrl = builder.wechatMomentsUrl;
        mWechatMomentsShareType = builder.wechatMomentsShareType;

        mThirdShareListener = builder.thirdShareListener;
    }

    /**
     * Holds all share settings until build(); any target that is never configured keeps null
     * strings and files and a share type of 0.
     */
    public static class Builder {
        private PetstarActivity petstarActivity;
        private PetstarFragment petstarFragment;

        private String mobileNumber;
        private String mobileContent;

        private String weiboContent;
        private String weiboUrl;
        private File weiboImageFile;
        private String weiboImageUrl;

        private String qqTitle;
        private String qqContent;
        private File qqImageFile;
        private String qqImageUrl;
        private String qqUrl;

        private String qzoneTitle;
        private String qzoneContent;
        private File qzoneImageFile;
        private String qzoneImageUrl;
        private String qzoneUrl;

        private String wechatTitle;
        private String wechatContent;
        private File wechatImageFile;
        private String wechatImageUrl;
        private String wechatUrl;
        private int wechatShareType;

        private String wechatMomentsTitle;
        private String wechatMomentsContent;
        private File wechatMomentsImageFile;
        private String wechatMomentsImageUrl;
        private String wechatMomentsUrl;
        private int wechatMomentsShareType;

        private ThirdShareListener thirdShareListener;

        /**
         * Building from an activity leaves the fragment null; building from a fragment leaves the
         * activity null, so the panel always has exactly one host.
         */
        public Builder(PetstarActivity petstarActivity) {
            this.petstarActivity = petstarActivity;
        }

        public Builder(PetstarFragment petstarFragment) {
            this.petstarFragment = petstarFragment;
        }

        /**
         * Only the fallback branch of share reads these values.
         */
        public Builder setShortMessageParams(String mobile, String content) {
            this.mobileNumber = mobile;
            this.mobileContent = content;
            return this;
        }

        /**
         * Both Weibo overloads overwrite content and url but set just one image field. Calling
         * both therefore keeps the file and the URL, and the file wins when it passes
         * FileUtils.checkFile.
         */
        public Builder setWeiboParams(String content, String url, File imageFile) {
            this.weiboContent = content;
            this.weiboUrl = url;
            this.weiboImageFile = imageFile;
            return this;
        }

        public Builder setWeiboParams(String content, String url, String imageUrl) {
            this.weiboContent = content;
            this.weiboUrl = url;
            this.weiboImageUrl = imageUrl;
            return this;
        }

        /**
         * Sets the inputs for item 1; the title and content are passed through limitString with 60
         * and 80 when shared.
         */
        public Builder setQQParams(String title, String content, File imageFile, String url) {
            this.qqTitle = title;
            this.qqContent = content;
            this.qqImageFile = imageFile;
            this.qqUrl = url;
            return this;
        }

        public Builder setQQParams(String title, String content, String imageUrl, String url) {
            this.qqTitle = title;
            this.qqContent = content;
            this.qqImageUrl = imageUrl;
            this.qqUrl = url;
            return this;
        }

        /**
         * Sets the inputs for item 2; Qzone applies the limits 80 and 100, which are larger than
         * the QQ ones.
         */
        public Builder setQzoneParams(String title, String content, File imageFile, String url) {
            this.qzoneTitle = title;
            this.qzoneContent = content;
            this.qzoneImageFile = imageFile;
            this.qzoneUrl = url;
            return this;
        }

        public Builder setQzoneParams(String title, String content, String imageUrl, String url) {
            this.qzoneTitle = title;
            this.qzoneContent = content;
            this.qzoneImageUrl = imageUrl;
            this.qzoneUrl = url;
            return this;
        }

        /**
         * The shareType int goes straight to shareToWechat, together with the title and content
         * limited to 60 and 80.
         */
        public Builder setWechatParams(String title, String content, File imageFile, String url, int shareType) {
            this.wechatTitle = title;
            this.wechatContent = content;
            this.wechatImageFile = imageFile;
            this.wechatUrl = url;
            this.wechatShareType = shareType;
            return this;
        }

        public Builder setWechatParams(String title, String content, String imageUrl, String url, int shareType) {
            this.wechatTitle = title;
            this.wechatContent = content;
            this.wechatImageUrl = imageUrl;
            this.wechatUrl = url;
            this.wechatShareType = shareType;
            return this;
        }

        /**
         * Same as the WeChat setter, but these values feed item 4 through shareToWechatMoments.
         */
        public Builder setWechatMomentsParams(String title, String content, File imageFile, String url, int shareType) {
            this.wechatMomentsTitle = title;
            this.wechatMomentsContent = content;
            this.wechatMomentsImageFile = imageFile;
            this.wechatMomentsUrl = url;
            this.wechatMomentsShareType = shareType;
            return this;
        }

        public Builder setWechatMomentsParams(String title, String content, String imageUrl, String url, int shareType) {
            this.wechatMomentsTitle = title;
            this.wechatMomentsContent = content;
            this.wechatMomentsImageUrl = imageUrl;
            this.wechatMomentsUrl = url;
            this.wechatMomentsShareType = shareType;
            return this;
        }

        /**
         * Optional; without it, results are reported only by the toasts in share.
         */
        public Builder setThirdShareCallBack(ThirdShareListener thirdShareListener) {
            this.thirdShareListener = thirdShareListener;
            return this;
        }

        public ThirdSharePannel build() {
            return new ThirdSharePannel(this);
        }
    }

    /**
     * Returns null once both references are cleared or collected; show and share treat null as a
     * reason to stop.
     */
    private Context getContext() {
        if (null != mPetstarActivityRef && null != mPetstarActivityRef.get()) {
            return mPetstarActivityRef.get().getContext();
        }

        if (null != mPetstarFragmentRef && null != mPetstarFragmentRef.get()) {
            return mPetstarFragmentRef.get().getContext();
        }

        return null;
    }

    /**
     * For a fragment host this returns the fragment's own getFragmentManager, the manager it is
     * attached to, not its child manager.
     */
    private FragmentManager getSupportFragmentManager() {
        if (null != mPetstarActivityRef && null != mPetstarActivityRef.get()) {
            return mPetstarActivityRef.get().getSupportFragmentManager();
        }

        if (null != mPetstarFragmentRef && null != mPetstarFragmentRef.get()) {
            return mPetstarFragmentRef.get().getFragmentManager();
        }

        return null;
    }

    /**
     * The module comes from whichever host is still reachable; share returns early if it is null.
     */
    private ThirdShareModule getThirdShareModule() {
        if (null != mPetstarActivityRef && null != mPetstarActivityRef.get()) {
            return mPetstarActivityRef.get().getThirdShareModule();
        }

        if (null != mPetstarFragmentRef && null != mPetstarFragmentRef.get()) {
            return mPetstarFragmentRef.get().getThirdShareModule();
        }

        return null;
    }

    /**
     * Checks run in a fixed order: host, then network, then reuse of an existing sheet. As a
     * result, a missing network shows a toast even when a sheet already exists.
     */
    public void show() {
        // A panel that has been released, or whose host has been collected, returns here without
        // any feedback.
        if (getContext() == null || getSupportFragmentManager() == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }

        // Re-showing the existing sheet under the tag actionShare keeps the listener that was
        // attached when it was first created.
        if (null != mActionShareViewRef && null != mActionShareViewRef.get()) {
            mActionShareViewRef.get().show(getSupportFragmentManager(), "actionShare");
            return;
        }

        // The sheet closes on a touch outside it. Its listener is attached right after show(), and
        // item positions 0 to 4 select the share targets in share.
        ActionShareView actionShareView = ActionShareView.createBuilder(getContext(), getSupportFragmentManager()).setCancelableOnTouchOutside(true).show();
        actionShareView.setActionShareListener(new ActionShareView.ActionShareListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped position is passed on unchanged, so it picks both the image source
                // here and the target in share.
                downloadPicAndShare(position);
            }
        });
        // Stored weakly, so the panel does not keep the sheet alive.
        mActionShareViewRef = new WeakReference<ActionShareView>(actionShareView);
    }

    /**
     * Returns null before the first show(), after release(), or once the sheet has been collected.
     */
    public ActionShareView getActionShareView() {
        return null != mActionShareViewRef ? mActionShareViewRef.get() : null;
    }

    /**
     * Clears all three weak references without dismissing a sheet that is on screen. Any download
     * or share callback that arrives later finds getContext() null and stops in share.
     */
    public void release() {
        if (null != mPetstarActivityRef) {
            mPetstarActivityRef.clear();
        }
        if (null != mPetstarFragmentRef) {
            mPetstarFragmentRef.clear();
        }
        if (null != mActionShareViewRef) {
            mActionShareViewRef.clear();
        }
    }

    /**
     * Both methods receive the tapped position, so one listener can tell targets apart. A
     * cancelled share calls neither method.
     */
    public interface ThirdShareListener {
        void onShareComplete(int position);

        void onShareError(int position);
    }

    /**
     * Picks a picture path for the tapped target in three steps: a local file that passes
     * checkFile, then a download of the image URL, then a fixed logo path. Example: for position 1
     * with no file and a non-empty mQQImageUrl, the URL from getWebP160PicUrl is downloaded;
     * success shares result.getPath(), and failure shares LOGO_IMAGE_PATH.
     */
    private void downloadPicAndShare(final int position) {
        if (position == 0) {
            // checkFile is given the raw field, which can be null when only the URL overload was
            // used.
            if (FileUtils.checkFile(mWeiboImageFile)) {
                share(mWeiboImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mWeiboImageUrl)) {
                // The stored URL is rewritten by getWebP160PicUrl before the download, so the
                // downloaded image can differ from the stored URL.
                String image = ImageDisplayer.getWebP160PicUrl(mWeiboImageUrl);

                // The download is asynchronous and uses the logged-in account. share runs later
                // from onNext or onError, not before this method returns.
                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // Only Weibo falls back to LOGO_IMAGE_PATH_WEIBO; the other four targets
                        // use LOGO_IMAGE_PATH.
                        share(ThirdShareModule.LOGO_IMAGE_PATH_WEIBO, position);
                    }
                });
            } else {
                // An empty or null URL with no usable file skips the download and shares the logo
                // at once.
                share(ThirdShareModule.LOGO_IMAGE_PATH_WEIBO, position);
            }
        } else if (position == 1) {
            if (FileUtils.checkFile(mQQImageFile)) {
                share(mQQImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mQQImageUrl)) {
                String image = ImageDisplayer.getWebP160PicUrl(mQQImageUrl);

                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 2) {
            if (FileUtils.checkFile(mQzoneImageFile)) {
                share(mQzoneImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mQzoneImageUrl)) {
                String image = ImageDisplayer.getWebP160PicUrl(mQzoneImageUrl);

                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 3) {
            if (FileUtils.checkFile(mWechatImageFile)) {
                share(mWechatImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mWechatImageUrl)) {
                String image = ImageDisplayer.getWebP160PicUrl(mWechatImageUrl);

                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 4) {
            if (FileUtils.checkFile(mWechatMomentsImageFile)) {
                share(mWechatMomentsImageFile.getAbsolutePath(), position);
            } else if(!TextUtils.isEmpty(mWechatMomentsImageUrl)) {
                String image = ImageDisplayer.getWebP160PicUrl(mWechatMomentsImageUrl);

                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else {
            // Any other position has no image step; share sends it to the short-message branch
            // with a null path.
            share(null, position);
        }
    }

    /**
     * Sends the resolved picture and the stored texts to the target chosen by position. Results
     * show a toast and notify mThirdShareListener when one is set.
     */
    private void share(String picturePath, final int position) {
        // Checked again on every call, because this can run after an asynchronous download and the
        // host may be gone by then.
        if (getContext() == null || getThirdShareModule() == null) {
            return;
        }

        if (position == 0) {
            // Weibo receives a single string: the content passed through limitString with 80,
            // followed directly by the url and getWeiBoName(), with no separator added here. Only
            // the content is limited; the url and name are appended in full.
            getThirdShareModule().shareToWeibo(LimitStringUtil.limitString(mWeiboContent, 80) + mWeiboUrl + ThirdShareModule.getWeiBoName(), picturePath, new ShareUtils.PlatformShareListener() {

                @Override
                public void onError(String platform, Throwable t) {
                    // The same error and success toasts are used for every platform except the
                    // Qzone client-missing case.
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    if (null != mThirdShareListener) {
                        mThirdShareListener.onShareError(position);
                    }
                }

                @Override
                public void onComplete(String platform) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    if (null != mThirdShareListener) {
                        mThirdShareListener.onShareComplete(position);
                    }
                }

                // A cancelled share shows no toast and does not call the listener.
                @Override
                public void onCancel(String platform) {
                    
                }

            });
        } else if (position == 1) {
            // The literal true is passed to shareToQQ, as it is to shareToQZone.
            getThirdShareModule().shareToQQ(LimitStringUtil.limitString(mQQTitle, 60), LimitStringUtil.limitString(mQQContent, 80), picturePath, mQQUrl, true, new ShareUtils.PlatformShareListener() {

                @Override
                public void onError(String platform, Throwable t) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    if (null != mThirdShareListener) {
                        mThirdShareListener.onShareError(position);
                    }
                }

                @Override
                public void onComplete(String platform) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    if (null != mThirdShareListener) {
                        mThirdShareListener.onShareComplete(position);
                    }
                }

                @Override
                public void onCancel(String platform) {
                }
            });
        } else if (position == 2) {
            // Qzone uses larger limits than QQ: 80 for the title and 100 for the content.
            getThirdShareModule().shareToQZone(LimitStringUtil.limitString(mQzoneTitle, 80), LimitStringUtil.limitString(mQzoneContent, 100), picturePath, mQzoneUrl, true, new ShareUtils.PlatformShareListener() {

                @Override
                public void onError(String platform, Throwable t) {
                    // A QQClientNotExistException gets its own message; any other error, including
                    // a null throwable, gets the generic error toast. The listener is told in both
                    // cases.
                    if (null != t && t instanceof QQClientNotExistException) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                    if (null != mThirdShareListener) {
                        mThirdShareListener.onShareError(position);
                    }
                }

                @Override
                public void onComplete(String platform) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    if (null != mThirdShareListener) {
                        mThirdShareListener.onShareComplete(position);
                    }
                }

                @Override
                public void onCancel(String platform) {
                }
            });
        } else if (position == 3) {
            // Unlike QQ and Qzone, the WeChat calls pass the stored share type instead of a
            // boolean.
            getThirdShareModule().shareToWechat(LimitStringUtil.limitString(mWechatTitle, 60), LimitStringUtil.limitString(mWechatContent, 80), picturePath, mWechatUrl, mWechatShareType, new ShareUtils.PlatformShareListener() {

                @Override
                public void onError(String platform, Throwable t) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    if (null != mThirdShareListener) {
                        mThirdShareListener.onShareError(position);
                    }
                }

                @Override
                public void onComplete(String platform) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    if (null != mThirdShareListener) {
                        mThirdShareListener.onShareComplete(position);
                    }
                }

                @Override
                public void onCancel(String platform) {
                }
            });
        } else if (position == 4) {
            // Mirrors the WeChat branch using the moments fields; the title and content are
            // limited to 60 and 80.
            getThirdShareModule().shareToWechatMoments(LimitStringUtil.limitString(mWechatMomentsTitle, 60), LimitStringUtil.limitString(mWechatMomentsContent, 80), picturePath, mWechatMomentsUrl, mWechatMomentsShareType,
                    new ShareUtils.PlatformShareListener() {

                        @Override
                        public void onError(String platform, Throwable t) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            if (null != mThirdShareListener) {
                                mThirdShareListener.onShareError(position);
                            }
                        }

                        @Override
                        public void onComplete(String platform) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            if (null != mThirdShareListener) {
                                mThirdShareListener.onShareComplete(position);
                            }
                        }

                        @Override
                        public void onCancel(String platform) {
                        }
                    });
        } else {
            // Reached for every position other than 0 to 4. No callback is passed, so neither
            // toasts nor listener methods follow a short-message share.
            getThirdShareModule().shareToShortMessage(mMobileNumber, mMobileContent);
        }
    }
}

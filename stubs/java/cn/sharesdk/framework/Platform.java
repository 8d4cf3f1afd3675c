/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform: one third-party platform (Weibo, QQ,
 * QZone, WeChat, WeChat Moments). The platforms' clients and servers cannot be had here, so the
 * client is never valid, authorize, showUser and share hand the listener an error saying the
 * client is not installed, and no sign-in is ever stored.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    protected static final int ACTION_AUTHORIZING = 1;
    protected static final int ACTION_USER_INFOR = 8;
    protected static final int ACTION_SHARE = 9;

    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;

    public abstract String getName();

    /**
     * The error handed back when an action needs the platform's client.
     */
    protected Throwable createClientNotExistError() {
        return new IllegalStateException(getName() + " client is not installed");
    }

    /**
     * Always false in this stub, unlike ShareSDK, where the result depends on whether the
     * platform's app is installed on the device.
     */
    public boolean isClientValid() {
        return false;
    }

    public boolean isAuthValid() {
        return mDb.isValid();
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void authorize() {
        authorize(null);
    }

    public void authorize(String[] permissions) {
        failWithoutClient(ACTION_AUTHORIZING);
    }

    /**
     * A null account asks for the profile of the signed-in user.
     */
    public void showUser(String account) {
        failWithoutClient(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        failWithoutClient(ACTION_SHARE);
    }

    /**
     * The removeCookie argument is ignored here, whereas ShareSDK also clears the platform's web
     * sign-in cookies when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        mDb.clear();
    }

    private void failWithoutClient(int action) {
        if (!isClientValid()) {
            PlatformActionListener listener = mListener;
            if (listener != null) {
                listener.onError(this, action, createClientNotExistError());
            }
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> mParams = new HashMap<String, Object>();

        public void setText(String text) {
            mParams.put("text", text);
        }

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            mParams.put("titleUrl", titleUrl);
        }

        public void setImagePath(String imagePath) {
            mParams.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            mParams.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }

        public void setSite(String site) {
            mParams.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            mParams.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            mParams.put("shareType", shareType);
        }
    }
}

/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the locally kept sign-in of one
 * platform. The stand-in never signs anyone in, so it only holds what removeAccount clears.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    private String mUserId;
    private String mToken;
    private long mExpiresTime;
    private String mUserName;
    private String mUserIcon;
    private String mUserGender;

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserIcon() {
        return mUserIcon;
    }

    public String getUserGender() {
        return mUserGender;
    }

    /**
     * A sign-in counts only with a user id and a token that has not expired.
     */
    boolean isValid() {
        return mUserId != null && mToken != null
                && (mExpiresTime == 0 || mExpiresTime > System.currentTimeMillis());
    }

    void clear() {
        mUserId = null;
        mToken = null;
        mExpiresTime = 0;
        mUserName = null;
        mUserIcon = null;
        mUserGender = null;
    }
}

/*
 * Stand-in for Mi push's com.xiaomi.mipush.sdk.MiPushMessage: a notification's title, description
 * and the app's own JSON content.
 */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String mTitle;
    private final String mDescription;
    private final String mContent;

    public MiPushMessage(String title, String description, String content) {
        mTitle = title;
        mDescription = description;
        mContent = content;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getContent() {
        return mContent;
    }
}

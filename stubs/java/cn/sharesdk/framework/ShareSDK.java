/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), the third-party sharing and sign-in
 * SDK, which cannot be had here. It hands out one Platform object per platform name; no platform
 * client is installed, so every action ends in an error and nobody is ever signed in.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static Context sContext;
    private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

    /**
     * This stub only keeps the application context, whereas ShareSDK's own initSDK also loads the
     * app's ShareSDK configuration.
     */
    public static synchronized void initSDK(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
    }

    public static Platform getPlatform(Context context, String name) {
        initSDK(context);
        return getPlatform(name);
    }

    /**
     * The same object is returned for a name on every call; an unknown name gives null.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (QZone.NAME.equals(name)) {
                platform = new QZone();
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else {
                return null;
            }
            sPlatforms.put(name, platform);
        }
        return platform;
    }
}

/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener: the callback of a
 * platform's authorize, showUser and share actions.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}

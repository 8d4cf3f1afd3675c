/*
 * Stand-in for XG push's com.tencent.android.tpush.XGPushRegisterResult: the device token a
 * registration gave.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String mToken;

    public XGPushRegisterResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}

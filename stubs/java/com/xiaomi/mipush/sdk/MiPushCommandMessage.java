/*
 * Stand-in for Mi push's com.xiaomi.mipush.sdk.MiPushCommandMessage: the answer to a command such
 * as "register", with 0 as the result code of success.
 */
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
    private final String mCommand;
    private final long mResultCode;

    public MiPushCommandMessage(String command, long resultCode) {
        mCommand = command;
        mResultCode = resultCode;
    }

    public String getCommand() {
        return mCommand;
    }

    public long getResultCode() {
        return mResultCode;
    }
}

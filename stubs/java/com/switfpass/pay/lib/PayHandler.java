/*
 * Stand-in for SwiftPass payment's com.switfpass.pay.lib.PayHandler, which takes a prepaid order's
 * token to the payment app and reports the outcome. No payment can be made here: every payment
 * answers unpaid, through payError on the main thread. Only a test's own call to setPaidForTest
 * makes the following payments answer paid.
 */
package com.switfpass.pay.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayHandler {
    /**
     * The error code payError carries: the order was not paid.
     */
    public static final int ERROR_NOT_PAID = -1;

    private static final PayHandler INSTANCE = new PayHandler();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile PayHandlerCallback mPayHandlerCallback;
    private volatile boolean mPaidForTest;

    private PayHandler() {
    }

    public static PayHandler getInstance() {
        return INSTANCE;
    }

    public void setPayHandlerCallback(PayHandlerCallback callback) {
        mPayHandlerCallback = callback;
    }

    /**
     * For tests only: makes the payments that follow answer paid (true) or unpaid (false).
     */
    public void setPaidForTest(boolean paid) {
        mPaidForTest = paid;
    }

    /**
     * tradeNo comes back in the callback so the caller can match the answer to its payment.
     */
    public void pay(Activity activity, final long tradeNo, String tokenId, String payType, String tradeType, String appId) {
        // The activity, tokenId, payType, tradeType and appId are ignored here and no payment app
        // opens, whereas SwiftPass's handler uses them to start the payment.
        final boolean paid = mPaidForTest;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                PayHandlerCallback callback = mPayHandlerCallback;
                if (callback == null) {
                    return;
                }
                if (paid) {
                    callback.paySuccess(tradeNo);
                } else {
                    callback.payError(tradeNo, ERROR_NOT_PAID);
                }
            }
        });
    }

    public interface PayHandlerCallback {
        void paySuccess(long tradeNo);

        void payError(long tradeNo, int error);
    }
}

/*
 * Lets the user pay for the goods whose id arrives in the launch intent, through one of three
 * channels. Each tap asks PayController for an order, keeping the pending controller in
 * mOrderController and cancelling any earlier request first. For the alipay and wechat channels
 * the returned token goes to PayHandler; for the unicom channel the returned HTML opens in a web
 * view. Before handing off, a fresh key from System.nanoTime() is stored in sLastPayKey, and
 * success and fail events from the common event bus act only when their payKey equals it. The bus
 * subscription runs from onSafePostCreate until onSafeRelease.
 */
package callara.client.android.petstar.ui.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.switfpass.pay.lib.PayHandler;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends PetstarActivity {
    private Controller mOrderController;

    /**
     * Static, so the key outlives this instance and is shared by every PayActivity; it starts at 0
     * and is replaced with a new System.nanoTime() value on each successful order.
     */
    private static long sLastPayKey = 0;

    private String mGoodsId;

    /**
     * A null activity makes this a no-op. The caller sees RESULT_OK under requestCode only after a
     * matching PaySuccessEvent.
     */
    public static void launch(Activity activity, String goodsId, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra("goodsId", goodsId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mGoodsId = getIntent().getStringExtra("goodsId");
        // Without a goods id there is nothing to order, so the screen closes before any layout or
        // click listener is set up.
        if (TextUtils.isEmpty(mGoodsId)) {
            finish();
        } else {
            setContentView(R.layout.activity_pay);
            initTitleBar();
            initView();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Must stay paired with the unregister in onSafeRelease, otherwise the bus keeps
        // delivering events to a released activity.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pay_method_title));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        findViewById(R.id.alipay_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                createAlipayOrder();
            }
        });
        findViewById(R.id.wechatpay_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                createWechatPayOrder();
            }
        });
        findViewById(R.id.unicompay_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                createUnicomPayOrder();
            }
        });
    }

    private void createAlipayOrder() {
        // Cancels the previous request so that taps on several channels leave only the newest
        // order in flight.
        cancelController(mOrderController);

        PayController.getInstance().createAliPayOrder(getLoginAccount(), mGoodsId, new Listener<PrepaymentBean>() {
            @Override
            public void onStart(Controller controller) {
                mOrderController = controller;
                // Dismissing the progress dialog, by the user or otherwise, cancels whatever
                // request mOrderController holds at that moment.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mOrderController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, PrepaymentBean result) {
                // Cleared before the dialog is dismissed so the dismiss listener's
                // cancelController receives null instead of this finished controller.
                mOrderController = null;
                getDialogModule().dismissDialog();
                // Each attempt gets a new key, and the same value goes to PayHandler, so later
                // events can be matched to this attempt.
                sLastPayKey = System.nanoTime();
                PayHandler.getInstance().pay(PayActivity.this, sLastPayKey, result.tokenId, result.type, result.type, "YOUR_WECHAT_APP_ID");
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The error detail is shown to the user and also reported under the "Pay" tag
                // together with the underlying exception.
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
                ExceptionLogUtils.postCatchedException("Pay", "alipay order fail:" + error.getDetail(), error.getException());
            }
        });
    }

    private void createWechatPayOrder() {
        cancelController(mOrderController);

        PayController.getInstance().createWechatPayOrder(getLoginAccount(), mGoodsId, new Listener<PrepaymentBean>() {
            @Override
            public void onStart(Controller controller) {
                mOrderController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mOrderController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, PrepaymentBean result) {
                mOrderController = null;
                getDialogModule().dismissDialog();
                // Same flow as the alipay path; only the PayController call and the log text
                // differ.
                sLastPayKey = System.nanoTime();
                PayHandler.getInstance().pay(PayActivity.this, sLastPayKey, result.tokenId, result.type, result.type, "YOUR_WECHAT_APP_ID");
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
                ExceptionLogUtils.postCatchedException("Pay", "wechat order fail:" + error.getDetail(), error.getException());
            }
        });
    }

    private void createUnicomPayOrder() {
        cancelController(mOrderController);

        PayController.getInstance().createUnicomPayOrder(getLoginAccount(), mGoodsId, new Listener<UnicomPayBean>() {
            @Override
            public void onStart(Controller controller) {
                mOrderController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mOrderController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, UnicomPayBean result) {
                mOrderController = null;
                getDialogModule().dismissDialog();
                // The key is refreshed even though it is not passed to the web page, so any event
                // still carrying the previous key stops matching.
                sLastPayKey = System.nanoTime();
                PublicWebViewActivity.launchHtml(getActivity(), result.htmlStr, PetStringUtil.getString(R.string.pay_unicom_title));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
                ExceptionLogUtils.postCatchedException("Pay", "unicom order fail:" + error.getDetail(), error.getException());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaySuccessEvent event) {
        // Events for other attempts, including those from an earlier instance, carry a different
        // key and are ignored.
        if (sLastPayKey == event.payKey) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2165));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayFailEvent event) {
        // A failed payment closes the screen without setting a result, so the caller receives the
        // default result code.
        if (sLastPayKey == event.payKey) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2166));
            finish();
        }
    }

    /**
     * Unlike success and fail, this event has no key check, so any PayCloseEvent closes the screen
     * without setting a result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayCloseEvent event) {
        finish();
    }
}

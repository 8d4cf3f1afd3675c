/*
 * Wraps HttpPayStore payment calls as Controllers for an Account: order creation from a trade id
 * or a goods id runs through runCommandController, and the diamond list is read through
 * runDataController. Each call gets the store from the account's HttpStoreManager and passes the
 * controller tag first; the single shared instance comes from getInstance.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.store.remote.HttpPayStore;
import yourpet.client.android.controller.R;

public class PayController extends BaseControllers {
	/**
	 * Returns the one instance built by SingletonHolder the first time it is read.
	 */
	public static PayController getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		public static final PayController INSTANCE = new PayController();
	}
	
	private PayController() {}

	/**
	 * Requests prepayment data for an existing trade id, outTradeId.
	 */
	public Controller prepayment(final Account account, final String outTradeId, Listener<PrepaymentBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<PrepaymentBean>() {
			@Override
			public PrepaymentBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPayStore.class).prepayment(controller.getTag(), outTradeId);
			}
		});
	}
	
	public Controller getDiamondList(final Account account, Listener<GetDiamondListBean> listener) {
		// Passes null in place of ControllerCacheParams, so no cache key or cache flags are
		// supplied for this read.
		return runDataController(null, account, listener, new ControllerRunnable<GetDiamondListBean>() {
			@Override
			public GetDiamondListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPayStore.class).getDiamondList(controller.getTag());
			}
		});
	}
	
	/**
	 * Alipay and WeChat order creation below share this shape and both yield PrepaymentBean; only
	 * the store method differs.
	 */
	public Controller createAliPayOrder(final Account account, final String goodsId, Listener<PrepaymentBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<PrepaymentBean>() {
			@Override
			public PrepaymentBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPayStore.class).aliPayTrade(controller.getTag(), goodsId);
			}
		});
	}
	
	public Controller createWechatPayOrder(final Account account, final String goodsId, Listener<PrepaymentBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<PrepaymentBean>() {
			@Override
			public PrepaymentBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPayStore.class).wechatPayTrade(controller.getTag(), goodsId);
			}
		});
	}
	
	/**
	 * Unicom orders come back as UnicomPayBean from the store's unionPayTrade, and only this pay
	 * command passes a string resource id to runCommandController.
	 */
	public Controller createUnicomPayOrder(final Account account, final String goodsId, Listener<UnicomPayBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<UnicomPayBean>() {
			@Override
			public UnicomPayBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPayStore.class).unionPayTrade(controller.getTag(), goodsId);
			}
		}, R.string.pet_text_2336);
	}
}

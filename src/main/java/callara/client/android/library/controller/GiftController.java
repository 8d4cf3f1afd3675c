/*
 * Provides gift features through a singleton whose calls each send one request to HttpGiftStore
 * and report the result to a Listener through a Controller. Reads of lists, rankings and received
 * gifts use runDataController with ControllerCacheParams built from a name and the request
 * arguments. Sending gifts and exchanging coins use runCommandController with an error message
 * resource. After a send, a GiftSendEvent for the given uid is posted on the common event bus.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.gift.GiftSendEvent;
import callara.client.android.library.store.remote.HttpGiftStore;
import callara.client.android.support.EventBusUtil;
import yourpet.client.android.controller.R;

/**
 * Keeps no fields; all state for a request lives in the Controller that the call returns.
 */
public class GiftController extends BaseControllers {

    /**
     * Lazy singleton; SingletonHolder is loaded and the instance built on first call.
     */
    public static GiftController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final GiftController INSTANCE = new GiftController();
    }

    private GiftController() {
    }

    /**
     * Loads one page of gifts. isNeedCache fills both cache flags, and the store takes pageNum
     * before pageSize.
     */
    public Controller giftList(final Account account, boolean isNeedCache, final int pageNum, final int pageSize, Listener<GiftListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "GiftList", pageNum, pageSize), account, listener, new ControllerRunnable<GiftListBean>() {
            @Override
            public GiftListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).giftList(controller.getTag(), pageNum, pageSize);
            }
        });
    }


    /**
     * type picks the ranking variant and goes into both the cache params and charmRank, so each
     * type is requested and cached separately.
     */
    public Controller charmRank(final Account account, boolean isNeedCache, final int type, final int pageNum, final int pageSize, Listener<GiftRankListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "CharmRank", type, pageNum, pageSize), account, listener, new ControllerRunnable<GiftRankListBean>() {
            @Override
            public GiftRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).charmRank(controller.getTag(), type, pageNum, pageSize);
            }
        });
    }

    /**
     * Same shape as charmRank, but calls prideRank under the PrideRank cache name.
     */
    public Controller prideRank(final Account account, boolean isNeedCache, final int type, final int pageNum, final int pageSize, Listener<GiftRankListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "PrideRank", type, pageNum, pageSize), account, listener, new ControllerRunnable<GiftRankListBean>() {
            @Override
            public GiftRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).prideRank(controller.getTag(), type, pageNum, pageSize);
            }
        });
    }

    /**
     * Fetches a fixed first page of three fans for uid through fansRank, under its own
     * UserFansRank cache name rather than FansRank.
     */
    public Controller userFansRank(final Account account, boolean isNeedCache, final long uid, Listener<GiftFansRankListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "UserFansRank", uid), account, listener, new ControllerRunnable<GiftFansRankListBean>() {
            @Override
            public GiftFansRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).fansRank(controller.getTag(), uid, 1, 3);
            }
        });
    }

    /**
     * Paged form of the fans ranking, with page and size given by the caller.
     */
    public Controller fansRank(final Account account, boolean isNeedCache, final long uid, final int pageNum, final int pageSize, Listener<GiftFansRankListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "FansRank", uid, pageNum, pageSize), account, listener, new ControllerRunnable<GiftFansRankListBean>() {
            @Override
            public GiftFansRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).fansRank(controller.getTag(), uid, pageNum, pageSize);
            }
        });
    }

    /**
     * Sends count gifts of giftId to uid and passes consumeCount to the store unchanged; the
     * failure message resource is get_face_fail.
     */
    public Controller sendGift(final Account account, final long uid, final int count, final int consumeCount, final long giftId, Listener<GiftSendBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GiftSendBean>() {

            @Override
            public GiftSendBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).send(controller.getTag(), uid, count, consumeCount, giftId);
            }

            @Override
            public void onPostRun(Controller controller, GiftSendBean giftSendBean) {
                // The base onPostRun runs first, and then a GiftSendEvent carrying uid is posted
                // on the common bus.
                super.onPostRun(controller, giftSendBean);
                EventBusUtil.getInstance().getCommonEventBus().post(new GiftSendEvent(uid));
            }
        }, R.string.get_face_fail);
    }

    /**
     * Exchanges coins for the account with no request arguments beyond the tag; a failure carries
     * exception_coin_exchange_fail.
     */
    public Controller exchangeCoin(final Account account, Listener<GiftExchangeBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GiftExchangeBean>() {
            @Override
            public GiftExchangeBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).exchangeCoin(controller.getTag());
            }
        }, R.string.exception_coin_exchange_fail);
    }

    /**
     * Loads a page of gifts received by uid under the ReceiveGifts cache name.
     */
    public Controller receives(final Account account, boolean isNeedCache, final long uid, final int pageNum, final int pageSize, Listener<GiftReceiveListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "ReceiveGifts", uid, pageNum, pageSize), account, listener, new ControllerRunnable<GiftReceiveListBean>() {
            @Override
            public GiftReceiveListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).receives(controller.getTag(), uid, pageNum, pageSize);
            }
        });
    }

    /**
     * Loads a page of uid's gifts under the MyGifts cache name.
     */
    public Controller getMyGifts(final Account account, boolean isNeedCache, final long uid, final int pageNum, final int pageSize, Listener<GiftListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MyGifts", uid, pageNum, pageSize), account, listener, new ControllerRunnable<GiftListBean>() {
            @Override
            public GiftListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).getMyGifts(controller.getTag(), uid, pageNum, pageSize);
            }
        });
    }


    /**
     * Loads uid's gifts with prices in one unpaged request.
     */
    public Controller userGiftsWithPrice(final Account account, boolean isNeedCache, final long uid, Listener<GiftListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "userGiftsWithPrice", uid), account, listener, new ControllerRunnable<GiftListBean>() {
            @Override
            public GiftListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).userGiftsWithPrice(controller.getTag(), uid);
            }
        });
    }
}

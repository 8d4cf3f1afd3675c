/*
 * Declares the remote gift calls: gift lists, sending, received gifts, three rankings and a coin
 * exchange. Every method names GiftHttpProtocol through @ProtocolClazz, starts with a @ProtocolTag
 * String, names the rest through @ProtocolParam and may throw ClientException. The paged calls
 * here put pageNum before pageSize, the opposite of HttpFaceStore and HttpMallStore.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.http.protocol.GiftHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpGiftStore {

    @ProtocolClazz(GiftHttpProtocol.class)
    GiftListBean giftList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(GiftHttpProtocol.class)
    GiftListBean getMyGifts(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Takes a uid but no paging arguments, while returning the same GiftListBean as the two paged
     * calls above.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftListBean userGiftsWithPrice(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid) throws ClientException;

    /**
     * count and consumeCount are two separate ints sent side by side, so swapping them still
     * compiles. giftId is the last argument.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftSendBean send(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "count") int count, @ProtocolParam(name = "consumeCount") int consumeCount, @ProtocolParam(name = "giftId") long giftId) throws ClientException;

    @ProtocolClazz(GiftHttpProtocol.class)
    GiftReceiveListBean receives(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * charmRank and prideRank share the same int type, pageNum and pageSize arguments and the
     * GiftRankListBean result. fansRank takes a long uid in place of type and returns
     * GiftFansRankListBean.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftRankListBean charmRank(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Sends only the tag, so nothing in this signature sets an amount to exchange.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftExchangeBean exchangeCoin(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(GiftHttpProtocol.class)
    GiftRankListBean prideRank(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(GiftHttpProtocol.class)
    GiftFansRankListBean fansRank(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;
}

/*
 * Declares the payment calls as an interface with no method bodies. Every method carries
 * @ProtocolClazz(PayHttpProtocol.class) and no @ProtocolHost, and every method takes a
 * @ProtocolTag String first. The three trade calls take a String goodsId: two return a
 * PrepaymentBean and unionPayTrade returns a UnicomPayBean.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.http.protocol.PayHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpPayStore {
    @ProtocolClazz(PayHttpProtocol.class)
    PrepaymentBean aliPayTrade(@ProtocolTag String tag, @ProtocolParam(name = "goodsId") String goodsId) throws ClientException;

    @ProtocolClazz(PayHttpProtocol.class)
    PrepaymentBean wechatPayTrade(@ProtocolTag String tag, @ProtocolParam(name = "goodsId") String goodsId) throws ClientException;

    @ProtocolClazz(PayHttpProtocol.class)
    UnicomPayBean unionPayTrade(@ProtocolTag String tag, @ProtocolParam(name = "goodsId") String goodsId) throws ClientException;

    /**
     * prepayment is keyed by an outTradeId String instead of a goodsId.
     */
    @ProtocolClazz(PayHttpProtocol.class)
    PrepaymentBean prepayment(@ProtocolTag String tag, @ProtocolParam(name = "outTradeId") String outTradeId) throws ClientException;

    /**
     * Takes no argument besides the tag and returns a GetDiamondListBean.
     */
    @ProtocolClazz(PayHttpProtocol.class)
    GetDiamondListBean getDiamondList(@ProtocolTag String tag) throws ClientException;
}

/*
 * Declares two remote mall calls, a paged info list and a shopping cart count, both bound through
 * @ProtocolClazz(MallHttpProtocol.class), both taking a leading @ProtocolTag String and both able
 * to throw ClientException.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.bean.GetMallInfoListBean;
import callara.client.android.library.http.bean.NumBean;
import callara.client.android.library.http.protocol.MallHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpMallStore {
    /**
     * pageSize is an int and pageNum a long, in that order, the reverse of the pageNum-first order
     * used in HttpGiftStore.
     */
    @ProtocolClazz(MallHttpProtocol.class)
    GetMallInfoListBean getMallInfoList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum) throws ClientException;

    @ProtocolClazz(MallHttpProtocol.class)
    NumBean getShoppingCartNum(@ProtocolTag String tag) throws ClientException;
}

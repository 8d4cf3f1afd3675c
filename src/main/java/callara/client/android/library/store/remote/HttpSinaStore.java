/*
 * Declares a single remote call that fetches one page of Sina friend data, bound to
 * SinaHttpProtocol. Unlike the shop and tally stores, it also picks a host and a response
 * converter per method.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.GetSinaFriendsBean;
import callara.client.android.library.http.protocol.SinaHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolConverter;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpSinaStore {
    /**
     * The Java names pageNum and pageSize map to the request names "page" and "count". The token
     * and uid use "access_token" and "uid". The Weibo host and Json converter annotations apply to
     * this method only.
     */
    @ProtocolClazz(SinaHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Weibo)
    @ProtocolConverter(HttpProtocolFactory.Converter.Json)
    GetSinaFriendsBean getBilateral(@ProtocolTag String tag, @ProtocolParam(name = "access_token") String accessToken, @ProtocolParam(name = "uid") String uid, @ProtocolParam(name = "page") int pageNum, @ProtocolParam(name = "count") int pageSize) throws ClientException;
}

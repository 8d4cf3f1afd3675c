/*
 * Declares theme listing and exchange calls, each naming SettingHttpProtocol and taking a
 * @ProtocolTag String first.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.bean.ExchangeBean;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.http.protocol.SettingHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpSettingStore {

    /**
     * pageNum is a long here while pageSize is an int. getMyList has the same shape and return
     * type.
     */
    @ProtocolClazz(SettingHttpProtocol.class)
    public GetThemeList getThemeList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") long pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(SettingHttpProtocol.class)
    public GetThemeList getMyList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") long pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * The Java parameter id is sent as themeId, together with consumeCount.
     */
    @ProtocolClazz(SettingHttpProtocol.class)
    public ExchangeBean exChange(@ProtocolTag String tag, @ProtocolParam(name = "themeId") long id, @ProtocolParam(name = "consumeCount") int consumeCount) throws ClientException;


}

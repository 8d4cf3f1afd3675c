/*
 * Declares account-level and shared calls on BusinessHttpProtocol: configuration, version check,
 * SMS verification codes, daily sign-in, language, upload tokens, weather, sticker groups,
 * resource updates, reports, SSO access and ads. Six methods pin
 * @ProtocolHost(HttpProtocolFactory.Host.Login); the rest name no host. The two SMS calls differ
 * from the others. They add @ProtocolType and pass one request object through a dedicated
 * annotation instead of separate @ProtocolParam fields.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.GetUploadTokenBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.bean.SsoTokenBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.ConfigureBean;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.library.http.bean.GetUpdateResourceResultsBean;
import callara.client.android.library.http.bean.SsoAuthListBean;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.http.protocol.BusinessHttpProtocol;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.ProtocolCheckSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolGetSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface HttpBusinessStore {
    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    ConfigureBean getConfigure(@ProtocolTag String who, @ProtocolParam(name = "dpi") String _dpi) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    CheckVersionBean checkVersion(@ProtocolTag String who) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.CheckSms)
    boolean checkVerifyCode(@ProtocolTag String who, @ProtocolCheckSmsReqParam CheckSmsReq checkSms) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.GetSms)
    GetVerifyCodeBean getVerifyCode(@ProtocolTag String who, @ProtocolGetSmsReqParam GetSmsReq getSms) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    boolean daySign(@ProtocolTag String who) throws ClientException;

    /**
     * Unlike daySign just above, this call names no host. It sends the language as an int.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    boolean languageUpdate(@ProtocolTag String who, @ProtocolParam(name = "language") int _language) throws ClientException;

    /**
     * Sends two ints, type and serviceType, to the Login host.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    GetUploadTokenBean getUploadToken(@ProtocolTag String who,
                                   @ProtocolParam(name = "type") int type,
                                   @ProtocolParam(name = "serviceType") int serviceType) throws ClientException;

    /**
     * Sends latitude and longitude as long values labelled lat and lng, the same labels the other
     * stores use.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    WeatherInfoBean getWeather(@ProtocolTag String who, @ProtocolParam(name = "lat") long latitude,
                               @ProtocolParam(name = "lng") long longitude) throws ClientException;
    @ProtocolClazz(BusinessHttpProtocol.class)
    GetStickerGroupBean stickerCategoryList(@ProtocolTag String who) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    StickerGroupInfoBean stickerCategoryInfo(@ProtocolTag String who, @ProtocolParam(name = "categoryId") long _stickerCategory) throws ClientException;

    /**
     * Sends the whole list of maps as one localList value; each map has String keys and Object
     * values. The result comes back as GetUpdateResourceResultsBean.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    GetUpdateResourceResultsBean updateResource(@ProtocolTag String who, @ProtocolParam(name = "localList") List<Map<String, Object>> _localList) throws ClientException;

    /**
     * chatMessages is declared as ArrayList rather than List, so a caller holding another List
     * type has to copy it into an ArrayList first. The other fields are type, targetId, reason and
     * reportType.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    boolean report(@ProtocolTag String who, @ProtocolParam(name = "type") int type,
             @ProtocolParam(name = "targetId") long _targetId,
            @ProtocolParam(name = "reason") String _reason,
             @ProtocolParam(name = "reportType") int _reportType,
             @ProtocolParam(name = "chatMessages") ArrayList<ReportMessageBean> _chatMessages) throws ClientException;


    /**
     * Takes appId alone, while getSsoToken below adds scopes as a single String.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    SsoAuthListBean getSsoAuthList(@ProtocolTag String who,
                             @ProtocolParam(name = "appId") String _appId) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    SsoTokenBean getSsoToken(@ProtocolTag String who,
                             @ProtocolParam(name = "appId") String _appId,
                             @ProtocolParam(name = "scopes") String _scopes) throws ClientException;

    /**
     * Selects ads by an int type only.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    AdListBean getAdvertising(@ProtocolTag String who,
                             @ProtocolParam(name = "type") int _type) throws ClientException;
}

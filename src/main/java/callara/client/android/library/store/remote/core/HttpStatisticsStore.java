/*
 * Sends statistics reports to one fixed stats host through a JSON protocol built from
 * StatisticsHttpProtocol. Each method takes the same path: serialize a bean with GsonUtils, read
 * the current time once, and sign json plus "@" plus time plus "@" through NativeLibUtil with the
 * application context. It then passes json, time and signature to login or post. No state is kept
 * between calls. Any exception on that path is replaced by HttpExceptionFilter's default
 * exception, so callers cannot tell network, parsing and signing failures apart.
 */
package callara.client.android.library.store.remote.core;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.LoginStatisticsBean;
import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StatisticsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.bean.StatisticsResultBean;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.protocol.StatisticsHttpProtocol;
import callara.client.android.support.GsonUtils;

import yourpet.client.android.sign.NativeLibUtil;

public class HttpStatisticsStore {

    /**
     * Copies every argument into a new LoginStatisticsBean and returns the server's parsed result
     * as is, with no status check, unlike the two post methods.
     */
    public LoginStatisticsResultBean login(long ycid, String mac, int plat,
                                           String osVersion, String language,
                                           String deviceName, String dpi,
                                           String net, int packetId,
                                           int appVersion, String openUuid, String imsi,
                                           String carrier, long uid, long cityId) throws ClientException {
        try{
            LoginStatisticsBean loginStatisticsBean = new LoginStatisticsBean();
            loginStatisticsBean.ycid = ycid;
            loginStatisticsBean.mac = mac;
            loginStatisticsBean.plat = plat;
            loginStatisticsBean.osVersion = osVersion;
            loginStatisticsBean.language = language;
            loginStatisticsBean.deviceName = deviceName;
            loginStatisticsBean.dpi = dpi;
            loginStatisticsBean.net = net;
            loginStatisticsBean.packetId = packetId;
            loginStatisticsBean.appVersion = appVersion;
            loginStatisticsBean.openUuid = openUuid;
            loginStatisticsBean.imsi = imsi;
            loginStatisticsBean.carrier = carrier;
            loginStatisticsBean.uid = uid;
            loginStatisticsBean.cityId = cityId;
            // appId is set here rather than taken from a parameter, so every login report carries
            // the same value.
            loginStatisticsBean.appId=1;
            String json = GsonUtils.getInstance().parse(loginStatisticsBean);
            // The same timestamp goes into the request and into the signed text, so it is read
            // only once. For json {} and t 1000, the signed text is {}@1000@.
            long t = System.currentTimeMillis();
            return HttpProtocolFactory.getInstance().newJsonConverterProtocol("http://stats.example", StatisticsHttpProtocol.class)
                    .login(json, t, NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), false, json+"@"+t+"@", 2));
        }catch (Exception e){
            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    }
    public boolean postSingle(StatisticsBean bean) throws ClientException {
        try{
            String json = GsonUtils.getInstance().parse(bean);
            long t = System.currentTimeMillis();
            StatisticsResultBean statisticsResultBean=HttpProtocolFactory.getInstance().newJsonConverterProtocol("http://stats.example", StatisticsHttpProtocol.class)
                    .post(json, t, NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), false, json+"@"+t+"@", 2));
            // Only a status of exactly 200 gives true; any other value gives false. A null result
            // throws inside the try and ends as the default exception.
            return statisticsResultBean.status==200;
        }catch (Exception e){
            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    }
    /**
     * Same path as postSingle, except that a list bean is serialized as the body. It calls the
     * same post endpoint.
     */
    public boolean postMultil(StatisticsListBean bean) throws ClientException {
        try{
            String json = GsonUtils.getInstance().parse(bean);
            long t = System.currentTimeMillis();
            StatisticsResultBean statisticsResultBean=HttpProtocolFactory.getInstance().newJsonConverterProtocol("http://stats.example", StatisticsHttpProtocol.class)
                    .post(json, t, NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), false, json+"@"+t+"@", 2));
            return statisticsResultBean.status==200;
        }catch (Exception e){
            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    }
}

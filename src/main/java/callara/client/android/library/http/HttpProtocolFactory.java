/*
 * Builds Retrofit-style service proxies for the app's backend hosts, all sharing one OkHttp client
 * with fixed timeouts. A lazily created singleton holds that client together with a Gson
 * converter, a protobuf converter, a User-Agent interceptor and an error handler, and wires them
 * into every adapter it builds. getProtocol turns a Host key into a base URL through a static host
 * map filled by refreshHostCache. It builds a protobuf-converting proxy and caches it per host, so
 * later calls for the same service type reuse it. The JSON variants build a fresh Gson-converting
 * proxy on every call, and getClientInfo assembles a protobuf client-info record.
 */
package callara.client.android.library.http;

import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.ErrorHandler;
import callara.client.android.retrofit.RequestInterceptor;
import callara.client.android.retrofit.RestAdapter;
import callara.client.android.retrofit.RetrofitError;
import callara.client.android.retrofit.client.Ok3Client;
import callara.client.android.retrofit.converter.GsonConverter;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpProtocolFactory {

    public static final String HOST_LOGIN_RELEASE_SERVER = "https://login.app.example";
    
    public static final String HOST_STATISTICS_RELEASE_SERVER = "http://stats.app.example";
    
    public static final String HOST_RELEASE_SERVER_BACKUP = "https://login.app.example";
    
    public static final String HOST_TEST_SERVER_BACKUP = "http://203.0.113.10:8080";
    
    public static final String HOST_LOGIN_TEST_SERVER = "http://login.test.example";
    
    public static final String HOST_STATISTICS_TEST_SERVER = "http://www.test.example:8087";
    
    public static final String HOST_SINA_API = "https://api.weibo.com";
    
    /**
     * Keys into mHttpHostMap and mHttpProtocolCacheMap; refreshHostCache gives each constant a
     * base URL, and a lookup for a key missing from the host map falls back to Biz.
     */
    public enum Host {
        Weibo,
        Statistics,
        Login,
        Biz,
        Upload,
        StaticMap,
        Web,
        Store,
        Shop,
        Device,
        News,
        Moments
    }
    
    public enum FYPBType {
        Common,
        Login,
        Register,
        GetSms,
        CheckSms
    }
    
    public enum Converter {
        ProtoBuf,
        Json
    }
    
    /**
     * Static cache of proxies built by getProtocol, grouped by host; CopyOnWriteArrayList lets one
     * thread iterate a list while another appends to it without a ConcurrentModificationException.
     */
    private static final Map<Host, List<Object>> mHttpProtocolCacheMap = new ConcurrentHashMap<Host, List<Object>>();

    /**
     * Base URL for one Host; only host is read when adapters are built.
     */
    private static class HostHolder {
        public String host;
        public String ipHost;
        public HostHolder(String host) {
            this.host = host;
        }
        public HostHolder(String host, String ipHost) {
            this.host = host;
            this.ipHost = ipHost;
        }
    }
    
    private static final Map<Host, HostHolder> mHttpHostMap = new ConcurrentHashMap<Host, HostHolder>();
    
    private final OkHttpClient mOkHttpClient;
    
    private final Ok3Client mOkClient;

    /**
     * Every request failure is replaced by the filter's default exception, so callers get that
     * exception instead of the RetrofitError passed in here.
     */
    private ErrorHandler mErrorHandler = new ErrorHandler() {
        
        @Override
        public Throwable handleError(RetrofitError cause) {
            return HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    };
    
    private final GsonConverter mGsonConverter;
    
    private final ProtoConverter mProtoConverter;
    
    /**
     * Stamps each request with a User-Agent of the form Client-Android-3.2.0-model-name, built
     * from DeviceUtils on every request.
     */
    private RequestInterceptor mRequestInterceptor = new RequestInterceptor() {
        
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", "Client-Android-3.2.0-" + DeviceUtils.getDeviceModel() + "-" + DeviceUtils.getDeviceName());
        }
    };

    public static HttpProtocolFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation ensures it is built only once even across threads.
     */
    private static class SingletonHolder {
        public static final HttpProtocolFactory INSTANCE = new HttpProtocolFactory();
    }

    /**
     * Connect timeout is 6 s, read and write 10 s; refreshHostCache runs last so the host map is
     * filled before any getProtocol call.
     */
    private HttpProtocolFactory() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        okHttpClientBuilder.connectTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS);
        mOkHttpClient = okHttpClientBuilder.build();
        mOkClient = new Ok3Client(mOkHttpClient);
        mGsonConverter = new GsonConverter(GsonUtils.getInstance().getGson());
        mProtoConverter = new ProtoConverter();
        refreshHostCache();
    }

    /**
     * Overwrites every entry with a new HostHolder, rereading the BaseApplication host fields, so
     * later adapters use their current values; proxies already in mHttpProtocolCacheMap keep the
     * endpoint they were built with, since that cache is not cleared here.
     */
    public void refreshHostCache() {
        mHttpHostMap.put(Host.Weibo, new HostHolder(HOST_SINA_API));
        mHttpHostMap.put(Host.Statistics, new HostHolder(HOST_STATISTICS_RELEASE_SERVER));
        mHttpHostMap.put(Host.Login, new HostHolder(HOST_LOGIN_RELEASE_SERVER));
        mHttpHostMap.put(Host.Biz, new HostHolder(BaseApplication.HOST_BIZ));
        mHttpHostMap.put(Host.Upload, new HostHolder(BaseApplication.HOST_UPLOAD));
        mHttpHostMap.put(Host.StaticMap, new HostHolder(BaseApplication.HOST_STATICMAP));
        mHttpHostMap.put(Host.Web, new HostHolder(BaseApplication.HOST_WEB));
        mHttpHostMap.put(Host.Store, new HostHolder(BaseApplication.HOST_STORE));
        mHttpHostMap.put(Host.Shop, new HostHolder(BaseApplication.HOST_SHOP));
        mHttpHostMap.put(Host.Device, new HostHolder(BaseApplication.HOST_DEVICE));
        mHttpHostMap.put(Host.News, new HostHolder(BaseApplication.HOST_NEWS));
        mHttpHostMap.put(Host.Moments, new HostHolder(BaseApplication.HOST_MOMENTS));
    }
    
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Takes a raw base URL, so it skips both the host map and the proxy cache; each call builds a
     * new adapter and proxy.
     */
    public <T> T newJsonConverterProtocol(String host, Class<T> service) {
        
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(host)
                .setClient(mOkClient)
                .setExecutors(AsyncExecutor.getInstance(), MainThreadExecutor.getInstance())
                .setErrorHandler(mErrorHandler)
                .setConverter(mGsonConverter)
                .setRequestInterceptor(mRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        
        T t = restAdapter.create(service);

        return t;
    }
    
    public <T> T getProtocol(Host host, Class<T> service) {
        
        T protocolObject = null;
        List<Object> protocolObjects = null;
        
        // A cached proxy is matched by type with isInstance, giving at most one reused proxy per
        // service interface per host; the first match is returned and no adapter is built.
        if (mHttpProtocolCacheMap.containsKey(host)) {
            protocolObjects = mHttpProtocolCacheMap.get(host);
            
            Iterator<Object> iterator = protocolObjects.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                if (service.isInstance(next)) {
                    protocolObject = (T) next;
                    return protocolObject;
                }
            }
        } else {
            // Creates the empty list up front so the add after building the proxy always finds a
            // list for this host.
            mHttpProtocolCacheMap.put(host, new CopyOnWriteArrayList<Object>());
        }
        
        HostHolder hostHolder = null;
        
        // Unknown hosts resolve to the Biz entry; if Biz were also absent, hostHolder.host would
        // throw a NullPointerException.
        if (mHttpHostMap.containsKey(host)) {
            hostHolder = mHttpHostMap.get(host);
        } else {
            hostHolder = mHttpHostMap.get(Host.Biz);
        }
        
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(hostHolder.host)
                .setClient(mOkClient)
                .setExecutors(AsyncExecutor.getInstance(), MainThreadExecutor.getInstance())
                .setErrorHandler(mErrorHandler)
                .setConverter(mProtoConverter)
                .setRequestInterceptor(mRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        
        // Unlike the JSON methods, this adapter uses mProtoConverter, so request and response
        // bodies go through the protobuf converter.
        protocolObject = restAdapter.create(service);
        // Stores the new proxy so the next call with the same host and service returns it from the
        // loop above.
        mHttpProtocolCacheMap.get(host).add(protocolObject);

        return protocolObject;
    }
    
    /**
     * Resolves the host exactly as getProtocol does, but uses the Gson converter and does not
     * cache the proxy.
     */
    public <T> T newJsonConverterProtocol(Host host, Class<T> service) {
        
        HostHolder hostHolder = null;
        
        if (mHttpHostMap.containsKey(host)) {
            hostHolder = mHttpHostMap.get(host);
        } else {
            hostHolder = mHttpHostMap.get(Host.Biz);
        }
        
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(hostHolder.host)
                .setClient(mOkClient)
                .setExecutors(AsyncExecutor.getInstance(), MainThreadExecutor.getInstance())
                .setErrorHandler(mErrorHandler)
                .setConverter(mGsonConverter)
                .setRequestInterceptor(mRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        
        T t = restAdapter.create(service);

        return t;
    }
    
    /**
     * Delegates to Ok3Client.cancel; which calls match the tag is decided there.
     */
    public void cancelRequest(String tag) {
        mOkClient.cancel(tag);
    }
    
    public FYPB.CLIENT_INFO getClientInfo(String language, String sessionId) {
        // Uses sequence number 0.
        return getClientInfo(language, 0, sessionId);
    }
    
    public FYPB.CLIENT_INFO getClientInfo(String language, int seq, String sessionId) {
        FYPB.CLIENT_INFO.Builder builder = FYPB.CLIENT_INFO.newBuilder();
        // A null or empty session id is replaced by the current time in milliseconds as a decimal
        // string, so a session id is always set.
        builder.setSessionId(TextUtils.isEmpty(sessionId) ? String.valueOf(System.currentTimeMillis()) : sessionId);
        builder.setSeq(seq);
        // 320 corresponds to the 3.2.0 in the User-Agent header.
        builder.setAppVer(320);
        builder.setPackageCode(BaseApplication.app.getPackageChannelId());
        builder.setPlat(1);
        // Maps en to 1, zh to 2, zh-tw to 3; any other code leaves language unset in the builder,
        // and a null language throws a NullPointerException on equals.
        if (language.equals("en")) {
            builder.setLanguage(1);
        } else if (language.equals("zh")) {
            builder.setLanguage(2);
        } else if (language.equals("zh-tw")) {
            builder.setLanguage(3);
        }
        
        return builder.build();
    }
}

package callara.client.android.server;

import callara.client.android.library.bean.HostsBean;

/**
 * The hosts the app talks to, as named in its code (HttpProtocolFactory, BaseApplication). The
 * log-in answer hands the same hosts back, with the chat socket's host:port as the session host.
 */
public final class Hosts {

    public static final String LOGIN = "login.app.example";
    public static final String STATISTICS = "stats.app.example";
    public static final String BIZ = "biz.app.example";
    public static final String UPLOAD = "upload.app.example";
    public static final String STATICMAP = "staticmap.app.example";
    public static final String WEB = "www.web-release.example";
    public static final String STORE = "store.app.example";
    public static final String SHOP = "shop.app.example";
    public static final String DEVICE = "device.app.example";
    public static final String NEWS = "news.app.example";
    public static final String MOMENTS = "circle.app.example";

    private Hosts() {
    }

    static HostsBean hostsBean(String sessionHost) {
        HostsBean hosts = new HostsBean();
        hosts.business = "http://" + BIZ;
        hosts.session = sessionHost;
        hosts.news = "http://" + NEWS;
        hosts.circle = "http://" + MOMENTS;
        hosts.shop = "https://" + SHOP;
        hosts.staticmap = "http://" + STATICMAP + "/staticmap?location={lng},{lat}&size={width}*{height}";
        hosts.upload = "http://" + UPLOAD;
        hosts.device = "http://" + DEVICE;
        hosts.store = "https://" + STORE;
        hosts.web = "https://" + WEB;
        return hosts;
    }
}

/*
 * Collects device, network, app and user identifiers into one login statistics record.
 */
package callara.client.android.library.bean;

public class LoginStatisticsBean {

    /**
     * Preset to 10001 on every new instance, so callers need not set it.
     */
    public int code = 10001;
    public int plat;
    public int appId;
    public long ycid;
    public String openUuid;
    public long uid;
    public int packetId;
    public int appVersion;
    public String dpi;
    public String mac;
    public String imsi;
    public String net;
    public String carrier;
    public String language;
    public String deviceName;
    public String osVersion;
    public long cityId;
}

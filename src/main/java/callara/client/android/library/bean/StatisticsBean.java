/*
 * One statistics event: a header of code, version, platform, packet, time and user ids, then event
 * id, key-values, count and text fields. Code defaults to 10002.
 */
package callara.client.android.library.bean;

public class StatisticsBean {
    //header
    public long code = 10002;
    public int appVersion;
    public int plat;
    public int packetId;
    public long time;
    public String openUuid;
    public long uid;
    public long ycid;

    //action
    public int eventId;
    public String keyValues;
    public int eventNum;
    public String trace;
    public String title;
    public String describ;
}

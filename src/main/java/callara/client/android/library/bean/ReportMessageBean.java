/*
 * Plain record of a message report: uid, content, time, attachment, message type and target ids.
 */
package callara.client.android.library.bean;

public class ReportMessageBean {
    public long uid;
    public String content;
    public long datetime;
    public String attachment;
    public long msgid;
    public int msgtype;
    public int type;
    public long targetid;
}

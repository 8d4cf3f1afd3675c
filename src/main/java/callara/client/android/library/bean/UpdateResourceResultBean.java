/*
 * Update check result: status, resource type and update time.
 */
package callara.client.android.library.bean;

public class UpdateResourceResultBean {
    public int status; //1有更新
    public int type;
    public long updateTime;
}

/*
 * Request for one resource type with its last update time; built empty or with both values set.
 */
package callara.client.android.library.bean;

public class UpdateResourceBean {
    public int type;//1 地址，3学校，4医生 5门店
    public long lastUpdateTime;

    public UpdateResourceBean() {

    }

    public UpdateResourceBean(int type, long lastUpdateTime) {
        this.type = type;
        this.lastUpdateTime = lastUpdateTime;
    }
}

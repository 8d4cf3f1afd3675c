/*
 * Wraps the list of LocationStatusBean day entries in one field.
 */
package callara.client.android.library.http.bean;

import java.util.List;

/**
 * description:蓝牙定位的日历列表
 */
public class LocationStatusListBean {

    public List<LocationStatusBean> locationStatus;
}

/*
 * Wraps a list of location status entries as the pet's health status.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.LocationStatusBean;

import java.util.List;

/**
 * 宠儿健康状态
 */
public class PetHealthStatusListBean {
    public List<LocationStatusBean> healthStatus;
}

/*
 * Holds one pet location report, with coordinates stored as integers scaled by one million and
 * status and type codes decoded by its methods.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.utils.PetStringUtil;

import yourpet.client.android.controller.R;

public class PetLocationBean {
    public long petId;               //宠物id
    public long lat;                 //纬度 精度是10的负6次方
    public long lng;                 //经度 精度是10的负6次方
    public int electricity;          //电量 精度是10的负6次方
    public int status;               //数据类型 1:新数据 2:历史数据
    public long lastLocationTime;    //最后定位时间 最近定位时间
    private int type;                //定位类型
    public String address;           //地址
    public int accuracy;             //定位精度
    public int blueToothStatus;      //蓝牙状态 1在线 2不在线

    public boolean isNewdata() {
        return status == 1;
    }

    public double getLat() {
        // Divides by one million, e.g. a stored 39908000 becomes 39.908.
        return lat / 1000000D;
    }

    public double getLng() {
        return lng / 1000000D;
    }

    public String getType() {
        // Maps 1 to "GPS", 2 to "WIFI", 3 to the localized base_station string, and any other
        // value to an empty string.
        return type == 1 ? "GPS" : (type == 2 ? "WIFI" : (type == 3 ? PetStringUtil.getString(R.string.base_station) : ""));
    }
}

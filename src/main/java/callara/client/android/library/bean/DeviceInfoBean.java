package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Device status. electricity runs from 0 to 1000.
 */
public class DeviceInfoBean implements Serializable {
	private static final long serialVersionUID = -2450226946734317997L;
	/**
	 * 设备id
	 */
	public String id;
	/**
	 * 设备mac地址
	 */
	public String mac;
	
	/**
	 * 设备类型名称
	 */
	public String name;
	/**
	 * 设备是否在线 1. 在线 2. 登录后可查看  3. 离线
	 */
	public int onlineStatus;
	/**
	 * 设备是否打开 0：关机 1：开机
	 */
	public int onoff;
	/**
	 * 剩余电量 0-1000
	 */
	public int electricity;
	/**
	 * 上次使用耗流量
	 */
	public String lasetFlux;
	
	/**
	 * Marks the device as powered off and sets it to status 2, not 3 (offline).
	 */
	public void deviceOff() {
		onoff = 0;
		onlineStatus = 2;
	}
	
}

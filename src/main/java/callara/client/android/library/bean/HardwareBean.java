/*
 * Bundles a PetBean with a DeviceInfoBean and a HealthInfoBean.
 */
package callara.client.android.library.bean;

public class HardwareBean {
    public PetBean pet;
    public DeviceInfoBean deviceInfo;
    public HealthInfoBean healthInfo;
}

/*
 * Ranks the device as low (1), mid (2) or high (3) from its YearClass. The result is cached in a
 * static field after the first call.
 */
package callara.client.android.support;

import android.content.Context;

import com.facebook.device.yearclass.YearClass;

import callara.client.android.utils.DeviceUtils;

public class DeviceYearUtils {

    /**
     * -1 means not computed yet; only 1 to 3 are ever stored.
     */
    private static int sDeviceLevel = -1;

    /**
     * 设备性能分级，1代表低端，2代表中端，3代表高端
     */
    public static int getDeviceLevel(Context context) {
        int deviceLevel;
        // Any cached value outside 1 to 3 forces a fresh computation.
        if (sDeviceLevel > 0 && sDeviceLevel < 4) {
            deviceLevel = sDeviceLevel;
        } else {
            int deviceYear = YearClass.get(context);
            // Brands other than the four listed lose one year when they are below 2013. A 2012
            // device of such a brand becomes 2011 and ranks 1, while a 2012 Samsung stays 2012 and
            // ranks 2.
            if (!DeviceUtils.isSamsungBrand() && !DeviceUtils.isLGBrand()
                    && !DeviceUtils.isHTCBrand() && !DeviceUtils.isMotoBrand()
                    && deviceYear < 2013) {
                deviceYear--;
            }

            if (deviceYear >= 2013) {
                deviceLevel = 3;
                sDeviceLevel = 3;
            } else if (deviceYear == 2012) {
                deviceLevel = 2;
                sDeviceLevel = 2;
            } else {
                deviceLevel = 1;
                sDeviceLevel = 1;
            }
        }
        return deviceLevel;
    }

}

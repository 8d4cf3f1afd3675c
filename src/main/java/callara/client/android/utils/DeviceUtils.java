/*
 * Identifies the device for the app. It provides build strings, boot time, language, subscriber id
 * and Wi-Fi MAC, and checks location providers, camera flash, screen size class and manufacturer.
 * The brand checks all go through isBrand, which compares both Build.BRAND and Build.MANUFACTURER,
 * and isNeedNotice groups several of them. Reads that can fail, such as IMSI, MAC and system
 * properties, catch everything and return an empty string instead of throwing.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * What the app needs to know about the device: its brand, model, ids and a few features.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * When the device last booted, in milliseconds since the epoch.
     */
    public static long getBootTime() {
        // Subtracts the time since boot from wall-clock time. Changing the device clock shifts
        // this result.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * The language of the current configuration, e.g. "zh" or "en".
     */
    @SuppressWarnings("deprecation")
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Falls back to the JVM default locale when the configuration has none.
        return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
    }

    /**
     * The SIM's subscriber id, or "" when it cannot be read (no SIM, or the app may not read it).
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = telephonyManager == null ? null : telephonyManager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Wi-Fi interface's MAC address, e.g. "A1:B2:C3:D4:E5:F6", or "" when it cannot be read.
     */
    public static String getMac(Context context) {
        try {
            // First route: reads the hardware address of the interface named wlan0 directly.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address != null && address.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : address) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        // Each byte is masked so that it prints as two uppercase hex digits; for
                        // example, the byte -1 prints as FF.
                        sb.append(String.format("%02X", b & 0xFF));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
        }
        try {
            // Second route, used when wlan0 is missing or has no address: the address Wi-Fi
            // reports, uppercased to match the first route.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress().toUpperCase();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Whether location by GPS or by network is switched on.
     */
    public static boolean isOpenGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        // Either provider counts, so network-only location also returns true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isSupportCameraLedFlash(PackageManager packageManager) {
        return packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        // The masked size values go small, normal, large, xlarge in increasing order, so >= LARGE
        // takes large and xlarge.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Devices whose system stops background apps unless the user puts the app on a white list,
     * so notices can be missed.
     */
    public static boolean isNeedNotice(Context context) {
        return isXiaomiBrand() || isHuaweiBrand() || isMeizuBrand() || isOppoBrand() || isVivoBrand();
    }

    /**
     * MIUI V4, read from the system property the ROM sets.
     */
    public static boolean isMiuiV4(Context context) {
        return "V4".equalsIgnoreCase(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Reads an Android system property through reflection on a hidden platform class. Any failure,
     * and a null value, give "".
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean isBrand(String brand) {
        // Checking both fields catches devices whose brand is a sub-brand of the maker. Case is
        // ignored, so "Xiaomi" and "XIAOMI" both match.
        return brand.equalsIgnoreCase(Build.BRAND) || brand.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomiBrand() {
        // Redmi devices count as Xiaomi.
        return isBrand("xiaomi") || isBrand("redmi");
    }

    public static boolean isSamsungBrand() {
        return isBrand("samsung");
    }

    public static boolean isMeizuBrand() {
        return isBrand("meizu");
    }

    public static boolean isVivoBrand() {
        return isBrand("vivo");
    }

    public static boolean isOppoBrand() {
        return isBrand("oppo");
    }

    public static boolean isLenovoBrand() {
        return isBrand("lenovo");
    }

    public static boolean isHuaweiBrand() {
        // Honor devices count as Huawei.
        return isBrand("huawei") || isBrand("honor");
    }

    public static boolean isCoolpadBrand() {
        return isBrand("coolpad") || isBrand("yulong");
    }

    public static boolean isOnePlusBrand() {
        return isBrand("oneplus");
    }

    public static boolean isMotoBrand() {
        return isBrand("motorola");
    }

    public static boolean isLGBrand() {
        return isBrand("lge") || isBrand("lg");
    }

    public static boolean isHTCBrand() {
        return isBrand("htc");
    }

    public static boolean isSmartisanBrand(Context context) {
        return isBrand("smartisan");
    }

    public static boolean isMeituBrand(Context context) {
        return isBrand("meitu");
    }

    public static boolean isIUniBrand(Context context) {
        return isBrand("iuni");
    }
}

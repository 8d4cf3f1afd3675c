package callara.client.android.utils;

/**
 * Stateless helpers; the private constructor keeps the class from being instantiated.
 */
public class LocationUtils {

    // 地球半径
    public static final double EARTH_RADIUS = 6378137.0;

    private LocationUtils() {}

    /**
     * 将以m为单位的距离转换为显示文本
     * 小于0返回空串，小于1m显示1m，小于1km以m显示 比如 120m,330m
     * 大于等于1km以km显示，保留一位小数 比如 2.1km,5.6km
     */
    public static String covertSelfDistance(int distance) {
        String selfDistance;
        if (distance < 0) {
            selfDistance = "";
        } else if (distance < 1) {
            selfDistance = "1m";
        } else if (distance < 1000) {
            selfDistance = distance + "m";
        } else {
            // One decimal place, rounded half up on the hundreds of meters: 2149 gives 21.49,
            // rounded to 21, so "2.1km". 1000 gives "1.0km".
            float dis = (float) Math.round(distance / 100f) / 10;
            selfDistance = dis + "km";
        }
        return selfDistance;
    }

    /**
     * 转化为弧度(rad)
     * */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 得到两经纬度之间的距离，经纬度超出范围时返回0
     *
     * @param lat1 第一点的纬度
     * @param lng1 第一点的经度
     * @param lat2 第二点的纬度
     * @param lng2 第二点的经度
     * @return 返回的距离，单位m
     * */
    public static int calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        // Out-of-range coordinates give 0, the same result as two identical points, so callers
        // cannot tell them apart.
        if (Math.abs(lat1) > 90 || Math.abs(lng1) > 180 || Math.abs(lat2) > 90 || Math.abs(lng2) > 180) {
            return 0;
        }
        int distance = 0;
        try {
            double radLat1 = rad(lat1);
            double radLat2 = rad(lat2);
            double a = radLat1 - radLat2;
            double b = rad(lng1) - rad(lng2);

            // Haversine formula on a sphere of EARTH_RADIUS. s is the central angle in radians
            // until it is scaled to meters.
            double s = 2.0 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0), 2.0) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2.0), 2.0)));
            s = s * EARTH_RADIUS;
            // Math.round returns a long and the division is integer division, so this truncates to
            // whole meters. 1234.56 m becomes 1234.
            s = (double) (Math.round(s * 10000L) / 10000L);
            distance = (int) s;
        } catch (Exception e) {
        }
        return distance;
    }
}

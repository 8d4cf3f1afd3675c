/*
 * Holds the timeInterval and uploadTimeInterval settings as plain ints.
 */
package callara.client.android.library.bean;

public class HardwareWalkTimeIntervalBean {
    public int timeInterval;
    public int uploadTimeInterval;
}

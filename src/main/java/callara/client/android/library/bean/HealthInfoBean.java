/*
 * Holds currCost, currSleep and currSports as long values.
 */
package callara.client.android.library.bean;

public class HealthInfoBean {
    public long currCost;
    public long currSleep;
    public long currSports;
}

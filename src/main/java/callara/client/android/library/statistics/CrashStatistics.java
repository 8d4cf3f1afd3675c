/*
 * Bare data holder: five public fields, no methods, extending BaseStatistics.
 */
package callara.client.android.library.statistics;

public class CrashStatistics extends BaseStatistics {
    public long time;
    public long uid;
    public String title;
    public String describ;
    public String trace;
}

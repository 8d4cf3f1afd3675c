/*
 * Holds a single integer status for statistics results.
 */
package callara.client.android.library.bean;

public class StatisticsResultBean {
    public int status;
}

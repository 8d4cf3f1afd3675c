/*
 * Extends StatisticsResultBean with a list of disabled integer codes and a ycid.
 */
package callara.client.android.library.bean;

import java.util.List;

public class LoginStatisticsResultBean extends StatisticsResultBean{
    public List<Integer> disabled;
    public int ycid;
}

/*
 * One report slice: name, color, icon, percent share and money amount.
 */
package callara.client.android.library.bean;

public class TallyReportBean {
    public String name;
    public String color;
    public String icon;
    public float percent;
    public long money;
}

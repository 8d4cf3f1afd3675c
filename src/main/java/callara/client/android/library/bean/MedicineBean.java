/*
 * Holds a medicine entry's id, icon, name and summary.
 */
package callara.client.android.library.bean;

public class MedicineBean {
    public long id;
    public String icon;
    public String name;
    public String summary;
}

/*
 * Holds one occupation entry, with its name in three language variants and an icon.
 */
package callara.client.android.library.bean;

/*
*职业（二级栏目）
* */
public class OccupationBean {
    public long id;
    public String name;
    public String nameUS;
    public String nameTW;
    public String icon;
}

/*
 * Holds a goods item's id, its icon string and its name.
 */
package callara.client.android.library.bean;

public class GoodsInfoBean {
    public long id;
    public String icon;
    public String name;
}

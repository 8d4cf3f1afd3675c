/*
 * Auth scope entry with id, name, scope and selection; checked by default.
 */
package callara.client.android.library.bean;

public class SsoAuthBean {
    public long id;
    public String name;
    public int scope ;
    public int selectType;
    public boolean isChecked = true;
}

/*
 * Plain category record holding a long id, a name and an icon string.
 */
package callara.client.android.library.http.bean;

public class CityCategoryBean {
    public long id;

    public String name;

    public String icon;
}

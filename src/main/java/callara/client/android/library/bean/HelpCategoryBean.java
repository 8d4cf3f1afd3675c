/*
 * Serializable help entry with icon, smallIcon, title, name and content strings and an integer
 * type code.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class HelpCategoryBean implements Serializable {
    private static final long serialVersionUID = -4963278932436271406L;
    public String icon;
    public String title;
    public String smallIcon;
    public String name;
    public String content;
    public int type;
}

/*
 * Serializable group record with an int gid, a name and an icon string.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class GroupBean implements Serializable {
    private static final long serialVersionUID = -2086251432078980093L;
    public int gid;
    public String name;
    public String icon;
}

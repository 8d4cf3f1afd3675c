/*
 * Serializable circle summary: id, icon, circle name, content and a related UserBean.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class MomentsBean implements Serializable {
    public long id;
    public String icon;
    public String circleName;
    public String content;
    public UserBean user;
}

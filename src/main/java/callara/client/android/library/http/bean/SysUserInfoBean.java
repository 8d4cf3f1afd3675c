/*
 * Serializable record of a system user, which makeUserBean turns into a UserBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

public class SysUserInfoBean implements Serializable {
    private static final long serialVersionUID = 3914096515307531255L;
    public long uid;
    public String job;
    public String content;
    public String icon;
    public String name;


    /**
     * Copies uid, name as nickName and icon, and always marks the result as attended; job and
     * content are not carried over.
     */
    public UserBean makeUserBean() {
        UserBean bean = new UserBean();
        bean.uid = uid;
        bean.nickName = name;
        bean.setIcon(icon);
        bean.setAttention(true);
        return bean;
    }
}

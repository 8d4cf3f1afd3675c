/*
 * Groups FaceChildBean entries under a package id, a package name and an icon.
 */
package callara.client.android.library.bean;

import java.util.List;

public class FaceSourceBean {
    public int package_id;
    public String package_name;
    public String icon;
    public List<FaceChildBean> maps;
}

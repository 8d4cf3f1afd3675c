/*
 * Identifies an app by id, display name and icon string.
 */
package callara.client.android.library.bean;

public class SsoAppInfoBean {
    public String appId;
    public String appName;
    public String appIcon;
}

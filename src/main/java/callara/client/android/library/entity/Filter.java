/*
 * Describes one image filter by numeric id, display name and icon.
 */
package callara.client.android.library.entity;

public class Filter {
    //滤镜ID
    public int filterId;
    //滤镜名字
    public String name;
    //滤镜图标
    public String icon;
}

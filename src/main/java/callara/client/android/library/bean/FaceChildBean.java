/*
 * Holds one face entry's id, name, and icon and image strings, each with a matching path string.
 */
package callara.client.android.library.bean;

public class FaceChildBean {
    public long id;
    public String icon;
    public String image;
    public String icon_path;
    public String image_path;
    public String name;
}

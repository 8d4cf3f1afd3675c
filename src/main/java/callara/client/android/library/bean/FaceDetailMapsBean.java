/*
 * Holds one icon string and one image string for a face detail entry.
 */
package callara.client.android.library.bean;

public class FaceDetailMapsBean {
    public String icon;
    public String image;
}

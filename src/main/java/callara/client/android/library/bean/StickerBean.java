/*
 * Sticker record with id, name, and image and icon strings.
 */
package callara.client.android.library.bean;

public class StickerBean {
    public long id;
    public String name;
    public String image;
    public String icon;
}

package callara.client.android.library.bean;

/**
 * Holds one pet event's id, name, images, color and text.
 */
public class PetEventBean{
    public String name;
    public long id; //EventId
    public String image;
    public String icon;
    public String color;
    public String content;
}

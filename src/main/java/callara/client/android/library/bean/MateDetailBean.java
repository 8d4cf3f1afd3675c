/*
 * Serializable mate post with an id, content, image URL list, creation time, status and address,
 * plus a PetBean and a UserBean. The empty constructor leaves every field at its default.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class MateDetailBean implements Serializable {
    private static final long serialVersionUID = -4461186478076102870L;
    public long id;
    public String content;
    public List<String> imageUrls;
    public long createTime;
    public int status;
    public String address;
    public PetBean pet;
    public UserBean user;

    public MateDetailBean() {
    }
}

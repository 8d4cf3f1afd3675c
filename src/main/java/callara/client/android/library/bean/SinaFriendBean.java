/*
 * Friend record where only id and name carry @Expose, so a Gson set to require that annotation
 * handles just these two fields.
 */
package callara.client.android.library.bean;

import com.google.gson.annotations.Expose;

public class SinaFriendBean {
    @Expose
    public long id;
    @Expose
    public String name;
    public int isFriend;
    public String screen_name;
    public String remark;
    public String gender;
    public String location;
    public String url;
    public String description;
    public String profile_image_url;
    public int online_status;

    /**
     * An isFriend value of 1 means friend; any other value reads as false.
     */
    public boolean isFriend() {
        return isFriend == 1;
    }
}

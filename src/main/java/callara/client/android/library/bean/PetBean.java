/*
 * Holds one pet's profile and turns its icon path into URIs at three sizes. Fields marked @Expose
 * take part in Gson conversion when the Gson instance handles only exposed fields, and
 * toJsonString hands the whole bean to GsonUtils.
 */
package callara.client.android.library.bean;

import android.net.Uri;

import com.google.gson.annotations.Expose;

import callara.client.android.support.GsonUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;

public class PetBean implements Serializable {
    private static final long serialVersionUID = -16674195341872725L;
    @Expose
    public DeviceInfoBean deviceInfo;
    @Expose
    public long id;
    @Expose
    public long uid;
    @Expose
    public long createTime;
    @Expose
    public String userName;
    @Expose
    public PetBreedBean breed;
    @Expose
    public long birthday;
    @Expose
    public long goHomeTime;
    @Expose
    public BowlInfo bowlInfo;
    @Expose
    public int weight;
    @Expose
    public int gender;
    @Expose
    public int sterilization;
    @Expose
    public String name;
    @Expose
    public String icon;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return this.icon;
    }

    public boolean isBoy() {
        return gender == 1;
    }

    /**
     * Only 2 means sterilized and only 0 means not; a value of 1 makes both checks false.
     */
    public boolean isSterilization() {
        return sterilization == 2;
    }

    public boolean isNoSterilization() {
        return sterilization == 0;
    }

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }

    /**
     * Each icon getter builds a sized URL from the same icon through ImageDisplayer, parses it
     * with UriUtils and swaps a null result for Uri.EMPTY, so callers never receive null.
     */
    public Uri getSmallIconUri() {
        Uri iconUri = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(getIcon()));
        return (iconUri != null) ? iconUri : Uri.EMPTY;
    }
    public Uri getBigIconUri() {
        Uri iconUri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(getIcon()));
        return (iconUri != null) ? iconUri : Uri.EMPTY;
    }
    public Uri getWebIconUri() {
        Uri iconUri = UriUtils.parseUri(ImageDisplayer.getS150PicUrl(getIcon()));
        return (iconUri != null) ? iconUri : Uri.EMPTY;
    }
}

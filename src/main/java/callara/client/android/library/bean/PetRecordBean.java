/*
 * Holds one entry in a pet's record timeline, filled from stored data or built from a ShareBean,
 * and can turn back into a minimal ShareBean. The TYPE_ constants number five record kinds from 1
 * to 5.
 */
package callara.client.android.library.bean;

import android.content.Context;

import callara.client.android.support.ImageDisplayer;

public class PetRecordBean {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_EVENT = 4;

    public static final int TYPE_SYSTEM = 5;

    public long createTime;
    public String content;
    public String url;
    public int type;
    //64bit
    public long recordId;
    //记录Share的Id或者Event的Id
    public long targetId;
    public int yearDisplay;
    public String icon;


    public PetRecordBean() {
    }

    public PetRecordBean(ShareBean shareBean) {
        // A record built here gets the current time in milliseconds as its id, while targetId
        // keeps the share's own id.
        recordId = System.currentTimeMillis();
        // Shares number an image 1, which is TYPE_TEXT among records.
        type = shareBean.isImage() ? TYPE_IMAGE : shareBean.type;
        content = shareBean.content;
        createTime = shareBean.createTime;
        url = shareBean.getImageUrl();
        targetId = shareBean.id;
    }

    /**
     * True for image and video records; text, event and system records read false.
     */
    public boolean isShareRecord() {
        return type == TYPE_IMAGE || type == TYPE_VIDEO;
    }

    /**
     * Fills only id, user and pet, so the returned share carries no content, type or media.
     */
    public ShareBean toShareBean(UserBean userBean, PetBean petBean) {
        ShareBean shareBean = new ShareBean();
        shareBean.id = targetId;
        shareBean.user = userBean;
        shareBean.pet = petBean;
        return shareBean;
    }

    public boolean isDisplayYear() {
        return yearDisplay == 1;
    }

    /**
     * All three image getters derive a sized URL from url through ImageDisplayer; only this one
     * needs a Context.
     */
    public String getBigImage(Context context) {
        return ImageDisplayer.useWebpShareImage(context, url);
    }

    public String getSmallImage() {
        return ImageDisplayer.getWebP320PicUrl(url);
    }

    public String getWebImage() {
        return ImageDisplayer.getSS300PicUrl(url);
    }
}

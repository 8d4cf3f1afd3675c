/*
 * Serializable model of a share post with its author, media, location, likes and reviews. Relation
 * queries and changes are passed on to the embedded user, so user must be non-null before any of
 * them is called. The media type decides which string is the image: for videos attachment holds
 * the image and url the video, otherwise url is the image. Sized image variants come from passing
 * that chosen image string through ImageDisplayer helpers.
 */
package callara.client.android.library.bean;

import android.content.Context;

import callara.client.android.support.ImageDisplayer;

import java.io.Serializable;
import java.util.LinkedList;

public class ShareBean implements Serializable {

    private static final long serialVersionUID = 2874635714752931079L;

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_VIDEO = 3;
    public long id;
    public UserBean user;
    public String content;
    public String address;
    public long lat;
    public long lng;
    public int isLike;
    public int reviewNum;
    public int type;
    public long createTime;
    public int friendNum;
    /**
     * Users who liked the share, kept in order.
     */
    public LinkedList<UserBean> likes;
    public LinkedList<ShareReviewBean> reviews;
    public PetBean pet;
    public PartyBean activity;
    public String friendName;
    public String url;
    public String attachment;
    public int likeNum;
    public int recommend;

    public AttentionsBean mRecommendAttentionBean;
    public boolean isNeedShowSpecialCare = false;

    /**
     * Only the value 1 counts as liked; 0 or any other value reads as false.
     */
    public boolean isLike() {
        return isLike == 1;
    }

    /**
     * Goes through the user's relation rules, so special users also count as attention.
     */
    public boolean isAttention() {
        return user.isAttentionOrFriend();
    }

    public boolean isSpecialAttention() {
        return user.isSpecial();
    }

    public int getAttention() {
        return user.relation;
    }

    public void setAttention(boolean isAttention) {
        user.setAttention(isAttention);
    }

    public void setSpecialAttention(boolean isSpecialAttention) {
        user.setSpecial(isSpecialAttention);
    }

    public boolean isRecommend() {
        return recommend == 1;
    }

    /**
     * Type 3 (video) returns attachment; type 1, 2 or any other value returns url.
     */
    public String getImageUrl() {
        return isVideo() ? attachment : url;
    }

    public String getVideoUrl() {
        // Non-video shares yield an empty string rather than url.
        return isVideo() ? url : "";
    }

    /**
     * Builds the large WebP form of the chosen image string, which needs a Context.
     */
    public String getBigImageUrl(Context context) {
        return ImageDisplayer.useWebpShareImage(context, getImageUrl());
    }

    /**
     * Small WebP 320 variant of the same image string that getImageUrl picks.
     */
    public String getSmallImageUrl() {
        return ImageDisplayer.getWebP320PicUrl(getImageUrl());
    }

    public String getWebImageUrl() {
        return ImageDisplayer.getSS300PicUrl(getImageUrl());
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }
}

/*
 * Serializable user profile that also derives relation state, display name and sized icon URIs.
 * Relation codes run 0 to 4, where 2 is attention, 3 fans and 4 friend, and setAttention moves
 * between them. Several checks read the UserController and AccountManager singletons instead of
 * relying only on the fields. Equality and hashing use uid alone.
 */
package callara.client.android.library.bean;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.List;

import yourpet.client.android.controller.R;

/**
 * Equality and hashCode use uid only, so equal users land in the same hash bucket.
 */
public class UserBean implements Serializable {

    private static final long serialVersionUID = -7777805041407328486L;

    public long uid;
    public String nickName;
    public String note;
    public String icon;
    public int relation;
    /**
     * Stored as 1 or 2; setSpecial writes only those and isSpecial tests for 1.
     */
    private int isSpecial;//1:特别关注，2：非特别关注

    public String address;
    public long birthday;
    public int cityId;
    public String cityName;

    public List<PetBean> pets;
    public int level;
    public int vip;
    public int authFlag;//1：加v,2:未加V
    public String authExplain;
    public int gender;//1:男，2:女
    public String signText;
    public int expert;//1:规范培训师，2:可疑培训师
    public int chatPrivacy;


    public boolean isSpecial() {
        return isSpecial == 1;
    }

    public void setSpecial(boolean isSpecial) {
        this.isSpecial = isSpecial ? 1 : 2;
    }

    public boolean isAuthFlag() {
        return authFlag == 1;
    }

    public boolean isExpert() {
        return expert == 1;
    }

    /**
     * Users that UserController reports as special give true whatever expert holds; for the rest
     * expert must be 1.
     */
    public boolean isAuthFlagSpecial() {
        return UserController.getInstance().isSpecialUser(uid) ? true : isExpert();
    }

    /**
     * Tests bit 0 of the byte at index 3 from Helper.int2Bytes(chatPrivacy); if that bit is not
     * set, returns true, otherwise false.
     */
    public boolean isShowMessageNotice() {
        int privacy = chatPrivacy;
        if (!BitUtils.checkBitValue(Helper.int2Bytes(privacy)[3], 0)) {
            return true;
        }

        return false;
    }

    public boolean isBoy() {
        return gender == 1;
    }

    public boolean isNoRelation() {
        return relation == 0;
    }

    /**
     * Special users count as attention or friend even when relation is 0 or 3.
     */
    public boolean isAttentionOrFriend() {
        return UserController.getInstance().isSpecialUser(uid) || relation == 2 || relation == 4;
    }

    public boolean isAttention() {
        return UserController.getInstance().isSpecialUser(uid) || relation == 2;
    }

    public boolean isFans() {
        return relation == 3;
    }

    public boolean isFriend() {
        return relation == 4;
    }

    /**
     * Unfollow turns 4 into 3 and 2 into 1; follow turns 0 or 1 into 2 and 3 into 4. Other values
     * stay put, so repeating a call changes nothing, e.g. follow on 2 stays 2.
     */
    public void setAttention(boolean attention) {
        if (!attention) {
            if (relation == 4) {
                relation = 3;
            } else if (relation == 2) {
                relation = 1;
            }
        } else {
            if (relation == 1 || relation == 0) {
                relation = 2;
            } else if (relation == 3) {
                relation = 4;
            }
        }
    }

    /**
     * Needs a positive uid and a non-empty display name, which is the note or else the nickname.
     */
    public boolean isCanBeChat() {
        return uid > 0 && !TextUtils.isEmpty(getDisplayName());
    }

    /**
     * Compares against the uid of the login account held by AccountManager.
     */
    public boolean isMe() {
        return AccountManager.getInstance().getLoginAccount().getUid() == uid;
    }

    /**
     * A non-empty note wins; a null or empty note falls back to nickName, which may itself be
     * null.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(note) ? nickName : note;
    }

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }

    /**
     * Any UserBean or subclass with the same uid counts as equal, e.g. a RecommondStarUserBean.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof UserBean) && ((UserBean)obj).uid == uid;
    }

    /**
     * Folds the 64-bit uid into an int by XORing its high and low 32 bits.
     */
    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }

    /**
     * Builds a fixed helper account with uid 10001, a preset icon and a localized nickname.
     */
    public static UserBean makeYourPetHelper() {
        UserBean user = new UserBean();
        user.setIcon("http://p1.images.example/sysicon/pet_help.jpg");
        user.uid = 10001L;
        user.nickName = PetStringUtil.getString(R.string.yourpet_helper_nickname);
        return user;
    }

    public Uri getSmallIconUri() {
        // An unparseable result becomes Uri.EMPTY, so these icon getters never return null.
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(icon));
        return uri == null ? Uri.EMPTY : uri;
    }

    public Uri getBigIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(icon));
        return uri == null ? Uri.EMPTY : uri;
    }

    public Uri getWebIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS150PicUrl(icon));
        return uri == null ? Uri.EMPTY : uri;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

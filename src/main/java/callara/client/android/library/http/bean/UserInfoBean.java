package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.support.GsonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Full profile of a user, serializable for caching and screen hand-off.
 */
public class UserInfoBean implements Serializable {
    private static final long serialVersionUID = -5612958383128209843L;

    public String code;//唯一标识码
    public UserBean user;
    public String interest;//兴趣 (以 “|”分隔)
    public String haunts;//常出没地 (以“|”分隔)
    public int horoscope;//星座
    public int affective;//感情
    public int occupation;// 职业
    public int openAge;//1：展示 2：不展示
    public int petLife;//饲养宠物的时间 （1年以内 2 三年以内3 ：五年以内4 ：十年以内5:: 十年以上）
    public List<PetBean> pets;//宠物
    public List<PetBreedBean> wantBreeds;//想养的品种
    public int shareCount;//分享的总数
    public int attNum;//关注的数量
    public int fansNum;//粉丝的数量
    public int likeNum;//赞的的数量
    public int activeDay;//活跃天数
    public int todayActive;//是否为当天首次活跃  0:否  1:是
    public int completeness;//完善度
    public int completenessCoin;//完善度完善时获得的爱心数
    public int coin;//爱心币数量
    public int charmValue;//用户的魅力值
    public String cover;//用户个人中心背景
    public String authExplain;//认证、星宠描述
    public int isBlack;//是否被好友拉入黑名单 (1-是 2-否)

    /**
     * Only 2 hides the age, so an unset 0 shows it.
     */
    public boolean isOpenAge() {
        return openAge != 2;
    }

    public boolean isAttention() {
        // False when user is null.
        return user != null && user.isAttentionOrFriend();
    }

    public boolean isBlack() {
        // Only 1 means blacklisted; 2 and unset 0 both read as not blacklisted.
        return isBlack == 1;
    }

    /**
     *  设置是否是黑名单
     */
    public void setBlack(boolean isBlack) {
        // Blacklisting also removes the special mark and resets the relation to 0, so the user
        // stops counting as a friend. Unblacklisting does not restore either.
        if (isBlack) {
            this.isBlack = 1;
            user.setSpecial(false);
            //将好友关系设置成正常关系
            user.relation = 0;
        } else {
            this.isBlack = 2;
        }
    }

    public String toJsonString() {
        // Serializes the whole profile with the shared Gson instance.
        return GsonUtils.getInstance().parseIfNull(this);
    }

    public boolean isMe() {
        return user.isMe();
    }
}

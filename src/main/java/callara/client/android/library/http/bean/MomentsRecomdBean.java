/*
 * Holds one recommendation section of the moments feed: a type tag, its display name and the star
 * users, users or shares it shows. The TYPE_ constants give the tag values, and TAG_NAMES maps
 * each value to a string resource by array index.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.RecommondStarUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;

import java.io.Serializable;
import java.util.List;

import yourpet.client.android.controller.R;

public class MomentsRecomdBean implements Serializable {

    private static final long serialVersionUID = 3824789970332670688L;

    //0:星宠萌宠(圈主 头像添加光环)
    //1：热宠推荐
    //2：新萌推荐
    //3：好友喜欢的宠物
    //4：附近萌宠
    //5:活动
    //6:最新
    //7:校园帅哥美女
    //8:魅力TOP
    //9:加粉圈
    public static final int TYPE_STAR_AND_PETS = 0;
    public static final int TYPE_HOT_LIKE_PETS = 1;
    public static final int TYPE_NEW_COMER_PETS = 2;
    public static final int TYPE_FRIENDS_LIKE_PETS = 3;
    public static final int TYPE_NEAR_PETS = 4;
    public static final int TYPE_ACTIVITY = 5;
    public static final int TYPE_LATEST = 6;
    public static final int TYPE_BOYS_GIRLS = 7;
    public static final int TYPE_CHARM_LIST = 8;
    /**
     * Indexed by the TYPE_ value, so its order must follow the constants 0 to 8; e.g.
     * TAG_NAMES[TYPE_LATEST], index 6, is R.string.moments_post_list_category_new. With nine
     * entries it covers values 0 to 8 only, so the tag 9 listed in the comment above has no name
     * here.
     */
    public static final int[] TAG_NAMES = {R.string.star_hot_people, R.string.pet_text_2431, R.string.pet_text_2432, R.string.pet_text_2433,
            R.string.pet_text_2434, R.string.pet_text_2436,R.string.moments_post_list_category_new, R.string.pet_text_2435, R.string.pet_text_2053};

    public List<RecommondStarUserBean> starPets;    //推荐的星宠
    public List<UserBean> userBeans;                //推荐的萌宠
    public List<ShareBean> shares;                  //分享的动态
    public int tag;                                 //推荐的类别
    public String tagName;                          //类别名称
}

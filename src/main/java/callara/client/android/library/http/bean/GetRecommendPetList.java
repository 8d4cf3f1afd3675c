/*
 * Groups several recommendation sections in one object, without paging fields, mixing user, star
 * and share entries.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.RecommondStarUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;

import java.util.List;

public class GetRecommendPetList {
    /**
     * Sections listed as users: boysAndGirls and charmRanks; starPets uses its own star-user type.
     */
    public List<UserBean> boysAndGirls;

    public List<RecommondStarUserBean> starPets;

    /**
     * Sections listed as shares: friendsLikes, newPets, nearPets, hotLikes and latest.
     */
    public List<ShareBean> friendsLikes;

    public List<ShareBean> newPets;

    public List<UserBean> charmRanks;

    public List<ShareBean> nearPets;

    public List<ShareBean> hotLikes;

    public List<ShareBean> latest;
}

/*
 * Carries a list of star pets alongside the fields inherited from BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StarPetBean;

import java.util.List;

public class GetStarPetBean extends BasePageBean{
    public List<StarPetBean> starPets;
}

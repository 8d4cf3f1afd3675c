/*
 * Holds a list of PetFoodBean entries in the field foods.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetFoodBean;

import java.util.List;

public class GetPetFoodListBean {
    public List<PetFoodBean> foods;
}

/*
 * Pairs a pet id with its new food bean in two public fields, both set only by the constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.PetFoodBean;

/**
 * 账号宠物食物改变
 */
public class AccountPetFoodChangeEvent {
    public long petId;
    public PetFoodBean food;
    public AccountPetFoodChangeEvent(long petId, PetFoodBean food) {
        this.petId = petId;
        this.food = food;
    }
}

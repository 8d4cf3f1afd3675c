/*
 * Pairs a pet id with an int weight, which the constructor stores unchecked and unconverted.
 */
package callara.client.android.library.events;

/**
 * 账号宠物体重改变
 */
public class AccountPetWeightChangeEvent {
    public long petId;
    public int weight;
    public AccountPetWeightChangeEvent(long petId, int weight) {
        this.petId = petId;
        this.weight = weight;
    }
}

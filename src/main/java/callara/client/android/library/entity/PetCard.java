/*
 * Card entity holding a single PetBean with the pet's details.
 */
package callara.client.android.library.entity;

import callara.client.android.library.bean.PetBean;

public class PetCard {
    public PetBean pet;
}

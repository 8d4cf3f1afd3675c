/*
 * Event object that carries one updated PetBean, stored as given in the public field.
 */
package callara.client.android.library.events.pet;

import callara.client.android.library.bean.PetBean;

public class PetInfoUpdateEvent {
    public PetBean petBean;

    public PetInfoUpdateEvent(PetBean petBean) {
        this.petBean = petBean;
    }
}

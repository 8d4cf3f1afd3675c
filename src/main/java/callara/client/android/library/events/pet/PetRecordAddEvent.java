/*
 * Event object pairing a pet id with a PetRecordBean; the constructor takes the id first, then the
 * record.
 */
package callara.client.android.library.events.pet;

import callara.client.android.library.bean.PetRecordBean;

public class PetRecordAddEvent {
    public PetRecordBean petRecordBean;
    public long petId;

    public PetRecordAddEvent(long petId,PetRecordBean shareBean) {
        this.petRecordBean = shareBean;
        this.petId=petId;
    }
}

/*
 * Bind status change event pairing a PetBean with a BowlInfo.
 */
package callara.client.android.library.events.hardware.bowl;

import callara.client.android.library.bean.BowlInfo;
import callara.client.android.library.bean.PetBean;

public class BowlBindStatusChangeEvent {
    public PetBean mPetBean;
    public BowlInfo mBowlInfo;


    /**
     * Both references are stored as passed, and nothing checks either one for null.
     */
    public BowlBindStatusChangeEvent(PetBean petBean, BowlInfo bowlInfo){
        this.mPetBean = petBean;
        this.mBowlInfo = bowlInfo;
    }
}

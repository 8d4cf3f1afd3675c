/*
 * Event object pairing a pet id with a PetRecordBean; both are stored unchanged and are public.
 */
package callara.client.android.library.events.pet;

import callara.client.android.library.bean.PetRecordBean;

public class PetRecordDelEvent {
	public PetRecordBean petRecordBean;
	public long petId;

	public PetRecordDelEvent(long petId,PetRecordBean shareBean) {
		this.petRecordBean = shareBean;
		this.petId=petId;
	}
}

package callara.client.android.library.events;

/**
 * 养宠提醒删除
 */
public class PetNoticeDeleteEvent {

    /**
     * Final, unlike the other event fields, so listeners cannot change it.
     */
    public final long petId;
    /**
     * 养宠提醒删除
     * @param petId 宠物id
     */
    public PetNoticeDeleteEvent(long petId) {
        this.petId = petId;
    }
}
